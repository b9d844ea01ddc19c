/*
 * Searches the current seller's products and shows the hits in a grid. initBar installs a custom
 * action bar whose keyboard search action and search icon both call searchData. searchData posts
 * the seller id from shared data together with the typed text. hadleMsg replaces the grid's
 * backing list with the returned items and refreshes the adapter. initView builds the grid and a
 * cart button that closes this screen with the GO_SHOPPING_CAT result, and onCreate opens the soft
 * keyboard on the search field after half a second.
 */
package com.zq.jlg.buyer.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity{
	/**
	 * Backing list shared with the adapter; it is only changed in place through clear and addAll,
	 * so the adapter keeps seeing the same list object.
	 */
	private List<Map<String, Object>> searchListData = new ArrayList<Map<String,Object>>();
	private GridViewAdapter adapter;//GridView适配器
	private EditText searchEditText = null;
	private GridView searchGridView = null;
	/**
	 * Cart button; it is also handed to MainActivity.initSelectProductBtn for every grid item.
	 */
	TextView catView = null;
	/**
	 * Sends the current search text with the stored sellerId; the result arrives in hadleMsg under
	 * the searchProduct code.
	 */
	private void searchData(){
		JSONObject apiParam = new JSONObject();
		apiParam.put("sellerId",SharedDataUtils.getData(getApplicationContext(),"sellerId"));
		apiParam.put("val", searchEditText.getText());
		ApiRequestService.accessApi(MY_URL_DEF.searchProduct, apiParam, handler, this, mProgressDialog);
	}
	@Override
	protected void hadleMsg(Message msg) {
		if(msg.what == MY_URL_DEF.searchProduct.getApiCode()){
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
				JSONObject result = (JSONObject) msg.obj;
				// Clearing before adding replaces the earlier results instead of appending to
				// them. A null result leaves the grid empty and triggers the not-found toast
				// below.
				searchListData.clear();
				if(result!=null){
					List<Map<String,Object>> items = (List<Map<String,Object>>)result.get("items");
					searchListData.addAll(items);
				}
				adapter.notifyDataSetChanged();
				if(searchListData.size() == 0){
					Toast toast= Toast.makeText(getApplicationContext(), "没有发现你想要的商品", Toast.LENGTH_LONG);
					// Places the toast near the top, 300 pixels down, instead of at the default
					// position.
					toast.setGravity(Gravity.TOP,0,300);
					toast.show();
				}
			}else if(msg.arg1 >= 400){
				// On an error code of 400 or more the grid is emptied too, so old results do not
				// stay next to the failure toast.
				searchListData.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(SearchActivity.this, "搜索失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}   
	}
	/**
	 * Replaces the action bar content with the search layout and wires its three controls.
	 * searchEditText is assigned here, and both searchData and the keyboard timer in onCreate read
	 * it.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void initBar() {
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
		View actionBarCustomView = getLayoutInflater().inflate(R.layout.action_bar_searchactivity, null);
		getActionBar().setCustomView(actionBarCustomView,layout);
		getActionBar().setDisplayShowHomeEnabled(false);// 使左上角图标是否显示，如果设成false，logo就不存在了。  
		getActionBar().setDisplayShowTitleEnabled(false);// 设置是否显示标题
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		//get views
		searchEditText= (EditText)getActionBar().getCustomView().findViewById(R.id.searchEditText); 
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false for other
				// actions leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before searching so the results are not covered.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					searchData();
					return true;
				}
				return false;
			}
		});
		leftBtn  = (TextView)getActionBar().getCustomView().findViewById(R.id.left_btn);
		ViewUtils.setFontIcon(this,leftBtn,"\uea40");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
		   }
		});
		ImageView searchBtn = (ImageView)getActionBar().getCustomView().findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchData();
			}
		});
	}
	
	public void initView(){
		catView = (TextView)findViewById(R.id.car_button);
		ViewUtils.setFontIcon(this,catView,"\ue93a");
		catView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns GO_SHOPPING_CAT to the caller with no data, then closes.
				SearchActivity.this.setResult(IndexActivity.GO_SHOPPING_CAT, null);
				SearchActivity.this.finish();
			}
		});
		adapter = new GridViewAdapter(this,R.layout.market_product_item,searchListData){
			@Override
			public void setItemView(int position,View view,final Map<String,Object> item) {
				// Builds the 300x300 icon URL from the item's icon id on each bind and stores it
				// in the item under _iconUrl.
				item.put("_iconUrl", MY_URL_DEF.imageUrl+ "icon.jpg?wh=300_300&_id="+(String) item.get("icon"));
				MainActivity.initSelectProductBtn(SearchActivity.this,view,catView,item,null);
				/** 点击商品图标，弹出popupwindow **/
				view.findViewById(R.id.neticon).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MainActivity.showPopupWindow(v,item,SearchActivity.this);
					}
				});
			}
		};
		searchGridView = (GridView)findViewById(R.id.searchListview);
		searchGridView.setAdapter(adapter);
		MainActivity.updateShopCat(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initView();
		// Waits 500 ms before asking for the soft keyboard on the search field.
		new Timer().schedule(new TimerTask() {
		    @Override
		    public void run() {
		        InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(searchEditText, 0);
		    }
		}, 500);
	}
}
