/*
 * Read-only pair of strings, a picture link and a web link; nothing in this class assigns them.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 广告信息
 */

public class ADInfoModel {
	private String picUrl;
	private String webUrl;

	public String getPicUrl() {
		return picUrl;
	}
	public String getWebUrl() {
		return webUrl;
	}
}
