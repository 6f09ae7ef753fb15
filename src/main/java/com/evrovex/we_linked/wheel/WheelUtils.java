/*
 * Helpers that build and show one of the two picker dialogs, passing the listener, title, option
 * data and initial indexes to its constructor.
 */
package com.evrovex.we_linked.wheel;

import android.content.Context;

import java.util.HashMap;

/**
 * 工具类
 */
public class WheelUtils {
	/**
	 * 显示 BasePickerDialog
	 */
	public static void showBasePickerDialog(Context ctx,BasePicker.OnPickerChangedListener listener,String[] mainEnum,HashMap<Integer, String[]> minorEnum,String title,int mainIndex,int minorIndex) {
		// mainIndex and minorIndex go to the constructor unchanged.
		BasePickerDialog dialog = new BasePickerDialog(ctx, listener,mainEnum,minorEnum,title,mainIndex,minorIndex);
		// The same cancel settings are applied before show in both helpers.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * 显示 IrrelevancyPickerDialog
	 */
	public static void showIndestryPickerDialog(Context ctx,IrrelevancyPicker.OnPickerChangedListener listener,String[] mainEnum,String[] minorEnum,String title,int mainIndex,int minorIndex) {
		// Here minorEnum is one flat array, while the other helper takes a map of arrays keyed by
		// Integer.
		IrrelevancyPickerDialog dialog = new IrrelevancyPickerDialog(ctx, listener,mainEnum,minorEnum,title,mainIndex,minorIndex);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
