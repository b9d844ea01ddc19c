/*
 * Static about-us screen showing the myinfo_aboutus layout. Pressing the action-bar home item
 * brings MainActivity to the front, reusing an instance already in the task if there is one, and
 * finishes this screen.
 */
package com.zq.jlg.buyer.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.zq.core.activity.BaseActivity;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.activity.MainActivity;

public class MyinfoAboutusActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.myinfo_aboutus);
		windowTitle.setText("关于我们");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag=true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);  
		    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
		    startActivity(intent);
			finish();
			break;

		default:
			// Any other item falls back to the base handling, and its result is returned.
			flag=super.onOptionsItemSelected(item);
		}
		
		return flag;
	}
}
