/*
 * Personal-center tab fragment: it shows the user header, shortcut entries and a menu list, and
 * starts the user-info request, the version check and (on each resume) the order-count request.
 * Every reply lands on the one Handler, which dispatches on msg.what (the API code) or, for
 * version checks, on arg1. A successful user-info reply caches the profile JSON in SharedDataUtils
 * under the login name, and updateMyInfo reads it back to fill the header. Menu clicks are matched
 * by list position, so the row order built in getData, the click switch and the handler's
 * list.get(6) must stay in step.
 */
package com.zq.jlg.buyer.activity.myinfo;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.pay.weixin.Util;
import com.zq.core.utils.ListViewForScrollView;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.activity.AddressActivity;
import com.zq.jlg.buyer.activity.CouponActivity;
import com.zq.jlg.buyer.activity.LoginActivity;
import com.zq.jlg.buyer.activity.MainActivity;
import com.zq.jlg.buyer.activity.OrderInfoActivity;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;
import com.zq.jlg.buyer.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyinfoActivity extends Fragment implements View.OnClickListener {
	/**
	 * Built once and kept across onCreateView calls so the layout and list are not rebuilt when
	 * the tab is shown again.
	 */
	private View rootView;
	private GridViewAdapter adapter;
	/**
	 * Rows backing the adapter; maps without a "title" key are separator rows, and index 6 is the
	 * check-update row that the handler marks with "showNotifi".
	 */
	private ArrayList<Map<String, Object>> list;
	private MainActivity activity;
	private ImageView userIcon;
	private TextView loginName;
	private TextView nickName;
	private String loginNameStr;
	/**
	 * Set only by tapping the check-update row, so the update dialog appears for user-started
	 * checks and not for the automatic one in onCreateView.
	 */
	private boolean clickVersionBtn=false;
	
	private IWXAPI api;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity=(MainActivity)getActivity();
		// Registers the app id on the handle that shareMsg later uses for sendReq.
		api=WXAPIFactory.createWXAPI(activity, WXPayEntryActivity.appId);
		api.registerApp(WXPayEntryActivity.appId);
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.myinfo, null);
			
			// Login state is judged only by whether a login name is stored, not by the token.
			boolean isLogin=SharedDataUtils.getData(activity, "currentLoginName")!=null;
			
			// With no stored login name, the first tab is selected; the NOT_LOGIN reply to the
			// user-info request below opens the login screen. The rest of setup still runs.
			if (!isLogin) {
				FragmentTabHost tabHost = (FragmentTabHost) activity
						.findViewById(android.R.id.tabhost);
				tabHost.setCurrentTab(0);
			}
			
			// A failure building the list is logged and swallowed so the header views and buttons
			// are still wired up.
			try {
				initList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			initOtherViews();
		}
		
		// The activity's action bar is replaced on every call, including when rootView is reused,
		// so this tab always shows its own title with the left button hidden.
		ActionBar.LayoutParams center = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customActionBarView = activity.getLayoutInflater().inflate(R.layout.action_bar_activity, null);
		customActionBarView.findViewById(R.id.left_btn).setVisibility(View.GONE);
		((TextView) customActionBarView.findViewById(android.R.id.title))
				.setText("个人中心");
		activity.getActionBar().setCustomView(
				customActionBarView, center);

		
		// A reused rootView may still be attached to the container from an earlier call; returning
		// it while it has a parent would throw, so it is detached first.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		
		// Both this reply and the version check below are handled in hander; a NOT_LOGIN reply
		// sends the user to the login screen.
		ApiRequestService.accessApi(MY_URL_DEF.getLoginUserInfo, new JSONObject(), hander, activity, activity.mProgressDialog);
		
		//版本检查
		BaseActivity.checkVersion(hander, activity);
		
		return rootView;
	}

	/**
	 * Looks up the header views kept in fields and routes every clickable block, plus the logout
	 * button, to this fragment's onClick.
	 */
	private void initOtherViews() {
		LinearLayout infoSettingCon=(LinearLayout)rootView.findViewById(R.id.infoSettingCon);
		infoSettingCon.setOnClickListener(this);
		
		userIcon=(ImageView) rootView.findViewById(R.id.userIcon);
		nickName=(TextView) rootView.findViewById(R.id.nickName);
		TextView loginNameIcon=(TextView) rootView.findViewById(R.id.loginNameIcon);
		loginName=(TextView) rootView.findViewById(R.id.loginName);
		ViewUtils.setFontIcon(activity, loginNameIcon, "\ue959");
		
		LinearLayout go_order_con=(LinearLayout)rootView.findViewById(R.id.go_order_con);
		LinearLayout go_youhui_con=(LinearLayout)rootView.findViewById(R.id.go_youhui_con);
		LinearLayout go_address_con=(LinearLayout)rootView.findViewById(R.id.go_address_con);
		
		go_order_con.setOnClickListener(this);
		go_youhui_con.setOnClickListener(this);
		go_address_con.setOnClickListener(this);
		
		((Button)rootView.findViewById(R.id.login_out_btn)).setOnClickListener(this);
	}

	/**
	 * Row order fixes the click positions: 0 separator, 1 recommend friends, 2 separator, 3
	 * contact, 4 feedback, 5 separator, 6 check update, 7 separator, 8 open shop, 9 join us, 10
	 * about us. Inserting a row shifts every later case and the index 6 used by the handler.
	 */
	private List<Map<String, Object>> getData() throws Exception {
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> hr = new HashMap<String, Object>();
		list.add(hr);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "推荐好友获取优惠券");
		map2.put("color", "#34495e");
		map2.put("icon", R.drawable.my_tuijian);
		list.add(map2);
		
		Map<String, Object> hr2 = new HashMap<String, Object>();
		list.add(hr2);
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("title", "联系客服");
		map3.put("desc", "工作时间：9：00~22：00");
		map3.put("color", "#1abc9c");
		map3.put("icon", R.drawable.my_kefu);
		list.add(map3);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("title", "意见反馈");
		map4.put("color", "#2ecc71");
		map4.put("icon", R.drawable.my_yijian);
		list.add(map4);
		
		Map<String, Object> hr3 = new HashMap<String, Object>();
		list.add(hr3);
		
		
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("title", "检查更新");
		map6.put("color", "#dddddd");
		map6.put("icon", R.drawable.my_gengxin);
		// The check-update row shows the installed version name as its description.
		map6.put("desc", "当前版本: "+BaseActivity.getVersionName(activity));
		list.add(map6);
		
		Map<String, Object> hr4 = new HashMap<String, Object>();
		list.add(hr4);
		
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("title", "申请开店");
		map5.put("color", "#9b59b6");
		map5.put("icon", R.drawable.my_kaidian);
		list.add(map5);

		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("title", "加入我们");
		map7.put("color", "#f39c12");
		map7.put("icon", R.drawable.my_jiaru);
		list.add(map7);

		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("title", "关于我们");
		map8.put("color", "#d35400");
		map8.put("icon", R.drawable.my_guanyu);
		list.add(map8);

		return list;
	}

	private void initList() throws Exception {
		adapter = new GridViewAdapter(activity, R.layout.myinfo_item,
				getData()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Separator rows get a freshly inflated line layout; titled rows go through the
				// base adapter, which then calls setItemView.
				if (!list.get(position).containsKey("title"))
					 return inflater.inflate(R.layout.myinfo_item_hr, null);
				else
					return super.getView(position, convertView, parent);
			}
			
			@Override
			public void setItemView(int position, View convertView,
					Map<String, Object> map) {
				// The red notification dot is shown only while the row holds a non-null
				// "showNotifi", which the version-check reply adds to or removes from row 6.
				if(map.containsKey("showNotifi")&&map.get("showNotifi")!=null){
					convertView.findViewById(R.id.notifi).setVisibility(View.VISIBLE);
				}else{
					convertView.findViewById(R.id.notifi).setVisibility(View.GONE);
				}
			}
		};
		ListViewForScrollView listview = (ListViewForScrollView) rootView
				.findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				
				// Positions 0, 2, 5 and 7 are separators and fall through with no action.
				switch (position) {
				case 1:
					//推荐好友
					shareMsg();
					break;
					
				case 3:
					//联系客服
					final String phoneNumber=getResources().getString(R.string.default_phone);
					
					new AlertDialog.Builder(getActivity())
					.setTitle("拨打"+phoneNumber)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
							startActivity(i);
						}
					})
					.setNegativeButton("取消",null)
					.show();
					
					break;
					
				case 4:
					//意见反馈
					intent=new Intent(activity, MyinfoOpinionActivity.class);
					startActivity(intent);
					
					break;
					
				case 6:
					//开启检查更新
					clickVersionBtn=true;
					BaseActivity.checkVersion(hander, activity);
					break;
					
				case 8:
					//申请开店
					intent = new Intent(activity, MyinfoSetupActivity.class);
					startActivity(intent);
					
					break;
				case 9:
					
					intent = new Intent(activity, MyinfoJoinusActivity.class);
					startActivity(intent);
					
					break;
				case 10:
					//关于我们
					intent = new Intent(activity, MyinfoAboutusActivity.class);
					startActivity(intent);
					
					break;
				}
			}
		});
		listview.setAdapter(adapter);
	}
	
	/**
	 * Every reply first dismisses the shared progress dialog, then is routed by API code;
	 * version-check results are recognised by arg1 being 1000, with arg2 1 meaning a newer version
	 * exists and msg.obj carrying its name.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			activity.mProgressDialog.dismiss();
			
			if(msg.what==MY_URL_DEF.getLoginUserInfo.getApiCode()){
				// An expired session clears the stored token and login name, opens the login
				// screen and switches the tab host back to tab 0.
				if(msg.arg1 == RESP_TYPE.NOT_LOGIN.getCode()){
					SharedDataUtils.updateData(activity, "token", null);
					SharedDataUtils.updateData(activity, "currentLoginName", null);
					Intent intent=new Intent(activity, LoginActivity.class);
					startActivity(intent);
					
					FragmentTabHost tabHost=(FragmentTabHost)activity.findViewById(android.R.id.tabhost);
					tabHost.setCurrentTab(0);
				}else{
					// Permission and error codes only add a toast; the message still goes to
					// hadleMsg, which acts only on SUCCESS or codes of 400 and above. A malformed
					// body that throws there ends in a generic failure toast.
					if(msg.arg1 == RESP_TYPE.CAN_NOT_ACCESS.getCode()){
						Toast.makeText(activity, "无访问权限", Toast.LENGTH_LONG).show();
					}else if(msg.arg1 == RESP_TYPE.OPEATE_ERROR.getCode() || msg.arg1 == RESP_TYPE.ERROR.getCode()){
						Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					}
					try {
						hadleMsg(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
					}
				}
				
			}else if(msg.what==MY_URL_DEF.getShareCouponURL.getApiCode()){
				if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
					JSONObject json=(JSONObject)msg.obj;
					// The share id is cached before shareMsg is called again, so the second call
					// finds it and sends the share instead of requesting once more.
					SharedDataUtils.updateData(activity, "shareId", json.getString("_id"));
					shareMsg();
				}else if(msg.arg1 >=400){
					Toast.makeText(activity, "获取分享URL失败, "+msg.obj,Toast.LENGTH_LONG).show();
				}
			}else if(msg.arg1==1000){
				//版本检查结果
				if(msg.arg2==1){
					list.get(6).put("showNotifi", true);
					adapter.notifyDataSetChanged();
					//版本升级
					if(clickVersionBtn){
						clickVersionBtn=false;
						new AlertDialog.Builder(activity)
				    	.setMessage("有新的版本("+msg.obj+")发布，是否更新？")
				    	.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Any result DownloadApkActivity returns has no case in
								// onActivityResult and is ignored.
								startActivityForResult(new Intent(activity, DownloadApkActivity.class), 0);
							}
						})
				    	.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setIcon(
								R.drawable.ic_launcher)
						.create().show();
					}
				}else{
					// The marker is removed only if present, avoiding a needless refresh; the
					// "already latest" toast shows for automatic checks too.
					if(list.get(6).containsKey("showNotifi")){
						list.get(6).remove("showNotifi");
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(activity, "当前软件已是最新版本！", Toast.LENGTH_LONG).show();
				}
			}else if(msg.what==MY_URL_DEF.getOrderCount.getApiCode()){
				if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
					JSONObject json=(JSONObject)msg.obj;
					
					if(json!=null){
						// The count is parsed from the value's string form; for example 3 shows a
						// badge reading "3", while 0 makes the badge INVISIBLE so the layout keeps
						// its space.
						Integer orderCount=Integer.valueOf(json.get("orderCount").toString());
						TextView tv=(TextView)rootView.findViewById(R.id.order_count);
						if(orderCount>0){
							tv.setVisibility(View.VISIBLE);
							tv.setText(orderCount.toString());
						}else{
							tv.setVisibility(View.INVISIBLE);
						}
					}
				}else if(msg.arg1 >=400){
					Toast.makeText(activity, "获取订单数量失败, "+msg.obj,Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	/**
	 * On success the login name is stored as the current user and the whole profile JSON is stored
	 * under that name as key, which is where updateMyInfo reads it from.
	 */
	protected void hadleMsg(Message msg) {
		//加载用户信息
		if(msg.what==MY_URL_DEF.getLoginUserInfo.getApiCode()){
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
				JSONObject json=(JSONObject)msg.obj;
				
				loginNameStr=json.getString("loginName");
				SharedDataUtils.updateData(activity, "currentLoginName", loginNameStr);
				SharedDataUtils.updateData(activity, loginNameStr, json.toJSONString());
				
				updateMyInfo();
			
			}else if(msg.arg1 >=400){
				Toast.makeText(activity, "获取个人信息失败, "+msg.obj,Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case MainActivity.REQ_SETTING_PROFILE:
			updateMyInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until a successful user-info reply has set loginNameStr; the nickname is only
	 * overwritten when the cached JSON has a name, and the avatar loads only for a non-empty icon
	 * id appended to a fixed image path.
	 */
	private void updateMyInfo() {
		if(loginNameStr!=null){
			JSONObject json=JSONObject.parseObject(SharedDataUtils.getData(activity, loginNameStr));
			
			loginName.setText(json.getString("loginName"));
			String name=json.getString("name");
			if(name!=null)
				nickName.setText(name);
			
			String iconId=(String)json.get("icon");
			
			if(iconId!=null&&iconId.length()>0){
				String imageUrl=MY_URL_DEF.imageUrl+"tang.jpg?wh=300_300&_id="+iconId;
				ImageLoader.getInstance(activity).DisplayImage(imageUrl , userIcon, null);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_out_btn:
			// Logout clears the token, tells the background service through a package-scoped
			// broadcast with cmd 3, then clears the login name and user id and returns to tab 0. A
			// failed broadcast is only logged so the rest of the logout still runs.
			SharedDataUtils.updateData(activity, "token", null);
		
			try {
				Intent serviceIntent = new Intent();
				serviceIntent.setAction(activity.getPackageName()+".send_msg_activity_to_service");
				serviceIntent.putExtra("cmd", 3);
				activity.sendBroadcast(serviceIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			SharedDataUtils.updateData(activity, "currentLoginName", null);
			SharedDataUtils.updateData(activity, "userId", null);
			
			FragmentTabHost tabHost=(FragmentTabHost)activity.findViewById(android.R.id.tabhost);
			tabHost.setCurrentTab(0);
			
			break;
		case R.id.infoSettingCon:
			Intent intent=new Intent(activity, MyinfoSettingProfileActivity.class);
			// The request code is the one onActivityResult checks to refresh the header.
			startActivityForResult(intent, MainActivity.REQ_SETTING_PROFILE);
			break;
			
		case R.id.go_order_con:
			startActivity(new Intent(activity, OrderInfoActivity.class));
			break;
			
		case R.id.go_youhui_con:
			startActivity(new Intent(activity, CouponActivity.class));
			break;
			
		case R.id.go_address_con:
			startActivity(new Intent(activity, AddressActivity.class));
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//查询订单数量
		JSONObject json=new JSONObject();
		json.put("status", "start");
		ApiRequestService.accessApi(MY_URL_DEF.getOrderCount, json, hander, activity, activity.mProgressDialog);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		updateMyInfo();
	}
	
	/**
	 * Gives a unique-enough transaction id: an empty or null type yields just the millisecond
	 * timestamp as a string, and any other type is prefixed to it.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Works in two phases: with no cached share id it only requests one, and the handler calls
	 * this method again once it is stored. With an id it sends a webpage message with a thumbnail
	 * to a WeChat chat.
	 */
	public void shareMsg(){
		String shareId = SharedDataUtils.getData(getActivity(), "shareId");
		
		if(StringUtil.isEmpty(shareId)){
			ApiRequestService.accessApi(MY_URL_DEF.getShareCouponURL, new JSONObject(), hander, activity, activity.mProgressDialog);
		}else{
			String url = "http://www.shop.example:8001/coupon/coupon.jsp?shareId="+shareId;
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "宅家里APP，首单送券";
			msg.description = "宅家里，点开就选，商品齐全，送货上门";
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.coupon);
			// The 150x150 thumbnail is a scaled copy, so the original decoded bitmap is recycled
			// at once.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
			thumb.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			// Integer division gives whole kilobytes, so 33,000 bytes counts as 32 and is sent,
			// while 33,792 bytes counts as 33 and only triggers the too-large toast.
			int lenght= msg.thumbData.length/1024;
			if(lenght>32){
				Toast.makeText(activity, "您分享的图片过大"+lenght,Toast.LENGTH_SHORT).show();
			}else{
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
		}
	}
}
