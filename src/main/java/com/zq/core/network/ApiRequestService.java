/*
 * Sends one API call per accessApi on a shared cached thread pool and hands the result back on the
 * handler's thread. request builds the URL and body from the URL_DEF and params, attaches the
 * saved token, and turns the reply into a Message. In it, what is the API code, arg1 the HTTP
 * status, and obj a parsed JSONObject for statuses below 400 or the raw text otherwise.
 */
package com.zq.core.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 访问后台接口：后台线程发请求，结果以 Message 交给 handler
 * (what = 接口编号, arg1 = HTTP 状态, obj = 返回的 JSONObject 或错误文字)
 */
public class ApiRequestService {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void accessApi(final URL_DEF api, final JSONObject params, final Handler h, Context ctx,
			final ProgressDialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		// The token is read on the calling thread before the task starts, so a token saved later
		// is not used by this call.
		final String token = SharedDataUtils.getData(ctx, "token");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Message msg = request(api, params == null ? new JSONObject() : params, token);
				h.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// dispatchMessage runs handleMessage directly inside this posted Runnable,
						// after the dialog is closed.
						h.dispatchMessage(msg);
					}
				});
			}
		});
	}

	private static Message request(URL_DEF api, JSONObject params, String token) {
		Message msg = new Message();
		msg.what = api.getApiCode();
		try {
			String url = URL_DEF.serverUrl + api.getPath();
			byte[] body = null;
			String contentType = "application/json; charset=UTF-8";
			if (api.getMethod() == HttpMethod.GET) {
				StringBuilder query = new StringBuilder();
				// Example: {a:1, b:"x y"} becomes ?a=1&b=x+y; map order decides the order of the
				// pairs.
				for (Map.Entry<String, Object> e : params.entrySet()) {
					query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
				url += query;
			} else if (Boolean.TRUE.equals(params.get("___fileUpload"))) {
				body = (byte[]) params.get("content");
				contentType = "application/octet-stream";
			} else {
				JSONObject json = new JSONObject();
				for (Map.Entry<String, Object> e : params.entrySet()) {
					Object v = e.getValue();
					// CharSequence values are turned into String before serializing.
					json.put(e.getKey(), v instanceof CharSequence ? v.toString() : v);
				}
				body = json.toJSONString().getBytes("UTF-8");
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(api.getMethod().name());
			if (token != null) {
				conn.setRequestProperty("token", token);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			msg.arg1 = conn.getResponseCode();
			// Error statuses carry their body on the error stream, which may be null, giving empty
			// text.
			InputStream in = msg.arg1 < 400 ? conn.getInputStream() : conn.getErrorStream();
			String text = in == null ? "" : read(in);
			conn.disconnect();
			if (msg.arg1 < 400) {
				msg.obj = text.trim().length() == 0 ? null : JSONObject.parseObject(text);
			} else {
				msg.obj = text;
			}
		} catch (Exception e) {
			// Any local failure, such as a timeout or a bad URL, is reported as 500 with the
			// exception text.
			msg.arg1 = RESP_TYPE.ERROR.getCode();
			msg.obj = "网络连接失败:" + e.getMessage();
		}
		return msg;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
