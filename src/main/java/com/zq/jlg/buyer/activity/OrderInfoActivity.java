/*
 * Shows the buyer's order list in pages, under two tabs that request either "new" or "complete"
 * orders. Each row's status text and action buttons come from three numeric fields: cancelStatus,
 * payStatus and orderStatus. Every request goes through ApiRequestService with the shared handler,
 * and hadleMsg dispatches each response by api code, then patches orderListData and refreshes the
 * adapter. Paging state (pageNo, loadMore) is shared by tab clicks, pull-to-refresh, load-more and
 * the push receiver, so changeTypeState must run before any request that should replace the list
 * rather than extend it.
 */
package com.zq.jlg.buyer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.widget.pulltorefresh.DefaultFrameLayout;
import com.widget.pulltorefresh.DefaultRefreshHandler;
import com.widget.pulltorefresh.RefreshFrameLayout;
import com.widget.pulltorefresh.loadmore.OnLoadMoreListener;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the click listener for the two tab views, start_order and end_order.
 */
public class OrderInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Backing list for the adapter; each row is a map parsed from the response JSON, and row
	 * positions travel to child screens as the "pindex" string.
	 */
	private List<Map<String, Object>> orderListData = new ArrayList<Map<String, Object>>();
	private ListView orderListView;
	private GridViewAdapter orderAdapter;
	private DefaultFrameLayout defaultFrameLayout;
	/**
	 * Sent to the server as the list filter; onClick sets it to "new" or "complete".
	 */
	private String selectType = "new";
	private OrderInfoActivity activity;

	private BroadcastReceiver receiver;
	/**
	 * Order number of the most recent remind tap, read later when the getSystemTime response
	 * arrives, so overlapping taps all use the last value.
	 */
	private String callOrder;

	private String STATUS_CANCEL = "已取消";

	private String STATUS_CANCEL_Pay = "已退款(24小时到账)";
	private String STATUS_PAY = "待付款";
	private String STATUS_WAIT = "待接单";
	private String STATUS_ALREADY = "商家已接单";
	private String STATUS_SELLER_CANCEL = "商家取消接单(24小时到账)";
	/**
	 * Same label as STATUS_COMPLETE, so rows awaiting a comment and finished rows show the same
	 * status text.
	 */
	private String STATUS_COMMENT = "已完成";
	private String STATUS_COMPLETE = "已完成";

	/**
	 * Tab view currently highlighted; null until the first click, and onClick compares against it
	 * to skip re-requesting the active tab.
	 */
	private View selectedType;

	/**
	 * Registered for connectivity changes in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BaseActivity.networkStateChange(OrderInfoActivity.this);
		}
	};

	/**
	 * One-based page number used by the next request; pageSize stays fixed at 10.
	 */
	public int pageNo = 1;
	public int pageSize = 10;

	/**
	 * Highlights the clicked tab and restores the colours of the previous one; both casts assume
	 * the tabs are TextViews.
	 */
	public void changeBackgroud(View view) {

		TextView v = (TextView) view;
		view.setBackgroundResource(R.drawable.order_frist_type_selected);
		v.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));

		if (selectedType != null) {
			selectedType.setBackgroundResource(R.color.white);
			TextView t = (TextView) selectedType;
			t.setTextColor(getResources().getColor(R.color.normal));
		}
		selectedType = view;
	}

	/**
	 * Resets paging so the next response replaces the list, and re-enables load-more, which
	 * hadleMsg turns off once the last page is reached.
	 */
	public void changeTypeState() {
		defaultFrameLayout.setLoadMoreEnable(true);
		pageNo = 1;
		loadMore = false;
	}

	/**
	 * Builds the request from the current pageNo, pageSize and selectType; the answer arrives in
	 * hadleMsg under the getOrderInfo code.
	 */
	private void getOrderInfoList(View view) {

		// 如果是点击需要改变背景颜色
		if (view != null)
			changeBackgroud(view);

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("pageSize", pageSize);
		jsonObject.put("pageNo", pageNo);
		jsonObject.put("selectType", selectType);
		ApiRequestService.accessApi(MY_URL_DEF.getOrderInfo, jsonObject,
				handler, activity, null);
	}

	/**
	 * When true, hadleMsg appends the next page instead of clearing the list first.
	 */
	public boolean loadMore = false;

	/**
	 * Advances paging before the request; for example, after page 1 is shown, pageNo becomes 2 and
	 * the results are appended.
	 */
	private void getMoreOrderInfoList() {
		loadMore = true;
		pageNo++;
		getOrderInfoList(null);
	}

	/**
	 * Creates the adapter and wires item clicks, pull-to-refresh and load-more; onCreate calls it
	 * after setContentView so the views can be found.
	 */
	private void initItem() {

		orderAdapter = new GridViewAdapter(this, R.layout.order_info_item,
				orderListData) {
			@Override
			public void setItemView(final int index, final View convertView,
					final Map<String, Object> item) {

				TextView orderTime = (TextView) convertView
						.findViewById(R.id.orderTime);
				// createTime is cast to Long and treated as epoch milliseconds.
				Long createTime = (Long) item.get("createTime");
				Date date = new Date(createTime);
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				orderTime.setText(format.format(date));
				TextView totalPay = (TextView) convertView
						.findViewById(R.id.total_pay);
				totalPay.setText("" + item.get("totalPrice"));
				TextView orderState = (TextView) convertView
						.findViewById(R.id.orderState);

				String statusText = "";

				// Parsing through toString accepts these fields whether the JSON stored them as
				// numbers or as strings.
				Integer orderStatus = Integer.valueOf(item.get("orderStatus")
						.toString());
				Integer payStatus = Integer.valueOf(item.get("payStatus")
						.toString());
				Integer cancelStatus = Integer.valueOf(item
						.get("cancelStatus").toString());

				TextView goto_pay = (TextView) convertView
						.findViewById(R.id.goto_pay);
				TextView goto_call = (TextView) convertView
						.findViewById(R.id.goto_call);
				TextView goto_confirm = (TextView) convertView
						.findViewById(R.id.goto_confirm);

				TextView goto_comment = (TextView) convertView
						.findViewById(R.id.goto_comment);

				TextView cancel = (TextView) convertView
						.findViewById(R.id.cancel);

				// A negative cancelStatus takes priority over every other field: -1 with payStatus
				// 2 means refunded, -1 otherwise means cancelled, and -2 means the seller
				// cancelled.
				if (cancelStatus < 0) {
					if (cancelStatus == -1 && payStatus != 2) {
						statusText = STATUS_CANCEL;

					} else if (cancelStatus == -1 && payStatus == 2) {
						statusText = STATUS_CANCEL_Pay;
					} else if (cancelStatus == -2) {
						statusText = STATUS_SELLER_CANCEL;
					}
					// 已取消
					orderState
							.setTextColor(getResources().getColor(R.color.gray));
				} else {
					// 待付款
					if (payStatus == 0 || payStatus == 1) {
						// Unpaid orders (payStatus 0 or 1) show pay and cancel.
						statusText = STATUS_PAY;
						goto_pay.setVisibility(View.VISIBLE);
						cancel.setVisibility(View.VISIBLE);
					}
					// 待接单
					else if (payStatus == 2 && orderStatus == 1) {
						statusText = STATUS_WAIT;
						goto_call.setVisibility(View.VISIBLE);
						cancel.setVisibility(View.VISIBLE);
					}
					// 已接单
					else if (payStatus == 2 && orderStatus == 2) {
						statusText = STATUS_ALREADY;
						goto_confirm.setVisibility(View.VISIBLE);
						cancel.setVisibility(View.VISIBLE);
					}
					else if (payStatus == 2 && orderStatus >= 3
							&& orderStatus < 8) {
						// orderStatus 3 to 7 counts as accepted but hides cancel; for example,
						// payStatus 2 with orderStatus 5 shows only the confirm button.
						statusText = STATUS_ALREADY;
						goto_confirm.setVisibility(View.VISIBLE);
					}
					// 待评论
					else if (payStatus == 2 && orderStatus == 8) {
						// orderStatus 8 is the state that confirmOrder sends, and it offers the
						// comment button.
						statusText = STATUS_COMMENT;
						goto_comment.setVisibility(View.VISIBLE);
						orderState
								.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
					}else
					// 已完成
					if (payStatus == 2 && orderStatus == 9) {
						statusText = STATUS_COMPLETE;
						orderState
								.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
					}
					
				}

				// Any combination not matched above leaves the text empty, for example payStatus 2
				// with orderStatus 0.
				orderState.setText(statusText);
				// The row index goes to the pay screen as a string; onActivityResult reads it back
				// when that screen returns result code 2.
				goto_pay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(OrderInfoActivity.this,
								OnlinePayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderId", (String) item.get("_id"));
						bundle.putString("pindex", String.valueOf(index));
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);

					}
				});

				// The reminder needs server time first, so this only requests getSystemTime; the
				// message itself is built in hadleMsg. The toast appears before that request
				// completes.
				goto_call.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						callOrder = (String) item.get("orderNo");
						JSONObject jsonObject = new JSONObject();
						ApiRequestService.accessApi(MY_URL_DEF.getSystemTime,
								jsonObject, handler, OrderInfoActivity.this,
								mProgressDialog);

						Toast.makeText(activity, "已提醒卖家接单",
								Toast.LENGTH_SHORT).show();
					}
				});

				// Asks the server to set orderStatus to 8; on success hadleMsg copies the returned
				// status into the matching row.
				goto_confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("_id", item.get("_id"));
						jsonObject.put("orderStatus", 8);
						ApiRequestService.accessApi(MY_URL_DEF.confirmOrder,
								jsonObject, handler, activity,
								activity.mProgressDialog);

					}
				});

				// The comment screen is expected to return RESULT_OK with hasComment and the same
				// pindex.
				goto_comment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(OrderInfoActivity.this,
								OrderCommentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderId", (String) item.get("_id"));
						bundle.putString("pindex", String.valueOf(index));
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);

					}

				});

				// The cancel request is sent only when the positive button of the confirmation
				// dialog is pressed.
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								OrderInfoActivity.this);
						builder.setTitle("系统消息").setMessage("确定取消订单吗？");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("_id", item.get("_id"));
										jsonObject.put("cancelStatus", -1);
										ApiRequestService.accessApi(
												MY_URL_DEF.cancelOrderInfo,
												jsonObject, handler,
												activity,
												activity.mProgressDialog);
									}
								});
						builder.setNegativeButton("否", null).show();

					}
				});

				// Each order item inflates one product row into productList, with a 1dp divider
				// before every row except the first; three items give three rows and two dividers.
				List<Map<String, Object>> orderItems = (List<Map<String, Object>>) item
						.get("orderItems");
				int sub_id = 0;
				LinearLayout productList = (LinearLayout) convertView
						.findViewById(R.id.productList);

				for (Map<String, Object> orderItem : orderItems) {

					View view = LayoutInflater.from(OrderInfoActivity.this)
							.inflate(R.layout.order_info_product_item, null);
					ImageView iconImage = (ImageView) view
							.findViewById(R.id.icon);
					// The icon id is passed as a query parameter on the shared image URL, with a
					// size hint of 300 by 300.
					ImageLoader
							.getInstance(OrderInfoActivity.this)
							.DisplayImage(
									MY_URL_DEF.imageUrl
											+ "icon.jpg?wh=300_300&_id="
											+ (String) orderItem.get("icon"),
									iconImage, R.drawable.default_image);

					TextView orderName = (TextView) view
							.findViewById(R.id.name);
					orderName.setText((String) orderItem.get("name"));
					TextView price = (TextView) view.findViewById(R.id.price);
					price.setText(orderItem.get("price").toString());
					TextView count = (TextView) view.findViewById(R.id.count);
					count.setText(orderItem.get("count").toString());

					if (sub_id > 0) {
						View line = new View(OrderInfoActivity.this);

						int height = ViewUtils.dip2px(OrderInfoActivity.this,
								1);

						line.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height));
						line.setBackgroundColor(Color.parseColor("#eeeeee"));
						productList.addView(line);
					}

					productList.addView(view);
					sub_id++;
				}

			}
		};

		defaultFrameLayout = (DefaultFrameLayout) findViewById(R.id.orderLayout);
		orderListView = (ListView) findViewById(R.id.orderList);

		orderListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(OrderInfoActivity.this,
						OrderInfoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderId",
						(String) orderListData.get(position).get("_id"));
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		defaultFrameLayout.setRefreshHandler(new DefaultRefreshHandler() {
			@Override
			public void onRefreshBegin(final RefreshFrameLayout frame) {
				// The refresh indicator is closed at once rather than when data arrives; the
				// handler then resets paging and reloads page 1.
				frame.refreshComplete();

				changeTypeState();
				getOrderInfoList(null);

			}
		});

		defaultFrameLayout.autoRefresh();
		defaultFrameLayout.setLoadMoreEnable(true);
		defaultFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void loadMore() {
				getMoreOrderInfoList();
			}
		});

		orderListView.setAdapter(orderAdapter);

		// A null placeholder sits in the list until a first-page success or a failure response
		// clears it.
		orderListData.add(null);
		orderAdapter.notifyDataSetChanged();
	}

	/**
	 * RESULT_OK comes from the comment screen and result code 2 from the pay screen; pindex is the
	 * row position captured when the screen was launched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			Boolean hasComment = bundle.getBoolean("hasComment");
			Integer pindex = Integer.valueOf(bundle.getString("pindex"));
			if (hasComment) {
				// A returned comment sets orderStatus to 9, which renders as 已完成.
				orderListData.get(pindex).put("orderStatus", 9);
				orderAdapter.notifyDataSetChanged();
			}

		}
		// 支付返回
		else if (resultCode == 2) {
			Bundle bundle = data.getExtras();
			Boolean hasPay = bundle.getBoolean("hasPay");
			Integer pindex = Integer.valueOf(bundle.getString("pindex"));
			if (hasPay) {
				// With cancelStatus 0 and orderStatus 1, the row now renders as waiting for the
				// seller, with remind and cancel buttons.
				orderListData.get(pindex).put("payStatus", 2);
				orderAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void hadleMsg(Message msg) {
		// msg.what carries the api code, arg1 the result code, and obj the response JSON or the
		// error value.
		if (msg.what == MY_URL_DEF.getOrderInfo.getApiCode()) {

			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject respJsonObject = (JSONObject) msg.obj;
				int totalPage = 0;
				// A fresh request replaces the list, while load-more appends to it.
				if (!loadMore) {
					orderListData.clear();
				}

				if (respJsonObject != null) {
					List<Map<String, Object>> temp = (List<Map<String, Object>>) respJsonObject
							.get("items");
					orderListData.addAll(temp);
					totalPage = (Integer) respJsonObject.get("totalPage");
				}
				orderAdapter.notifyDataSetChanged();
				// For example, pageNo 2 with totalPage 2 reports that nothing more can load. If
				// the response was null, totalPage stays 0, which also stops load-more.
				if (pageNo >= totalPage) {
					defaultFrameLayout.loadMoreComplete(false);
				} else {
					defaultFrameLayout.loadMoreComplete(true);
				}
			} else if (msg.arg1 >= 400) {
				// A failed list request empties the list, even during load-more.
				orderListData.clear();
				orderAdapter.notifyDataSetChanged();
				Toast.makeText(this, "获取订单列表失败:" + msg.obj, Toast.LENGTH_LONG)
						.show();
			}

		} else if (msg.what == MY_URL_DEF.confirmOrder.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject respJsonObject = (JSONObject) msg.obj;
				if (respJsonObject != null) {

					// Only the first row with a matching _id is updated, and only its orderStatus
					// changes.
					Iterator<Map<String, Object>> iter = orderListData
							.iterator();
					while (iter.hasNext()) {
						Map<String, Object> map = iter.next();
						if (respJsonObject.getString("_id").equals(
								map.get("_id"))) {
							map.put("orderStatus",
									respJsonObject.get("orderStatus"));
							break;
						}
					}
					orderAdapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "修改订单状态失败", Toast.LENGTH_LONG).show();
			}

		} else if (msg.what == MY_URL_DEF.cancelOrderInfo.getApiCode()) {

			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject respJsonObject = (JSONObject) msg.obj;
				if (respJsonObject != null) {

					// The row is marked cancelled locally instead of reloading the list; the toast
					// names a refund when the order had been paid (payStatus 2).
					String cancelText = STATUS_CANCEL;
					Iterator<Map<String, Object>> iter = orderListData
							.iterator();
					while (iter.hasNext()) {
						Map<String, Object> map = iter.next();
						if (respJsonObject.getString("_id").equals(
								map.get("_id"))) {
							// 标记为已取消
							map.put("cancelStatus", -1);
							if ("2".equals(map.get("payStatus").toString()))
								cancelText = STATUS_CANCEL_Pay;
							break;
						}

					}
					Toast.makeText(this, cancelText, Toast.LENGTH_LONG)
							.show();
				}
				orderAdapter.notifyDataSetChanged();
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "取消订单失败:" + msg.obj, Toast.LENGTH_LONG)
						.show();
			}

		} else if (msg.what == MY_URL_DEF.getSystemTime.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject respJsonObject = (JSONObject) msg.obj;
				// Server time, rather than device time, stamps the reminder text.
				long time = respJsonObject.getLong("time");

				String senderId = SharedDataUtils.getData(this, "userId");

				String sellerInfo = SharedDataUtils.getData(this, "sellerInfo");

				JSONObject sellerInfoJSONObject = JSONObject
						.parseObject(sellerInfo);

				// The message goes to the first user in the stored sellerInfo userList.
				String reciverId = null;
				if (sellerInfoJSONObject.containsKey("userList")) {
					List<Map<String, Object>> userList = (List<Map<String, Object>>) sellerInfoJSONObject
							.get("userList");

					if (userList != null && userList.size() > 0) {
						Map<String, Object> seller = userList.get(0);
						reciverId = (String) seller.get("_id");
					}

				}

				// Nothing is sent unless both ids are known.
				if (reciverId != null && senderId != null) {

					JSONObject msgJSON = new JSONObject();
					String msgID = UUID.randomUUID().toString();
					msgJSON.put("_id", msgID);
					// actionPath tells the receiving service which route the message is for.
					msgJSON.put("actionPath", "1:post@/im/ImMsg/sendMsg");

					JSONObject content = new JSONObject();
					content.put("_id", UUID.randomUUID().toString());
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					content.put("content", "订单:" + callOrder + "在 "
							+ format.format(time) + "催单,请及时处理");
					content.put("reciver", reciverId);
					msgJSON.put("content", content);
					// sender and _resp_id are added after content is placed in msgJSON; they are
					// still sent because msgJSON holds this same object and is serialized later.
					content.put("sender", senderId);
					content.put("_resp_id", msgID);

					try {
						// Hands the message to the app's own service as a package-scoped broadcast
						// with cmd 5.
						Intent intent = new Intent();
						intent.setAction(getPackageName()
								+ ".send_msg_activity_to_service");
						intent.setPackage(getPackageName());
						intent.putExtra("cmd", 5);
						intent.putExtra("content", msgJSON.toJSONString());
						sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		// Must be set before initItem and the receivers run, because their callbacks use activity.
		activity = this;
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		// 接收消息广播
		if (activity.receiver != null) {
			activity.unregisterReceiver(activity.receiver);
		}

		// Handles websocket pushes: an order notification reloads page 1 of the current tab, and a
		// message notification requests the new-message count.
		activity.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String type = intent.getStringExtra("type");
				String content = intent.getStringExtra("content");
				if ("websocket".equals(type)) {
					if (content != null && content.length() > 0) {

						JSONObject contentjSonObject = JSONObject
								.parseObject(content);

						if ("1:post@/order/OrderInfo/order_notifi"
								.equals(contentjSonObject.getString("actionPath"))) {
							changeTypeState();
							getOrderInfoList(null);
						} else if ("1:post@/im/ImMsg/notifi_msg"
								.equals(contentjSonObject
										.getString("actionPath"))) {
							ApiRequestService.accessApi(
									MY_URL_DEF.getMyNewMsgCount,
									new JSONObject(), handler, activity, null);
						}
					}

				}
			}
		};
		// Registered with the PUSH_MSG permission, so only broadcasters holding it can deliver
		// here.
		activity.registerReceiver(activity.receiver,
				new IntentFilter(activity.getPackageName()
						+ ".send_msg_service_to_activity"),
				activity.getPackageName() + ".permission.PUSH_MSG", null);

		// 设置窗口的名字
		windowTitle.setText("订单列表");

		initItem();
		// 设置选择按钮状态
		TextView start_order = (TextView) findViewById(R.id.start_order);
		start_order.setOnClickListener(this);
		TextView end_order = (TextView) findViewById(R.id.end_order);
		end_order.setOnClickListener(this);

		// selectedType is still null at this point, so the click highlights the "new" tab and
		// requests its first page.
		start_order.performClick();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		if(view.getId() == R.id.start_order){
			// Clicking the already active tab does nothing, which avoids a duplicate reload.
			if (selectedType != view) {
				changeTypeState();
				selectType = "new";
				getOrderInfoList(view);
			}
		}else if(view.getId() == R.id.end_order){
			if (selectedType != view) {
				changeTypeState();
				selectType = "complete";
				getOrderInfoList(view);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is set in onCreate, and networkReceiver is always registered there, so both are
		// released here.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		unregisterReceiver(networkReceiver);
	}

}
