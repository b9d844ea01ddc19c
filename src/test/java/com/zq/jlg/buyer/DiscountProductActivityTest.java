/*
 * Checks the specials screen. It is opened from the home screen's third quick button and lists two
 * products. Its + button fills the shared cart and its own badge, and its cart button returns
 * result 888, which makes the home screen switch to the cart tab. Without a chosen community it
 * first asks for one.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.jlg.buyer.activity.ChoiceMainActivity;
import com.zq.jlg.buyer.activity.DiscountProductActivity;
import com.zq.jlg.buyer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class DiscountProductActivityTest extends CartTest {
	@Test
	public void specialsAddToCartAndCartButtonSwitchesHomeToCartTab() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView quick = (GridView) main.findViewById(R.id.gridView_index_1);
		quick.performItemClick(quick.getChildAt(2), 2, 2);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(DiscountProductActivity.class.getName(), open.getComponent().getClassName());
		DiscountProductActivity a = Robolectric.buildActivity(DiscountProductActivity.class, open).setup().get();
		ListView list = (ListView) a.findViewById(R.id.shopcarList);
		// Both counts are awaited so the rows exist as child views before getChildAt(1) is used
		// below.
		waitFor(() -> list.getChildCount() == 2 && names(list).size() == 2);
		assertEquals(List.of("鲜榨橙汁", "原味薯片"), names(list));
		list.getChildAt(1).findViewById(R.id.addBtn).performClick();
		// catMap is static on MainActivity, so the specials screen writes to the same cart that
		// the home screen shows.
		assertEquals(1, MainActivity.catMap.size());
		assertEquals("1", ((TextView) a.findViewById(R.id.notifi1)).getText().toString());
		a.findViewById(R.id.car_button).performClick();
		assertEquals(888, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// Hands the finished screen's result back to the home screen as if it came back from the
		// intent it started; the cart is tab index 2.
		shadowOf(main).receiveResult(open, 888, null);
		waitFor(() -> main.mTabHost.getCurrentTab() == 2);
	}

	@Test
	public void withoutCommunityAsksToChooseOne() throws Exception {
		DiscountProductActivity a = Robolectric.buildActivity(DiscountProductActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您必须先选择小区", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(ChoiceMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
