/*
 * A fragment showing a seller's catalogue: a list of first-level categories, a row of second-level
 * buttons and a grid of products. onResume reads the stored sellerId and requests first-level
 * categories only when it differs from the last one loaded. Every reply arrives on the shared
 * handler, which shows error toasts and then dispatches by request in hadleMsg. A first-level
 * reply selects its first entry, which requests that category's second-level types and its
 * products. Tapping a second-level button reloads only the products.
 */
package com.zq.jlg.buyer.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 超市：左边一级分类，上方二级分类按钮，下方所选分类的商品
 */
public class MarketActivity extends Fragment {

	/**
	 * This is set on each onCreateView and used by every request, dialog and toast.
	 */
	private MainActivity activity;
	private View rootView;

	private List<Map<String, Object>> type1ListData = new ArrayList<Map<String, Object>>();
	private GridViewAdapter type1Adapter;
	/**
	 * -1 means no first-level row is highlighted.
	 */
	private int selectedType1 = -1;

	private List<Map<String, Object>> productListData = new ArrayList<Map<String, Object>>();
	private GridViewAdapter productAdapter;

	private LinearLayout type2Layout;
	private TextView selectedType2;

	/** 已加载分类的商户，换了商户才重新加载 */
	private String oldSellerId = "";

	/**
	 * Every reply lands here. The shared progress dialog is dismissed even for the second-level
	 * request, which started without one. Status toasts are shown before hadleMsg, and hadleMsg
	 * still runs for those statuses. Any exception thrown while handling, such as a reply whose
	 * items are not the expected list, becomes a single failure toast.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			activity.mProgressDialog.dismiss();
			if (msg.arg1 == RESP_TYPE.CAN_NOT_ACCESS.getCode()) {
				Toast.makeText(activity, "无访问权限", Toast.LENGTH_LONG).show();
			} else if (msg.arg1 == RESP_TYPE.OPEATE_ERROR.getCode() || msg.arg1 == RESP_TYPE.ERROR.getCode()) {
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
			try {
				hadleMsg(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.activity = (MainActivity) this.getActivity();
		// The root view is built once and reused when the fragment's view is recreated. Lists,
		// adapters and loaded data therefore survive tab switches.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.market, null);
			this.type2Layout = (LinearLayout) this.rootView.findViewById(R.id.type_2);
			initType1List();
			initProductList();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so the reused root is detached from its old container
		// before it is returned.
		if (parent != null) {
			parent.removeView(rootView);
		}
		this.initBar();
		return rootView;
	}

	/**
	 * This replaces the activity's custom action bar view with a "超市" title and no left button
	 * each time the view is created.
	 */
	public void initBar() {
		ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarView = activity.getLayoutInflater().inflate(R.layout.action_bar_activity, null);
		actionBarView.findViewById(R.id.left_btn).setVisibility(View.GONE);
		TextView actionBarTitle = (TextView) actionBarView.findViewById(android.R.id.title);
		actionBarTitle.setText("超市");
		activity.getActionBar().setCustomView(actionBarView, lp1);
	}

	@Override
	public void onResume() {
		super.onResume();
		String sellerId = SharedDataUtils.getData(activity, "sellerId");
		// With no seller chosen, only a toast is shown. With the same seller as last time, nothing
		// is reloaded and the lists keep their contents.
		if (StringUtil.isEmpty(sellerId)) {
			Toast.makeText(activity, "必须选择店铺！", Toast.LENGTH_LONG).show();
		} else if (!sellerId.equals(oldSellerId)) {
			oldSellerId = sellerId;
			JSONObject filter = new JSONObject();
			filter.put("_sellerId", sellerId);
			filter.put("_pid", "-1");
			// The first-level request asks for this seller's categories with _pid "-1" and shows
			// the progress dialog.
			ApiRequestService.accessApi(MY_URL_DEF.getProductType1, filter, handler, activity, activity.mProgressDialog);
		}
	}

	private void initType1List() {
		type1Adapter = new GridViewAdapter(activity, R.layout.market_type_1, type1ListData) {
			@Override
			public void setItemView(int position, View itemView, Map<String, Object> item) {
				TextView nameView = (TextView) itemView.findViewById(R.id.name);
				nameView.setText((String) item.get("name"));
				// Only the selected position is given the highlight background and text colour.
				if (position == selectedType1) {
					itemView.setBackgroundResource(R.drawable.market_frist_type_selected);
					nameView.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
				}
			}
		};
		ListView type1ListView = (ListView) rootView.findViewById(R.id.type_1);
		type1ListView.setAdapter(type1Adapter);
		type1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The null loading row is ignored when tapped.
				if (type1ListData.get(position) != null) {
					selectType1(position);
				}
			}
		});
		// Until the first reply arrives, the list holds a single null item.
		type1ListData.add(null);
		type1Adapter.notifyDataSetChanged();
	}

	/** 选中一级分类：加载它的二级分类和它下面的商品 */
	private void selectType1(int position) {
		// The highlight is redrawn before the two requests go out.
		selectedType1 = position;
		type1Adapter.notifyDataSetChanged();
		String typeId = (String) type1ListData.get(position).get("_id");

		JSONObject filter = new JSONObject();
		filter.put("_sellerId", oldSellerId);
		filter.put("_pid", typeId);
		// No dialog is passed here, so only the product request shows progress. Note that the two
		// requests use different filter key names: "_sellerId"/"_pid" here and "sellerId"/"pid"
		// for products.
		ApiRequestService.accessApi(MY_URL_DEF.getProductType2, filter, handler, activity, null);
		loadProducts(typeId);
	}

	private void loadProducts(String typeId) {
		JSONObject filter = new JSONObject();
		filter.put("sellerId", oldSellerId);
		filter.put("pid", typeId);
		ApiRequestService.accessApi(MY_URL_DEF.getProductInfoByPid, filter, handler, activity, activity.mProgressDialog);
	}

	private void initProductList() {
		productAdapter = new GridViewAdapter(activity, R.layout.market_product_item, productListData) {
			@Override
			public void setItemView(int position, View convertView, final Map<String, Object> item) {
				// The icon URL is rebuilt into the item on every bind from its "icon" id, with a
				// fixed 300_300 size.
				item.put("_iconUrl", MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + (String) item.get("icon"));
				// The view of the tab host's third tab is passed along with the row and item to
				// MainActivity's add-to-cart setup.
				View shoppingView = ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2);
				MainActivity.initSelectProductBtn(activity, convertView, shoppingView, item, null);
				convertView.findViewById(R.id.neticon).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.showPopupWindow(v, item, activity);
					}
				});
			}
		};
		GridView productGridView = (GridView) rootView.findViewById(R.id.productList);
		productGridView.setAdapter(productAdapter);
		// The grid also starts with one null row until the first product reply.
		productListData.add(null);
		productAdapter.notifyDataSetChanged();
	}

	/**
	 * The buttons are rebuilt from scratch, and no button is selected. Clicking a button resets
	 * the previous one's colour, highlights the clicked one and loads that type's products.
	 */
	private void initType2Btns(List<Map<String, Object>> types) {
		type2Layout.removeAllViews();
		selectedType2 = null;
		for (final Map<String, Object> type : types) {
			final TextView btn = (TextView) LayoutInflater.from(activity).inflate(R.layout.market_top_btn, type2Layout, false);
			btn.setText((String) type.get("name"));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedType2 != null) {
						selectedType2.setTextColor(getResources().getColor(R.color.normal));
					}
					selectedType2 = btn;
					btn.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
					loadProducts((String) type.get("_id"));
				}
			});
			type2Layout.addView(btn);
		}
	}

	@SuppressWarnings("unchecked")
	protected void hadleMsg(Message msg) {
		// Replies are told apart by msg.what, which is compared with each API's code. Statuses
		// that are neither success nor 400 or above are ignored here.
		if (msg.what == MY_URL_DEF.getProductType1.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject json = (JSONObject) msg.obj;
				type1ListData.clear();
				// A null body on success counts as an empty list.
				if (json != null) {
					type1ListData.addAll((List<Map<String, Object>>) json.get("items"));
				}
				selectedType1 = -1;
				type1Adapter.notifyDataSetChanged();
				// With categories present, the first one is selected, which triggers the
				// second-level and product requests. With none, the buttons and products are
				// cleared.
				if (type1ListData.size() > 0) {
					selectType1(0);
				} else {
					type2Layout.removeAllViews();
					productListData.clear();
					productAdapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 >= 400) {
				// Clearing oldSellerId makes the next onResume retry, even for the same seller.
				oldSellerId = "";
				type1ListData.clear();
				type1Adapter.notifyDataSetChanged();
				Toast.makeText(activity, "获取商品分类失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		} else if (msg.what == MY_URL_DEF.getProductType2.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject json = (JSONObject) msg.obj;
				List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
				if (json != null) {
					types.addAll((List<Map<String, Object>>) json.get("items"));
				}
				initType2Btns(types);
			} else if (msg.arg1 >= 400) {
				type2Layout.removeAllViews();
				Toast.makeText(activity, "获取商品分类失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		} else if (msg.what == MY_URL_DEF.getProductInfoByPid.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject json = (JSONObject) msg.obj;
				productListData.clear();
				if (json != null) {
					productListData.addAll((List<Map<String, Object>>) json.get("items"));
				}
				productAdapter.notifyDataSetChanged();
			} else if (msg.arg1 >= 400) {
				productListData.clear();
				productAdapter.notifyDataSetChanged();
				Toast.makeText(activity, "获取商品失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}
}
