/*
 * Adds one red TextView, 300 pixels wide, to mainCon, with its text chosen by the "showType" extra
 * modulo 3; with no extras showType stays 0 and "test1" appears. Example: showType 4 gives 4 % 3 =
 * 1 and "test2". A negative showType gives a negative remainder such as -1, which falls to default
 * and adds nothing.
 */
package com.zq.jlg.buyer.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zq.jlg.buyer.R;

public class ProxyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proxy);
		RelativeLayout  mainCon = (RelativeLayout)findViewById(R.id.mainCon);
		Bundle bundle = getIntent().getExtras();
		int showType=0;
		if(bundle!=null){
			showType = bundle.getInt("showType");
		}
		LinearLayout.LayoutParams  lp=	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tx= new TextView(ProxyActivity.this);
		lp.width=300;
		tx.setLayoutParams(lp);
		tx.setBackgroundColor(Color.RED);
		switch (showType%3) {
		case 0:
			tx.setText("test1");
			mainCon.addView(tx);
			break;
		case 1:
			tx.setText("test2");
			mainCon.addView(tx);
			break;
		case 2:
			tx.setText("test3");
			mainCon.addView(tx);
			break;
		default:
			break;
	}
	}
}
