/*
 * Shows the user's saved addresses and keeps the list in step with the edit screen. onCreate
 * builds the adapter with a single null placeholder row, then requests the addresses for the
 * stored userId, and hadleMsg replaces the list contents with the response items. Each row's edit
 * control opens AddressEditActivity with the row as JSON and its position as the string pindex.
 * onActivityResult uses that echoed pindex to merge the edited fields into the row on RESULT_OK,
 * or to remove the row on result code 2.
 */
package com.zq.jlg.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.ListViewForScrollView;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressActivity extends BaseActivity{

	private ListViewForScrollView addressListView;
    /**
     * Handed to the adapter at construction and then changed in place; each change is followed by
     * notifyDataSetChanged.
     */
    private List<Map<String,Object>> addressListData = new ArrayList<Map<String,Object>>();
    private GridViewAdapter adapter;
    
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.address);	
			
			windowTitle.setText("收货地址");
			
			initAddressList();
			
			JSONObject param = new JSONObject();
			param.put("userId", SharedDataUtils.getData(AddressActivity.this, "userId"));
		    ApiRequestService.accessApi(MY_URL_DEF.getAddress, param, handler, AddressActivity.this, mProgressDialog);
		}
		
	    private void initAddressList() {
	        // index and itemData are final so the click listener can capture them, and pindex is
	        // the row position as a string, e.g. the third row sends "2"; concatenating with ""
	        // shows the text "null" for a missing key.
	        adapter = new GridViewAdapter(this, R.layout.address_item, addressListData) {
	            @Override
	            public void setItemView(final int index,View itemView, final Map<String, Object> itemData) {
	            	((TextView)itemView.findViewById(R.id.name)).setText(itemData.get("name")+"");
	            	((TextView)itemView.findViewById(R.id.phone)).setText(itemData.get("phone")+"");
	            	((TextView)itemView.findViewById(R.id.address)).setText(itemData.get("address")+"");
	            	((TextView)itemView.findViewById(R.id.area)).setText(itemData.get("zoneName")+"");
	            	
	            	((TextView)itemView.findViewById(R.id.go_edit)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
			        		Intent intent = new Intent(AddressActivity.this,AddressEditActivity.class);
			        		intent.putExtra("address", itemData.toString());
			        		intent.putExtra("pindex", String.valueOf(index));
			        		startActivityForResult(intent,0);
						
						}
					});
	            }
	        };
	        addressListView = (ListViewForScrollView) findViewById(R.id.listview);
	        addressListView.setAdapter(adapter);
	        // Placeholder entry until the first response; both the success and the >=400 branches
	        // of hadleMsg clear it.
	        addressListData.add(null);
	        adapter.notifyDataSetChanged();
	    }   

		@SuppressWarnings("unchecked")
		@Override
		protected void hadleMsg(Message msg) {
			//加载收货地址
			if(msg.what==MY_URL_DEF.getAddress.getApiCode()){
				// Other codes below 400 match neither branch and leave the list, placeholder
				// included, unchanged.
				if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
					JSONObject result = (JSONObject) msg.obj;
					addressListData.clear();
					if(result!=null){
						List<Map<String,Object>> addressList = (List<Map<String,Object>>) result.get("items");
						addressListData.addAll(addressList);
					}
					adapter.notifyDataSetChanged();
				}
				else if(msg.arg1>=400){
					addressListData.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(AddressActivity.this, "获取收货地址失败:"+msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		}
		
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        if(resultCode==RESULT_OK) {//编辑地址
	            Bundle bundle = data.getExtras();
	            String pindex = bundle.getString("pindex");
	            String addressStr = bundle.getString("address");
	            if(addressStr!=null&&pindex!=null){
	            	JSONObject address = JSONObject.parseObject(addressStr);
	            	int index = Integer.valueOf(pindex);
	            	// putAll overwrites the keys the edit screen returned and keeps any other keys
	            	// already in the row.
	            	addressListData.get(index).putAll(address);
	            	adapter.notifyDataSetChanged();
	            }		
	        }else if(resultCode==2){//删除地址
	            Bundle bundle = data.getExtras();
	            String pindex = bundle.getString("pindex");
	            if(pindex!=null){
	            	// index is a primitive int, so remove takes the by-position overload rather
	            	// than removing an equal object; e.g. pindex "2" drops the third row.
	            	int index = Integer.valueOf(pindex);
	            	addressListData.remove(index);
	            	adapter.notifyDataSetChanged();
	            }
	        }
	    };
}
