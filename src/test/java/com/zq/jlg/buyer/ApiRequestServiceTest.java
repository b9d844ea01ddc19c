package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.ListView;

import com.zq.jlg.buyer.activity.ChoiceCityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class ApiRequestServiceTest extends ShopTest {
	@Test
	public void getFiltersReachServerAndReplyReachesScreen() throws Exception {
		ChoiceCityActivity a = Robolectric.buildActivity(ChoiceCityActivity.class).setup().get();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue("accessApi shows the screen's dialog", ShadowDialog.getShownDialogs().contains(dialog));
		ListView left = (ListView) a.findViewById(R.id.leftListView);
		waitFor(() -> left.getAdapter().getItem(0) != null);
		// _pid=-1 went as a query parameter: only the provinces come back
		assertEquals(2, left.getAdapter().getCount());
		assertEquals("广东省", ((Map<?, ?>) left.getAdapter().getItem(0)).get("name"));
		// the first province is then selected at once; the dialog goes when the last reply arrives
		ListView right = (ListView) a.findViewById(R.id.rightListView);
		waitFor(() -> right.getAdapter().getItem(0) != null);
		assertFalse(dialog.isShowing());
	}
}
