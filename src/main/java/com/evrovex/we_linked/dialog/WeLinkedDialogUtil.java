/*
 * Builds the app's styled dialogs on one shared layout, base_dialog_layout, whose dialog_content
 * area takes a caller's view, an inflated layout or a list. Each builder sets up a dimmed,
 * centred, animated window and then either shows the bottom button row and blocks outside-touch
 * cancel, or hides the row, allows outside-touch cancel and makes the empty_title view dismiss on
 * click. The list builders chain down: createExitDialog calls createListDialog, which wraps items
 * for crateListDialog, which uses createDialog, which calls the private crateDialog.
 */
package com.evrovex.we_linked.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.we_linked.R;

/**
 * 
 * @Description Dialog的工具类 最好使用crateDialog(Context context,View contentView,int theme,int
 *              bottomBtnVisiablity)创建Dialog bottomBtnVisiablity:Dialog底部有沒有按鈕
 *              INDEX_OK:底部只有一个OK按钮的Index INDEX_CANCEL：底部只有一个Canel按钮的Index
 *
 */
public class WeLinkedDialogUtil {
	/**
	 * These match the list positions createExitDialog gives its OK and Cancel items, so a listener
	 * can compare the clicked position against them.
	 */
	public final static int INDEX_OK = 0;
	public final static int INDEX_CANCEL = 1;
	
	public static Dialog crateDialog(Context context,View contentView,int theme, int bottomBtnVisiablity){
		return crateDialog(context, contentView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT,theme,bottomBtnVisiablity);
	}
	
	/**
	 * Uses IDialog, so the back key never closes it, and the window wraps its content instead of
	 * filling the screen; nothing is put into dialog_content, so the caller fills it.
	 */
	public static IDialog crateCheckDialog(Context context,int bottomBtnVisiablity){
		final IDialog d = new IDialog(context,android.R.style.Theme_Translucent_NoTitleBar);
		Window w = d.getWindow();
		WindowManager.LayoutParams wlps = w.getAttributes();
		wlps.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wlps.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlps.dimAmount = 0.3f;
		// dimAmount only takes effect because FLAG_DIM_BEHIND is set.
		wlps.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlps.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		wlps.gravity = Gravity.CENTER;
		wlps.windowAnimations = R.style.dialog_animation_style;
		w.setAttributes(wlps);
		d.setContentView(R.layout.base_dialog_layout);
		// Same visibility and dismiss rule as in crateDialog below.
		if(bottomBtnVisiablity==View.VISIBLE){
			d.setCanceledOnTouchOutside(false);
			d.findViewById(R.id.bottom_btn).setVisibility(bottomBtnVisiablity);	
		}else{
			d.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
			d.setCanceledOnTouchOutside(true);
			View emptyTitle = d.findViewById(R.id.empty_title);
			emptyTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					d.dismiss();
				}
			});
		}
		return d;
	}

	private static Dialog crateDialog(Context context, View contentView,int width, int height, int theme,final int bottomBtnVisiablity) {
		// A theme of 0 falls back to the translucent no-title theme.
		final Dialog d = new Dialog(context,theme==0?android.R.style.Theme_Translucent_NoTitleBar:theme);
		Window w = d.getWindow();
		WindowManager.LayoutParams wlps = w.getAttributes();
		// The window fills the screen in both directions; the width and height arguments are not
		// read here.
		wlps.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlps.height = WindowManager.LayoutParams.MATCH_PARENT;
		wlps.dimAmount = 0.3f;
		wlps.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlps.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		wlps.gravity = Gravity.CENTER;
		wlps.windowAnimations = R.style.dialog_animation_style;
		w.setAttributes(wlps);
		d.setContentView(R.layout.base_dialog_layout);
		
		if(contentView!=null){
			ViewGroup container = (ViewGroup) d.findViewById(R.id.dialog_content);
			container.addView(contentView);
		}

		// With the button row shown, an outside tap must not close the dialog; otherwise both
		// outside taps and taps on empty_title dismiss it.
		if(bottomBtnVisiablity==View.VISIBLE){
			d.setCanceledOnTouchOutside(false);
			d.findViewById(R.id.bottom_btn).setVisibility(bottomBtnVisiablity);	
		}else{
			d.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
			d.setCanceledOnTouchOutside(true);
			View emptyTitle = d.findViewById(R.id.empty_title);
			emptyTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					d.dismiss();
				}
			});
		}
		return d;
	}

	public static Dialog createDialog(Context context, LayoutInflater inflater,CharSequence title, int layoutId){
		// View.GONE gives the dismissible variant: no button row, and outside taps or title taps
		// close it.
		final Dialog d = crateDialog(context, null,android.R.style.Theme_Translucent_NoTitleBar,View.GONE);
		ViewGroup container = (ViewGroup) d.findViewById(R.id.dialog_content);
		TextView titleView = (TextView) d.findViewById(R.id.empty_title);
		// The title text goes into empty_title, the view that dismisses on click, while title_tv
		// is hidden.
		d.findViewById(R.id.title_tv).setVisibility(View.GONE);
		titleView.setText(title);
		
		// Inflating with the container as parent but attachToRoot false keeps the layout's own
		// layout params; addView then attaches it exactly once.
		View content = inflater.inflate(layoutId, container, false);
		container.addView(content);
		return d;
	}
	
	
	public static Dialog crateListDialog(Context context, LayoutInflater inflater,
			CharSequence title, ListAdapter adapter,
			final OnItemClickListener listener) {
		final Dialog d = createDialog(context, inflater, title, R.layout.list_layout);
		ListView list = (ListView) d.findViewById(R.id.content_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// Dismisses before forwarding, so the listener runs with the dialog already
				// closing; listener must be non-null or the click throws NullPointerException.
				d.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});

		return d;
	}
	
	public static Dialog createExitDialog(Context context, LayoutInflater inflater,
			CharSequence title, final OnItemClickListener listener){
		// OK sits at position 0 and Cancel at 1, matching INDEX_OK and INDEX_CANCEL.
		String[] select = new String[]{context.getString(R.string.ok),context.getString(R.string.cancel)};
		final Dialog d = createListDialog(context, inflater, title, select, listener);
		// Clearing the title's dismiss listener and turning off outside-touch cancel means taps
		// outside the list no longer close this dialog.
		d.findViewById(R.id.empty_title).setOnClickListener(null);
		d.setCanceledOnTouchOutside(false);
		return d;
	}
	
	
	public static Dialog createListDialog(Context context,LayoutInflater inflater, CharSequence title,String[] items,OnItemClickListener listener){
		// Each string is bound into the content_tv view of one list_item_text_layout row.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item_text_layout,R.id.content_tv,items);
		return crateListDialog(context, inflater, title, adapter, listener);
	}
	
	public static final class IDialog extends Dialog{

		public IDialog(Context context, int theme) {
			super(context, theme);
		}
		
		@Override
		public void show() {
			super.show();
			// Started after super.show so the decor view exists and is attached when the enter
			// animation runs.
			getWindow().getDecorView().startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter));
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Consumes every back key event, so the back key never cancels or dismisses this
			// dialog.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		@Override
		public void dismiss() {
			super.dismiss();
		}
	}

}
