/*
 * Shows the details of one order whose id arrives in the intent extra "orderId". onCreate posts a
 * getOrderInfo request. The response comes back through hadleMsg, which stores the first returned
 * item in orderMap and calls initOrderDetail to fill the fields, status steps, totals and item
 * list. A push receiver repeats the same request when a websocket order notification arrives, so
 * the screen refreshes in place. A connectivity receiver forwards network changes to
 * networkStateChange, and both receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.zq.jlg.buyer.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.service.ServicePush;
import com.zq.core.utils.ListViewForScrollView;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class OrderInfoDetailActivity extends BaseActivity{
	/**
	 * Receiver for the app's own push broadcasts; it is created and registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public BroadcastReceiver receiver;
	/**
	 * Self reference used inside the anonymous receivers and click handlers; it is set in onCreate
	 * before any of them is registered.
	 */
	private OrderInfoDetailActivity activity;
	//订单是否取消
	private String STATUS_CANCEL = "已取消";
	//商家主动取消接单
	private String STATUS_SELLER_CANCEL = "商家取消接单";
	//订单是否提交  1已提交   
	private String STATUS_ORDER = "已提交";
	//订单是否已接单  2
	private String STATUS_CONFIRM = "已接单";
	//配送中 3-7
	private String STATUS_SEND = "配送中";
	//已送达
	private String STATUS_COMPLETE = "已完成";
	/**
	 * The current order as returned by the server; it is null until the first successful
	 * getOrderInfo response, and initOrderDetail and the pay button read it.
	 */
	@SuppressWarnings("unchecked")
	private Map<String,Object> orderMap;
	/**
	 * Sums price times count over the order items, reading both through toString so numeric or
	 * string values both parse. Example: items {price 12.5, count 2} and {price 3, count 1} give
	 * 25 + 3 = 28.0, and an empty list gives 0.0. Every item must carry both keys.
	 */
	@SuppressWarnings("unchecked")
	private Float getTotal(List<Map<String, Object>> list) {
		Float total=0f;
		Map<String, Object> tm;
		for (Iterator<Map<String, Object>> iterator = list.iterator(); iterator.hasNext();) {
			tm = iterator.next();
			Float price=Float.valueOf(tm.get("price").toString());
			Float cnt=Float.valueOf(tm.get("count").toString());
			total = total+(price*cnt);
		}
		return total;
	}
	/**
	 * Fills the whole detail screen from orderMap, so it must only run after orderMap has been
	 * set.
	 */
	@SuppressWarnings("unchecked")
	private void initOrderDetail(){
		List<Map<String, Object>> list = (List<Map<String, Object>>)orderMap.get("orderItems");
		((TextView)findViewById(R.id.orderno)).setText((String) orderMap.get("orderNo"));
		((TextView)findViewById(R.id.createtime)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(orderMap.get("createTime").toString()))));
		((TextView)findViewById(R.id.sendtime)).setText((String) orderMap.get("sendTime"));
		((TextView)findViewById(R.id.remark)).setText((String) orderMap.get("memberRemark"));
		
		TextView order_status=(TextView)findViewById(R.id.order_status);
		
		String status ="";
		//cancelStatus小于0为已取消（-2为商家取消接单）；orderStatus: 1(已提交),2(已接单),3-7(配送中),8及以上(已完成)
		Integer orderStatus = Integer.valueOf(orderMap.get("orderStatus").toString());
		// cancelStatus is checked first and overrides orderStatus: any negative value shows a
		// cancellation, whatever stage the order had reached.
		Integer cancelStatus = Integer.valueOf(orderMap.get("cancelStatus").toString());
		
		if(cancelStatus < 0){
			status = STATUS_CANCEL;
			// -2 marks a cancellation by the seller; other negative values, such as -1, keep the
			// generic cancelled text.
			if(cancelStatus == -2){
				status = STATUS_SELLER_CANCEL;
			}
			order_status.setTextColor(getResources().getColor(R.color.gray));
		}else{
			// For live orders all four step labels are reset to gray and then at most one is
			// highlighted. An orderStatus below 1 matches no branch, which leaves every step gray
			// and the status text empty.
			order_status.setTextColor(getResources().getColor(R.color.hightButton));
			TextView orderStatus_order=(TextView)findViewById(R.id.orderStatus_order);
			TextView orderStatus_confirm=(TextView)findViewById(R.id.orderStatus_confirm);
			TextView orderStatus_send=(TextView)findViewById(R.id.orderStatus_send);
			TextView orderStatus_complete=(TextView)findViewById(R.id.orderStatus_complete);
			orderStatus_order.setTextColor(getResources().getColor(R.color.gray));
			orderStatus_confirm.setTextColor(getResources().getColor(R.color.gray));
			orderStatus_send.setTextColor(getResources().getColor(R.color.gray));
			orderStatus_complete.setTextColor(getResources().getColor(R.color.gray));
			if(orderStatus == 1){
				status = STATUS_ORDER;
				orderStatus_order.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
			}else if(orderStatus == 2){
				status = STATUS_CONFIRM;
				orderStatus_confirm.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
			}else if(orderStatus >= 3 && orderStatus < 8){
				status = STATUS_SEND;
				orderStatus_send.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
			}else if(orderStatus >= 8){
				status = STATUS_COMPLETE;
				orderStatus_complete.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
			}
		}
		order_status.setText(status);
		
		TextView freightTextView = (TextView)findViewById(R.id.freight);
		// Freight and coupon are written only when present, otherwise the labels keep their layout
		// text. The coupon is shown with a leading minus sign as a deduction.
		if(orderMap.get("freight")!=null)
		freightTextView.setText(""+orderMap.get("freight"));
		TextView coupon = (TextView)findViewById(R.id.coupon);
		if(orderMap.get("couponPrice")!=null)
		coupon.setText("-"+orderMap.get("couponPrice"));
		((TextView)findViewById(R.id.totalpay)).setText(orderMap.get("totalPrice").toString());
		((TextView)findViewById(R.id.total_product_price)).setText(getTotal(list).toString());  //总计商品价格
		
		// The pay button shows only for an order that is not cancelled and whose payStatus is
		// below 2. For example, cancelStatus 0 with payStatus 1 shows it, while payStatus 2 or a
		// negative cancelStatus hides it.
		Integer ps = Integer.valueOf(orderMap.get("payStatus").toString());
		if(cancelStatus >= 0&& ps<2){  //未支付完，而又未取消的，前去支付
			((TextView)findViewById(R.id.goto_pay)).setVisibility(View.VISIBLE);
		}else{
			((TextView)findViewById(R.id.goto_pay)).setVisibility(View.GONE);
		}
		
		((TextView)findViewById(R.id.receivename)).setText((String) orderMap.get("sendName"));
		((TextView)findViewById(R.id.receivephone)).setText((String) orderMap.get("sendContactPhone"));
		// Contact and address are joined directly with no separator, and whichever is missing is
		// skipped.
		String address = "";
		if(orderMap.get("sendContact")!=null)
			address = address+orderMap.get("sendContact");
		if(orderMap.get("sendAddress")!=null)
			address = address+orderMap.get("sendAddress");
		((TextView)findViewById(R.id.receiveaddress)).setText(address);
		
		// Binds each item's name, count and price into the rows; it uses the same list getTotal
		// summed, so the rows and the product total agree.
		SimpleAdapter adapter  = new SimpleAdapter(this, list, R.layout.order_info_detail_item, new String[]{"name","count","price"}, new int[]{R.id.item_name,R.id.item_count,R.id.item_price});
		ListViewForScrollView lv= (ListViewForScrollView)findViewById(R.id.listview);
		lv.setAdapter(adapter);
	}
	/**
	 * Handles only getOrderInfo responses. A success with no items leaves the screen untouched,
	 * and a code of 400 or more shows the server message in a toast.
	 */
	@Override
	protected void hadleMsg(Message msg) {
		if(msg.what == MY_URL_DEF.getOrderInfo.getApiCode()){
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
				JSONObject dv = (JSONObject) msg.obj;
				if(dv!=null){
					List<Map<String,Object>> list = (List<Map<String,Object>>)dv.get("items");
					if(list!=null&&list.size()>0){
						orderMap = list.get(0);
						initOrderDetail();
					}
				}
			}else if(msg.arg1 >= 400){
				Toast.makeText(OrderInfoDetailActivity.this, "获取订单详情失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			networkStateChange(OrderInfoDetailActivity.this);
	    }
	};
	
	/**
	 * The network-state button opens the system network settings. The left button finishes this
	 * screen, but first opens OrderInfoActivity when the extra "payActivity" holds the value
	 * "payActivity". The intent must carry extras for that check.
	 */
	@Override
	public void onClick(View arg0) {
		if(networkStateBtn !=null && arg0.getId() == networkStateBtn.getId()){
			ServicePush.openNetworkSetting(this);
		}else if(arg0 == leftBtn){
			if("payActivity".equals(getIntent().getExtras().getString("payActivity"))){
				Intent intent = new Intent(OrderInfoDetailActivity.this,OrderInfoActivity.class);
				activity.startActivity(intent);
			}
			this.finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info_detail);
		windowTitle.setText("订单详情");
		activity = this;
		// Connectivity changes are passed to networkStateChange until onDestroy unregisters this
		// receiver.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (activity.receiver != null) {
			activity.unregisterReceiver(activity.receiver);
		}
		// Only websocket messages with non-empty content are parsed. An order notification
		// re-requests this order with the progress dialog, refreshing the screen through hadleMsg.
		// A message notification only requests the new-message count, without a dialog.
		activity.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String socketType = intent.getStringExtra("type");
				String content = intent.getStringExtra("content");
				if("websocket".equals(socketType)&&content!=null&&content.length()>0){
					JSONObject json = JSONObject.parseObject(content);
					if("1:post@/order/OrderInfo/order_notifi".equals(json.getString("actionPath"))){
						JSONObject _json= new JSONObject();
						_json.put("__id", activity.getIntent().getExtras().get("orderId"));
						ApiRequestService.accessApi(MY_URL_DEF.getOrderInfo, _json, handler, activity, activity.mProgressDialog);
					}else if("1:post@/im/ImMsg/notifi_msg".equals(json.getString("actionPath"))){
						//更新消息数量
						ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount, new JSONObject(), handler, activity, null);
					}
				}
			}
		};
		// Only senders holding the app's own signature permission reach it, so only this app's
		// service broadcasts arrive.
		activity.registerReceiver(activity.receiver, new IntentFilter(activity.getPackageName()+".send_msg_service_to_activity"),
				activity.getPackageName()+".permission.PUSH_MSG", null);
		((TextView)findViewById(R.id.goto_pay)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderInfoDetailActivity.this,OnlinePayActivity.class);
				Bundle bundle = new Bundle();
				// Passes the server-side _id of the loaded order to the payment screen.
				bundle.putString("orderId", (String) orderMap.get("_id"));
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		// Initial load; the result arrives asynchronously in hadleMsg.
		JSONObject json = new JSONObject();
		json.put("__id", getIntent().getExtras().get("orderId"));
		ApiRequestService.accessApi(MY_URL_DEF.getOrderInfo, json, handler, this, mProgressDialog);
	}
	/**
	 * Unregisters both receivers registered in onCreate, so neither outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		unregisterReceiver(networkReceiver);
	};
}
