/*
 * Checks three info screens. The open-shop screen must load its fixed page URL into a WebView with
 * JavaScript turned on. The join-us and about-us screens must begin with their expected text,
 * which firstText finds by walking down the content view.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zq.jlg.buyer.activity.myinfo.MyinfoAboutusActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoJoinusActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyinfoPagesTest extends ShopTest {
	/** The first text of the screen's content. */
	private static String firstText(Activity a) {
		// Returns the text of the last child at the first level whose last child is a TextView,
		// going down through first children. If a first child on the way is not a ViewGroup, the
		// cast throws ClassCastException.
		ViewGroup v = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		while (!(v.getChildAt(v.getChildCount() - 1) instanceof TextView)) {
			v = (ViewGroup) v.getChildAt(0);
		}
		return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void openShopLoadsItsPageAndJoinUsAboutUsShowTheirs() {
		MyinfoSetupActivity setup = Robolectric.buildActivity(MyinfoSetupActivity.class).setup().get();
		WebView web = (WebView) setup.findViewById(R.id.webview_openshop);
		// The URL is read from the WebView's shadow, so no page is actually fetched.
		assertEquals("https://www.shop.example/phonePage.jsp", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		assertTrue(firstText(Robolectric.buildActivity(MyinfoJoinusActivity.class).setup().get()).startsWith("我们正在寻找"));
		assertTrue(firstText(Robolectric.buildActivity(MyinfoAboutusActivity.class).setup().get()).startsWith("本应用是"));
	}
}
