/*
 * Wraps an ActionBarDrawerToggle around a DrawerLayout so that callers can flip the start-side
 * drawer with one method.
 */
package com.zq.jlg.buyer.activity;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

public class MabDrawerToggle extends ActionBarDrawerToggle {

	private DrawerLayout drawerLayout;

	public MabDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                           int imageRes, int openDrawerContentDescRes,
                           int closeDrawerContentDescRes) {
		super(activity, drawerLayout, imageRes, openDrawerContentDescRes,
				closeDrawerContentDescRes);
		this.drawerLayout = drawerLayout;
	}

	/**
	 * 切换抽屉的状态
	 */
	public void switchDrawer() {
		// isDrawerVisible is also true while the drawer is only partly open, so a call made
		// mid-slide closes it.
		if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			drawerLayout.openDrawer(GravityCompat.START);
		}
	}
}
