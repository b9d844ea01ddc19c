/*
 * Checks the seller comment screen for the chosen community. A comment for another seller is added
 * to the fake server first. The screen must still count and list one comment, the one already on
 * the server, with the buyer's name and phone, its text, its time and five send and service stars.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.buyer.activity.CommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentTest extends ShopTest {
	@Test
	public void sellerCommentsWithBuyerTimeStarsAndTotal() throws Exception {
		chooseCommunity();
		// Seller s2 is not the chosen community's seller, so this one-star comment must stay out
		// of both the count and the list.
		server.list("orderComments").add(JSONObject.parseObject("{_id:'oc2', orderId:'o2', sellerId:'s2', userId:'u_b1',"
				+ " sendStar:1, serviceStar:1, description:'别家的', createTime:1760000000000}"));
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class).setup().get();
		TextView total = (TextView) a.findViewById(R.id.commentCount);
		ListView rows = (ListView) a.findViewById(R.id.commentList);
		waitFor(() -> "1".equals(total.getText().toString()));
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("老王", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("13900000000", ((TextView) row.findViewById(R.id.phone)).getText().toString());
		assertEquals("送货很快", ((TextView) row.findViewById(R.id.description)).getText().toString());
		// The expected time uses the same pattern in the JVM's default zone, so the check holds in
		// whatever zone the test runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1760000000000L)),
				((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals(5, ((LinearLayout) row.findViewById(R.id.sendstar)).getChildCount());
		assertEquals(5, ((LinearLayout) row.findViewById(R.id.servicestar)).getChildCount());
	}
}
