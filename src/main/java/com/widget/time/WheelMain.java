package com.widget.time;

import android.view.View;

import java.util.List;

public class WheelMain {
	public int screenheight;

	public WheelMain(View view) {
	}

	public void init(List<String> options, int selectedIndex) {
	}

	public String getText() {
		return null;
	}

	public int getIndex() {
		return 0;
	}
}
