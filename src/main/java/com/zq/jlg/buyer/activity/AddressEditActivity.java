/*
 * Edits or deletes one address passed in by the list screen and reports the outcome back through
 * the activity result. onCreate parses the address JSON extra and keeps the pindex extra, and
 * initAddress fills the form and wires the save and delete buttons to API calls. hadleMsg turns a
 * successful response into a result and finishes. A save success returns RESULT_OK with the
 * server's returned address and the same pindex, while a delete success returns result code 2 with
 * pindex only, which is how the caller tells the two apart.
 */
package com.zq.jlg.buyer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.api.MY_URL_DEF;

public class AddressEditActivity extends BaseActivity{
    
	/**
	 * Row position from the caller; it is never parsed here, only echoed back in both results so
	 * the caller can locate the row.
	 */
	String pindex;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.address_edit);
			
			windowTitle.setText("收货地址");
			
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			JSONObject address = (JSONObject) JSONObject.parse(bundle.getString("address"));
			pindex = bundle.getString("pindex");
			initAddress(address);
		}
		
		 private void initAddress(final JSONObject obj) {  
			 final EditText nameView = (EditText)findViewById(R.id.name);
			 // Concatenating with "" shows the text "null" when a key is missing from the address
			 // object.
			 nameView.setText(obj.get("name")+"");
			 final EditText phoneView = (EditText)findViewById(R.id.phone);
			 phoneView.setText(obj.get("phone")+"");
			 final EditText addressView = (EditText)findViewById(R.id.address);
			 addressView.setText(obj.get("address")+"");
			 final TextView areaView = (TextView)findViewById(R.id.area);
			 areaView.setText(obj.get("zoneName")+"");
			 
			 ((TextView)findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = nameView.getText().toString();
						String phone = phoneView.getText().toString();
						String address = addressView.getText().toString();
						String area = areaView.getText().toString();
						// Only name, phone and address are checked through StringUtil.isEmpty, and
						// the request reuses the _id of the passed-in object.
						if(!StringUtil.isEmpty(name)&&!StringUtil.isEmpty(phone)&&!StringUtil.isEmpty(address)){
							JSONObject param = new JSONObject();
							param.put("_id", obj.get("_id"));
							param.put("name", name);
							param.put("phone", phone);
							param.put("address", address);
						    ApiRequestService.accessApi(MY_URL_DEF.saveAddress, param, handler, AddressEditActivity.this, mProgressDialog);
						}else{
							Toast.makeText(AddressEditActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
						}
					}
				});
			 ((TextView)findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion waits for the positive button; the negative button has no
						// listener and only dismisses the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(AddressEditActivity.this);
						builder.setTitle("").setMessage("是否确认删除收货地址");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								JSONObject param = new JSONObject();
								param.put("_id", obj.get("_id"));
							    ApiRequestService.accessApi(MY_URL_DEF.deleteAddress, param, handler, AddressEditActivity.this, mProgressDialog);
							}
						});
						builder.setNegativeButton("取消", null).show();
					}
				});
		 }
		 

		@SuppressWarnings("unchecked")
		@Override
		protected void hadleMsg(Message msg) {
			//保存收货地址
			if(msg.what==MY_URL_DEF.saveAddress.getApiCode()){
				if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
					JSONObject address = (JSONObject) msg.obj;
					// A success with a null body leaves the screen open and shows nothing.
					if(address!=null){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("address", address.toJSONString());
						bundle.putString("pindex", pindex);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				else if(msg.arg1>=400){
					Toast.makeText(AddressEditActivity.this, "保存收货地址失败:"+msg.obj, Toast.LENGTH_LONG).show();
				}
			}else if(msg.what==MY_URL_DEF.deleteAddress.getApiCode()){
				if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("pindex", pindex);
					intent.putExtras(bundle);
					// Result code 2 is the value AddressActivity checks for removal, distinct from
					// the RESULT_OK used for saves.
					setResult(2, intent);
					finish();
				}
				else if(msg.arg1>=400){
					Toast.makeText(AddressEditActivity.this, "删除收货地址失败:"+msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		}
}
