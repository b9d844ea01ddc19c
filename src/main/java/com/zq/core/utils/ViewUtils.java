package com.zq.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

public class ViewUtils {
	//图标字体，放在 assets 下
	private static final String ICON_FONT = "fonts/iconfont.ttf";

	/**
	 * 用图标字体显示一个图标
	 */
	public static void setFontIcon(Context ctx, TextView v, String glyph) {
		v.setTypeface(Typeface.createFromAsset(ctx.getAssets(), ICON_FONT));
		v.setText(glyph);
	}

	public static int dip2px(Context ctx, float dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * #rrggbb 转成颜色值
	 */
	public static int hextoColor(String color) {
		return Color.parseColor(color);
	}

	public static void selectPicOrCamera(Activity a, int reqSelectPic, int reqMakePic) {
	}

	public static void showInputText(Activity a, String current, EditSaveListener l) {
	}
}
