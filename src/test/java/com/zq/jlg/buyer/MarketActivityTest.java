package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.jlg.buyer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class MarketActivityTest extends CartTest {
	@Test
	public void typesSubTypesAndProductsFillTheCart() throws Exception {
		chooseCommunity();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the home screen's 超市 button
		GridView quick = (GridView) a.findViewById(R.id.gridView_index_1);
		quick.performItemClick(quick.getChildAt(0), 0, 0);
		waitFor(() -> a.findViewById(R.id.type_1) != null);
		ListView type1 = (ListView) a.findViewById(R.id.type_1);
		LinearLayout type2 = (LinearLayout) a.findViewById(R.id.type_2);
		GridView products = (GridView) a.findViewById(R.id.productList);
		// the seller's first-level types; the first is chosen: its sub-types and all its products
		waitFor(() -> names(type1).equals(List.of("饮料", "零食")) && type2.getChildCount() == 2
				&& names(products).size() == 3);
		assertEquals("碳酸饮料", ((TextView) type2.getChildAt(0)).getText().toString());
		assertEquals(List.of("可口可乐", "鲜榨橙汁", "雪碧"), names(products));
		// a sub-type shows its own products
		type2.getChildAt(0).performClick();
		waitFor(() -> names(products).equals(List.of("可口可乐", "雪碧")));
		// another first-level type: its sub-types and its products on sale
		type1.performItemClick(type1.getChildAt(1), 1, 1);
		waitFor(() -> names(products).equals(List.of("黄油曲奇", "原味薯片")) && products.getChildCount() == 2
				&& type2.getChildCount() == 2 && "膨化食品".equals(((TextView) type2.getChildAt(1)).getText().toString()));
		// + on a row fills the cart and the badge
		View row = products.getChildAt(1);
		row.findViewById(R.id.addBtn).performClick();
		assertEquals(1, MainActivity.catMap.size());
		assertEquals("1", MainActivity.notifiList.get(2).getText().toString());
		assertEquals(View.VISIBLE, MainActivity.notifiList.get(2).getVisibility());
	}
}
