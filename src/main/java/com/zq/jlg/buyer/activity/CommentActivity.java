/*
 * Shows a seller's customer reviews in a list. onCreate builds the list with initList, then posts
 * the stored sellerId to the getComment API. The reply reaches hadleMsg, which refills
 * commentListData and the total-count label. The adapter's setItemView then turns each review map
 * into text, an avatar, a formatted time and two rows of five rating icons.
 */
package com.zq.jlg.buyer.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseActivity {
	private ListView commentListView;
	private GridViewAdapter adapter;
	/**
	 * Backing list shared by the adapter and hadleMsg. It is changed in place and never replaced,
	 * so the adapter always reads the same instance.
	 */
	private List<Map<String, Object>> commentListData=new ArrayList<Map<String,Object>>();
	private TextView commentCount;
	

	private void initList(){
		adapter =new GridViewAdapter(this, R.layout.comment_item,commentListData){
			@Override
			public void setItemView(int position, View convertView, Map<String, Object> item) {
				((TextView)convertView.findViewById(R.id.description)).setText((String) item.get("description"));
				((TextView)convertView.findViewById(R.id.name)).setText((String)item.get("name"));
				((TextView)convertView.findViewById(R.id.phone)).setText((String)item.get("loginName"));
				
				ImageView imgview=(ImageView)convertView.findViewById(R.id.neticon);
				ImageLoader headImageLoader=ImageLoader.getInstance(CommentActivity.this);
				
				// Avatar URL is the image base plus the review's icon id, asking for a 300x300
				// image; default_image is passed for display until it loads. The time line below
				// expects createTime to hold epoch milliseconds, formatted as yyyy-MM-dd HH:mm.
				String  myIcon=MY_URL_DEF.imageUrl +"icon.jpg?wh=300_300&_id="+(String)item.get("icon");
				headImageLoader.DisplayImage(myIcon, imgview,R.drawable.default_image);
				((TextView)convertView.findViewById(R.id.time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(item.get("createTime").toString()))));

				// Ratings are parsed through toString, so the fields may arrive as numbers or
				// numeric strings; a missing field throws here.
				Integer sendStar=Integer.valueOf(item.get("sendStar").toString());
				Integer serviceStar=Integer.valueOf(item.get("serviceStar").toString());
				
				LinearLayout sendStarLayout = ((LinearLayout)convertView.findViewById(R.id.sendstar));
				LinearLayout serviceStarLayout = ((LinearLayout)convertView.findViewById(R.id.servicestar));
				// Each pass adds five icon views, and icon i gets the #FF7939 colour when the
				// rating exceeds i, otherwise #dddddd; for example sendStar 3 colours icons 0 to 2
				// and leaves 3 and 4 in #dddddd.
				for(int i=0;i<5;i++){
					TextView iconTextView=new TextView(CommentActivity.this);
					int color=ViewUtils.hextoColor("#dddddd");
					ViewUtils.setFontIcon(CommentActivity.this, iconTextView, "\uE9D9");
					if(sendStar>i){
						color=ViewUtils.hextoColor("#FF7939");
					}
					iconTextView.setTextColor(color);
					sendStarLayout.addView(iconTextView);
				}
				
				// Same rule for serviceStar, drawn into its own layout.
				for(int i=0;i<5;i++){
					TextView iconTextView=new TextView(CommentActivity.this);
					int color=ViewUtils.hextoColor("#dddddd");
					ViewUtils.setFontIcon(CommentActivity.this, iconTextView, "\uE9D9");
					if(serviceStar>i){
						color=ViewUtils.hextoColor("#FF7939");
					}
					iconTextView.setTextColor(color);
					serviceStarLayout.addView(iconTextView);
				}
			}
		};
		commentListView = ((ListView) findViewById(R.id.commentList));
		commentListView.setAdapter(adapter);
		// Adds one null entry before any reply arrives; both reply branches of hadleMsg clear it.
		commentListData.add(null);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void hadleMsg(Message msg) {
		// Only getComment replies are handled: success replaces the list and the count, an arg1 of
		// 400 or more empties the list and shows a toast, and any other code changes nothing.
		if(msg.what == MY_URL_DEF.getComment.getApiCode()){
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jsonObj = (JSONObject) msg.obj;
				commentListData.clear();
				if(jsonObj!=null){
					List items = (List) jsonObj.get("items");
					commentListData.addAll(items);
				    commentCount.setText(""+jsonObj.get("totalNum"));
				}
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 >= 400) {
				commentListData.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "获取评价失败:" + msg.obj, Toast.LENGTH_LONG)
				.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		windowTitle.setText("店铺评论");
		
		initList();
		// commentCount is looked up before the request is sent, so the label exists by the time
		// hadleMsg writes totalNum.
		commentCount=(TextView) findViewById(R.id.commentCount);
		JSONObject reqJson = new JSONObject();
		reqJson.put("sellerId", SharedDataUtils.getData(CommentActivity.this, "sellerId"));
		// The reply comes back through handler, and hadleMsg picks it out by the getComment api
		// code.
		ApiRequestService.accessApi(MY_URL_DEF.getComment, reqJson, handler,
				CommentActivity.this, mProgressDialog);
	}

}
