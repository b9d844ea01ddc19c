/*
 * Background service that keeps one websocket to the push server open while a token is saved.
 * Activities control it with broadcasts on the activity-to-service action carrying a cmd extra: 2
 * reconnects, 3 closes, 4 asks for the connection state and 5 sends text. Each socket event is
 * posted to the main thread and broadcast back under the PUSH_MSG permission. Message text is also
 * parsed and given to the NotifiMsgAction named in the manifest. The screenClosed flag tracks
 * screen on and off.
 */
package com.zq.core.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.NotifiMsgAction;
import com.zq.core.network.URL_DEF;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

/**
 * 推送服务：以保存的 token 和 deviceId 连接推送地址(websocket)，把连接状态和收到的消息广播给界面，
 * 并交给应用的 NotifiMsgAction(类名由清单中本服务的 meta-data "notifiMsgAction" 给出)
 */
public class ServicePush extends Service {
	public static final String META_NOTIFI_MSG_ACTION = "notifiMsgAction";
	public static final int EVENT_OPEN = 1001;
	public static final int EVENT_CLOSE = 1002;
	public static final int EVENT_ERROR = 1003;
	public static final int EVENT_MSG = 1004;

	/**
	 * Static and shared across the process, updated only while this service is running.
	 */
	public static boolean screenClosed = false;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private PushClient client;
	private NotifiMsgAction notifiMsgAction;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenClosed = true;
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				screenClosed = false;
			} else {
				int cmd = intent.getIntExtra("cmd", -1);
				if (cmd == 2) {
					connect();
				} else if (cmd == 3) {
					disconnect();
				} else if (cmd == 4) {
					Intent i = new Intent(getPackageName() + ".send_msg_service_to_activity");
					i.setPackage(getPackageName());
					i.putExtra("type", "websocket_status");
					// The reply to cmd 4 uses type websocket_status, while event broadcasts use
					// type websocket.
					i.putExtra("isConnect", client != null && client.isOpen());
					sendBroadcast(i, getPackageName() + ".permission.PUSH_MSG");
				} else if (cmd == 5) {
					String content = intent.getStringExtra("content");
					// Text is dropped when the socket is not open, and nothing reports it back.
					if (client != null && client.isOpen() && content != null) {
						client.send(content);
					}
				}
			}
		}
	};

	/** 应用的某个任务是否在最前面 */
	public static boolean currentAppInTop(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Looks only at the top task; true when its top activity belongs to this package.
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& ctx.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	public static void openNetworkSetting(Activity a) {
		a.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			ServiceInfo info = getPackageManager().getServiceInfo(new ComponentName(this, ServicePush.class),
					PackageManager.GET_META_DATA);
			String name = info.metaData == null ? null : info.metaData.getString(META_NOTIFI_MSG_ACTION);
			if (name != null) {
				// The named class must implement NotifiMsgAction; any loading or cast failure is
				// logged and the service runs without one.
				notifiMsgAction = (NotifiMsgAction) Class.forName(name).newInstance();
				notifiMsgAction.init(this);
			}
		} catch (Exception e) {
			Log.e(ServicePush.class.getName(), "NotifiMsgAction", e);
		}
		IntentFilter filter = new IntentFilter(getPackageName() + ".send_msg_activity_to_service");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 未连接(或连接已断开)时连接
		if (client == null || client.isClosing() || client.isClosed()) {
			connect();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (client != null) {
			// Marked replaced before closing so the close callback broadcasts nothing.
			client.replaced = true;
			client.close();
			client = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 以当前保存的 token 重新连接；没有 token 时不连接 */
	private void connect() {
		if (client != null) {
			// The old client is marked replaced first so its late onClose does not broadcast a
			// close while the new one is starting.
			client.replaced = true;
			client.close();
			client = null;
		}
		String token = SharedDataUtils.getData(this, "token");
		// A missing or blank token leaves no client, so cmd 4 reports not connected.
		if (!StringUtil.isNotEmpty(token)) {
			return;
		}
		String deviceId = SharedDataUtils.getData(this, "deviceId");
		try {
			String url = URL_DEF.pushUrl + "?token=" + URLEncoder.encode(token, "UTF-8")
					+ (deviceId == null ? "" : "&deviceId=" + URLEncoder.encode(deviceId, "UTF-8"));
			client = new PushClient(new URI(url));
			client.connect();
		} catch (Exception e) {
			Log.e(ServicePush.class.getName(), "connect", e);
			sendEvent(EVENT_ERROR, null);
		}
	}

	private void disconnect() {
		if (client != null) {
			// Unlike connect, this does not mark the client replaced, so its close is still
			// broadcast and it stays in client until the next connect.
			client.close();
		}
	}

	private void sendEvent(int event, String content) {
		Intent i = new Intent(getPackageName() + ".send_msg_service_to_activity");
		i.setPackage(getPackageName());
		i.putExtra("type", "websocket");
		i.putExtra("event", event);
		if (content != null) {
			i.putExtra("content", content);
		}
		sendBroadcast(i, getPackageName() + ".permission.PUSH_MSG");
	}

	/** 回调在连接线程上，转到主线程处理；已被新连接替换的连接不再通知 */
	private class PushClient extends WebSocketClient {
		/**
		 * Written on the main thread and read by tasks posted from the socket thread.
		 */
		volatile boolean replaced;

		PushClient(URI uri) {
			super(uri);
		}

		private void post(final int event, final String content) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked when the task runs, not when it is queued, so events queued before
					// replacement are dropped too.
					if (replaced) {
						return;
					}
					sendEvent(event, content);
					// Only EVENT_MSG carries content, so only messages reach notifiMsgAction; text
					// that fails to parse as a JSON object is logged.
					if (content != null && notifiMsgAction != null) {
						try {
							notifiMsgAction.onMsg(JSONObject.parseObject(content));
						} catch (Exception e) {
							Log.e(ServicePush.class.getName(), "onMsg", e);
						}
					}
				}
			});
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			post(EVENT_OPEN, null);
		}

		@Override
		public void onMessage(String message) {
			post(EVENT_MSG, message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			post(EVENT_CLOSE, null);
		}

		@Override
		public void onError(Exception ex) {
			post(EVENT_ERROR, null);
		}
	}
}
