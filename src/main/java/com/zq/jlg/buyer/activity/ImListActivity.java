/*
 * Lists the user's chat conversations with their last message, time and unread badge. Each
 * onResume posts addChatRecord for the stored sellerUserId. Its reply replaces items with
 * formatted rows and then requests getMyNewMsgCount, whose reply attaches unread counts under
 * notifi. Tapping a row records reciverId and opens ImTalkActivity; later bindings of that row
 * request getChatLastMsg and hide its badge. Without a login name the screen opens LoginActivity
 * and finishes instead.
 */
package com.zq.jlg.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聊天信息列表
 */
public class ImListActivity extends BaseActivity {
	private GridViewAdapter adapter;
	private ListView listView;
	/** 数据源items*/
	private List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
	/**
	 * Read from the notifi_open extra; when true, the left button also starts MainActivity.
	 */
	private boolean isNotifiOpen=false;
	/**
	 * Receiver of the last opened conversation; stays null until a row is tapped.
	 */
	protected String reciverId;
	
	private void initList(){
		adapter =new GridViewAdapter(this, R.layout.im_list_item,items){
			@Override
			public void setItemView(int pos, View convertView, Map<String, Object> item) {
				TextView name = (TextView) convertView.findViewById(R.id.name);
				TextView desc = (TextView) convertView.findViewById(R.id.desc);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				TextView notifi = (TextView) convertView.findViewById(R.id.notifi);
				name.setText((String)item.get("name"));
				time.setText((String)item.get("time"));
				desc.setText((String)item.get("lastContent"));
				boolean countNotifi=true;
				// Every binding of the last opened conversation's row sends getChatLastMsg with no
				// progress dialog and keeps its badge hidden.
				if(reciverId!=null&&reciverId.equals(item.get("reciverId"))){
					JSONObject reqJson=new JSONObject();
					reqJson.put("chatId", reciverId);
					ApiRequestService.accessApi(MY_URL_DEF.getChatLastMsg, reqJson, handler, getApplicationContext(), null);
					countNotifi=false;
				}
				// The badge shows only for a positive count, for example 3 shows "3"; a missing or
				// zero count hides it.
				if(countNotifi && item.get("notifi")!=null && (Integer)item.get("notifi")>0){
					notifi.setVisibility(View.VISIBLE);
					notifi.setText(item.get("notifi")+"");
				}else{
					notifi.setVisibility(View.GONE);
				}
				
			}
		};
		listView = ((ListView) findViewById(R.id.imList));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent intent = new Intent(ImListActivity.this,
						ImTalkActivity.class);
				Map item = items.get(pos);
				Bundle bundle = new Bundle();
				// Stored before the chat opens so setItemView can recognise this row afterwards.
				reciverId=(String)item.get("reciverId");
				
				bundle.putString("reciverId",reciverId);
				bundle.putString("icon",(String) item.get("sellerIcon"));
				bundle.putString("name",(String) item.get("name"));
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		// Adds one null entry before any reply arrives; the addChatRecord reply clears it.
		items.add(null);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void hadleMsg(Message msg) {
		//msgId 请求标识
		if(msg.what== MY_URL_DEF.getMyNewMsgCount.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jsonObj = (JSONObject) msg.obj;
				if(jsonObj!=null){
					List newMsgCountItems = (List) jsonObj.get("items");
					// Counts are indexed by chatId and matched against each row's reciverId; a row
					// with no entry keeps whatever notifi it already had.
					Map<String, Integer> newMsgCountMap=new HashMap<String, Integer>();
					for(Iterator iterator = newMsgCountItems.iterator();iterator.hasNext();){
						Map newMsgItem = (Map) iterator.next();
						newMsgCountMap.put((String)newMsgItem.get("chatId"), (Integer)newMsgItem.get("count"));
					}
					for(Map<String,Object> item:items){
						String reciverId = (String) item.get("reciverId");
						if(newMsgCountMap.containsKey(reciverId)){
							item.put("notifi", newMsgCountMap.get(reciverId));
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}else if(msg.what== MY_URL_DEF.addChatRecord.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jsonObj = (JSONObject) msg.obj;
				// Cleared first, so a null body leaves the list empty.
				items.clear();
				if(jsonObj!=null){
					List js = (List) jsonObj.get("items");
					SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
					for(Iterator iterator=js.iterator();iterator.hasNext();){
						Map o=(Map)iterator.next();
						Long timeV=(Long)o.get("lastChatTime");
						SimpleDateFormat currSimpleDateFormat;
						// For example a lastChatTime at 09:05 today formats as "09:05", while one
						// from yesterday evening shows its month and day.
						Date today = new Date();
						today.setHours(0);
						today.setMinutes(0);
						today.setSeconds(0);
						// Earlier days show as "MM月dd日". Today shows as "HH:mm".
						if(timeV<today.getTime()){
							currSimpleDateFormat=dayFormat;
						}else{
							currSimpleDateFormat=simpleDateFormat;
						}
						o.put("time", currSimpleDateFormat.format(new Date(timeV)));
						// The full icon URL is stored only when sellerIcon exists; the tap handler
						// passes the raw sellerIcon id on.
						if(o.get("sellerIcon")!=null){
							o.put("icon", MY_URL_DEF.imageUrl +"icon.jpg?wh=300_300&_id="+o.get("sellerIcon"));
						}
						items.add(o);
					}
				}
				adapter.notifyDataSetChanged();
				JSONObject reqJson=new JSONObject();
				// Counts are requested only after the list is refilled, so their reply has rows to
				// attach to.
				ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount, reqJson, handler, ImListActivity.this, mProgressDialog);
			} else if (msg.arg1 >= 400) {
				items.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "获取聊天列表失败:" + msg.obj, Toast.LENGTH_LONG)
				.show();
				// The failure path dismisses the progress dialog here.
				mProgressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login name this opens LoginActivity and closes, never setting the layout or
		// the list.
		if(SharedDataUtils.getData(this, "currentLoginName")==null){
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}else{
			Bundle bundle=getIntent().getExtras();
			if(bundle!=null){
				isNotifiOpen=bundle.getBoolean("notifi_open");
			}
			windowTitle.setText("聊天列表");
			setContentView(R.layout.im_list);
			initList();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Runs after the base handling, and only adds the MainActivity start when notifi_open was
		// true.
		if(v==leftBtn&&isNotifiOpen){
			startActivity(new Intent(this, MainActivity.class));	
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String sellerUserId=SharedDataUtils.getData(this, "sellerUserId");
		// With no sellerUserId nothing is requested and the list keeps its current rows.
		if(StringUtil.isNotEmpty(sellerUserId)){
			JSONObject postData = new JSONObject();
			postData.put("reciverId", sellerUserId);
			postData.put("type", "user");
			ApiRequestService.accessApi(MY_URL_DEF.addChatRecord, postData, handler, ImListActivity.this, mProgressDialog);
		}
		
	}
}
