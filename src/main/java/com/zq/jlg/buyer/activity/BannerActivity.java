/*
 * Displays a banner page in a WebView. The page comes from the link extra or, when that is empty,
 * from a default page keyed by bannerId, and the window title comes from the title extra.
 */
package com.zq.jlg.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zq.core.activity.BaseActivity;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.buyer.R;

public class BannerActivity extends BaseActivity {
    private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner);
		
	    Intent intent= getIntent();
	    String bannerId = intent.getExtras().getString("bannerId");
	    String title = intent.getExtras().getString("title");
	    String link = intent.getExtras().getString("link");
	    windowTitle.setText(title);

	    webview = (WebView) findViewById(R.id.webview_openshop); 
	    WebSettings settings = webview.getSettings();
	    settings.setJavaScriptEnabled(true);
	    settings.setDomStorageEnabled(true); 
        // 启用数据库存储
	    settings.setDatabaseEnabled(true);  
	    //设置 缓存模式
	    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    
	    webview.setHorizontalScrollBarEnabled(false);//水平不显示
	    webview.setVerticalScrollBarEnabled(false); //垂直不显示

	    webview.setWebViewClient(new WebViewClient(){
	    });
	    
	    webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);    
	    webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);    
	    
	    String url = "";
	    if(StringUtil.isNotEmpty(link))
	    	url = "http://www.banner-host.example:8001/banner/"+link;
	    else
	    	url = "http://www.banner-host.example:8001/banner/default.jsp?_id="+bannerId;
	    // Appends a millisecond timestamp parameter so each load has a distinct URL, using & if a
	    // query already exists: the default page already carries ?_id=..., so it gets &xxx=...,
	    // while a bare link gets ?xxx=....
	    webview.loadUrl(url+(url.contains("?")?"&":"?")+"xxx="+System.currentTimeMillis());
	}

}
