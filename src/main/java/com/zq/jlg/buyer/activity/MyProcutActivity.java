/*
 * Shows the signed-in buyer's frequently bought products for the chosen zone as a list. onResume
 * calls checkSelectedZone each time the screen comes forward; without a stored zoneId it only
 * prompts for one, otherwise it requests getMyAlways. hadleMsg then refills productListData in
 * place and refreshes the adapter built in initProductList. Error replies empty the list and show
 * either the login prompt or a toast.
 */
package com.zq.jlg.buyer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.utils.ViewUtils;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我常买的产品
 */
public class MyProcutActivity extends  BaseActivity{
	
	/**
	 * Built once in initProductList and bound to productListData, which hadleMsg clears and
	 * refills in place, so notifyDataSetChanged is enough to redraw.
	 */
	private GridViewAdapter adapter;
	private ListView productListView;
	private List<Map<String,Object>> productListData = new ArrayList<Map<String,Object>>();
	/**
	 * Kept so the popup listener in each row can reach this screen; onCreate sets it.
	 */
	private MyProcutActivity activity;
	private LinearLayout notLoginView;
	
	/**
	 * Creates the row adapter and attaches it to the list; it must run before any reply reaches
	 * hadleMsg, which calls adapter.notifyDataSetChanged, so onCreate calls it right after
	 * setContentView.
	 */
	private void initProductList() {
		adapter = new GridViewAdapter(MyProcutActivity.this,R.layout.index_product_item,productListData) {
			public void setItemView(int postion,final View view, final Map<String, Object> item) {
				// Builds the image address from the item's icon id at a fixed 300_300 size and
				// stores it back in the row map under _iconUrl.
				item.put("_iconUrl",MY_URL_DEF.imageUrl+"icon.jpg?wh=300_300&_id="+(String)item.get("icon"));
				// Looked up in the activity, not in the row, so every row is handed the same cart
				// button.
				View carButton = MyProcutActivity.this.findViewById(R.id.car_button);
				MainActivity.initSelectProductBtn(MyProcutActivity.this,view, carButton, item, null);
				
				// Tapping either the icon or the name opens the product popup for this row's item.
				View.OnClickListener listener=new View.OnClickListener() {
					public void onClick(final View clickView) {
						MainActivity.showPopupWindow(clickView,item,activity);
					}
				};
				view.findViewById(R.id.neticon).setOnClickListener(listener);
				view.findViewById(R.id.name).setOnClickListener(listener);
				
				// Clicks elsewhere on the row are consumed and do nothing.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		};
		productListView=(ListView) findViewById(R.id.shopcarList);
		productListView.setAdapter(adapter);
		productListData.add(null);
		adapter.notifyDataSetChanged();
	}
	
	public void checkSelectedZone(){
		String selectedZone = SharedDataUtils.getData(this, "zoneId");
		// Without a stored zoneId only the dialog shows; a non-empty one goes on to the request.
		if(selectedZone==null || "".equals(selectedZone)){
			new AlertDialog.Builder(this).setTitle("系统提示").setMessage("您必须先选择小区").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The zone picker opens only when this screen's own intent extras carry no
					// zoneId; its result comes back with request code 0.
					Bundle bundle=getIntent().getExtras();
					if(bundle==null || StringUtil.isEmpty(bundle.getString("zoneId"))){
						Intent intent = new Intent(MyProcutActivity.this, ChoiceMainActivity.class);
						startActivityForResult(intent, 0);
					}
				}
			}).show();
			return;
		}
		
		notLoginView=(LinearLayout) findViewById(R.id.not_login);
		notLoginView.setVisibility(View.GONE);
		
		// Request body: the stored sellerId plus _te set to 1.
		JSONObject obj=new JSONObject();
		obj.put("_sellerId", SharedDataUtils.getData(this, "sellerId"));
		obj.put("_te", 1);
		ApiRequestService.accessApi(MY_URL_DEF.getMyAlways, obj, handler, this,mProgressDialog);
	}
	
	@Override
	protected void hadleMsg(Message msg) {
		// Only getMyAlways replies are handled, and the not-login view is hidden again for each of
		// them.
		if(msg.what==MY_URL_DEF.getMyAlways.getApiCode()){
			LinearLayout notLoginView=(LinearLayout)findViewById(R.id.not_login);
			notLoginView.setVisibility(View.GONE);
			
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;
				
				productListData.clear();
				
				// A null payload leaves the list empty; otherwise the myAlways array replaces the
				// old rows.
				if (data != null) {
					List<Map<String,Object>> result = (List<Map<String, Object>>) data.get("myAlways");
					productListData.addAll(result);
				}
				adapter.notifyDataSetChanged();
				
				MainActivity.updateShopCat(MyProcutActivity.this);
			}else if(msg.arg1 >= 400){
				productListData.clear();
				adapter.notifyDataSetChanged();

				// The expired-login reply is matched by its exact text; only then does the
				// not-login view appear and open LoginActivity on tap.
				if("你没有登录，或登录已过期！".equals(msg.obj)){
					notLoginView.setVisibility(View.VISIBLE);
					notLoginView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyProcutActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					});
				}else{
					Toast.makeText(this, "获取我常买商品失败:"+msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initProductList so the row listeners can pass this screen to the popup.
		activity=this;
		
		setContentView(R.layout.discount_product);
		windowTitle.setText("常买的商品");
		initProductList();
		
		TextView carButton = (TextView) findViewById(R.id.car_button);
		ViewUtils.setFontIcon(this, carButton, "\ue93a");
		// The cart button ends this screen with IndexActivity.GO_SHOPPING_CAT as the result code
		// and no data.
		carButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(IndexActivity.GO_SHOPPING_CAT,null);
				finish();
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs on every return to the screen, so the list reloads each time and the zone prompt
		// reappears while no zone is stored.
		checkSelectedZone();
	}
}
