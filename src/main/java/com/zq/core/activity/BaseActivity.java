package com.zq.core.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zq.core.R;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.service.ServicePush;

/**
 * 所有二级页面的基类：标题栏、加载框、接口回调、推送广播
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected TextView windowTitle;
	protected TextView leftBtn;
	protected TextView rightBtn;
	protected View networkStateBtn;
	protected ProgressDialog mProgressDialog;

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
		registerReceiver(receiver, new IntentFilter(getPackageName() + ".send_msg_service_to_activity"));
	}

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
		if (a instanceof BaseActivity) {
			((BaseActivity) a).networkStateBtn = btn;
			btn.setOnClickListener((BaseActivity) a);
		}
	}

	public static void checkVersion(Handler h, Context ctx) {
	}

	public static String getVersionName(Context ctx) {
		return null;
	}

	protected void downLoadNewAPK() throws Exception {
	}
}
