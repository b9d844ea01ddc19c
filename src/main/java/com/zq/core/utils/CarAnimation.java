package com.zq.core.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

public class CarAnimation {
	public CarAnimation() {
	}

	public void doAnim(Activity a, Drawable d, int[] startXY, View target) {
	}
}
