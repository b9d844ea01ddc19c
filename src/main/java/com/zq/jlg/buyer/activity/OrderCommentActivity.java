/*
 * Collects delivery and service star ratings plus a text description for one order and posts them
 * as a new comment. The orderId and pindex come from the starting intent's extras; on a successful
 * saveOrderComment reply the screen returns RESULT_OK with hasComment true and the same pindex,
 * then finishes.
 */
package com.zq.jlg.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.UUID;

/**
 * 提交订单评价
 * 
 *
 */
public class OrderCommentActivity extends BaseActivity {
	
	private OrderCommentActivity activity;
	private String pindex;

	@Override
	protected void hadleMsg(Message msg) {
		// Only saveOrderComment replies are handled; a code of 400 or more shows a toast and keeps
		// the screen open for another try.
		if (msg.what == MY_URL_DEF.saveOrderComment.getApiCode()) {
			if(msg.arg1 == RESP_TYPE.SUCCESS.getCode()){
				JSONObject data = (JSONObject) msg.obj;
				Intent intent = new Intent();
				Bundle bundle =new Bundle();
				bundle.putBoolean("hasComment", true);
				bundle.putString("pindex", pindex);
				intent.putExtras(bundle);
				activity.setResult(RESULT_OK, intent);
				
				Toast.makeText(OrderCommentActivity.this, "提交评价成功", Toast.LENGTH_SHORT).show();
				activity.finish();
			}else if(msg.arg1 >= 400){
				Toast.makeText(this, "提交评价失败:"+msg.obj,Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_comment);
		activity = this;
		
		Button confirmButton = (Button) findViewById(R.id.ok);
		
		// Requires extras carrying orderId; pindex is kept so it can be echoed back in the result.
		Bundle bundle = activity.getIntent().getExtras();
		final String orderId = bundle.getString("orderId");
		pindex=bundle.getString("pindex");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RatingBar sendStarBar = (RatingBar)findViewById(R.id.send_star);
				RatingBar serviceStarBar = (RatingBar)findViewById(R.id.service_star);
				
				TextView descriptionView = (TextView)findViewById(R.id.description);
				String description = descriptionView.getText().toString();
				
				JSONObject obj = new JSONObject();
				// Each submit gets a fresh random UUID as _id, so two taps send two distinct
				// comments.
				obj.put("_id", UUID.randomUUID().toString());
				obj.put("orderId", orderId);
				// Ratings are truncated to whole stars before being sent as strings: a 3.5 rating
				// becomes "3".
				String sendStar = String.valueOf((int)sendStarBar.getRating()); // 送货得分
				String serviceStar = String.valueOf((int)serviceStarBar.getRating()); // 服务得分
				obj.put("sendStar", sendStar);
				obj.put("serviceStar", serviceStar);
				obj.put("description", description);
				
				ApiRequestService.accessApi(MY_URL_DEF.saveOrderComment, obj, handler, OrderCommentActivity.this, activity.mProgressDialog);
			}
		});
		
	}

}
