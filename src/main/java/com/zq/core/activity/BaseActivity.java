/*
 * Base activity that sets a portrait layout, a custom action-bar title with back and right
 * buttons, and a shared loading dialog. Network replies arrive on handler, which toasts common
 * failure codes and then passes each message to hadleMsg for subclasses to override. Push
 * broadcasts from ServicePush reach hadleNotifiMsg. Static helpers show the offline bar, compare
 * the installed version with the server's latest, and download and open an update package, using
 * httpGet for the server calls.
 */
package com.zq.core.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.R;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.network.URL_DEF;
import com.zq.core.service.ServicePush;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 所有二级页面的基类：标题栏、加载框、接口回调、推送广播
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected TextView windowTitle;
	protected TextView leftBtn;
	protected TextView rightBtn;
	protected View networkStateBtn;
	protected ProgressDialog mProgressDialog;

	/**
	 * Runs on the thread that created the activity. For 403 a fixed text is shown; for 400 and 500
	 * obj is the error text from ApiRequestService. Any exception thrown by hadleMsg is caught and
	 * shown as a load failure instead of crashing.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == RESP_TYPE.CAN_NOT_ACCESS.getCode()) {
				Toast.makeText(BaseActivity.this, "无访问权限", Toast.LENGTH_LONG).show();
			} else if (msg.arg1 == RESP_TYPE.OPEATE_ERROR.getCode() || msg.arg1 == RESP_TYPE.ERROR.getCode()) {
				Toast.makeText(BaseActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
			try {
				hadleMsg(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(BaseActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			hadleNotifiMsg(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("加载中...");
		initBar();
		// Only senders holding the package's PUSH_MSG permission can deliver to this receiver; it
		// stays registered until onDestroy unregisters it.
		registerReceiver(receiver, new IntentFilter(getPackageName() + ".send_msg_service_to_activity"),
				getPackageName() + ".permission.PUSH_MSG", null);
	}

	/**
	 * Needs an ActionBar on this window; the right button starts hidden for subclasses to show.
	 */
	protected void initBar() {
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = getLayoutInflater().inflate(R.layout.action_bar_activity, null);
		getActionBar().setCustomView(v, lp);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		windowTitle = (TextView) v.findViewById(android.R.id.title);
		leftBtn = (TextView) v.findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		rightBtn = (TextView) v.findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);
	}

	protected void hadleMsg(Message msg) {
	}

	protected void hadleNotifiMsg(Intent intent) {
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		} else if (networkStateBtn != null && v.getId() == networkStateBtn.getId()) {
			ServicePush.openNetworkSetting(this);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 无网络时显示网络提示条，有网络时隐藏
	 */
	public static void networkStateChange(Activity a) {
		View btn = a.findViewById(R.id.network_btn);
		if (btn == null) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		btn.setVisibility(info != null && info.isConnected() ? View.GONE : View.VISIBLE);
		// Only a BaseActivity can take the click, which opens the wireless settings.
		if (a instanceof BaseActivity) {
			((BaseActivity) a).networkStateBtn = btn;
			btn.setOnClickListener((BaseActivity) a);
		}
	}

	/**
	 * 后台查询最新版本：向 h 发送 arg1=1000，有更新时 arg2=1、obj=新版本名
	 */
	public static void checkVersion(final Handler h, Context ctx) {
		final String current = getVersionName(ctx);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String latest = JSONObject.parseObject(new String(httpGet(URL_DEF.serverUrl + "/common/Version/latest"),
							"UTF-8")).getString("versionName");
					Message msg = h.obtainMessage();
					msg.arg1 = 1000;
					String[] a = latest.split("\\.");
					String[] b = current.split("\\.");
					// Parts are compared left to right, missing parts count as 0, and the loop
					// stops at the first difference: 1.10 vs 1.9 gives 10-9=1, so arg2=1; 2.0 vs
					// 2.0.0 gives 0 throughout. A non-numeric part throws, and then no message is
					// sent.
					for (int i = 0; i < Math.max(a.length, b.length) && msg.arg2 == 0; i++) {
						int diff = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
						msg.arg2 = diff > 0 ? 1 : diff < 0 ? -1 : 0;
					}
					msg.obj = latest;
					h.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 后台下载最新版本的APK到应用文件目录，完成后打开安装界面
	 */
	protected void downLoadNewAPK() throws Exception {
		mProgressDialog.setMessage("下载中...");
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// On any failure file is set to null, so the UI step shows the failure toast
				// instead of launching the installer.
				File file = new File(getFilesDir(), "update.apk");
				try {
					String apk = JSONObject.parseObject(new String(httpGet(URL_DEF.serverUrl + "/common/Version/latest"),
							"UTF-8")).getString("apk");
					FileOutputStream out = new FileOutputStream(file);
					out.write(httpGet(URL_DEF.imageUrl + "update.apk?_id=" + apk));
					out.close();
					// Readable by all, so the installer activity can read the file from its file
					// Uri.
					file.setReadable(true, false);
				} catch (Exception e) {
					e.printStackTrace();
					file = null;
				}
				final File apkFile = file;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (apkFile == null) {
							Toast.makeText(BaseActivity.this, "下载新版本失败", Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the whole body into memory; any status other than 200 throws with the code in the
	 * message, so callers treat it like a network error.
	 */
	private static byte[] httpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		int code = conn.getResponseCode();
		if (code != 200) {
			conn.disconnect();
			throw new Exception("HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return out.toByteArray();
	}
}
