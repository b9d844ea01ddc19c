/*
 * Shows a seller's discounted products with cart controls. onCreate stores the activity reference,
 * builds the list and wires the cart button. Every onResume calls checkSelectedZone, which either
 * asks the user to pick a zone or requests getProductInfo for the stored seller. hadleMsg refills
 * productListData and refreshes the cart through MainActivity.updateShopCat, while each row hands
 * buying and the detail popup to MainActivity's static helpers.
 */
package com.zq.jlg.buyer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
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

public class DiscountProductActivity extends BaseActivity{

	private ListView productListView;
	private GridViewAdapter adapter;
	private List<Map<String, Object>> productListData = new ArrayList<Map<String,Object>>();
	/**
	 * This screen, set in onCreate. The adapter and the popup callbacks all go through it.
	 */
	private DiscountProductActivity activity;
	
	private void initProductList(){
		adapter =new GridViewAdapter(activity, R.layout.index_product_item,productListData){
			@Override
			public void setItemView(int pos, View convertView, final Map<String, Object> item) {
				// This is the activity's findViewById, so it finds the screen's cart button rather
				// than a view inside the row, and hands it to initSelectProductBtn.
				final View carButton=findViewById(R.id.car_button);
				// Writes the full icon URL into the item map itself under _iconUrl, where the
				// MainActivity helpers receive it along with the rest of the item.
				item.put("_iconUrl", MY_URL_DEF.imageUrl +"icon.jpg?wh=300_300&_id="+(String)item.get("icon"));
				MainActivity.initSelectProductBtn(activity, convertView,carButton,item,null);
				View.OnClickListener onClickListener= new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MainActivity.showPopupWindow(arg0,item,activity);
					}
				};
				// Tapping the icon or the name opens MainActivity's popup for this item.
				convertView.findViewById(R.id.neticon).setOnClickListener(onClickListener);
				convertView.findViewById(R.id.name).setOnClickListener(onClickListener);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
			}
		};
		productListView = (ListView) findViewById(R.id.shopcarList);
		productListView.setAdapter(adapter);
		
		// Adds one null entry before any reply arrives; both reply branches of hadleMsg clear it.
		productListData.add(null);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 判断是否已选择小区，没选需要选择小区
	 */
	public void checkSelectedZone(){
        // Runs on every resume, so coming back from ChoiceMainActivity re-checks and loads
        // products once a zoneId is stored.
        String zoneId = SharedDataUtils.getData(this, "zoneId");
        if(zoneId==null || "".equals(zoneId)){
            new AlertDialog.Builder(this).setTitle("系统提示")//设置对话框标题
                    .setMessage("您必须先选择小区")//设置显示的内容
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
							Bundle bundle = getIntent().getExtras();
							/*生活小区*/
							if(bundle==null||StringUtil.isEmpty(bundle.getString("zoneId"))){
								Intent intent = new Intent(DiscountProductActivity.this, ChoiceMainActivity.class);
								startActivityForResult(intent, 0);
							}
						}
			              }).show();
		}else{
			JSONObject reqJson=new JSONObject();
			reqJson.put("_sellerId", SharedDataUtils.getData(this, "sellerId"));
			reqJson.put("_te",1);
			reqJson.put("_isDeploy", 1);
			ApiRequestService.accessApi(MY_URL_DEF.getProductInfo, reqJson, handler, DiscountProductActivity.this, mProgressDialog);
		}
	}
	
	
	@Override
	protected void hadleMsg(Message msg) {
		if(msg.what == MY_URL_DEF.getProductInfo.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jsonObj = (JSONObject) msg.obj;
				productListData.clear();
				if(jsonObj!=null){
					List items = (List) jsonObj.get("items");
					productListData.addAll(items);
				}
				adapter.notifyDataSetChanged();
				// After the list is refreshed the cart summary is updated as well; a failure reply
				// skips this.
				MainActivity.updateShopCat(activity);
			} else if (msg.arg1 >= 400) {
				productListData.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "获取特价商品失败:" + msg.obj, Toast.LENGTH_LONG)
				.show();
			}
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.discount_product);
		windowTitle.setText("特价商品");
		initProductList();
		TextView carButton=(TextView)findViewById(R.id.car_button);
		ViewUtils.setFontIcon(this, carButton, "\uE93A");
		carButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the caller to switch to the cart by returning GO_SHOPPING_CAT as the
				// result code with no data.
				setResult(IndexActivity.GO_SHOPPING_CAT, null);
				DiscountProductActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
        //判断是否已选择小区，没选需要选择小区
        checkSelectedZone();
	}
	
}
