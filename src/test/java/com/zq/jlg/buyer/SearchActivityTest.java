/*
 * Exercises the product search screen, opened from the home screen's right action bar button with
 * a community chosen. A search runs from the keyboard's search action or from the search button.
 * Matches appear in a grid whose add and minus buttons change MainActivity.catMap, which is shared
 * static cart state. The cart button ends the screen with result code 888. A search with no match
 * shows a toast and no results.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.zq.jlg.buyer.activity.MainActivity;
import com.zq.jlg.buyer.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SearchActivityTest extends CartTest {
	/**
	 * The screen is built from the intent MainActivity started, so any extras it sets reach the
	 * search screen.
	 */
	private SearchActivity open() {
		chooseCommunity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SearchActivity.class, open).setup().get();
	}

	@Test
	public void searchKeyFindsProductsToAddAndRemove() throws Exception {
		SearchActivity a = open();
		EditText field = (EditText) a.getActionBar().getCustomView().findViewById(R.id.searchEditText);
		field.setText("汁");
		// The editor action is handled only when the field has focus, so focus is set before the
		// search is sent.
		shadowOf(a).setCurrentFocus(field);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		GridView grid = (GridView) a.findViewById(R.id.searchListview);
		// Results come back asynchronously; "汁" matches exactly one product.
		waitFor(() -> grid.getChildCount() == 1);
		assertEquals(List.of("鲜榨橙汁"), names(grid));
		View row = grid.getChildAt(0);
		// Adding shows the minus button and puts one entry in catMap. Removing the only unit hides
		// the count and empties the map.
		row.findViewById(R.id.addBtn).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.jianBtn).getVisibility());
		assertEquals(1, MainActivity.catMap.size());
		row.findViewById(R.id.jianBtn).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.count).getVisibility());
		assertTrue(MainActivity.catMap.isEmpty());
		a.findViewById(R.id.car_button).performClick();
		// Result code 888 tells the opener to go to the cart.
		assertEquals(888, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchButtonWithNoMatchSaysNothingFound() throws Exception {
		SearchActivity a = open();
		((EditText) a.getActionBar().getCustomView().findViewById(R.id.searchEditText)).setText("牛奶");
		// The search button takes the same path as the keyboard action. "牛奶" matches nothing, so
		// the only sign is the toast.
		a.getActionBar().getCustomView().findViewById(R.id.search_btn).performClick();
		waitFor(() -> "没有发现你想要的商品".equals(ShadowToast.getTextOfLatestToast()));
	}
}
