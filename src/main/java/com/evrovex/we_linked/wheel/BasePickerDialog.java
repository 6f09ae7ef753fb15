/*
 * A dialog anchored to the bottom of the screen that hosts a BasePicker in the date_picker layout,
 * with a title and ok and cancel buttons. The dialog is the picker's listener, so each wheel
 * change updates main_index and minor_index. Ok closes the dialog and then passes those stored
 * values to the caller's callback through onClick. Cancel only closes it. Callers give 0-based
 * starting indices, which become 1-based wheel positions for the picker.
 */
package com.evrovex.we_linked.wheel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovex.we_linked.R;

import java.util.HashMap;

public class BasePickerDialog extends Dialog implements DialogInterface.OnClickListener, BasePicker.OnPickerChangedListener {

	private final BasePicker.OnPickerChangedListener mCallBack;
	private final BasePicker mDatePicker;
	private int main_index , minor_index;
	
	@SuppressWarnings("deprecation")
	public BasePickerDialog(Context context, BasePicker.OnPickerChangedListener callBack, 
			String[] mainEnum,HashMap<Integer, String[]> minorEnum,
			String title,int mainIndex,int minorIndex
			) {
		// Without an explicit theme, the translucent no-title-bar theme is used.
		this(context, android.R.style.Theme_Translucent_NoTitleBar, callBack, mainEnum,minorEnum,title, mainIndex,minorIndex);
	}

	public BasePickerDialog(Context context, int theme,
			BasePicker.OnPickerChangedListener callBack, 
			String[] mainEnum,HashMap<Integer, String[]> minorEnum,
			String title,int mainIndex,int minorIndex
			) {
		super(context, theme);
		context.getResources().getDisplayMetrics();
		
		Window window = getWindow();
		// The window is full width and as tall as its content, pinned to the bottom, and dims what
		// is behind it by 0.3.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.flags = window.getAttributes().flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.3f;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        
        
        // A null callback makes onClick do nothing.
        mCallBack = callBack;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.date_picker, null);
		setContentView(view);

		TextView title_tx = (TextView) view.findViewById(R.id.title);
		title_tx.setText(title);
		FrameLayout date_frame = (FrameLayout) view.findViewById(R.id.date_frame);
		mDatePicker = new BasePicker(context, mainEnum,minorEnum);
		date_frame.addView(mDatePicker);

		// Seeding the fields means ok without moving a wheel returns the starting indices. A 0
		// leaves the field at its default 0, which is the same value.
		if(mainIndex!=0)
			main_index = mainIndex;
		
		if(minorIndex!=0)
			minor_index = minorIndex;
		
		// Adding one turns 0-based indices into 1-based wheel positions. For example, mainIndex 0
		// opens on the first entry at position 1.
		mDatePicker.init(mainIndex+1, minorIndex+1, this);
		Button ok = (Button) view.findViewById(R.id.ok);
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed first; the callback still fires afterwards.
				cancel();
				BasePickerDialog.this.onClick(BasePickerDialog.this, 0);
			}
		});
		View cancelView = view.findViewById(R.id.cancel);
		cancelView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mCallBack != null) {
			mDatePicker.clearFocus();
			// Reports the last values received through onChangedIndex rather than reading the
			// wheels.
			mCallBack.onChangedIndex(mDatePicker,main_index,minor_index);
		}
	}
	@Override
	public void show() {
		super.show();
	}

	/**
	 * BasePicker only ever calls onChangedIndex, so this stays empty.
	 */
	@Override
	public void onChangedData(BasePicker view, String main_data,
			String minor_data) {

	}

	@Override
	public void onChangedIndex(BasePicker view, int main_index, int minor_index) {
		// main_index arrives already 0-based from BasePicker.notifyDateChanged.
		this.main_index = main_index;
		this.minor_index = minor_index;
	}

}
