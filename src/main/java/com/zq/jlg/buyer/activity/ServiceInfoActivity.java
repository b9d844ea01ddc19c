/*
 * Shows one service from the extras name, icon and desc passed in by ServiceActivity. The name
 * becomes the window title, the icon id becomes a 300x300 image URL with a default image, and the
 * description fills the body. The contact button opens ImTalkActivity addressed to the seller user
 * id stored in shared data under "sellerUserId", with "other" set to true. The intent must carry
 * extras.
 */
package com.zq.jlg.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zq.core.activity.BaseActivity;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.api.MY_URL_DEF;

public class ServiceInfoActivity  extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_info);
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("name");
		String icon = bundle.getString("icon");
		String desc = bundle.getString("desc");
		
		ImageView iconView = (ImageView)findViewById(R.id.icon);
		ImageLoader.getInstance(this).DisplayImage( MY_URL_DEF.imageUrl+ "icon.jpg?wh=300_300&_id="+icon,iconView, R.drawable.default_image);
		windowTitle.setText(title);

		((TextView)findViewById(R.id.desc)).setText(desc);
		((Button)findViewById(R.id.link_seller_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceInfoActivity.this,ImTalkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("reciverId", SharedDataUtils.getData(ServiceInfoActivity.this,"sellerUserId"));
				bundle.putBoolean("other",true);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}
}
