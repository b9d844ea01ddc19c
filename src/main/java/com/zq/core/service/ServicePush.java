package com.zq.core.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

/**
 * 推送服务
 */
public class ServicePush extends Service {
	public static boolean screenClosed = false;

	public static boolean currentAppInTop(Context ctx) {
		return false;
	}

	public static void openNetworkSetting(Activity a) {
		a.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
