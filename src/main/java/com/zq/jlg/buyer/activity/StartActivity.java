/*
 * Shows a splash screen that opens MainActivity after six seconds or on a tap. While it waits, it
 * requests the start-page data and, on success, loads the first item's icon into the image view
 * through ImageLoader. The tap cancels the timer before finishing.
 */
package com.zq.jlg.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity{
	private ImageView startView;
	private Timer timer;
	/**
	 * 获取图片
	 */
	public Handler handler = new Handler(){

		// Exceptions from hadleMsg, such as a reply of an unexpected shape, become a failure toast
		// instead of propagating.
		public void handleMessage(Message msg) {
			try {
				hadleMsg(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(StartActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	protected void hadleMsg(Message msg) {
		
		// Only getStartPage replies are handled. A response code of 400 or more shows the error
		// text; other non-success codes are ignored.
		if (msg.what == MY_URL_DEF.getStartPage.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject resp = (JSONObject) msg.obj;
				if (resp != null) {
					List<Map<String, Object>> items = (List<Map<String, Object>>)resp.get("items");
					if (items != null && items.size() > 0) {
						Map<String, Object> newestStartModel = items.get(0);
						String imageUrl = MY_URL_DEF.imageUrl + "icon.jpg?" + "_id=" + (String)newestStartModel.get("icon");
						ImageLoader.getInstance(StartActivity.this).DisplayImage(imageUrl, startView, null);
					}
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(StartActivity.this, "获取最新图片失败" + msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		final Intent mainIntent = new Intent(this, MainActivity.class);
		// The timer runs its task on its own thread after 6000 ms, opening MainActivity and
		// finishing this screen. onDestroy cancels it, so leaving this screen earlier opens nothing.
		timer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				StartActivity.this.startActivity(mainIntent);
				StartActivity.this.finish();
			}};
			
		// 请求后台替换启动图
		JSONObject reqObj = new JSONObject();
		// The request is sent before startView is assigned. The handler was created on the main
		// thread, so its messages are processed after onCreate returns, when startView is already
		// set.
		ApiRequestService.accessApi(MY_URL_DEF.getStartPage, reqObj, handler, this, null);
		// 请求下一个页面，定时6秒变换
		timer.schedule(task, 6000);
		startView = (ImageView) findViewById(R.id.neticon);
		startView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				StartActivity.this.startActivity(intent);
				// Cancelling stops the scheduled task from opening a second MainActivity.
				timer.cancel();
				StartActivity.this.finish();
			}
		});		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
}
