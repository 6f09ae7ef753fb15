/*
 * Shows a dimmed dialog pinned to the bottom of the screen. It holds a title, OK and Cancel
 * buttons, and an IrrelevancyPicker built from two string arrays. The dialog registers itself as
 * the picker's listener, so onChangedIndex keeps the latest main and minor indexes in fields. OK
 * closes the dialog and passes those stored indexes to the caller's callback. Cancel only closes
 * it.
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
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovex.we_linked.R;

public class IrrelevancyPickerDialog extends Dialog implements DialogInterface.OnClickListener, IrrelevancyPicker.OnPickerChangedListener{
	
	private final IrrelevancyPicker mDatePicker;
	private final IrrelevancyPicker.OnPickerChangedListener mCallBack;
	private int main_index = 0;
	private int minor_index = 0;
	
	public IrrelevancyPickerDialog(Context context,
			IrrelevancyPicker.OnPickerChangedListener callBack, String[] mainEnum,
			String[] minorEnum, String title,int selectId,int selectCheckId) {
		// Defaults to a translucent theme with no title bar.
		this(context, android.R.style.Theme_Translucent_NoTitleBar, callBack, mainEnum, minorEnum,
				title, selectId, selectCheckId);
	}
	
	public IrrelevancyPickerDialog(Context context,int theme, 
			IrrelevancyPicker.OnPickerChangedListener callBack, String[] mainEnum,
			String[] minorEnum, String title,int selectId,int selectCheckId) {
		super(context, theme);
		
		context.getResources().getDisplayMetrics();
		Window window = getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		// ORs in FLAG_DIM_BEHIND so the window's existing flags are kept, and dimAmount 0.3 sets
		// how dark the content behind becomes.
		lp.flags = window.getAttributes().flags|WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.3f;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		
		mCallBack = callBack;        

		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.date_picker, null);
		setContentView(view);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(title);

		FrameLayout fl = (FrameLayout) view.findViewById(R.id.date_frame);
		mDatePicker = new IrrelevancyPicker(context, mainEnum, minorEnum);
		fl.addView(mDatePicker);
		
		// A zero argument keeps the field's default of 0, and any other value, including a
		// negative one, is stored as given.
		if(selectId!=0){
			main_index = selectId;
		}
		if(selectCheckId!=0){
			minor_index = selectCheckId;
		}
		
		// Each stored index is passed to init plus one, so selectId 2 gives 3. The dialog itself
		// is passed as the listener that later updates the fields.
		mDatePicker.init(main_index+1, minor_index+1, this);


		Button button = (Button) view.findViewById(R.id.ok);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
				// The callback gets main_index and minor_index as last stored, and it is skipped
				// when no callback was given.
				IrrelevancyPickerDialog.this.onClick(IrrelevancyPickerDialog.this, 0);
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void onClick(DialogInterface dialog, int which) {
		if (mCallBack != null) {
			mDatePicker.clearFocus();
			mCallBack.onChangedIndex(mDatePicker, main_index,minor_index);
		}
	}

	@Override
	public void show() {

		super.show();
	}

	@Override
	public void onChangedData(IrrelevancyPicker view, String main_data,
			String minor_data) {
		
		
	}

	@Override
	public void onChangedIndex(IrrelevancyPicker view, int main_index,
			int minor_index) {
		// Keeps the picker's indexes so that OK can report them after the picker stops sending
		// changes.
		this.main_index = main_index;
		this.minor_index = minor_index;
	}
}
