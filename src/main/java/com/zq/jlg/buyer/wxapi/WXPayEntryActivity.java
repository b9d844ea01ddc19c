package com.zq.jlg.buyer.wxapi;

import android.app.Activity;

public class WXPayEntryActivity extends Activity {
	public static String appId = "wx0000000000000000";
}
