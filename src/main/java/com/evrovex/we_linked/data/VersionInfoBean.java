/*
 * Read-only release data. The numeric versionId is the value that gets compared, while version and
 * versionDesc are text and url is a link string.
 */
package com.evrovex.we_linked.data;

/**
 * The latest version of the app: versionId is compared with the local versionCode.
 */
public class VersionInfoBean {

	private int versionId;
	private String version;
	private String versionDesc;
	private String url;

	public int getVersionId() {
		return versionId;
	}

	public String getVersion() {
		return version;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public String getUrl() {
		return url;
	}
}
