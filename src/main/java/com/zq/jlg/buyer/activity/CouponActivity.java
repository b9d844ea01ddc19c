/*
 * Lists the user's coupons for the stored seller and, when opened with isSelected, lets the caller
 * pick one. onCreate reads the selection extras and creates items before initCouponList builds the
 * adapter over that list. loadData then posts to getMyCoupon, and hadleMsg turns each returned
 * coupon into a row map. In selection mode a tap on a usable coupon returns its id and price
 * through setResult(resultCode) and closes the screen.
 */
package com.zq.jlg.buyer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.ListViewForScrollView;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CouponActivity extends BaseActivity {
	/**
	 * Result code sent back with a picked coupon.
	 */
	public static final int resultCode=200;
	
	private GridViewAdapter couponAdapter;
	/**list数据*/
	private List<Map<String, Object>> items;
	//是否选优惠券
	public boolean isSelected = false;
	/**
	 * Order total passed in by the caller; it is only compared with minOrderPrice while isSelected
	 * is true.
	 */
	public double totalPrice;
	/**
	 * Id of the coupon the caller already holds; tapping that coupon again returns no couponId.
	 */
	private String selectedCouponId ;

	private void initCouponList() {
		couponAdapter = new GridViewAdapter(this, R.layout.coupon_item, items) {
			@Override
			public void setItemView(int position, View convertView, Map<String, Object> item) {
				TextView endtime = (TextView) convertView.findViewById(R.id.endtime);
				// endtime is copied from the server's endDate in hadleMsg and must be a Long of
				// epoch milliseconds for this cast.
				Long endtimeVlaue=(Long)item.get("endtime");
				endtime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(endtimeVlaue)));
				
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				ImageLoader headImageLoader=ImageLoader.getInstance(CouponActivity.this);
				String  myIcon=MY_URL_DEF.imageUrl +"icon.jpg?wh=300_300&_id="+(String)item.get("icon_id");
				headImageLoader.DisplayImage(myIcon, icon,R.drawable.default_image);
				
				
				//已使用，过期，不符合条件，本商店已超过每日可用优惠劵
				TextView couponState =(TextView)convertView.findViewById(R.id.couponState);
				// minOrderPrice goes through toString, so number or string both parse; isUse,
				// expire and isMoreCoupon must be present Booleans or the unboxing throws.
				Double minOrderPrice = Double.valueOf(item.get("minOrderPrice").toString());
				boolean isUse=(Boolean)item.get("isUse");
				boolean isExpire=(Boolean)item.get("expire");
				boolean isMoreCoupon = (Boolean) item.get("isMoreCoupon");
				
				// Precedence order: expired, then used, then below minOrderPrice (only when
				// choosing), then the daily limit. If none applies, the text is not touched, yet the
				// colour is still set to red.
				if(isExpire){
					couponState.setText("已过期");	
				}else if(isUse){
					couponState.setText("已使用");	
				}else if(isSelected && totalPrice<minOrderPrice){
					couponState.setText("不符合条件");	
				}else if(isMoreCoupon){
					couponState.setText("本商店已超过每日可用优惠劵");
				}
				couponState.setTextColor(Color.RED);
				
			}

		};
		ListViewForScrollView couponListView = (ListViewForScrollView) findViewById(R.id.listview);
		couponListView.setAdapter(couponAdapter);
		// Taps are wired only in selection mode; otherwise the list is view-only.
		if(isSelected){
			couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Map<String, Object> item = items.get(position);
					String couponId=(String)item.get("_id");
					
					Double minOrderPrice = Double.valueOf(item.get("minOrderPrice").toString());
					boolean isUse=(Boolean)item.get("isUse");
					boolean isExpire=(Boolean)item.get("expire");
					boolean isMoreCoupon = (Boolean) item.get("isMoreCoupon");
					// Uses the same tests as the state label, so any coupon labelled as unusable
					// ignores taps; for example totalPrice 30 against minOrderPrice 50 returns
					// here.
					if(isUse||isExpire||totalPrice<minOrderPrice||isMoreCoupon){
						return;
					}
					// Re-tapping the coupon in selectedCouponId leaves out the couponId extra, but
					// the price is still sent.
					Intent intent=new Intent();
					//再次选择已选中的优惠券时不回传couponId
					if(!StringUtil.isEmpty(selectedCouponId) && couponId.equals(selectedCouponId)){
						
					}else{
						intent.putExtra("couponId", couponId);
					}
					
					intent.putExtra("price", Double.valueOf(item.get("price").toString()));
					// The caller receives resultCode 200 with couponId (unless re-tapped) and
					// price, then this screen closes.
					setResult(resultCode, intent);
					finish();
				}
			});
		}
	}
	
	private void loadData(){
		JSONObject reqJson = new JSONObject();
		reqJson.put("sellerId", SharedDataUtils.getData(this, "sellerId"));
		ApiRequestService.accessApi(MY_URL_DEF.getMyCoupon, reqJson, handler, this, mProgressDialog);
	}

	@Override
	protected void hadleMsg(Message msg) {
		if(msg.what == MY_URL_DEF.getMyCoupon.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jsonObj = (JSONObject) msg.obj;
				List js = null;
				if (jsonObj != null) {
					js = (List) jsonObj.get("items");
				}
				// A reply without items leaves the current list untouched.
				if (js != null) {
					items.clear();
					for (Iterator iterator = js.iterator(); iterator.hasNext();) {
						Map o = (Map) iterator.next();
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("title", o.get("name"));
						m.put("endtime", o.get("endDate"));
						// For example a minOrderPrice of 50 gives the description "满50元可用".
						m.put("desc", "满" + o.get("minOrderPrice") + "元可用");
						m.put("icon_id", o.get("icon"));
						// putAll runs after the derived keys, so a server field with one of those
						// names overwrites the derived value.
						m.putAll(o);
						items.add(m);
					}
					couponAdapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "获取优惠券失败，请重试:" + msg.obj, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Selection extras are read before super.onCreate, and items is created before
		// initCouponList because the adapter keeps this list reference.
		Intent intent=getIntent();
		isSelected = intent.getBooleanExtra("isSelected", false);
		if(isSelected){
			totalPrice = intent.getDoubleExtra("totalPrice", 0);
			selectedCouponId=intent.getStringExtra("selectedCouponId");
		}
		items = new ArrayList<Map<String, Object>>();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		windowTitle.setText("优惠券");
		initCouponList();
		loadData();
	}

}
