package com.zq.core.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public class DeviceUtils {
	public static JSONObject genJSONData(Context ctx) {
		return new JSONObject();
	}
}
