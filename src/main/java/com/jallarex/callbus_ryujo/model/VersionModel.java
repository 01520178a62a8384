/*
 * Read-only integer version id and the URL that goes with it.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 版本信息
 */

public class VersionModel {
	private int versionId;
	private String versionURL;

	public int getVersionId() {
		return versionId;
	}
	public String getVersionURL() {
		return versionURL;
	}
}
