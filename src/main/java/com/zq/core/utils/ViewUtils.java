package com.zq.core.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

public class ViewUtils {
	public static void setFontIcon(Context ctx, TextView v, String glyph) {
	}

	public static int dip2px(Context ctx, float dp) {
		return 0;
	}

	public static int hextoColor(String color) {
		return 0;
	}

	public static void selectPicOrCamera(Activity a, int reqSelectPic, int reqMakePic) {
	}

	public static void showInputText(Activity a, String current, EditSaveListener l) {
	}
}
