/*
 * A picker with two wheels over independent lists: the main wheel over one array and an optional
 * minor wheel over the other. Both change listeners turn the 1-based wheel position into a 0-based
 * index. Moving the main wheel also moves the minor wheel to a position derived from the new main
 * index, then reports both indices. Unlike BasePicker, notifyDateChanged passes main_index as
 * stored, with nothing subtracted. The minor list is set once at construction. init sets the
 * listener and the starting positions.
 */
package com.evrovex.we_linked.wheel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.evrovex.we_linked.R;

public class IrrelevancyPicker extends LinearLayout {
	public interface OnPickerChangedListener {
		void onChangedData(IrrelevancyPicker view, String main_data,String minor_data );
		void onChangedIndex(IrrelevancyPicker view, int main_index,int minor_index );
	}

	private WheelView mainPicker;
	private WheelView minorPicker;

	private int main_index = 0;
	private int minor_index = 0;
	private OnPickerChangedListener onPickerChangedListener;

	private String[] firstEnum;
	private String[] secondEnum;
	private void notifyDateChanged() {
		if (onPickerChangedListener != null)
			onPickerChangedListener.onChangedIndex(this, main_index, minor_index);
	}
	
	@SuppressWarnings("deprecation")
	public IrrelevancyPicker(Context context,String[] mainEnum,String[] minorEnum) {
		super(context);
		this.firstEnum = mainEnum;
		this.secondEnum = minorEnum;
		this.setBackgroundColor(Color.rgb(0x35, 0x35, 0x35));
		this.setPadding(1, 1, 1, 1);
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
				
				// For example, wheel position 3 becomes index 2.
				main_index = newValue-1;
				updateDaySpinner();
				notifyDateChanged();
			}
		});
		if (mainEnum != null) {
			mainPicker.setRange(1, mainEnum.length, mainEnum);
			mainPicker.setCurrent(1);
		}
		addView(mainPicker);
		
		// A null or empty array leaves minorPicker null, and both updateDaySpinner and
		// updateSpinners check for that.
		if ( minorEnum != null && minorEnum.length > 0) {
			String monthString2 = ThemeConfig.getMonthString(context);
			minorPicker = new WheelView(context);
			minorPicker.setLabel(monthString2, true);
			minorPicker.setMaxTextLength(5);
			minorPicker.setCyclic(false);
			LayoutParams layout2 = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			layout2.weight = 1f;
			minorPicker.setLayoutParams(layout2);
			// The minor range is set once here; main changes only move its position and never
			// reload it.
			minorPicker.setRange(1, minorEnum.length, minorEnum);
			minorPicker.setCurrent(1);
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
			mainPicker.setRightDivider(divider);
			addView(minorPicker);
		}
	}

	// The minor wheel follows the main wheel: index 0 stays 0, otherwise one less. Without minor
	// entries there is no minor wheel to follow.
	private void updateDaySpinner() {
		if (minorPicker == null) {
			return;
		}
		if (main_index == 0) {
			minor_index = main_index;
			minorPicker.setCurrent(main_index + 1);
		}else{
			// For example, main_index 3 gives minor_index 2 and wheel position 3, so the position
			// stays one above the stored index.
			minor_index = main_index - 1;
			minorPicker.setCurrent(main_index);
		}
	}
	
	/**
	 * Takes 1-based positions; a 0 for either wheel displays its first entry.
	 */
	public void init(int mainindex,int minorindex , OnPickerChangedListener callBack) {
		onPickerChangedListener = callBack;
		
		updateSpinners(mainindex,minorindex);
		
	}
	
	private void updateSpinners(int mainindex,int minorindex) {
		// Stores the passed position as is, while the main listener stores position minus one.
		// Until a wheel moves, reports carry the values given to init.
		main_index = mainindex;
		mainPicker.setCurrent(main_index == 0 ? 1 : main_index);
		minor_index = minorindex;
		if (minorPicker != null) {
			// A 0 shows the first row, while minor_index keeps the 0 that was passed.
			minorPicker.setCurrent(minor_index != 0 ?  minor_index : 1);
		}
	}
}
