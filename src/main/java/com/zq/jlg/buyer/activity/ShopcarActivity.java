/*
 * Shows the cart tab: its list mirrors MainActivity.catMap, and a total and a free-shipping hint
 * below it are recomputed when the tab is shown or an item count changes. onCreateView builds the
 * view once, sums the prices, parses cached shipping rules for the stored seller and requests
 * fresh seller data. The handler caches that reply and re-parses the rules. onResume sends a user
 * without a token to login, otherwise it refills the list from catMap. genYun, setTotalPrice and
 * setJiYunfei are linked through the static rule list, fee, threshold and total.
 */
package com.zq.jlg.buyer.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class ShopcarActivity extends Fragment implements View.OnClickListener{
	
	/**
	 * Assigned in onCreateView from getActivity(); the handler, the adapter and every shared-data
	 * read go through it.
	 */
	private MainActivity activity;
	private GridViewAdapter productAdapter;
	/**
	 * Backing list of the adapter, holding the same map objects as MainActivity.catMap; it is
	 * rebuilt in onResume and when an item's count drops to zero.
	 */
	private ArrayList<Map<String, Object>> productListData = new ArrayList<Map<String,Object>>();	// 商品列表
	private FragmentTabHost mTabHost;
	private ListView productListView;
	/**
	 * These statics are shared by every instance of this fragment; setJiYunfei reads and writes
	 * them.
	 */
	private static ArrayList<Double[]> yunRuleList = new ArrayList<Double[]>();
	/**
	 * yunfei is the fee of the last matched rule and maxTotal_yunfei that rule's upper bound; both
	 * keep their old values when no rule matches.
	 */
	private static Double yunfei = 0.0d;
	private static Double maxTotal_yunfei = 0.0d;
	private static Double totalPrice = 0d;
	/**
	 * 获取门店
	 */
	public Handler handler = new Handler(){

		// arg1 carries the response code and obj either an error text or the JSON reply. Error
		// codes only add a toast: hadleMsg still runs for every message, and any exception it
		// throws becomes a generic failure toast.
		public void handleMessage(Message msg) {
			activity.mProgressDialog.dismiss();
			if(msg.arg1 == RESP_TYPE.NOT_LOGIN.getCode()) {
				
			} else if (msg.arg1 == RESP_TYPE.CAN_NOT_ACCESS.getCode()) {
				Toast.makeText(activity, "无访问权限", Toast.LENGTH_LONG).show();
			} else if (msg.arg1 == RESP_TYPE.OPEATE_ERROR.getCode() || msg.arg1 == RESP_TYPE.ERROR.getCode()) {
				Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_LONG).show();
			}
			try {
				hadleMsg(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * 计算运费规则
	 */
	public static ArrayList<Double[]> genYun(Context activity) {
		// Parses the cached seller's shipping text, comma-separated rules of the form
		// start-end=>price, into {start, end, price} arrays; for example 0-50=>5,50-99=>3 gives
		// {0,50,5} and {50,99,3}. The seller JSON is stored under the seller's own id. A malformed
		// rule stops parsing but keeps the rules already added. No seller or no shipping text
		// gives an empty list.
		ArrayList<Double[]> retList = new ArrayList<Double[]>();
		String sellerId = SharedDataUtils.getData(activity, "sellerId");
		String seller = SharedDataUtils.getData(activity, sellerId);
		String yun = "";
		// "".endsWith(seller) is true only for an empty seller, so this test requires non-empty
		// text.
		if (seller != null && !"".endsWith(seller)){
			JSONObject sellerObj = JSONObject.parseObject(seller);
			yun = sellerObj.getString("shipping");
			if(yun != null && !"".equals(yun)) {
				try {
					String[] parentItem = yun.split(",");
					Double start = 0d;
					Double end = 0d;
					Double price = 0d;
					for (String item : parentItem) {
						start = Double.parseDouble(item.split("=>")[0].split("-")[0]);
						end = Double.parseDouble(item.split("=>")[0].split("-")[1]);
						price = Double.parseDouble(item.split("=>")[1]);
						retList.add(new Double[]{start, end, price});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retList;
	}	
	
	/**
	 * 初始化商品列表
	 */
	private void initProductList() {
		// Each row gets an icon URL and a select button wired through
		// MainActivity.initSelectProductBtn, with the tab widget's child at index 2 passed as
		// shopcarView.
		productAdapter = new GridViewAdapter(activity, R.layout.index_product_item, productListData) {
			@Override
			public void setItemView(int position, View view, Map<String, Object> dataMap) {
				// 商品图片
				dataMap.put("_iconUrl", MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + (String)dataMap.get("icon"));
				View shopcarView = ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2);
				MainActivity.initSelectProductBtn(activity, view, shopcarView, dataMap, new MainActivity.CarChangeCallback(){
					@Override
					public void changeCount(String _id, Integer changeCount) {
						// A count of zero or below removes the item from catMap, rebuilds the list
						// from what remains and toggles the empty placeholder. In every case the
						// total is recomputed before the shipping hint, because setJiYunfei reads
						// totalPrice.
						if (changeCount <= 0) {
							MainActivity.catMap.remove(_id);
							productListData.clear();
							for(Object catId : MainActivity.catMap.keySet()) {
								Map<String, Object> dataMap = (Map<String, Object>) MainActivity.catMap.get(catId);
								productListData.add(dataMap);
							}
							productAdapter.notifyDataSetChanged();
							boolean isBlank = !(productListData != null && productListData.size() > 0);
							rootView.findViewById(R.id.emptyCon).setVisibility(isBlank ? View.VISIBLE : View.GONE);
							rootView.findViewById(R.id.listCon).setVisibility(isBlank ? View.GONE : View.VISIBLE);
						}
						setTotalPrice();
						setJiYunfei();
					}
				});
			}
		};
		productListView = (ListView) rootView.findViewById(R.id.shopcarList);
		productListView.setAdapter(productAdapter);
		// onResume clears this list before filling it from catMap.
		productListData.add(null);
		productAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Picks the first rule whose inclusive range holds totalPrice. With rule {0,50,5} and a total
	 * of 30, the fee is 5 and the threshold 50, so the label reads 差20.00免运费 (20.00 short of free
	 * shipping). A zero fee, or a total at or above the threshold, shows 免运费.
	 */
	private void setJiYunfei() {
		for (Double[] yunRule: yunRuleList) {
			if (totalPrice >= yunRule[0] && totalPrice <=yunRule[1]) {
				yunfei = yunRule[2];
				maxTotal_yunfei = yunRule[1];
				break;
			}
		}
		
		TextView jiShipping = (TextView) rootView.findViewById(R.id.ji_shipping);
		jiShipping.setVisibility(View.VISIBLE);
		if ((yunfei > 0) & (maxTotal_yunfei - totalPrice > 0)) {
			jiShipping.setText("差" + new DecimalFormat("###0.00").format(maxTotal_yunfei - totalPrice) + "免运费");
		} else {
			jiShipping.setText("免运费");
		}
	}
	
	/**
	 * Handles the getSeller reply. The first item is stored as daySellTime and sellerId, and its
	 * JSON is stored under its own id, the key genYun reads; the rules are then rebuilt from this
	 * fresh data. Other message codes and empty item lists change nothing.
	 */
	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.getSeller.getApiCode()) {
			JSONObject resp = (JSONObject) msg.obj;
			if (resp != null) {
				JSONArray items = resp.getJSONArray("items");
				if (items != null && items.size() > 0) {
					JSONObject seller = items.getJSONObject(0);
					String id = (String)seller.get("_id");
					String daySellTime = (String)seller.get("daySellTime");
					SharedDataUtils.updateData(activity, "daySellTime", daySellTime);
					SharedDataUtils.updateData(activity, "sellerId", id);
					SharedDataUtils.updateData(activity, id, seller.toJSONString());
					// 取得卖家，填充运费数据
					yunRuleList.clear();
					yunRuleList.addAll(ShopcarActivity.genYun(activity));
					setJiYunfei();
				}
			}
		}
	}
	/**
	 * The pay button opens order confirmation; the other two controls switch the host to tab 1.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.go_pay_order) {
			Intent intent = new Intent(activity, OrderConfirmActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.ggCon) {
			mTabHost.setCurrentTab(1);
		} else if (viewId == R.id.selected_more) {
			mTabHost.setCurrentTab(1);
		}
	}

    private View rootView;
	/**
	 * Runs each time the tab is displayed. Only the first run builds the list, but the action bar,
	 * listeners, total and seller refresh repeat every time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		mTabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		// rootView is inflated once per fragment and reused when the tab shows it again.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.shopcar, null);
			initProductList();	// 加载商品列表的数据
		}
		
		// 定制actionbar
        ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(  
        		  ViewGroup.LayoutParams.MATCH_PARENT,  
        		  ViewGroup.LayoutParams.MATCH_PARENT,  
        		  Gravity.CENTER);
        View actionBarView = activity.getLayoutInflater().inflate(R.layout.action_bar_activity, null);
        actionBarView.findViewById(R.id.left_btn).setVisibility(View.GONE);
        TextView actionBarTitle = (TextView)actionBarView.findViewById(android.R.id.title);
        actionBarTitle.setText("购物车");
        activity.getActionBar().setCustomView(actionBarView, lp1);
		TextView btn = (TextView) rootView.findViewById(R.id.go_pay_order);
        btn.setOnClickListener(this);
        
        TextView ggCon = (TextView) rootView.findViewById(R.id.ggCon);
        ggCon.setOnClickListener(this);
        
        TextView selectedMore = (TextView) rootView.findViewById(R.id.selected_more);
        selectedMore.setOnClickListener(this);
        
        setTotalPrice();
        // 查询卖家
        JSONObject reqObj = new JSONObject();
		String sellerId = SharedDataUtils.getData(activity, "sellerId");
		// Without a stored seller no rules are loaded and no request is sent, so the shipping
		// label is not updated.
		if (sellerId == null || "".equals(sellerId)) {
			Toast.makeText(activity, "必须选择店铺！", Toast.LENGTH_LONG).show();
		} else {
			// 取得卖家，填充运费数据
			yunRuleList.clear();
			yunRuleList.addAll(ShopcarActivity.genYun(activity));
			setJiYunfei();
			reqObj.put("__id", sellerId);
			ApiRequestService.accessApi(MY_URL_DEF.getSeller, reqObj, ShopcarActivity.this.handler, activity, null);
		}
        
        // A reused rootView may still be attached to its previous container, and a view can have
        // only one parent, so it is detached before being returned.
        ViewGroup vg = (ViewGroup)rootView.getParent();
        if(vg != null) vg.removeView(rootView);
		return rootView;
	}
	
	/**
	 * A missing token sends the user to login and the host back to tab 0. Otherwise the list is
	 * refilled from catMap and either the empty placeholder or the list is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		boolean isNotLogin = !(StringUtil.isNotEmpty(SharedDataUtils.getData(activity, "token")));
		if (isNotLogin) {
			startActivity(new Intent(activity, LoginActivity.class));
			mTabHost.setCurrentTab(0);
		} else {
			if (productAdapter == null) initProductList();	// 加载商品列表的数据
			productListData.clear();
			for(Object catId : MainActivity.catMap.keySet()) {
				Map<String, Object> dataMap = (Map<String, Object>) MainActivity.catMap.get(catId);
				productListData.add(dataMap);
			}
			productAdapter.notifyDataSetChanged();
			
			boolean isBlank = !(productListData != null && productListData.size() > 0);
			rootView.findViewById(R.id.emptyCon).setVisibility(isBlank ? View.VISIBLE : View.GONE);
			rootView.findViewById(R.id.listCon).setVisibility(isBlank ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Sums price times count over catMap. The price is any value whose text parses as a double,
	 * and the count must be an Integer; for example 12.5 × 2 plus 3 × 1 gives 28.00. An entry that
	 * fails a cast or parse is logged and left out of the total.
	 */
	public synchronized void setTotalPrice() {
		totalPrice = 0d;
		for(String catId : MainActivity.catMap.keySet()) {
			try {
				Map<String, Object> dataMap = (Map<String, Object>) MainActivity.catMap.get(catId);
				Integer count = (Integer)dataMap.get("count");
				Double price = Double.valueOf(dataMap.get("price").toString());
				totalPrice += price * count;
			} catch(Exception e) {
				Log.e(getClass().getName(), e.getMessage());
			}
		}
		TextView total_price = (TextView) rootView.findViewById(R.id.total_price);
		DecimalFormat df = new DecimalFormat("###0.00");
		total_price.setText(df.format(totalPrice));
	}
	
}
