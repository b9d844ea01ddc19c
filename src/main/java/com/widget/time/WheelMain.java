/*
 * Fills the timePicker1 NumberPicker with a list of labels and reads back the chosen index or
 * label; init must run before getText.
 */
package com.widget.time;

import android.view.View;
import android.widget.NumberPicker;

import com.zq.core.R;

import java.util.List;

/**
 * 选择轮：timepicker 布局里的 NumberPicker(timePicker1)，显示给定的选项
 */
public class WheelMain {
	public int screenheight;
	private NumberPicker picker;
	private List<String> options;

	public WheelMain(View view) {
		picker = (NumberPicker) view.findViewById(R.id.timePicker1);
	}

	public void init(List<String> options, int selectedIndex) {
		this.options = options;
		// Old labels are cleared first so they are never checked against the new range, e.g. 3 old
		// labels against a new max of 9.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(options.size() - 1);
		picker.setDisplayedValues(options.toArray(new String[options.size()]));
		picker.setWrapSelectorWheel(false);
		picker.setValue(selectedIndex);
	}

	public String getText() {
		return options.get(getIndex());
	}

	public int getIndex() {
		return picker.getValue();
	}
}
