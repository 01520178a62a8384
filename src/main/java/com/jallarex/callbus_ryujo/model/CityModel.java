/*
 * Serializable city record. id, name, code and status are read-only here, while sortLetters and
 * the two pinyin strings have setters, so they can be filled in after the object exists.
 */
package com.jallarex.callbus_ryujo.model;

import java.io.Serializable;

/**
 * 城市信息
 */

public class CityModel implements Serializable {
	/**
	 * The id is a String here, unlike the Integer city ids in OrderIntercityModel.
	 */
	private String id;
	private String name;
	private String code;
	private int status;
	private String sortLetters;
	private String fullPinyin;
	private String shortPinyin;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}
	public int getStatus() {
		return status;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getFullPinyin() {
		return fullPinyin;
	}
	public void setFullPinyin(String fullPinyin) {
		this.fullPinyin = fullPinyin;
	}
	public String getShortPinyin() {
		return shortPinyin;
	}
	public void setShortPinyin(String shortPinyin) {
		this.shortPinyin = shortPinyin;
	}
}
