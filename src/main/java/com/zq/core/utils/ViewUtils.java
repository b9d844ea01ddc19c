/*
 * Small view helpers: an icon font, dp to px, colour parsing, and two dialogs for choosing a
 * picture source and editing one line of text.
 */
package com.zq.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtils {
	//图标字体，放在 assets 下
	private static final String ICON_FONT = "fonts/iconfont.ttf";

	/**
	 * 用图标字体显示一个图标
	 */
	public static void setFontIcon(Context ctx, TextView v, String glyph) {
		// Loads the font from assets on every call.
		v.setTypeface(Typeface.createFromAsset(ctx.getAssets(), ICON_FONT));
		v.setText(glyph);
	}

	public static int dip2px(Context ctx, float dp) {
		// Adds 0.5 to round: 15dp at density 1.5 is 22.5 + 0.5 = 23px.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * #rrggbb 转成颜色值
	 */
	public static int hextoColor(String color) {
		// Color.parseColor throws IllegalArgumentException for an unknown format.
		return Color.parseColor(color);
	}

	/**
	 * 选择头像来源：相册(reqSelectPic)或拍照(reqMakePic)，结果回到a的onActivityResult
	 */
	public static void selectPicOrCamera(final Activity a, final int reqSelectPic, final int reqMakePic) {
		new AlertDialog.Builder(a).setTitle("设置头像")
				.setItems(new String[] { "从相册选择", "拍照" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request code lets onActivityResult in a tell the album result from
						// the camera result.
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							a.startActivityForResult(intent, reqSelectPic);
						} else {
							a.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), reqMakePic);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 文字输入框，显示当前内容，确定时交给 l.save
	 */
	public static void showInputText(Activity a, String current, final EditSaveListener l) {
		final EditText edit = new EditText(a);
		edit.setText(current == null ? "" : current);
		// Puts the cursor after the current text.
		edit.setSelection(edit.getText().length());
		new AlertDialog.Builder(a).setTitle("请输入").setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The key is always null here; the listener only gets the text.
						l.save(null, edit.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}
}
