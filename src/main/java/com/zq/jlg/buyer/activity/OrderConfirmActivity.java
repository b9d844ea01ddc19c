/*
 * Confirms an order for the shopping cart held in MainActivity.catMap: it totals the goods and
 * freight, loads the buyer's first stored address and usable coupons, lets the buyer pick a
 * delivery slot, and submits the order. onCreate runs jiCarMap, then getOrderInfo (which starts
 * the coupon request), then getAddressInfo. Every server reply arrives asynchronously in hadleMsg,
 * which picks a branch by the API code in msg.what. The goods total text and firstTotalPrice are
 * the shared state that the coupon count, the coupon screen and updateTotalPrice read back. On a
 * successful order the cart is emptied and the payment screen opens.
 */
package com.zq.jlg.buyer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

	private TextView totalProductPriceView;
	private TextView total_pay;
	private TextView sendTime;
	private TextView coupon;
	private TextView couponBottom;

	/**
	 * Coupon label worked out from the coupon reply; onActivityResult puts it back when the buyer
	 * clears their coupon choice.
	 */
	private String initCouponTitle;

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;

	private String name;
	private String loginName;

	/**
	 * Passed to the wheel as its starting option and set when the buyer confirms;
	 * showSelecteTimeView resets it to 0 before each new picker.
	 */
	private int selectedIndex = 0;

	private View timepickerview = null;
	private WheelMain wheelMain = null;
	/**
	 * Freight from the first freight band that matches in jiCarMap; stays 0.0 when no band
	 * contains the goods total.
	 */
	private Double yunfei = 0.0;

	private double firstTotalPrice;

	/**
	 * Null until CouponActivity returns a choice; confirmOrder adds it to the request only when it
	 * is non-empty.
	 */
	private String couponId = null;

	/**
	 * Quarter-hour minute marks that setCurrentMinute rounds to when it builds delivery slots.
	 */
	public static int m1 = 0;
	public static int m2 = 15;
	public static int m3 = 30;
	public static int m4 = 45;

	/**
	 * Builds the order from the edit fields, the stored zone and seller, and the cart; each cart
	 * entry is reduced to its count and product id.
	 */
	private void confirmOrder() {
		JSONObject reqData = new JSONObject();
		String sendContact = SharedDataUtils.getData(this, "zoneName");
		String sendName = nameEdit.getText() == null ? "" : nameEdit.getText().toString();
		String sengPhone = phoneEdit.getText() == null ? "" : phoneEdit.getText().toString();
		String sendAddress = addressEdit.getText() == null ? "" : addressEdit.getText().toString();
		String reamrk = ((EditText) findViewById(R.id.remark)).getText().toString();
		String sTime = ((TextView) findViewById(R.id.send_time)).getText().toString();
		List itemList = new ArrayList();
		for (String key : MainActivity.catMap.keySet()) {
			Map itemMap = new HashMap();

			Map<String, Object> proMap = (Map<String, Object>) MainActivity.catMap.get(key);
			Integer count = (Integer) proMap.get("count");
			String _id = (String) proMap.get("_id");

			itemMap.put("count", count);
			itemMap.put("productId", _id);

			itemList.add(itemMap);
		}
		reqData.put("sendContact", sendContact);
		reqData.put("sendName", sendName);
		reqData.put("sendContactPhone", sengPhone);
		reqData.put("sendAddress", sendAddress);
		reqData.put("memberRemark", reamrk);
		reqData.put("orderItemList", itemList);
		reqData.put("sendTime", sTime);// 送货时间
		reqData.put("payStatus", 0);
		reqData.put("orderStatus", 1);
		reqData.put("sellerId", SharedDataUtils.getData(OrderConfirmActivity.this, "sellerId"));

		if (StringUtil.isNotEmpty(couponId)) {
			reqData.put("couponId", couponId);
		}

		// The address is sent with the order under a fresh random id on every submission, so
		// resubmitting never reuses an id.
		JSONObject addressData = new JSONObject();
		String zoneId = SharedDataUtils.getData(this, "zoneId");
		addressData.put("_id", UUID.randomUUID().toString());
		addressData.put("name", sendName);
		addressData.put("address", sendAddress);
		addressData.put("phone", sengPhone);
		addressData.put("zoneId", zoneId);
		addressData.put("zoneName", sendContact);
		addressData.put("userId", SharedDataUtils.getData(OrderConfirmActivity.this, "userId"));
		reqData.put("addressData", addressData);

		// The reply is handled in the orderConfirm branch of hadleMsg.
		ApiRequestService.accessApi(MY_URL_DEF.orderConfirm, reqData, handler,
				this, mProgressDialog);
	}

	/**
	 * 查询用户地址
	 */
	private void getAddressInfo() {
		// The reply reaches the getAddress branch of hadleMsg, which passes its items to
		// setAddressInfo.
		JSONObject jsonData = new JSONObject();
		jsonData.put("zoneId", SharedDataUtils.getData(this, "zoneId"));
		jsonData.put("userId", SharedDataUtils.getData(this, "userId"));

		ApiRequestService.accessApi(MY_URL_DEF.getAddress, jsonData, handler, this, mProgressDialog);
	}

	/**
	 * Only the seller id is sent; the reply is filtered in hadleMsg against the goods total.
	 */
	private void getCoupon() {
		JSONObject jsonData = new JSONObject();
		jsonData.put("sellerId", SharedDataUtils.getData(this, "sellerId"));

		ApiRequestService.accessApi(MY_URL_DEF.getMyCoupon, jsonData, handler, this, mProgressDialog);
	}

	/**
	 * Sums price times count over the cart; an entry whose count cast or price parse fails is
	 * printed and skipped, so the total covers only the other entries.
	 */
	private void getOrderInfo() {
		Double totalPrice = 0D;
		for (String key : MainActivity.catMap.keySet()) {
			try {
				Map<String, Object> map = (Map<String, Object>) MainActivity.catMap.get(key);
				Integer count = (Integer) map.get("count");
				Double price = Double.valueOf(map.get("price").toString());
				totalPrice += (price * count);
			} catch (Exception ex) {
				System.out.println(getClass().getName() + "," + ex.getMessage());
			}
		}
		// The Double is rounded to cents and printed directly, so 12 appears as "12.0". The coupon
		// screen later parses this text back into a number.
		totalProductPriceView.setText(Math.round(totalPrice * 100) / 100.0 + "");

		// Must come after the total text is set, because the coupon branch of hadleMsg parses that
		// text.
		getCoupon();
	}

	/**
	 * 统计购物车
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private void jiCarMap() {
		// discount stays 0 here and totalCount is not read later, so the pay total is goods plus
		// freight.
		Double totalCount = 0D;
		Double totalPrice = 0D;
		Double discount = 0D;

		for (String key : MainActivity.catMap.keySet()) {
			try {
				Map<String, Object> map = (Map<String, Object>) MainActivity.catMap
						.get(key);
				Integer count = (Integer) map.get("count");
				Double price = Double.valueOf(map.get("price").toString());
				totalPrice += (count * price);
				totalCount += count;
			} catch (Exception ex) {
				Log.e(getClass().getName(), ex.getMessage());
			}
		}

		// Each band is [min, max, fee] with both ends inclusive, and the first match wins; a goods
		// total of 25 with a band [0, 30, 5] gives freight 5.
		List<Double[]> yunfeiList = ShopcarActivity.genYun(this);
		Iterator<Double[]> it = yunfeiList.iterator();
		while (it.hasNext()) {
			Double[] f = it.next();
			if ((totalPrice >= f[0] && totalPrice <= f[1])) {
				yunfei = f[2];
				break;
			}
		}

		this.total_pay = ((TextView) findViewById(R.id.total_pay));
		// Rounds to cents by multiplying by 100, rounding and dividing, so 30.004 shows as 30.0.
		this.total_pay.setText(""
				+ Math.round((totalPrice + yunfei - discount) * 100) / 100.0);
		((TextView) findViewById(R.id.freight)).setText(yunfei + "");

		// Holds the goods total with freight. updateTotalPrice subtracts the coupon from this
		// value, so goods of 25, freight 5 and a coupon of 10 show 20.0.
		this.firstTotalPrice = totalPrice + yunfei;
	}

	/**
	 * 填充收货地址信息
	 * 
	 * @param jsonArray
	 */
	private void setAddressInfo(JSONArray jsonArray) {
		// Cleared first so the fallback branch never shows values from an earlier call.
		name = "";
		loginName = "";
		nameEdit = (EditText) findViewById(R.id.address_contact);
		phoneEdit = (EditText) findViewById(R.id.address_phone);
		addressEdit = (EditText) findViewById(R.id.address_address);

		TextView addressAreaView = (TextView) findViewById(R.id.address_area);

		// Only the first entry of the address list fills the fields.
		if (jsonArray != null && jsonArray.size() > 0) {
			// 取地址帐簿中的第一条收货地址信息
			Map<String, Object> addressMap = jsonArray.getJSONObject(0);
			nameEdit.setText((CharSequence) addressMap.get("name"));
			phoneEdit.setText((CharSequence) addressMap.get("phone"));
			addressEdit.setText((CharSequence) addressMap.get("address"));
		} else {
			// With no stored address, the logged-in user's record is read from storage under their
			// login name; that login name goes into the phone field.
			String currentLoginName = SharedDataUtils.getData(this, "currentLoginName");
			if (currentLoginName != null) {
				String userStr = SharedDataUtils.getData(this, currentLoginName);
				JSONObject userJson = JSONObject.parseObject(userStr);
				loginName = userJson.getString("loginName");
				name = userJson.getString("name");
			}

			nameEdit.setText(name);
			phoneEdit.setText(loginName);
		}

		addressAreaView.setText(SharedDataUtils.getData(this, "zoneName"));
	}

	/**
	 * 生成可送货时间
	 * 
	 * @param timeInMillis
	 * @throws java.text.ParseException
	 */
	public void createSelectTimeView(long timeInMillis) throws ParseException{
		// daySellTime is read as "HH:mm-HH:mm": the part before the dash is the opening time and
		// the part after it is the closing time.
		String openTime = SharedDataUtils.getData(this,"daySellTime");
		String[] openTime1 =openTime.split("-");
		String[] time=openTime1[1].split(":");
		String[] startTime = openTime1[0].split(":");
		int hour_end=Integer.valueOf(time[0].trim());
		int minite_end=Integer.valueOf(time[1].trim());

		// Closing time on the server's current date; slots must end no later than this.
		Calendar endCalendar = Calendar.getInstance();
		Date currentDate =new Date(timeInMillis);
		endCalendar.setTime(new Date(timeInMillis));
		endCalendar.set(Calendar.HOUR_OF_DAY, hour_end);
		endCalendar.set(Calendar.MINUTE, minite_end);
		Date endTime = endCalendar.getTime();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTime(currentDate);

		List<String> selectOptions = new ArrayList<String>();
		// The first option is always "as soon as possible", so wheel index 0 means no fixed slot.
		selectOptions.add("尽快送达");

		// True while today's slots are built; once false, labels get the "tomorrow" prefix and the
		// next overrun ends the loop.
		boolean firstFlag = true;
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

		// Moves the start up to the next quarter hour; for example 19:20 becomes 19:30.
		this.setCurrentMinute(calendar);
		// Before opening time, today's slots start at the opening time, rounded the same way.
		Calendar openCalendar = (Calendar) calendar.clone();
		openCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(startTime[0].trim()));
		openCalendar.set(Calendar.MINUTE, Integer.valueOf(startTime[1].trim()));
		if (calendar.before(openCalendar)) {
			calendar.setTime(openCalendar.getTime());
			this.setCurrentMinute(calendar);
		}

		// Trace with hours 08:00-20:00 and a server time of 19:20: it adds 19:30-19:45 and
		// 19:45-20:00, drops 20:00-20:15, jumps to tomorrow 08:00 with the close moved to tomorrow
		// 20:00, adds slots up to 19:45-20:00, then stops.
		while (true) {
			StringBuilder sbLabel = new StringBuilder();
			if (!firstFlag) {
				sbLabel.append("明天 ");
			}
			sbLabel.append(dateFormat.format(calendar.getTime())).append("-");
			// The label is built before the check, so a slot whose end passes the closing time is
			// thrown away and never added.
			calendar.add(Calendar.MINUTE, 15);
			sbLabel.append(dateFormat.format(calendar.getTime()));

			if (calendar.getTime().after(endTime)) {
				if (!firstFlag) {
					break;
				}
				firstFlag = false;
				// 大于快要打样时间，加一天
				calendar.add(Calendar.DATE, 1);
				int hour_start =Integer.valueOf(startTime[0].trim());
				int minite_start = Integer.valueOf(startTime[1].trim());

				calendar.set(Calendar.HOUR_OF_DAY,hour_start );
				calendar.set(Calendar.MINUTE, minite_start);
				this.setCurrentMinute(calendar);

				// Moves the closing time forward one day so that tomorrow's slots are bounded by
				// tomorrow's close.
				Calendar clendar1 = Calendar.getInstance();
				clendar1.setTime(endTime);
				clendar1.add(Calendar.DATE, 1);
				endTime = clendar1.getTime();
				continue;
			}
			selectOptions.add(sbLabel.toString());
		}
		// 构建时间选择器
		timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker,
				null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// The wheel is filled with all the options and opens on selectedIndex.
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.init(selectOptions, selectedIndex);
		// The dialog is shown first and its window content is then replaced with the picker
		// layout, so the title and buttons are looked up on that window.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		win.setContentView(timepickerview);

		((TextView) win.findViewById(R.id.tv_dialog_title)).setText("选择送货时间");

		((TextView) win.findViewById(R.id.tv_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		((TextView) win.findViewById(R.id.tv_dialog_confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chosen label stays in the send_time view, and confirmOrder later sends it as
				// sendTime.
				sendTime.setText(wheelMain.getText());//需要赋值给后台
				selectedIndex = wheelMain.getIndex();
				alertDialog.dismiss();
			}
		});

	}

	@Override
	protected void hadleMsg(Message msg) {
		// arg1 carries the response type; each branch acts only on success, and only the order
		// branch handles failures.
		if (msg.what == MY_URL_DEF.orderConfirm.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				List itemList = null;
				if (jsonObject != null) {
					itemList = (List) jsonObject.get("items");
				}
				Toast.makeText(this, "下单成功", Toast.LENGTH_LONG).show();

				// The in-memory cart and its stored copy are both cleared before the payment
				// screen opens with the new order's _id.
				MainActivity.catMap = new LinkedHashMap<String, Object>();
				SharedDataUtils.updateData(this, "catMap", null);
				Intent intent = new Intent(this, OnlinePayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderId", jsonObject.getString("_id"));
				intent.putExtras(bundle);
				startActivity(intent);
				this.finish();
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "下单失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}

		} else if (msg.what == MY_URL_DEF.getSystemTime.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				long timeInMillis = ((JSONObject) msg.obj).getLong("time");
				try {
					createSelectTimeView(timeInMillis);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else if (msg.what == MY_URL_DEF.getAddress.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONArray items = ((JSONObject) msg.obj).getJSONArray("items");
				setAddressInfo(items);
			}
		} else if (msg.what == MY_URL_DEF.getMyCoupon.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONArray items = ((JSONObject) msg.obj).getJSONArray("items");
				// The goods total without freight, as the coupon screen compares it.
				double totalPrice = Double.parseDouble(totalProductPriceView.getText().toString());

				int couponCount = 0;
				// A coupon counts only if it is not expired, not used, not flagged isMoreCoupon,
				// and its minOrderPrice is no more than the goods total; with a goods total of 50,
				// a coupon with a minimum of 60 is left out.
				for (Object coupon : items) {
					boolean expire = ((JSONObject) coupon).getBooleanValue("expire");
					double minOrderPrice = ((JSONObject) coupon).getDoubleValue("minOrderPrice");
					boolean isUse = ((JSONObject) coupon).getBooleanValue("isUse");
					boolean isMoreCoupon = ((JSONObject) coupon).getBooleanValue("isMoreCoupon");

					if (!expire && totalPrice >= minOrderPrice && !isUse && !isMoreCoupon) {
						couponCount++;
					}
				}

				if (couponCount == 0) {
					initCouponTitle = "暂无可用优惠券";
				} else {
					initCouponTitle = "可用" + couponCount + "张优惠券";
				}

				coupon.setText(initCouponTitle);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only CouponActivity's result code is handled; a missing price extra reads as 0.
		if (resultCode == CouponActivity.resultCode) {
			couponId = data.getStringExtra("couponId");
			double couponPrice = data.getDoubleExtra("price", 0);

			if (StringUtil.isNotEmpty(couponId)) {
				coupon.setText(couponPrice + " 元");
				couponBottom.setText("-" + couponPrice);
			} else {
				couponPrice = 0;
				couponBottom.setText("-" + couponPrice);
				coupon.setText(initCouponTitle);
			}

			updateTotalPrice(couponPrice);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.order_confirm_btn) {
			confirmOrder();
		} else if (view.getId() == R.id.send_time) {// 送货时间
			showSelecteTimeView();
		} else if (view.getId() == R.id.coupon) {
			// Opens the coupon screen only once a pay total has been shown.
			if (StringUtil.isEmpty(total_pay.getText().toString())) {
				return;
			}

			Intent i = new Intent(getApplicationContext(), CouponActivity.class);
			i.putExtra("isSelected", true);
			i.putExtra("selectedCouponId", couponId);
			// The screen gets the goods total without freight and the current choice, so it can
			// mark the selected coupon and check minimum order prices.
			i.putExtra("totalPrice", Double.parseDouble(totalProductPriceView.getText().toString()));

			startActivityForResult(i, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		windowTitle.setText("确认订单");

		this.totalProductPriceView = ((TextView) findViewById(R.id.total_price));
		this.total_pay = ((TextView) findViewById(R.id.total_pay));
		((TextView) findViewById(R.id.order_confirm_btn)).setOnClickListener(this);

		sendTime = ((TextView) this.findViewById(R.id.send_time));
		sendTime.setOnClickListener(this);

		coupon = ((TextView) this.findViewById(R.id.coupon));
		coupon.setOnClickListener(this);

		couponBottom = ((TextView) this.findViewById(R.id.coupon_price));
		nameEdit = (EditText) findViewById(R.id.address_contact);
		phoneEdit = (EditText) findViewById(R.id.address_phone);
		addressEdit = (EditText) findViewById(R.id.address_address);

		// Order matters: jiCarMap sets firstTotalPrice, and getOrderInfo sets the goods total text
		// before its coupon request is answered.
		jiCarMap();
		getOrderInfo();
		getAddressInfo();
	}

	/**
	 * Rounds the minute strictly up to the next quarter mark, except that minute 0 stays as it is:
	 * 7 becomes 15, 15 becomes 30, 44 becomes 45, and 50 becomes :00 of the next hour, which may
	 * roll over into the next day.
	 */
	public void setCurrentMinute(Calendar calendar) {
		int curMinute = calendar.get(Calendar.MINUTE);
		if (curMinute == 0) {// 等于0
			calendar.set(Calendar.MINUTE, m1);
		} else if (curMinute > m1 && curMinute < m2) {
			calendar.set(Calendar.MINUTE, m2);
		} else if (curMinute >= m2 && curMinute < m3) {
			calendar.set(Calendar.MINUTE, m3);
		} else if (curMinute >= m3 && curMinute < m4) {
			calendar.set(Calendar.MINUTE, m4);
		} else if (curMinute >= m4) {
			calendar.set(Calendar.MINUTE, m1);
			calendar.add(Calendar.HOUR, 1);
		}
	}

	/**
	 * Requests the server time only; the picker is built when the reply reaches hadleMsg.
	 */
	public void showSelecteTimeView() {
		selectedIndex = 0;
		JSONObject jsonObject = new JSONObject();
		ApiRequestService.accessApi(MY_URL_DEF.getSystemTime, jsonObject,
				handler, this, mProgressDialog);
	}

	/**
	 * Rounded to cents the same way as jiCarMap; an applyPrice of 0 restores the total before any
	 * coupon.
	 */
	public void updateTotalPrice(double applyPrice) {
		total_pay.setText(String.valueOf(Math.round((firstTotalPrice - applyPrice) * 100) / 100.0));
	}

}
