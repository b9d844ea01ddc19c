/*
 * Tests the feedback screen. A logged-in user's text is saved to opinions with their userId and
 * the screen closes. An empty text only shows a toast.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zq.jlg.buyer.activity.myinfo.MyinfoOpinionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OpinionTest extends ShopTest {
	@Test
	public void feedbackIsSavedAndTheScreenCloses() throws Exception {
		loginAsBuyer();
		MyinfoOpinionActivity a = Robolectric.buildActivity(MyinfoOpinionActivity.class).setup().get();
		((EditText) a.findViewById(R.id.content)).setText("希望多进些水果");
		a.findViewById(R.id.ok).performClick();
		waitFor(a::isFinishing);
		assertEquals("提交意见反馈成功", ShadowToast.getTextOfLatestToast());
		assertEquals("希望多进些水果", server.list("opinions").getJSONObject(0).getString("content"));
		assertEquals("u_b1", server.list("opinions").getJSONObject(0).getString("userId"));
	}

	@Test
	public void emptyFeedbackSendsNothing() throws Exception {
		// No login here, so the empty-text check must act before anything needs a user.
		MyinfoOpinionActivity a = Robolectric.buildActivity(MyinfoOpinionActivity.class).setup().get();
		a.findViewById(R.id.ok).performClick();
		assertEquals("请输入类容", ShadowToast.getTextOfLatestToast());
		// The empty check must stop things before any request. No dialog may appear, not even a
		// progress one, and the screen stays open.
		assertNull("no request was started", ShadowDialog.getLatestDialog());
		assertTrue(!a.isFinishing());
	}
}
