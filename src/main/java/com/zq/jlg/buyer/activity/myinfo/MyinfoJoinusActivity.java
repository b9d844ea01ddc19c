/*
 * Shows the 加入我们 screen by setting the myinfo_joinus layout and the window title, with no other
 * behavior.
 */
package com.zq.jlg.buyer.activity.myinfo;

import android.os.Bundle;

import com.zq.core.activity.BaseActivity;
import com.zq.jlg.buyer.R;

/**
 * 加入我们
 */
public class MyinfoJoinusActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo_joinus);
        windowTitle.setText("加入我们");
        
    }

}
