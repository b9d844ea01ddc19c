/*
 * Collects device and app facts as JSON, e.g. screen 1080x1920. installId is a random UUID made on
 * the first call and then read back from SharedDataUtils, so it stays the same until the app data
 * is cleared.
 */
package com.zq.core.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;

import java.util.UUID;

public class DeviceUtils {
	/**
	 * 设备信息：型号、系统版本、屏幕、应用版本、安装ID(首次生成后保存在本地)
	 */
	public static JSONObject genJSONData(Context ctx) {
		String installId = SharedDataUtils.getData(ctx, "installId");
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			SharedDataUtils.updateData(ctx, "installId", installId);
		}
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		JSONObject json = new JSONObject();
		json.put("model", Build.MANUFACTURER + " " + Build.MODEL);
		json.put("osVersion", "Android " + Build.VERSION.RELEASE);
		json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
		json.put("appVersion", BaseActivity.getVersionName(ctx));
		json.put("installId", installId);
		return json;
	}
}
