/*
 * Robolectric tests of the address list and its editor, run against ShopTest's server. openEditor
 * logs in the buyer, seeds two addresses for u_b1, opens the list and waits for both rows. It then
 * taps the first row's edit button and builds the editor from the intent that tap started. The
 * tests save, delete, or submit with an empty field, check the server's stored record, and use
 * returnResult to feed the editor's result back so the list's rows can be checked.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.buyer.activity.AddressActivity;
import com.zq.jlg.buyer.activity.AddressEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends ShopTest {
	private AddressActivity list;
	private ListView rows;

	/** Opens the address list of u_b1 (two addresses) and the editor of the first row. */
	private AddressEditActivity openEditor() throws Exception {
		loginAsBuyer();
		for (String n : new String[] { "1", "2" }) {
			server.list("addresses").add(JSONObject.parseObject("{_id:'a" + n + "', userId:'u_b1', name:'老王" + n
					+ "', phone:'1390000000" + n + "', address:'" + n + "栋101', zoneId:'z1', zoneName:'蔚蓝海岸'}"));
		}
		list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		rows = (ListView) list.findViewById(R.id.listview);
		// Checking that the first item is non-null ensures real rows have replaced any null
		// loading row before the text checks run.
		waitFor(() -> rows.getAdapter().getCount() == 2 && rows.getAdapter().getItem(0) != null);
		assertEquals("1栋101", text(0, R.id.address));
		assertEquals("蔚蓝海岸", text(1, R.id.area));
		row(0).findViewById(R.id.go_edit).performClick();
		// The started intent is only recorded, so the editor is built from it by hand.
		ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		return Robolectric.buildActivity(AddressEditActivity.class, edit.intent).setup().get();
	}

	private View row(int i) {
		// Each call asks the adapter for a fresh row view, so the checks do not depend on the
		// ListView having been laid out.
		return rows.getAdapter().getView(i, null, rows);
	}

	private String text(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	/** Hands the editor's result back to the list. */
	private void returnResult(AddressEditActivity edit) {
		// This delivers the editor's result code and intent to the list as if the editor had
		// returned, so the list's refresh logic runs.
		shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void editSavesAndTheRowShowsIt() throws Exception {
		AddressEditActivity edit = openEditor();
		assertEquals("老王1", ((EditText) edit.findViewById(R.id.name)).getText().toString());
		((EditText) edit.findViewById(R.id.address)).setText("3栋302");
		edit.findViewById(R.id.save).performClick();
		// Saving finishes the editor only after the server replies, so waiting for isFinishing
		// ensures the update has been stored.
		waitFor(edit::isFinishing);
		assertEquals("3栋302", server.find("addresses", "a1").getString("address"));
		returnResult(edit);
		assertEquals("3栋302", text(0, R.id.address));
		assertEquals("蔚蓝海岸", text(0, R.id.area));
	}

	@Test
	public void deleteRemovesTheRow() throws Exception {
		AddressEditActivity edit = openEditor();
		edit.findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(edit::isFinishing);
		assertNull(server.find("addresses", "a1"));
		returnResult(edit);
		// After the delete result is handled, only the second seeded address is left in the list.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("老王2", text(0, R.id.name));
	}

	@Test
	public void emptyFieldSendsNothing() throws Exception {
		AddressEditActivity edit = openEditor();
		((EditText) edit.findViewById(R.id.phone)).setText("");
		// Earlier dialogs are cleared, so any dialog found afterwards must come from the save
		// click. None appearing means no request was started.
		ShadowDialog.reset();
		edit.findViewById(R.id.save).performClick();
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		assertNull("no request was started", ShadowDialog.getLatestDialog());
		// The stored phone is still the seeded value for a1.
		assertEquals("13900000001", server.find("addresses", "a1").getString("phone"));
	}
}
