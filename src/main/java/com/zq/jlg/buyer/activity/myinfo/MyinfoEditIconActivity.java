/*
 * Avatar cropping screen: the source image comes from the intent's data URI through MediaStore or,
 * with no URI, from a Bitmap extra named "data". The confirm button clips the image, JPEG-encodes
 * it and passes the bytes to ShowCutImageActivity with request code 1. When that screen returns OK
 * with an "icon" extra, the same intent is passed back as this screen's result and it finishes.
 */
package com.zq.jlg.buyer.activity.myinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.zq.core.activity.BaseActivity;
import com.zq.core.view.cutimg.ClipImageLayout;
import com.zq.jlg.buyer.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyinfoEditIconActivity extends BaseActivity {
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result carrying an icon is forwarded; a cancel leaves this screen open so the
		// user can crop again.
		if(resultCode==RESULT_OK&&data.getExtras()!=null&&data.getExtras().containsKey("icon"))
		{
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo_edit_icon);
		windowTitle.setText("编辑头像");
		rightBtn.setText("确定");
		rightBtn.setTextSize(14);
		rightBtn.setVisibility(View.VISIBLE);
		
		final ClipImageLayout con=(ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		
		try {
			Intent intent=getIntent();
			Uri uri = intent.getData();
			if(uri==null){
			    // Without a URI a null bitmap leaves the clip view empty rather than closing the
			    // screen.
			    Bitmap photo = (Bitmap)intent.getExtras().get("data");
			    if(photo!=null){
			    	con.setImg(photo);
			    }
			}else{
				Bitmap bm= MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
				con.setImg(bm);
			}
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_LONG).show();
			finish();
		} catch (IOException e1) {
			e1.printStackTrace();
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_LONG).show();
			finish();
		}
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bitmap bitmap=con.clip();
				
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The clipped bitmap is encoded at JPEG quality 100 and the whole byte array
				// travels as an intent extra.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
				byte[] bytes = bos.toByteArray();  
				
				Intent intent=new Intent(MyinfoEditIconActivity.this, ShowCutImageActivity.class);
				intent.putExtra("bitmap", bytes);
				startActivityForResult(intent,1);
			}
		});
	}
}
