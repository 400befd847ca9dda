/*
 * Holds the app id, app key and API URL that Constant.init reads from manifest meta-data; each
 * stays null until it is set.
 */
package com.jaldedex.jlsdk;

// 应用信息：manifest 中的 app id、app key 与接口地址
public class JLAppInfo {
	private String appId, appKey, apiUrl;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}
}
