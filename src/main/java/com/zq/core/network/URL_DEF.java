/*
 * Describes one API by its code, HTTP method and path, with static base addresses for the API,
 * image and push servers. imageUrl is built from serverUrl once at class load, so a later change
 * to serverUrl does not reach it.
 */
package com.zq.core.network;

/**
 * 接口定义：请求编号、方法、相对路径；服务器地址在这里设置
 */
public class URL_DEF {
	//服务器地址
	public static String serverUrl = "http://localhost:8080";
	//图片地址
	public static String imageUrl = serverUrl + "/s_img/";
	//推送地址
	public static String pushUrl = "ws://localhost:8081/push";

	private int apiCode;
	private HttpMethod method;
	private String path;

	public URL_DEF() {
	}

	public URL_DEF(int apiCode, HttpMethod method, String path) {
		this.apiCode = apiCode;
		this.method = method;
		this.path = path;
	}

	public int getApiCode() {
		return apiCode;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}
}
