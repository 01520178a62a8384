/*
 * Reads an EditText's text with leading and trailing spaces trimmed, returning an empty string
 * instead of null.
 */
package com.jallarex.callbus_ryujo.utils;

import android.widget.EditText;

/**
 * 地图相关工具类
 */

public class AMapUtil {

	/** 输入框内容(去掉首尾空格)，为空时返回"" */
	public static String checkEditText(EditText editText) {
		// Both the view and its Editable are checked, so callers never get null.
		if (editText != null && editText.getText() != null) {
			return editText.getText().toString().trim();
		}
		return "";
	}
}
