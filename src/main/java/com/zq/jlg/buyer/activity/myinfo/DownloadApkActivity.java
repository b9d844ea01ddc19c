/*
 * Screen titled for downloading a new version: on creation it calls the inherited downLoadNewAPK
 * and only logs any exception it throws.
 */
package com.zq.jlg.buyer.activity.myinfo;

import android.os.Bundle;

import com.zq.core.activity.BaseActivity;

public class DownloadApkActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		windowTitle.setText("下载新版本");
		
		try {
			downLoadNewAPK();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
