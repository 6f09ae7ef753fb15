/*
 * A two-wheel picker. The main WheelView lists mainEnum, and an optional minor wheel shows the
 * String array stored in minorEnum under the main selection's 0-based index. Wheels run on 1-based
 * positions from setRange(1, length, ...). The main listener stores the raw position, while the
 * minor listener stores the position minus one. Each main change reloads and resets the minor
 * wheel, then reports to the listener. That listener gets main_index-1 and minor_index. init must
 * follow construction to set the listener and starting positions.
 */
package com.evrovex.we_linked.wheel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.evrovex.we_linked.R;

import java.util.HashMap;

public class BasePicker extends LinearLayout {
	public interface OnPickerChangedListener {
		void onChangedData(BasePicker view, String main_data,String minor_data );
		void onChangedIndex(BasePicker view, int main_index,int minor_index );
	}

	private WheelView mainPicker;
	private WheelView minorPicker;

	/**
	 * Holds the main wheel's 1-based position, both from its listener and from updateSpinners.
	 */
	private int main_index = 0;
	/**
	 * The minor listener stores a 0-based index here, while updateSpinners stores the value it is
	 * given.
	 */
	private int minor_index = 0;
	private OnPickerChangedListener onPickerChangedListener;

	private String[] mainEnum;
	private HashMap<Integer, String[]> minorEnum;
	private void notifyDateChanged() {
		if (onPickerChangedListener != null)
			onPickerChangedListener.onChangedIndex(this, main_index-1, minor_index);
	}
	
	@SuppressWarnings("deprecation")
	public BasePicker(Context context,String[] mainEnum,HashMap<Integer, String[]> minorEnum) {
		super(context);
		this.mainEnum = mainEnum;
		this.minorEnum = minorEnum;
		this.setBackgroundColor(Color.rgb(0x35, 0x35, 0x35));
		this.setPadding(1, 1, 1, 1);
		// Both wheels get weight 1, so they split the width equally.
		LayoutParams layout = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		layout.weight=1f;
		String monthString = ThemeConfig.getMonthString(context);
		mainPicker = new WheelView(context);
		mainPicker.setLabel(monthString, true);
		mainPicker.setMaxTextLength(5);
		mainPicker.setLayoutParams(layout);
		mainPicker.setCyclic(false);
		mainPicker.setChangeListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView spinnerWheel, int oldValue,
					int newValue) {
				main_index = newValue;
				updateDaySpinner();
				notifyDateChanged();
			}
		});
		if (mainEnum != null) {
			mainPicker.setRange(1, mainEnum.length, mainEnum);
			mainPicker.setCurrent(1);
		}
		addView(mainPicker);
		
		// With a null or empty map, minorPicker stays null. updateDaySpinner and updateSpinners
		// only touch it when a matching key exists.
		if (minorEnum != null && minorEnum.size() > 0) {
			String monthString2 = ThemeConfig.getMonthString(context);
			minorPicker = new WheelView(context);
			minorPicker.setLabel(monthString2, true);
			minorPicker.setMaxTextLength(5);
			minorPicker.setCyclic(false);
			LayoutParams layout2 = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			layout2.weight = 1f;
			minorPicker.setLayoutParams(layout2);
			minorPicker.setChangeListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView spinnerWheel, int oldValue,
						int newValue) {
					minor_index = newValue-1;
					notifyDateChanged();
				}
			});
			Resources resources = context.getResources();
			Drawable divider = resources.getDrawable(R.drawable.date_divider);
			// The divider goes on the main wheel's right edge, between the two wheels.
			mainPicker.setRightDivider(divider);
			addView(minorPicker);
		}
	}

	private void updateDaySpinner() {
		// The key is the 0-based main index. Main position 2 loads minorEnum.get(1). A missing key
		// leaves the minor wheel as it was.
		if (minorEnum != null && minorEnum.containsKey(main_index - 1)) {
			String[] array = minorEnum.get(main_index - 1);
			minorPicker.setRange(1, array.length, array);
			minorPicker.setCurrent(1);
			// Resets to the first entry, which is index 0 and matches setCurrent(1).
			minor_index = 0;
		}
	}

	/**
	 * Takes 1-based positions; a 0 for either wheel displays its first entry.
	 */
	public void init(int mainindex,int minorindex, OnPickerChangedListener callBack) {
		onPickerChangedListener = callBack;
		updateSpinners(mainindex, minorindex);
		
	}
	
	private void updateSpinners(int mainindex,int minorindex) {
		main_index = mainindex;
		// A 0 shows position 1, but main_index keeps the value passed, so a report before the
		// wheel moves gives that value minus one.
		mainPicker.setCurrent(main_index == 0 ? 1 : main_index);
		minor_index = minorindex;
		// Loads the minor list for the starting main position. For example, init(2, 3, cb) shows
		// minorEnum.get(1) at position 3.
		if (minorEnum != null &&  minorEnum.containsKey(main_index - 1)) {
			String[] array = minorEnum.get(main_index - 1);
			minorPicker.setRange(1, array.length, array);
			minorPicker.setCurrent(minor_index != 0 ? minor_index : 1);
		}
	}
}
