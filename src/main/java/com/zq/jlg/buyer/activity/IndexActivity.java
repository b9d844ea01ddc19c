package com.zq.jlg.buyer.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.GridViewForScrollView;
import com.zq.core.utils.ListViewForScrollView;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.utils.ViewPagerForScrollView;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.activity.myinfo.MyinfoOpinionActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoSetupActivity;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexActivity extends Fragment{

	private MainActivity activity ;
	private ListViewForScrollView productListView ;
	
	private List<Map<String,Object>> productListData = new ArrayList<Map<String,Object>>() ;
	private GridViewAdapter adapter;
	private View rootView ;
	
	private ViewPagerForScrollView viewPager;
	private ArrayList<ImageView> mImageViews ;
	private List<Map<String, Object>> imgIdArray ;
	private ImageView[] tips;
	
	private View ibtnNav ;
	public final static  int  GO_SHOPPING_CAT = 888 ;
	
	private ImageView rightBtn ;
	private TextView notifi ;
	
	private String oldZoneId = "" ;
	
	//公告
	private TextView notifyView ;
	
	@SuppressLint("HandlerLeak")
	public Handler producthandler = new Handler() {
		public void handleMessage(Message msg) {

			activity.mProgressDialog.dismiss();
			if (msg.arg1 != RESP_TYPE.NOT_LOGIN.getCode()) {
				if (msg.arg1 == RESP_TYPE.CAN_NOT_ACCESS.getCode()) {
					Toast.makeText(activity, "无访问权限", Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == RESP_TYPE.OPEATE_ERROR.getCode() || msg.arg1 == RESP_TYPE.ERROR.getCode()) {
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
				} 
			} 

			try{
				hadleMsg(msg);
			}catch(Exception e){e.printStackTrace();
				Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
				}
		};
	};
	
	public Handler notifiHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 9000){
				JSONObject json = (JSONObject) msg.obj;
				if (!"1:post@/order/OrderInfo/order_notifi".equals(json.getString("actionPath"))){
					if ("1:post@/im/ImMsg/notifi_msg".equals(json.getString("actionPath"))){
						ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount, new JSONObject(), producthandler, activity, null);
					}

				}
			}
		}
	};
	
	private ImageHandler imgHandler = new ImageHandler(new WeakReference<IndexActivity>(this));
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		this.activity = (MainActivity) this.getActivity();
		if (this.activity.receiver != null) {//其他Activity 先前注册的 监听被取消
			this.activity.unregisterReceiver(this.activity.receiver);
		}
		this.activity.receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String type  = intent.getStringExtra("type");
				String content = intent.getStringExtra("content") ;
				if ("websocket".equals(type)){//form server 
					if(content != null && content.length() > 0){
						JSONObject json = JSONObject.parseObject(content);
						if ("1:post@/im/ImMsg/notifi_msg".equals(json.getString("actionPath"))){
							ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount, new JSONObject(), producthandler, activity, null);
						}
					}
				}
			}
		} ;
		String sendBroadcast = this.activity.getPackageName() + ".send_msg_service_to_activity" ;
		this.activity.registerReceiver(this.activity.receiver, new IntentFilter(sendBroadcast),
				this.activity.getPackageName() + ".permission.PUSH_MSG", null) ;//注册广播接收消息
				
		if (this.rootView == null){
			
			this.rootView  = inflater.inflate(R.layout.index, null) ;
			ScrollView scrollView = (ScrollView) this.rootView.findViewById(R.id.choiseScrollView) ;
			scrollView.smoothScrollTo(0, 0);
			initProductList();
			initQuickBtns() ;
			initOtherViews() ;
			//获取轮播图
			JSONObject filter = new JSONObject() ;
			filter.put("_isPublish", 1) ;
			filter.put("exclude_keys", "content") ;
			ApiRequestService.accessApi(MY_URL_DEF.getBanner,filter,producthandler,activity,null);
		} 
		
		LinearLayout notifyLinear = (LinearLayout) this.rootView.findViewById(R.id.show_notify) ;
		notifyLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View noV = LayoutInflater.from(activity).inflate(R.layout.pop_window_notify, null) ;
				
				showSellerPopupWindow(null , noV) ;
			}
		});

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
		this.initBar();

		return rootView ;
	}
	
	public void showSellerPopupWindow(JSONObject json , View convertView){
		
		final PopupWindow window = new PopupWindow(convertView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		/* 设置可触摸 */
		window.setTouchable(true);
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("popwin", "onTouch : ");
				/*
				 * 这里如果返回true的话，touch事件将被拦截。 拦截后 PopupWindow的onTouchEvent不被调用。
				 * 这样点击window外部区域window不会消失
				 */
				return false;
			}
		});

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f, activity);
			}
		});
		String notifyText = notifyView.getText().toString()  ;
 
		TextView notifyPopText = (TextView) convertView.findViewById(R.id.notify_text_pop) ;
		if (notifyPopText != null) notifyPopText.setText(notifyText);
 
		TextView goLookView = (TextView) convertView.findViewById(R.id.go_look) ;
		TextView selectZoneView = (TextView) convertView.findViewById(R.id.go_select_zone) ;
		
		goLookView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		if (selectZoneView != null) {
			selectZoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 window.dismiss();
					 Intent intent = new Intent(activity,
							ChoiceMainActivity.class);
					startActivity(intent);
				}
			});
		}

		window.setBackgroundDrawable(new ColorDrawable(0));

		WindowManager m = activity.getWindowManager();
		int width = m.getDefaultDisplay().getWidth() ;
		int height = m.getDefaultDisplay().getHeight() ;

		window.setWidth(width);
		window.setHeight(height);

		backgroundAlpha(0.1f, activity);
		window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}
	
	public static void backgroundAlpha(float bgAlpha,Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}
	
	public void initBar(){
		
		//ActionBar
		ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER);
        View faView =  this.activity.getLayoutInflater().inflate(R.layout.action_bar_main,null);
        this.activity.getActionBar().setCustomView(faView,lp1);
        this.activity.getActionBar().setDisplayShowHomeEnabled(false);
        this.activity.getActionBar().setDisplayShowTitleEnabled(false);
        this.activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.activity.getActionBar().setDisplayShowCustomEnabled(true);
        
        TextView titleView = (TextView) activity.getActionBar().getCustomView().findViewById(android.R.id.title) ;
        titleView.setText(R.string.index_title) ;
        titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ChoiceMainActivity.class);
				startActivity(intent);
			}
		});
        
        notifi =(TextView) activity.getActionBar().getCustomView().findViewById(R.id.notifi) ;
        
        ibtnNav = activity.getActionBar().getCustomView().findViewById(R.id.left_btn);
        rightBtn = (ImageView) activity.getActionBar().getCustomView().findViewById(R.id.right_btn);
		
        ibtnNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ImListActivity.class);
				startActivity(intent);
			}
		});
        
        rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),SearchActivity.class) ;
				IndexActivity.this.startActivityForResult(intent, 0);
			}
		});
        
	}
	
	private void initOtherViews() {
		//全部商品
		TextView  findProductMoreBtn = (TextView) this.rootView.findViewById(R.id.findProductMoreBtn) ;
		
		findProductMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTabHost  tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost) ;
				tabHost.setCurrentTab(1) ;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		checkSelectedZone() ;
		String sellerId =  SharedDataUtils.getData(activity, "sellerId") ;
		if (StringUtil.isNotEmpty(sellerId)) {
			
			JSONObject filter = new JSONObject() ;
			filter.put("__id", sellerId) ;
			
			ApiRequestService.accessApi(MY_URL_DEF.getSeller,filter,producthandler,activity,null);
		}
		ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount,new JSONObject(),producthandler,activity,null);
	}

	public void checkSelectedZone(){
		
		String zoneId = SharedDataUtils.getData(activity, "zoneId") ;
	
		if (oldZoneId == null || !oldZoneId.equals(zoneId)){
			
			//当前商户查询
			String sellerId = SharedDataUtils.getData(activity, "sellerId") ;
			if (StringUtil.isNotEmpty(sellerId)) {
				JSONObject filter = new JSONObject() ;
				filter.put("sellerId", sellerId) ;
				ApiRequestService.accessApi(MY_URL_DEF.getSellerStatus,filter,producthandler,activity,null);
			}
			
			//获取商户公告
			notifyView = (TextView) rootView.findViewById(R.id.notify_text) ;
			String sellerInfoObj = SharedDataUtils.getData(activity, "sellerInfo") ;
			if (sellerInfoObj != null){
				
				JSONObject sellerInfo = JSONObject.parseObject(sellerInfoObj) ;
				notifyView.setText(sellerInfo.getString("notify"));
			}
		}
		
		oldZoneId = zoneId ;
		
		if (zoneId != null && !"".equals(zoneId)){
			
			//商品信息
			TextView  zoneNameTextView = (TextView) activity.getActionBar().getCustomView().findViewById(android.R.id.title) ; 
			
			String zoneName = SharedDataUtils.getData(activity, "sellerName") ;
			if (StringUtil.isEmpty(zoneName)) zoneName = SharedDataUtils.getData(activity, "zoneName") ;
			
			zoneNameTextView.setText(zoneName) ;
			
			JSONObject filter = new JSONObject() ;
			filter.put("_sellerId", SharedDataUtils.getData(activity, "sellerId")) ;
			filter.put("_tui", 1) ;
			filter.put("_isDeploy", 1) ;
			
			ApiRequestService.accessApi(MY_URL_DEF.getProductInfo,filter,producthandler,activity,this.activity.mProgressDialog);
		}else{
			new AlertDialog.Builder(activity)
			.setTitle("系统提示")
			.setMessage("您必须先选择小区")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						// 检查是否有定位过来的zoneId
						Intent intent = activity.getIntent() ;
						Bundle budle = intent.getExtras() ;
						if (budle == null || StringUtil.isEmpty(budle.getString("zoneId"))){
							intent = new Intent(activity,ChoiceMainActivity.class);
							startActivityForResult(intent, 0);
						}
				}
			}).show();
		}
	}

	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.getProductInfo.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				
				JSONObject json = (JSONObject) msg.obj;
				this.productListData.clear();
				if (json != null) {
					List<Map<String, Object>>  productInfo = (List<Map<String, Object>>) json.get("items");
					this.productListData.addAll(productInfo);
				}
				this.adapter.notifyDataSetChanged();
				
			} else if (msg.arg1 >= 400) {
				this.productListData.clear();
				this.adapter.notifyDataSetChanged();
				Toast.makeText(activity, "获取热卖商品失败:"+msg.obj,Toast.LENGTH_LONG).show();
			}
		} else if (msg.what == MY_URL_DEF.getMyNewMsgCount.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				
				JSONObject json = (JSONObject) msg.obj;
				int total = 0 ;
				if (json != null){
					List<Map<String, Object>>  sysMsg = (List<Map<String, Object>>) json.get("items");
					if (sysMsg != null){
 						for(Map<String, Object> obj : sysMsg){
							total += (Integer) obj.get("count") ;
						}
					}
				}
				if (total > 0){ 
					notifi.setVisibility(View.VISIBLE);
					notifi.setText(""+total);
				} else{ 
					notifi.setVisibility(View.GONE);
				}
			}
		}  else if (msg.what == MY_URL_DEF.getSellerStatus.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				
				JSONObject json = (JSONObject) msg.obj ;
				if (json != null &&  json.get("sellTimeStatus") != null && ! (Boolean) json.get("sellTimeStatus")){
					View noV = LayoutInflater.from(activity).inflate(R.layout.pop_window_seller, null) ;
					showSellerPopupWindow(json , noV) ;
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(activity, "获取商户状态失败:"+msg.obj ,Toast.LENGTH_LONG).show();
			}
		}else if (msg.what == MY_URL_DEF.getBanner.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject json = (JSONObject) msg.obj;
				this.imgIdArray = new ArrayList<Map<String,Object>>() ;
				
				if (json != null) {
					List<Map<String, Object>>  productInfo = (List<Map<String, Object>>) json.get("items");
					this.imgIdArray.addAll(productInfo) ;
				}
				this.initImage() ;
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this.activity,"获取最近活动失败"+msg.obj,Toast.LENGTH_LONG).show();
			}
		}else if (msg.what == MY_URL_DEF.getSeller.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject json = (JSONObject) msg.obj;
				if (json != null){
					
					JSONArray  items = json.getJSONArray("items") ;
					if (items != null && items.size() > 0){
						JSONObject sellerInfo = items.getJSONObject(0) ;
						
						SharedDataUtils.updateData(activity, "sellerInfo", sellerInfo.toJSONString()) ;
						
						//获取商户公告
						notifyView = (TextView) rootView.findViewById(R.id.notify_text) ;
						notifyView.setText(sellerInfo.getString("notify"));	
					}else{
						SharedDataUtils.updateData(activity, "daySellTime", null);
						SharedDataUtils.updateData(activity, "sellerId", null);
					}
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this.activity,"获取商户失败",Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == GO_SHOPPING_CAT){
			FragmentTabHost  tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost) ;
			tabHost.setCurrentTab(2) ;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initProductList() {
		
		this.adapter =  new GridViewAdapter(activity,R.layout.index_product_item,productListData){
			@Override
			public void setItemView(int position,final View convertView, final Map<String, Object> item) {
				
				item.put("_iconUrl", MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + (String) item.get("icon"));
				
				View shoppingView = ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2);//购物车Cart
				
				MainActivity.initSelectProductBtn(activity,convertView,  shoppingView, item ,null) ;
				 
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.showPopupWindow(v, item, activity);
					}
				};
				convertView.findViewById(R.id.neticon).setOnClickListener(l);
				convertView.findViewById(R.id.name).setOnClickListener(l);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		} ;
		this.productListView = (ListViewForScrollView) this.rootView.findViewById(R.id.listview);
		this.productListView.setAdapter(this.adapter);
		
		//添加一个尾部 
		this.productListData.add(null);
		this.adapter.notifyDataSetChanged();
	}
	
	private List<Map<String, Object>> getHotProductData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		return list;
	}
	
	private void initQuickBtns() {
		GridViewAdapter  topBtnAdapter = new GridViewAdapter(this.activity, R.layout.index_quickly_item, this.getTopBtnList()) {

			@Override
			public void setItemView(int position, View convertView, Map<String, Object> item) {
			}
		};
		GridViewForScrollView  topBtnGridView = (GridViewForScrollView) this.rootView.findViewById(R.id.gridView_index_1);
		topBtnGridView.setAdapter(topBtnAdapter);
		
		topBtnGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position,long id) {

				Intent intent;
				switch (position) {
				case 0:
					FragmentTabHost  tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost) ;
					tabHost.setCurrentTab(1) ;
					break;
				case 1:
					intent = new Intent(activity ,ServiceActivity.class);
					startActivity(intent) ;
					break;
				case 2:
					intent = new Intent(activity,DiscountProductActivity.class);
					startActivityForResult(intent, 0);
					break;
				case 3:
					intent = new Intent(activity,MyProcutActivity.class);
					startActivityForResult(intent, 0);
					break;
				case 4:
					intent = new Intent(activity,CouponActivity.class);
					startActivity(intent) ;
					break;
				case 5:
					intent = new Intent(activity,MyinfoSetupActivity.class);
					startActivity(intent);
					break;
				case 6:
					intent = new Intent(activity,MyinfoOpinionActivity.class);
					startActivity(intent);
					break;
				case 7:
					intent = new Intent(activity,CommentActivity.class);
					startActivity(intent);
				default:
					break;
				}
			}
		});
	}
	
	private List<Map<String, Object>> getTopBtnList() {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "超市");
		map.put("icon", R.drawable.icon_chaoshi);
		map.put("color","#ff0000");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "服务");
		map.put("icon", R.drawable.icon_fuwu);
		map.put("color","#1abc9c");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "特价区");
		map.put("icon", R.drawable.icon_tejia);
		map.put("color","#f39c12");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "我常买");
		map.put("icon", R.drawable.icon_shoucang);
		map.put("color","#34495e");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "优惠劵");
		map.put("icon", R.drawable.icon_youhui);
		map.put("color","#9b59b6");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "我要开店");
		map.put("icon", R.drawable.icon_kaidian);
		map.put("color","#e67e22");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "我建议");
		map.put("icon", R.drawable.icon_jianyi);
		map.put("color","#2ecc71");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title", "评价");
		map.put("icon", R.drawable.icon_pingjia);
		map.put("color", "#d35400");
		list.add(map);

		return list;
	}
	
	public void initImage(){
		//底部小点
        ViewGroup group = (ViewGroup)this.rootView. findViewById(R.id.viewGroup);
        this.viewPager = (ViewPagerForScrollView) this.rootView.findViewById(R.id.viewPager);
        tips = new ImageView[this.imgIdArray.size()];
        int r = ViewUtils.dip2px(activity, 5);
        for(int x=0;x < tips.length;x++){
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(r, r));
            tips[x] = imageView;
            if(x == 0){
                tips[x].setBackgroundResource(R.drawable.draw_circle_view_page);
            }else{
                tips[x].setBackgroundResource(R.drawable.draw_circle_press);
            }
            
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                params.leftMargin = r;
                params.rightMargin = r;
                params.topMargin = r;
                params.bottomMargin = r;
                group.addView(imageView, params);
        }
        this. mImageViews = new ArrayList<ImageView>();
     // 初始化图片资源
        for(int x=0;x<imgIdArray.size();x++){
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY) ;
            mImageViews.add(imageView);
            
            String url = MY_URL_DEF.imageUrl  + "icon.jpg?_id="  + this.imgIdArray.get(x).get("icon");
            
            ImageLoader  imageLoader  = ImageLoader.getInstance(this.activity)  ;
            imageLoader.DisplayImage(url, imageView,null);
        }                
        // 设置Adapter
        this.viewPager.setAdapter(new MyAdapter(this.mImageViews));
        viewPager.setOnSingleTouchListener(new ViewPagerForScrollView.OnSingleTouchListener() {
            public void onSingleTouch() {
                final int finalPosition = viewPager.getCurrentItem() % imgIdArray.size();
                String id = (String) imgIdArray.get(finalPosition).get("_id") ;
                String title = (String) imgIdArray.get(finalPosition).get("title") ;
                String link = (String) imgIdArray.get(finalPosition).get("link") ;

                Intent intent = new Intent (activity,BannerActivity.class);
                intent.putExtra("bannerId", id) ;
                intent.putExtra("title", title) ;
                intent.putExtra("link", link) ;
                startActivity(intent);
            }
        });
        
        if (mImageViews.size() >= 2){
        	 // 设置监听，主要是设置点点的背景
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
          	  public void onPageScrolled(int arg0, float arg1, int arg2) {
          	  }

				@Override
          	  public void onPageSelected(int pageNub) {
					imgHandler.sendMessage(Message.obtain(imgHandler, ImageHandler.MSG_PAGE_CHANGED, pageNub,0));
					setImageBackground(pageNub);
          	  }

				@Override
          	  public void onPageScrollStateChanged(int arg0) {
          		switch (arg0) {
                  case ViewPager.SCROLL_STATE_DRAGGING://手势滑动中  
                      imgHandler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);  
                      break;  
                  case ViewPager.SCROLL_STATE_IDLE://滑动结束，即切换完毕或者加载完毕
                	  imgHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                  break ; 
          		}
          	}
          });
           imgHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);  
        }
		
	}
	
	public class MyAdapter extends PagerAdapter{

        private ArrayList<ImageView> viewlist;

        public MyAdapter(ArrayList<ImageView> viewlist) {
            this.viewlist = viewlist;
        }
        
        @Override
        public int getCount() {
            return viewlist.isEmpty() ? 0 : Integer.MAX_VALUE ;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	int i =  position % viewlist.size() ;
        	if (i < 0){
        		i = i + viewlist.size() ;
        	}
            ImageView imageView = viewlist.get(i);
            ViewParent vp =imageView.getParent();
            if (vp!=null){
                ViewGroup parent = (ViewGroup)vp;
                parent.removeView(imageView);
            }
            container.addView(imageView);
            return imageView;
            
        }
    }
	
	private void setImageBackground(int selectItems){
	       for(int i=0; i<tips.length; i++){
	           if(i == selectItems%tips.length){
	               tips[i].setBackgroundResource(R.drawable.draw_circle_view_page);
	           }else{
	               tips[i].setBackgroundResource(R.drawable.draw_circle_press);
	           }
	       }
	}

	private static class ImageHandler extends Handler{  
		  
	    /** 
	     * 请求更新显示的View。 
	     */  
	    protected static final int MSG_UPDATE_IMAGE  = 1;  
	    /** 
	     * 请求暂停轮播。 
	     */  
	    protected static final int MSG_KEEP_SILENT   = 2;  
	    /** 
	     * 请求恢复轮播。 
	     */  
	    protected static final int MSG_BREAK_SILENT  = 3;  
	    /** 
	     * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。 
	     * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页， 
	     * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。 
	     */  
	    protected static final int MSG_PAGE_CHANGED  = 4;  
	  
	    //轮播间隔时间  
	    protected static final long MSG_DELAY = 4000;  
	  
	    //使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等  
	    private WeakReference<IndexActivity> weakReference;  
	    private int currentItem = 0;  
	  
	    protected ImageHandler(WeakReference<IndexActivity> wk){  
	    	weakReference = wk;  
	    }  
	  
	    @Override  
	    public void handleMessage(Message msg){  
	        super.handleMessage(msg);  
	        IndexActivity activity = weakReference.get();  
	        if (activity==null){  
	            //Activity已经回收，无需再处理UI了  
	            return ;  
	        }  
	        //检查消息队列并移除未发的消息，这主要是避免在复杂环境下消息出现重复等问题。  
	        if (activity.imgHandler.hasMessages(MSG_UPDATE_IMAGE)){  
	        	activity.imgHandler.removeMessages(MSG_UPDATE_IMAGE);  
	        }  
	        switch (msg.what) {  
	            case MSG_UPDATE_IMAGE:  
	                currentItem++;  
	                activity.viewPager.setCurrentItem(currentItem);  
	                activity.setImageBackground(currentItem);
	                //准备下次播放  
	                activity.imgHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);  
	                break;  
	            case MSG_KEEP_SILENT:  
	                //只要不发送消息就暂停了  
	                break;  
	            case MSG_BREAK_SILENT:  
	            	activity.imgHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);  
	                break;  
	            case MSG_PAGE_CHANGED:  
	                //记录当前的页号，避免播放的时候页面显示不正确。  
	                currentItem = msg.arg1;  
	                break;  
	            default:  
	                break;  
	        }  
	    }  
	}  
	
}
