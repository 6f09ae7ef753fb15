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
	public static void showBasePickerDialog(Context ctx,BasePicker.OnPickerChangedListener onWheelChangedListener,String[] mainEnum,HashMap<Integer, String[]> minorEnum,String payRoll,int index,int mIndex) {
		// index and mIndex go to the constructor unchanged.
		BasePickerDialog dialog = new BasePickerDialog(ctx, onWheelChangedListener,mainEnum,minorEnum,payRoll,index,mIndex);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * 显示 IrrelevancyPickerDialog
	 */
	public static void showIndestryPickerDialog(Context ctx,IrrelevancyPicker.OnPickerChangedListener onWheelChangedListener,String[] mainEnum,String[] minorEnum,String payRoll,int mMainIndex,int mMinorIndex) {
		IrrelevancyPickerDialog dialog = new IrrelevancyPickerDialog(ctx, onWheelChangedListener,mainEnum,minorEnum,payRoll,mMainIndex,mMinorIndex);
		// A touch outside closes the dialog without calling the listener, because cancel() does
		// not reach onClick.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
