/*
 * Hosts a four-tab bottom navigation and a process-wide shopping cart held in the static catMap,
 * which maps a product _id to a map of product fields plus an Integer "count".
 * initSelectProductBtn binds a product view's add and subtract buttons to that cart, and each
 * change calls updateShopCat. updateShopCat sums the counts into the third tab's badge and an
 * optional notifi1 view, then persists the cart as JSON under "catMap" through SharedDataUtils.
 * getCartMap reloads the cart in initView and onResume. The static helpers read the static
 * activity and notifiList, so onCreate must have run before they are called.
 */
package com.zq.jlg.buyer.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.service.ServicePush;
import com.zq.core.utils.CarAnimation;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.activity.myinfo.MyinfoActivity;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
	/**tab中的 icon,name*/
	private Class<?>[] fragmentArray = { IndexActivity.class, MarketActivity.class, ShopcarActivity.class, MyinfoActivity.class};		
	/**
	 * Index-aligned with fragmentArray and mTextviewArray: index i builds tab i. initView loops
	 * over fragmentArray.length, so these arrays must be at least that long. Index 2 is the cart
	 * tab.
	 */
	private int[] mImageViewArray = {R.drawable.bottom_tab_zhuye, R.drawable.bottom_tab_chaoshi, R.drawable.bottom_tab_gouwu, R.drawable.bottom_tab_wode};
	private String[] mTextviewArray = {"首页", "超市", "购物车", "我的"};
	/**
	 * 个人信息
	 * */
	public static final int REQ_SETTING_PROFILE = 1;
	/**
	 * 登录
	 * */
	public static final int REQ_LOGIN = 2;
	
	public FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;

	/**
	 * Set true by the first back press and cleared by mHandler 1200 ms later.
	 */
	private boolean isExit;// 是否退出程序


	protected static final int NOTIFICATION_MSG = 1;
	private Handler childHandler;//子类的handler
	public BroadcastReceiver receiver;

	public ProgressDialog mProgressDialog;
    /**
     * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	BaseActivity.networkStateChange(MainActivity.this);
        }
    };
    private LinearLayout networkStateBtn;
    /**
     * Assigned in onCreate. showPopupWindow and onResume dereference it, so it must be set before
     * either runs.
     */
    public static MainActivity activity;
    public boolean isBuildService = false;
    /**
     * Holds each tab's notifi badge in tab order. updateShopCat reads index 2 and fails with fewer
     * than three entries.
     */
    public static List<TextView> notifiList = new ArrayList<TextView>();
	/**
	 * The LinkedHashMap keeps insertion order, so the persisted JSON array lists products in the
	 * order they were first added.
	 */
	public static Map<String,Object> catMap=new LinkedHashMap<String, Object>();
	
	
	
	/**
	 * 为了退出程序,有一定时间间隔,主要时1.2s .handler主要用于计数,如果超过这个数字,将计数去掉
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any delayed message ends the exit window opened by exit().
			isExit = false;
		}
	};
	
	/***
	 * <p>把activity背景变透明/正常</p>
	 * @param bgAlpha 1,表示正常,透明度为0; 0.5 ,表示部分透明; 0,表示完全透明
	 * @param activity
	 */
	public static void backgroundAlpha(float bgAlpha,Activity activity)
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
	    // Applies to the whole window. showPopupWindow dims it to 0.1, and the popup's dismiss
	    // listener restores 1.
	    lp.alpha = bgAlpha; 
	    activity.getWindow().setAttributes(lp);
	}
    /***
     * <p>显示弹出窗口</p>
     * @param showView
     * @param product
     * @param factivity 弹出窗口显示期间背景变暗的activity
     */
    public static void showPopupWindow(View showView,Map<String,Object> product,final Activity factivity) {
    	// Inflates through the static activity rather than factivity, and also finds the tab host
    	// there.
    	View view = LayoutInflater.from(activity).inflate(R.layout.pop_window_market, null);  
        // 一个自定义的布局，作为显示的内容  
        FragmentTabHost tabHost=(FragmentTabHost)activity.findViewById(android.R.id.tabhost);
       	// Child 2 of the tab widget is the cart tab's indicator, used as the animation target.
       	View linearView=tabHost.getTabWidget().getChildAt(2);

        // Writes _iconUrl into the caller's map. For example, icon "abc" becomes imageUrl +
        // "icon.jpg?wh=650_0&_id=abc". A non-String icon throws ClassCastException.
        product.put("_iconUrl", MY_URL_DEF.imageUrl+"icon.jpg?wh=650_0&_id="+(String)product.get("icon"));

        // The callback is null, so a cart change made in the popup only refreshes the badges and
        // persisted cart.
        initSelectProductBtn(activity, view, linearView, product, null);        // 窗口的背景  
        final PopupWindow windowPop = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);   
        windowPop.setTouchable(true);
        windowPop.setTouchInterceptor(new View.OnTouchListener() {  
        public boolean onTouch(View v, MotionEvent event) {
            Log.i("mengdd", "onTouch : ");
        	// Returning false lets touches reach the popup's own views.
        	return false;  
            // 这里如果返回true的话，touch事件将被拦截  
        }  
        });
        windowPop.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				// Runs on every dismissal, including the image tap below.
				backgroundAlpha(1f,factivity);
			}
        });
        // 设置好参数之后再show  
        ImageView imagecar=(ImageView)view.findViewById(R.id.neticon);
        imagecar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				windowPop.dismiss();								
				
			}});
        //透明背景  
        windowPop.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager windowManager = activity.getWindowManager();
        // Integer division truncates before multiplying. A 1080-pixel width gives 108*8=864, and a
        // 1920-pixel height gives 384*3=1152.
        int width = windowManager.getDefaultDisplay().getWidth()/10*8;
        int height = windowManager.getDefaultDisplay().getHeight()/5*3;
        windowPop.setWidth(width);
        windowPop.setHeight(height);
        //背景变暗
        backgroundAlpha(0.1f,factivity);
        // Shown only after the size and background are set and the background is dimmed.
        windowPop.showAtLocation(showView, Gravity.CENTER, 0, 0);
    }
	/***
	 * <p>增加产品的数量</p>
	 * @param activity
	 */
	public static void initSelectProductBtn(final Activity activity,View productView,final View cart_btn,final Map<String,Object> product,final CarChangeCallback callback){
		// Each flag is shown only when its value is Boolean true. A non-Boolean value throws
		// ClassCastException. The tag views are null-checked because some product layouts may lack
		// them.
		if(product.containsKey("tui")&&product.get("tui")!=null&&(boolean)product.get("tui")==true){
			TextView tView=(TextView)productView.findViewById(R.id.tui);
			if(tView!=null)tView.setVisibility(View.VISIBLE);
		}
		if(product.containsKey("new")&&product.get("new")!=null&&(boolean)product.get("new")==true){
			TextView tView=(TextView)productView.findViewById(R.id.xin);
			if(tView!=null)tView.setVisibility(View.VISIBLE);
		}
		if(product.containsKey("te")&&product.get("te")!=null&&(boolean)product.get("te")==true){
			TextView tView=(TextView)productView.findViewById(R.id.te);
			if(tView!=null)tView.setVisibility(View.VISIBLE);
		}
		ImageView neticon=(ImageView)productView.findViewById(R.id.neticon);
		TextView nameView=(TextView)productView.findViewById(R.id.name);
		
		final TextView price=(TextView)productView.findViewById(R.id.price);
		TextView desc=(TextView)productView.findViewById(R.id.desc);
		TextView stockNum=(TextView)productView.findViewById(R.id.stockNum);
		TextView stockUnit=(TextView)productView.findViewById(R.id.stockUnit);
		final TextView addBtn = (TextView)productView.findViewById(R.id.addBtn);
		TextView noStock = (TextView)productView.findViewById(R.id.noStock);
		final TextView count=(TextView)productView.findViewById(R.id.count);
		final TextView jianBtn=(TextView)productView.findViewById(R.id.jianBtn);
		final ImageView imagecar=(ImageView)productView.findViewById(R.id.imagecar);
		ImageLoader.getInstance(activity).DisplayImage((String)product.get("_iconUrl"), neticon, R.drawable.default_image);
		nameView.setText((CharSequence)product.get("name"));
		
		// A missing price is shown as "0.0".
		price.setText(product.get("price")!=null?product.get("price").toString():"0.0");
		if(desc!=null){
			if(product.get("desc")!=null&&!"".equals(product.get("desc"))){
				desc.setText("描述："+product.get("desc"));
			}else{
				desc.setVisibility(View.GONE);
			}			
		}
		// A missing stockNum counts as 0, which hides the add and subtract controls and shows
		// noStock.
		Integer pstockNum=0;
		if(product.get("stockNum")!=null)pstockNum=(Integer) product.get("stockNum");
		if(stockNum!=null)stockNum.setText(""+pstockNum);
		String pstockUnit="个";
		if(product.get("stockUnit")!=null)pstockUnit=(String) product.get("stockUnit");
		if(stockUnit!=null)stockUnit.setText(pstockUnit);
		if(pstockNum==0){
			addBtn.setVisibility(View.GONE);
			jianBtn.setVisibility(View.GONE);
			count.setVisibility(View.GONE);
			noStock.setVisibility(View.VISIBLE);
		}else{
			ViewUtils.setFontIcon(activity, addBtn, "\uea0a");
			final String pid=(String)product.get("_id");
			// Restores the current cart quantity when a view is bound again. Without an entry,
			// count and jianBtn keep their layout visibility.
			if(catMap.containsKey(pid)){
				Map<String, Object> catInfo=(Map<String, Object>) catMap.get(pid);
				if(catInfo.containsKey("count")){
					count.setText(catInfo.get("count").toString());
					count.setVisibility(View.VISIBLE);
					jianBtn.setVisibility(View.VISIBLE);
				}
			}
			
			
			addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final String pid=(String)product.get("_id");
					Map<String, Object> catInfo=new HashMap<String,Object>();
					if(catMap.containsKey(pid)){
						catInfo=(Map<String, Object>) catMap.get(pid);
					}else{
						catInfo.putAll(product);
						catInfo.put("count", 0);
						catMap.put(pid,catInfo);
					}
					// This is the candidate count. With stockNum 3 and count 3, pcount is 4, so
					// nothing changes and no message is shown. stockNum is non-null here because
					// this branch requires a nonzero stock.
					Integer pcount = (Integer) catInfo.get("count")+1;
					Integer stockNum = (Integer) product.get("stockNum");
					if(pcount<=stockNum){						
						catInfo.put("count", pcount);
						count.setText(""+pcount);
						count.setVisibility(View.VISIBLE);
						jianBtn.setVisibility(View.VISIBLE);
	
						//加入购物车的动画
						int start_location[] = new int[2];
						// The flight starts at imagecar's window position and ends at cart_btn.
						imagecar.getLocationInWindow(start_location);
						Drawable drawable=imagecar.getDrawable();
						CarAnimation anim=new CarAnimation();
						
						anim.doAnim(activity,drawable ,start_location,cart_btn );
						// Persists the cart and refreshes the badges before the callback is told.
						updateShopCat(activity);
						if(callback!=null)callback.changeCount(pid, pcount);
					}
				}					
			});
			
			ViewUtils.setFontIcon(activity, jianBtn, "\uea0b");
			jianBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final String pid=(String)product.get("_id");
					Map<String, Object> catInfo=new HashMap<String,Object>();
					if(catMap.containsKey(pid)){
						catInfo=(Map<String, Object>) catMap.get(pid);
					}else{
						catInfo.putAll(product);
						catInfo.put("count", 0);
						catMap.put(pid,catInfo);
					}
					// The decrement is stored before the check. At count 1 it gives 0, the entry
					// is removed and the controls hide. If no entry existed, one is created at 0
					// and then removed.
					Integer pcount = (Integer) catInfo.get("count")-1;
					catInfo.put("count", pcount);
					count.setText(""+pcount);
					if(pcount<=0){
						// Clamped so the callback never receives a negative count.
						pcount=0;
						catMap.remove(pid);
						count.setVisibility(View.GONE);
						jianBtn.setVisibility(View.GONE);
						if(price!=null)price.setVisibility(View.VISIBLE);
					}
					updateShopCat(activity);
					if(callback!=null)callback.changeCount(pid, pcount);
				}					
			});
		}
	}
	/**
	 * <P>加载
	 * */
	private void initView(){
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab call.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		int count = fragmentArray.length;	
		// Reset before getTabItemView appends, so list indices match tab positions even if
		// initView runs again.
		notifiList=new ArrayList<TextView>();
		for(int i = 0; i < count; i++){		
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			Log.e("tagble", tabSpec.toString());
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			
		}
		// Loads the persisted cart before the first badge update.
		getCartMap();
		updateShopCat(this);
	}
	/**
	 * <p>获取每个tab的默认样式</p>
	 * @param index
	 * @return
	 */
	private View getTabItemView(int index){
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);	
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		imageView.setImageResource(mImageViewArray[index]);
		
		TextView textView = (TextView) view.findViewById(R.id.title);		
		textView.setText(mTextviewArray[index]);	
		
		// The badge list grows by one view per tab, in tab order.
		notifiList.add((TextView) view.findViewById(R.id.notifi));
		
		return view;
	}
	/**
	 * <p>更新购物车</p>
	 */
	public static void updateShopCat(Activity activity) {
		Integer count=0;
		// An entry with a missing or non-Integer count throws, is logged and is skipped, so the
		// total still covers the other entries.
		for (String key : catMap.keySet()) {
			try{
				Integer pcount=(Integer) ((Map<String,Object>) catMap.get(key)).get("count");
				count+=pcount;
			}catch(Exception e){
				System.out.println(activity.getClass().getName()+","+e.getMessage());
			}
		}
		// Looking up a view by its own id returns the view itself, so this is the cart tab's
		// badge.
		TextView textCount=(TextView)notifiList.get(2).findViewById(R.id.notifi);
		// The badge is hidden when the total is zero.
		textCount.setVisibility(count>0?View.VISIBLE:View.GONE);

		textCount.setText(""+count);
		// An optional second badge in the calling activity's layout, skipped if absent.
		textCount=(TextView) activity.findViewById(R.id.notifi1);
		if(textCount!=null){
			textCount.setVisibility(count>0?View.VISIBLE:View.GONE);
			textCount.setText(""+count);
		}
		// Each entry is serialized as {_id, value}, and the whole cart is rewritten on every call.
		JSONArray purch = new JSONArray();
		for (String key : MainActivity.catMap.keySet()) {
			JSONObject catInfo = new JSONObject();
			catInfo.put("_id", key);
			catInfo.put("value", MainActivity.catMap.get(key));				
			purch.add(catInfo);
		}
		SharedDataUtils.updateData(activity, "catMap", purch.toJSONString());
	}
	/**
	 * Clears the cart and rebuilds it from the persisted JSON. Values come back as fastjson
	 * JSONObjects, which implement Map, so the Map casts elsewhere still work.
	 */
	private void getCartMap() {
		catMap.clear();
		String cartData=SharedDataUtils.getData(this, "catMap");
		// Null or empty stored data leaves the cart empty.
		if(cartData!=null && cartData.length()>0){
			JSONObject category=null;
			for (Object catObj : JSONArray.parseArray(cartData)) {
				category=(JSONObject) catObj;
				catMap.put(category.getString("_id"), category.get("value"));
			}
		}
		
	}
	
	public void setChildHandler(Handler childHandler) {
		// Only stored here.
		this.childHandler = childHandler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frament);
		activity=this;
        // Paired with the unconditional unregister in onDestroy.
        this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
        networkStateBtn=(LinearLayout) findViewById(R.id.network_btn);
        if(networkStateBtn != null) networkStateBtn.setOnClickListener(this);

		if(mProgressDialog == null) {
			mProgressDialog= new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //调用系统函数，使屏幕方向固定为竖屏 
		// Runs last because it needs the content view, and updateShopCat needs the static
		// activity.
		initView();
	}
	@SuppressLint("NewApi")
	public void initBar(){
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
		View v = getLayoutInflater().inflate(R.layout.action_bar_main, null);
		getActionBar().setCustomView(v, lp);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		
		TextView mTextView = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);  
		mTextView.setText(R.string.index_title);
		ImageView iv_left=(ImageView)getActionBar().getCustomView().findViewById(R.id.left_btn);
		ImageView iv_right=(ImageView)getActionBar().getCustomView().findViewById(R.id.right_btn);
		iv_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the default finish happens only through exit().
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 是不是返回键
			exit();//如果再按一下就是退出
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// Presses at 0 ms and 800 ms finish the activity. Presses at 0 ms and 1500 ms show the
			// toast again.
			mHandler.sendEmptyMessageDelayed(0, 1200);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered only if some code assigned it.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		this.unregisterReceiver(networkReceiver);
	}

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.network_btn){
        	ServicePush.openNetworkSetting(this);
        }
    }
    @Override
	public void onResume() {
		super.onResume();	
		// Reloads the cart so that changes persisted by other screens through updateShopCat appear
		// here.
		getCartMap();		
		updateShopCat(activity);
		// Requested on every resume. A service that is already running just receives another
		// start.
		startService(new Intent(this, ServicePush.class));
    }
    /**
     * Receives the product id and its new count after each successful add or subtract; the count
     * is never negative.
     */
    public static interface CarChangeCallback{
    	public void changeCount(String pid,Integer pcount);
    }	
}
