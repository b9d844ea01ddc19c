package com.zq.jlg.buyer;

import android.widget.AdapterView;

import com.zq.jlg.buyer.activity.MainActivity;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Product-list screens: each test starts with an empty cart (MainActivity keeps it in a static map). */
public abstract class CartTest extends ShopTest {
	@Before
	public void emptyCart() {
		MainActivity.catMap.clear();
	}

	/** The names of a list's product rows, without the loading placeholder. */
	static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(i);
			if (item != null) {
				names.add((String) item.get("name"));
			}
		}
		return names;
	}
}
