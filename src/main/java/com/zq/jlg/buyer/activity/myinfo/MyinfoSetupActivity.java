/*
 * Loads the shop-application web page in a WebView with JavaScript, DOM storage and database
 * storage enabled and both scroll bars hidden.
 */
package com.zq.jlg.buyer.activity.myinfo;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zq.core.activity.BaseActivity;
import com.zq.jlg.buyer.R;

/**
 * 申请开店
 *
 */
public class MyinfoSetupActivity extends BaseActivity
{
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo_setup);
        windowTitle.setText("申请开店");

        webview = (WebView) findViewById(R.id.webview_openshop);
        webview.getSettings().setJavaScriptEnabled(true);
        // DOM storage and database storage give the loaded page local storage inside the WebView.
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);// 水平不显示
        webview.setVerticalScrollBarEnabled(false); // 垂直不显示

        webview.setWebChromeClient(new WebChromeClient());

        // 滚动条设置属性
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // This second call overrides the first, so inside-overlay is the scroll bar style in
        // effect.
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 加载页面

        webview.loadUrl("https://www.shop.example/phonePage.jsp");
    }

}
