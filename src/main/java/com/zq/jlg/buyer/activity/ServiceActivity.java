/*
 * Lists the current seller's services. initserviceList sets up the list with a single null
 * placeholder. onCreate reads sellerId and sellerInfo from shared data, takes the first user's _id
 * from sellerInfo's userList into sellerUserId, and requests up to 100 services. hadleMsg replaces
 * the list, placeholder included, with the returned items, or empties it on an error. Tapping a
 * row opens ServiceInfoActivity with that service's fields, and a row's chat button opens
 * ImTalkActivity addressed to the seller user id held in shared data.
 */
package com.zq.jlg.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceActivity extends BaseActivity{
	/**
	 * Backing list for serviceAdapter; it holds one null entry until the first response arrives.
	 */
	private List<Map<String, Object>> serviceListData = new ArrayList<Map<String,Object>>();
	private ListView serviceListView;
	private GridViewAdapter serviceAdapter;//列表适配器
	/**
	 * Filled in onCreate from the first entry of sellerInfo's userList; it stays null when
	 * sellerInfo, userList or that entry is absent.
	 */
	private String sellerUserId = null;
	private void initserviceList(){
		serviceAdapter = new GridViewAdapter(this,R.layout.service_item,serviceListData){
			@Override
			public void setItemView(int position,View view,final Map<String,Object> item) {
				ImageView neticon=(ImageView)view.findViewById(R.id.neticon);
				ImageLoader.getInstance(ServiceActivity.this).DisplayImage( MY_URL_DEF.imageUrl+ "icon.jpg?wh=300_300&_id="+(String) item.get("icon"),neticon, R.drawable.default_image);
				((TextView)view.findViewById(R.id.name)).setText((String) item.get("name"));
				((TextView)view.findViewById(R.id.shangjia_btn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The receiver id is read from shared data under "sellerUserId" at click
						// time, with "other" set to true.
						Intent intent = new Intent(ServiceActivity.this,ImTalkActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("reciverId", SharedDataUtils.getData(ServiceActivity.this,"sellerUserId"));
						bundle.putBoolean("other",true);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				});
			}
		};
		serviceListView = (ListView)findViewById(R.id.listview);
		serviceListView.setAdapter(serviceAdapter);
		serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,long id) {
				// Passes the row's _id, name, icon and desc, which ServiceInfoActivity reads from
				// its extras.
				Intent intent = new Intent(ServiceActivity.this,ServiceInfoActivity.class);
				Bundle bundle = new Bundle();
				// Before the first response, position 0 holds the null placeholder, which is ignored.
				Map<String,Object> item = serviceListData.get(position);
				if(item==null)
					return;
				bundle.putString("_id", (String) item.get("_id"));
				bundle.putString("name", (String) item.get("name"));
				bundle.putString("icon", (String) item.get("icon"));
				bundle.putString("desc", (String) item.get("desc"));
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		/** 加载前先放入一个空项 **/
		serviceListData.add(null);
		serviceAdapter.notifyDataSetChanged();
	}
	@Override
	protected void hadleMsg(Message msg) {
		if(msg.what == MY_URL_DEF.getService.getApiCode()){
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
				JSONObject result = (JSONObject) msg.obj;
				// Clearing first also removes the null placeholder added in initserviceList.
				serviceListData.clear();
				if(result!=null){
					List<Map<String,Object>> items = (List<Map<String,Object>>)result.get("items");
					serviceListData.addAll(items);
				}
				serviceAdapter.notifyDataSetChanged();
			}else if(msg.arg1 >= 400){
				// On an error code of 400 or more the list is emptied, placeholder included,
				// before the failure toast.
				serviceListData.clear();
				serviceAdapter.notifyDataSetChanged();
				Toast.makeText(ServiceActivity.this, "获取服务失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}   
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);
		windowTitle.setText("商家服务");
		initserviceList();
		JSONObject jsonObject = new JSONObject();
		// pageSize 100 asks for up to 100 services in one request, and no further pages are
		// requested.
		jsonObject.put("pageSize", 100);
		String sellerId =SharedDataUtils.getData(getApplicationContext(),"sellerId");
		String sellerInfo =SharedDataUtils.getData(getApplicationContext(),"sellerInfo");
		if(sellerInfo!=null){
			JSONObject json = JSONObject.parseObject(sellerInfo);
			if(json.containsKey("userList")){
				JSONArray userList = json.getJSONArray("userList");
				if(userList!=null&&userList.size()>0){
					JSONObject user = userList.getJSONObject(0);
					sellerUserId = user.getString("_id");
				}
			}
		}
		jsonObject.put("sellerId", sellerId);
		ApiRequestService.accessApi(MY_URL_DEF.getService, jsonObject, handler, this, mProgressDialog);
	}
}
