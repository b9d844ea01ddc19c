/*
 * Takes payment for one order through WeChat or Alipay and moves to the order detail screen once
 * the server confirms it. Tapping a method asks the server for a signed request; hadleMsg hands it
 * to the WeChat app, or runs the Alipay PayTask on a worker thread whose result returns as message
 * 201. Confirmation can come from an order_pay push caught by the receiver set up in onCreate,
 * from the weChatRerult value checked in onResume, or from a getPayStatus reply. The extras in
 * bundle, the hasPay flag, popupWindow and the ji_int counter are shared across these paths.
 */
package com.zq.jlg.buyer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.PayResult;
import com.zq.jlg.buyer.api.MY_URL_DEF;
import com.zq.jlg.buyer.wxapi.WXPayEntryActivity;

import java.util.List;
import java.util.Map;

/**
 * 选择在线支付方式
 * <li>微信支付</li>
 * <li>支付宝支付</li>
 * 
 *
 */
public class OnlinePayActivity extends BaseActivity {
	
	/**
	 * Intent extras set in onCreate; the push receiver, onResume, the status replies and
	 * gotoOrderListActivity all read orderId from it.
	 */
	private Bundle bundle;
	
	private OnlinePayActivity activity;
	private BroadcastReceiver receiver;
	/**
	 * Calls networkStateChange on every connectivity broadcast; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			networkStateChange(OnlinePayActivity.this);
		}
	};

	/**
	 * WeChat API bound to WXPayEntryActivity.appId in onCreate; it sends the PayReq built from the
	 * getWechatSign reply.
	 */
	private IWXAPI api;
	private LinearLayout weixinPay;
	
	private TextView timeView;
	private PopupWindow popupWindow;
	/**
	 * Seconds shown in the waiting popup; showPayStatusPopupWindow resets it to 0 and each showJi
	 * tick raises it by one.
	 */
	int ji_int=0;
	
	/**
	 * 背景透明度
	 * @param v 透明度
	 * @param activity 调用类
	 */
	public static void backgroundAlpha(float v,Activity activity) {
		// Changes the alpha of the whole window: 0.1f dims the screen behind the status popup and
		// 1 restores it when the popup is dismissed.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = v; 
		activity.getWindow().setAttributes(lp);
	}
	
	
	
	private void gotoOrderListActivity(){
		// Opens the order detail with a payActivity marker and the orderId, clears weChatRerult so
		// a later onResume does not query again, resets hasPay, then closes this screen.
		Intent intent=new Intent(activity,OrderInfoDetailActivity.class);
		intent.putExtra("payActivity", "payActivity");
		intent.putExtra("orderId", bundle.getString("orderId"));
		startActivity(intent);
		SharedDataUtils.updateData(OnlinePayActivity.this, "weChatRerult",null);
		
		hasPay=false;
		Toast.makeText(OnlinePayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
		finish();
	}
	
	private String pindex;
	private boolean hasPay=false;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void hadleMsg(Message msg) {
		// Each branch matches msg.what to an API code or to 200 or 201, which this class posts
		// from its own worker threads; for API replies arg1 carries the success code or a status
		// of 400 or more.
		if (msg.what == MY_URL_DEF.saveOrderInfo.getApiCode()) {

			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;
				List<Map<String, Object>> result = null;
				if (data != null) {
					result = (List<Map<String, Object>>) data.get("items");
				}
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasPay", true);
				bundle.putString("pindex", pindex);
				intent.putExtras(bundle);
				// Hands result code 2 with hasPay true and pindex back to the caller before
				// closing.
				activity.setResult(2, intent);
				activity.finish();

			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "订单支付失败:" + msg.obj, Toast.LENGTH_LONG)
						.show();
			}
		} else if (msg.what == MY_URL_DEF.getAliSign.getApiCode()) {

			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;

				if (data != null) {
					// The signed order string from the server is passed unchanged to PayTask.pay.
					final String payInfo = data.getString("alipayInfo");

					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(OnlinePayActivity.this);
							// 调用支付接口
							String result = alipay.pay(payInfo, true);

							// The pay result is posted to the handler as message 201 and is read
							// in the 201 branch of hadleMsg.
							Message msg = new Message();
							msg.what = 201;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					};

					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "订单支付失败:" + msg.obj, Toast.LENGTH_LONG)
						.show();
			}
		} else if (msg.what == 200) {
			Toast.makeText(this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 201) {
			PayResult payResult = new PayResult((String) msg.obj);
			/**
			 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
			 */
			String resultInfo = payResult.getResultStatus();
			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultInfo, "9000")) {
				// 显示支付状态查询界面
				View parent = LayoutInflater.from(activity).inflate(
						R.layout.pop_window_paystatus, null);
				// A 9000 status opens the waiting popup with its counter; for Alipay the order_pay
				// push then triggers a getPayStatus query.
				showPayStatusPopupWindow(parent);
			} else if (TextUtils.equals(resultInfo, "8000")) {
				Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		} else if (msg.what == MY_URL_DEF.checkReturnSign.getApiCode()) {
			
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;
				if (data != null) {
					// isSuccess is compared as the string "true"; any other value, including a
					// missing one, is treated as still pending.
					String serverResult = data.getString("isSuccess");
					if("true".equals(serverResult)){
						Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(activity,OrderInfoDetailActivity.class);
						intent.putExtra("payActivity", "payActivity");
						intent.putExtra("orderId", bundle.getString("orderId"));
						startActivity(intent);
						// Both outcomes dismiss the status popup and close this screen.
						popupWindow.dismiss();
						finish();
					}else{
						popupWindow.dismiss();
						Toast.makeText(this, "支付确认中,请等待", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "支付确认失败",
						Toast.LENGTH_LONG).show();
			}
			
		}else if(msg.what == MY_URL_DEF.getWechatSign.getApiCode()){
			
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
				JSONObject result = (JSONObject) msg.obj;
				
				// A reply without prepayid counts as a failure and nothing is sent to WeChat.
				if (result != null && result.get("prepayid")!=null ) {
					PayReq req = new PayReq();
					try {
						// Each server field is copied into PayReq under WeChat's names; sendReq
						// hands the request to the WeChat app, and the user comes back through
						// onResume.
						req.appId			= result.getString("appid");
						req.partnerId		= result.getString("partnerid");
						req.prepayId		= result.getString("prepayid");
						req.nonceStr		= result.getString("noncestr");
						req.timeStamp		= result.getString("timestamp");
						req.packageValue	= result.getString("package");
						req.sign			= result.getString("sign");
						
						api.sendReq(req);
					} catch (JSONException e) {
						Toast.makeText(this, "获取订单失败：" + e.toString(),Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}

				} else {
					Toast.makeText(this, "订单支付失败", Toast.LENGTH_LONG).show();
				}
				
			}else if(msg.arg1>=400){
				Toast.makeText(this, "获取订单失败：" + msg.obj,Toast.LENGTH_LONG).show();
			} 
			
		}else if(msg.what == MY_URL_DEF.getPayStatus.getApiCode()){
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
			    JSONObject result=(JSONObject) msg.obj;
				// Only a true payStatus moves on; false leaves the waiting popup and its counter
				// running.
				if(result!=null && result.getBoolean("payStatus")){
					Toast.makeText(this, "查询状态成功，跳转", Toast.LENGTH_LONG).show();
					// gotoOrderListActivity already calls finish; the popup, if one exists, is
					// dismissed afterwards.
					gotoOrderListActivity();
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
				}
			} else if(msg.arg1 >= 400){
				Toast.makeText(this, "获取订单支付进度失败" + msg.obj, Toast.LENGTH_LONG).show();
			}
		}
		
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_pay);
		windowTitle.setText("订单支付");
		activity = this;
		
		// Registered before anything else and paired with the unregister in onDestroy.
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		
		/****************************************** 处理服务端推消息------start ******************************/
		if (activity.receiver != null) {
			activity.unregisterReceiver(activity.receiver);
		}
		activity.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String type = intent.getStringExtra("type");

				String content = intent.getStringExtra("content");

				// Only websocket broadcasts with non-empty content are parsed as JSON.
				if ("websocket".equals(type) && content != null
						&& content.length() > 0) {
					JSONObject receiveObj = JSONObject
							.parseObject(content);

					if("1:post@/order/OrderInfo/order_pay".equals(receiveObj.getString("actionPath"))){
						//order_pay
						JSONObject contentObj = receiveObj.getJSONObject("content");
						// Pushes for another order are ignored; a match sets hasPay, so onResume
						// queries status directly instead of reopening the popup.
						if(contentObj!=null && bundle.getString("orderId").equals(contentObj.getString("orderId"))){
							hasPay=true;
							String pType = contentObj.getString("payType");
							// For Alipay the push starts a getPayStatus query at once; other pay
							// types only set the flag.
							if("alipay".equals(pType)){
								JSONObject statusObj = new JSONObject();
								statusObj.put("orderId", bundle.getString("orderId"));
								ApiRequestService.accessApi(MY_URL_DEF.getPayStatus, statusObj, handler, OnlinePayActivity.this, mProgressDialog);
							}
						}
					 }else if("1:post@/im/ImMsg/notifi_msg".equals(receiveObj.getString("actionPath"))){
						 //有新消息
						 ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount,
									new JSONObject(), handler,
									OnlinePayActivity.this, null);
					 }
				}
			}
		};
		// Action is the package name plus ".send_msg_service_to_activity", and only senders holding
		// the app's own signature permission reach it.
		activity.registerReceiver(
				activity.receiver,
				new IntentFilter(activity.getPackageName()
						+ ".send_msg_service_to_activity"),
				activity.getPackageName() + ".permission.PUSH_MSG", null);
		/****************************************** 处理服务端推消息------end ******************************/
		
		SharedDataUtils.updateData(OnlinePayActivity.this, "weChatRerult",null);
		
		// Requires extras carrying orderId; both click handlers capture this value, and
		// weChatRerult has just been cleared so a first onResume skips the status check.
		bundle = activity.getIntent().getExtras();
		final String orderId = bundle.getString("orderId");
		
		api = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.appId); 
		api.registerApp(WXPayEntryActivity.appId);
		
		weixinPay=(LinearLayout) findViewById(R.id.weixin_pay);
		weixinPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(OnlinePayActivity.this, "获取订单中...", Toast.LENGTH_SHORT).show();
				JSONObject obj = new JSONObject();
				obj.put("orderId", orderId);
				// The reply is handled in the getWechatSign branch of hadleMsg, which builds and
				// sends the PayReq.
				ApiRequestService.accessApi(MY_URL_DEF.getWechatSign, obj, handler, OnlinePayActivity.this, mProgressDialog);
				
			}
		});
		
		LinearLayout aliPay=(LinearLayout) findViewById(R.id.ali_pay);
		aliPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject obj = new JSONObject();
				obj.put("orderId", orderId);
				// The reply is handled in the getAliSign branch, which starts PayTask on a new
				// thread.
				ApiRequestService.accessApi(MY_URL_DEF.getAliSign, obj, handler, OnlinePayActivity.this, mProgressDialog);
			}
		});
		
	}
	
	public void check(View v){
	    // Asks the Alipay SDK whether an account exists on a worker thread and posts the boolean
	    // as message 200, which hadleMsg shows in a toast.
	    Runnable checkRunnable = new Runnable() {
	        @Override
	        public void run() {
	            // 构造PayTask 对象
	            PayTask payTask = new PayTask(OnlinePayActivity.this);
	            // 调用查询接口，get 为获取查询结果
	            boolean isExist = payTask.checkAccountIfExist();

	            Message msg = new Message();
	            msg.what = 200;
	            msg.obj = isExist;
	            handler.sendMessage(msg);
	        }
	    };

	    Thread checkThread = new Thread(checkRunnable);
	    checkThread.start();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the same two receivers that onCreate registered.
		if (activity.receiver != null) {
			activity.unregisterReceiver(receiver);
		}
		unregisterReceiver(networkReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 判断是否刚从微信页面跳回来,关闭弹出框,若无结果再获取
		if("success".equals(SharedDataUtils.getData(this, "weChatRerult"))){
			
			// If a matching push already came in, query directly; otherwise show the waiting popup,
			// unless it is still showing, and query as well.
			if(hasPay){
				JSONObject statusObj = new JSONObject();
				statusObj.put("orderId", bundle.getString("orderId"));
				ApiRequestService.accessApi(MY_URL_DEF.getPayStatus, statusObj, handler, this, mProgressDialog);
			}else{
				// Reopening while shown would replace popupWindow and start a second showJi chain,
				// so the popup is built only when absent or hidden; the status query runs in
				// either case.
				if(popupWindow==null||!popupWindow.isShowing()){
					View parent = LayoutInflater.from(activity).inflate(R.layout.pop_window_paystatus, null);
					showPayStatusPopupWindow(parent);
				}
				
				//查询支付状态
				JSONObject obj2 = new JSONObject();
				obj2.put("orderId", bundle.getString("orderId"));
				ApiRequestService.accessApi(MY_URL_DEF.getPayStatus, obj2, handler, this, mProgressDialog);
			}
			
		}
		
	}
	
	/**
	 * 1s 跳一次
	 */
	public void showJi(){
		// Each tick shows the current count, increments it and schedules the next tick while the
		// count is at most 30; from 0, the tick at 1 s shows "0秒..." and the tick at 31 s shows
		// "30秒...", leaves ji_int at 31 and dismisses the popup.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				timeView.setText((ji_int++)+"秒...");
				if(ji_int<=30){
					showJi();
				}else{
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
				}
			}
		}, 1000);
	}
	
	/**
	 * 显示支付状态查询弹窗
	 * @param view
	 */
	public void showPayStatusPopupWindow(View view) {
		// Focusable popup; every call builds a new one and overwrites popupWindow.
		popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);  
        // Logs each touch and returns false, so the popup still handles the touch as usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {            
             public boolean onTouch(View v, MotionEvent event) {
                Log.i("userx", "onTouch : ");
                return false;
              }
        });
        
        popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1,activity);
			}
		});
        
        // The counter is reset before showJi so each popup counts up from 0.
        timeView=(TextView)view.findViewById(R.id.time_str);
    	ji_int=0;
    	
        showJi();
        
        // A background drawable is set on the popup, here fully transparent.
        ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
        
         //获取屏幕长宽
        WindowManager windowManager = activity.getWindowManager();
        // Sized to the full display and shown centered, while the activity window stays dimmed to
        // 0.1 alpha until dismissal.
        int screenWidth = windowManager.getDefaultDisplay().getWidth() ;
        int screenHeight = windowManager.getDefaultDisplay().getHeight() ;
        popupWindow.setWidth(screenWidth);
        popupWindow.setHeight(screenHeight);
        backgroundAlpha(0.1f, activity);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
}
