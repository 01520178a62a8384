/*
 * Read-only message with a title, content and release date, all kept as plain strings.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 消息
 */

public class MessageModel {
	private String title;
	private String content;
	/**
	 * The date string is stored as given and is not parsed here.
	 */
	private String releaseDate;

	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getReleaseDate() {
		return releaseDate;
	}
}
