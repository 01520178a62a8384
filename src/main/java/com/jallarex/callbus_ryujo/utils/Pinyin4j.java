/*
 * Converts Chinese text to lowercase pinyin without tone marks, writing ü as v, through the
 * pinyin4j library. readings gives the distinct readings of one character, or the character itself
 * when the library returns none. getPinyin multiplies these out into every full spelling, while
 * getFirstSpell keeps the first letter of each character's first reading.
 */
package com.jallarex.callbus_ryujo.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 汉字转拼音(小写，不带声调)
 */

public class Pinyin4j {

	/**
	 * Shared formatter, configured once in the static block and used by every conversion.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 单个字的读音(去重)，非汉字返回字符本身 */
	private static String[] readings(char c) {
		String[] pinyins = null;
		try {
			pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// Null comes back for characters with no pinyin, such as digits, Latin letters or
		// punctuation, and also after a format error; such characters pass through unchanged.
		if (pinyins == null || pinyins.length == 0) {
			return new String[] { String.valueOf(c) };
		}
		// With tones stripped, readings that differ only in tone become equal; LinkedHashSet drops
		// the repeats but keeps the library's order, so index 0 is still the first reading.
		Set<String> set = new LinkedHashSet<String>();
		for (String pinyin : pinyins) {
			set.add(pinyin);
		}
		return set.toArray(new String[set.size()]);
	}

	/** 字符串的全拼，多音字给出所有组合 */
	public static String[] getPinyin(String src) {
		List<String> result = new ArrayList<String>();
		result.add("");
		// Each character multiplies the list by its number of readings: two characters with 2 and
		// 3 readings give 2 × 3 = 6 spellings. An empty src leaves the single starting empty
		// string.
		for (char c : src.toCharArray()) {
			List<String> next = new ArrayList<String>();
			for (String prefix : result) {
				for (String pinyin : readings(c)) {
					next.add(prefix + pinyin);
				}
			}
			result = next;
		}
		return result.toArray(new String[result.size()]);
	}

	/** 字符串的简拼(每个字第一个读音的首字母) */
	public static String getFirstSpell(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			// Index 0 always exists, because readings returns a one-element array when the library
			// gives nothing.
			sb.append(readings(c)[0].charAt(0));
		}
		return sb.toString();
	}
}
