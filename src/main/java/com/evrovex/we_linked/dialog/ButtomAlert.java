/*
 * Builds a menu dialog in code, with no layout resource, and shows it at once. A vertical
 * LinearLayout gets the optional title, one Button per item and a separate cancel Button. The
 * dialog window is then stretched to full width, pinned to the bottom, dimmed behind and given a
 * slide animation. Each item listener captures its own index, reports it to the caller's listener
 * and dismisses the dialog. The shown Dialog is returned so the caller can also dismiss it.
 */
package com.evrovex.we_linked.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.we_linked.R;

/**
 * Menu of choices that slides up from the bottom of the screen: an optional title, one button a
 * choice and a cancel button (labelled exit, or "cancel" when exit is null). The listener gets the
 * 0-based index of the choice; cancel only closes the menu.
 */
public final class ButtomAlert {

	/**
	 * Receives the position in items of the tapped choice; it is never called for cancel or for a
	 * touch outside the menu.
	 */
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	private ButtomAlert() {
	}

	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		// The translucent no-title theme leaves only the built layout visible over a transparent
		// window.
		final Dialog dlg = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// 10dp in pixels, for example 20 px at density 2.0. It is used for the layout padding, the
		// gap under the title and the cancel button's top margin.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFF2F2F2);
		layout.setPadding(padding, padding, padding, padding);
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(0xFF888888);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(0, 0, 0, padding);
			layout.addView(titleView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		for (int i = 0; i < items.length; i++) {
			// A final copy of i for the anonymous listener to capture, so each button keeps its
			// own index rather than the loop's last value.
			final int which = i;
			Button item = new Button(context);
			item.setText(items[i]);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss. items must be non-null when building, and
					// alertDo must be non-null or this click throws.
					alertDo.onClick(which);
					dlg.dismiss();
				}
			});
			layout.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		Button cancel = new Button(context);
		cancel.setText(exit != null ? exit : context.getString(R.string.cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = padding;
		layout.addView(cancel, cancelParams);
		dlg.setContentView(layout);

		Window window = dlg.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.BOTTOM;
		// OR keeps the window's existing flags while adding dimming; dimAmount 0.5f then darkens
		// what is behind by half.
		wl.flags = wl.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wl.dimAmount = 0.5f;
		wl.windowAnimations = R.style.DataSheetAnimation;
		window.setAttributes(wl);
		// A touch outside closes the menu the same way cancel does, without calling the listener.
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		return dlg;
	}
}
