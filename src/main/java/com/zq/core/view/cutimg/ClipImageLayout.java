package com.zq.core.view.cutimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {
	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImg(Bitmap bitmap) {
	}

	public Bitmap clip() {
		return null;
	}
}
