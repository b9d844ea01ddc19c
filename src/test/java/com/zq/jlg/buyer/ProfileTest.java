/*
 * Covers the profile settings list for the logged-in buyer. Row 1 edits the nickname in a text
 * dialog, row 2 picks the sex from a list, and row 0 picks an avatar from the gallery or the
 * camera. The camera path runs through three screens, each handing its result back by intent. The
 * crop screen sends the JPEG bytes to the upload screen. The upload returns the stored icon id,
 * and the crop screen passes that id on to the profile screen, which writes it into the cached
 * user. Each change is checked on the server, in the cached user JSON, and in the row's desc text.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.activity.myinfo.MyinfoEditIconActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoSettingProfileActivity;
import com.zq.jlg.buyer.activity.myinfo.ShowCutImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends ShopTest {
	/**
	 * Both fields are set by open(), which every test must call first.
	 */
	private MyinfoSettingProfileActivity a;
	private ListView rows;

	private void open() {
		loginAsBuyer();
		a = Robolectric.buildActivity(MyinfoSettingProfileActivity.class).setup().get();
		rows = (ListView) a.findViewById(R.id.settingProfileList);
	}

	/**
	 * This builds a fresh row view from the adapter instead of reading a child on screen, so it
	 * sees the adapter's current data even when no layout pass has run.
	 */
	private String desc(int row) {
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.desc)).getText().toString();
	}

	/**
	 * The cached user is JSON kept by SharedDataUtils under this phone-number key. The profile
	 * screen keeps it in step with the server.
	 */
	private JSONObject cachedUser() {
		return JSONObject.parseObject(SharedDataUtils.getData(RuntimeEnvironment.getApplication(), "13900000000"));
	}

	/**
	 * A progress dialog is also an AlertDialog. Returning null when the latest dialog is one keeps
	 * a loading spinner from being taken for the input or choice dialog.
	 */
	private static AlertDialog alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof ProgressDialog ? null : d;
	}

	@Test
	public void nicknameAndSexAreSavedAndShown() throws Exception {
		open();
		rows.performItemClick(null, 1, 1);
		AlertDialog input = alert();
		EditText edit = (EditText) shadowOf(input).getView();
		// The edit box starts with the current nickname.
		assertEquals("老王", edit.getText().toString());
		edit.setText("小王");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save goes to the server asynchronously. The row only changes after the reply, so the
		// server and cache checks below come after this wait.
		waitFor(() -> "小王".equals(desc(1)));
		assertEquals("小王", server.find("users", "u_b1").getString("name"));
		assertEquals("小王", cachedUser().getString("name"));

		rows.performItemClick(null, 2, 2);
		// Choice 1 in the sex list stores sex 1 on the server and shows "女".
		shadowOf(alert()).clickOnItem(1);
		waitFor(() -> "女".equals(desc(2)));
		assertEquals(1, server.find("users", "u_b1").getIntValue("sex"));
		// Saving the sex must not reset the nickname shown in row 1.
		assertEquals("小王", desc(1));
	}

	@Test
	public void avatarFromCameraIsClippedUploadedAndStored() throws Exception {
		open();
		// The nickname is changed first so the last check can show that storing the icon keeps the
		// other cached fields.
		rows.performItemClick(null, 1, 1);
		((EditText) shadowOf(alert()).getView()).setText("小王");
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "小王".equals(desc(1)));
		ShadowActivity sa = shadowOf(a);
		rows.performItemClick(null, 0, 0);
		// Choice 0 opens the gallery picker for images with REQ_SELECT_PIC. Only the intent is
		// checked, and no result is returned for it.
		shadowOf(alert()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		assertEquals(MyinfoSettingProfileActivity.REQ_SELECT_PIC, gallery.requestCode);

		rows.performItemClick(null, 0, 0);
		shadowOf(alert()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries its thumbnail as the "data" extra, here a 120 by 80 bitmap.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
		// Handing the photo back makes the profile screen start the crop screen for a result.
		sa.receiveResult(camera.intent, Activity.RESULT_OK, photo);

		ShadowActivity.IntentForResult edit = sa.getNextStartedActivityForResult();
		assertEquals(MyinfoEditIconActivity.class.getName(), edit.intent.getComponent().getClassName());
		MyinfoEditIconActivity clipper = Robolectric.buildActivity(MyinfoEditIconActivity.class, edit.intent).setup().get();
		clipper.findViewById(R.id.right_btn).performClick();
		ShadowActivity.IntentForResult show = shadowOf(clipper).getNextStartedActivityForResult();
		byte[] jpeg = show.intent.getByteArrayExtra("bitmap");
		Bitmap clipped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The 120 by 80 photo comes out as an 80 by 80 square, the size of its shorter side.
		assertEquals(80, clipped.getWidth());
		assertEquals(80, clipped.getHeight());

		ShowCutImageActivity upload = Robolectric.buildActivity(ShowCutImageActivity.class, show.intent).setup().get();
		upload.findViewById(R.id.ok).performClick();
		// The upload finishes the screen only after the server replies. The stored icon id is then
		// checked against the exact bytes that were sent.
		waitFor(upload::isFinishing);
		String icon = server.find("users", "u_b1").getString("icon");
		assertArrayEquals(jpeg, server.images.get(icon));
		Intent uploaded = shadowOf(upload).getResultIntent();
		assertEquals(icon, uploaded.getStringExtra("icon"));

		// Feeding the upload result back to the crop screen makes it finish and set its own
		// result. That result carries the icon on to the profile screen, which writes it into the
		// cache.
		shadowOf(clipper).receiveResult(show.intent, Activity.RESULT_OK, uploaded);
		assertTrue(clipper.isFinishing());
		sa.receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(clipper).getResultIntent());
		assertEquals(icon, cachedUser().getString("icon"));
		assertEquals("小王", cachedUser().getString("name"));
	}
}
