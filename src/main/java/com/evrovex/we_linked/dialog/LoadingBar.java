/*
 * Shows a non-cancelable, untitled loading dialog over an Activity with an optional message line,
 * and lets the back key abort an attached network request. The view is built only while the
 * Activity is not finishing, and each later text change repeats that check because the text view
 * stays null otherwise.
 */
package com.evrovex.we_linked.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.evrovex.we_linked.R;

public class LoadingBar extends Dialog implements ViewTreeObserver.OnPreDrawListener {

    private View view;
    
	private onCancelListener listener = null;


	
	public void setOnCancelListener(onCancelListener listener){
		this.listener = listener;
	}

	private TextView tv;

	Activity mContext;

	public LoadingBar(Activity context) {
		super(context,R.style.loading);
		this.mContext = context;
		// Skipping setup for a finishing Activity leaves view and tv null, which is why the same
		// guard wraps every later use of tv.
		if (mContext != null && !mContext.isFinishing()) {
			this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			view = getLayoutInflater().inflate(R.layout.dialog_loading, null);
			tv = (TextView) view.findViewById(R.id.textView1);
			setContentView(view);
			// Not cancelable, so a tap outside does not close it; only code or the back-key
			// handler below does.
			setCancelable(false);
			tv.setVisibility(View.GONE);
		}
	}

	public LoadingBar(Activity context,String text) {
		this(context);
		if (mContext != null && !mContext.isFinishing()) {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}

	public void setRequest(Request request){
		this.request = request;
	}
	
	private Request request;
	
	public LoadingBar setText(String text) {
		if (mContext != null && !mContext.isFinishing()) {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
		return this;
	}

	@Override
	public boolean onPreDraw() {
		// Returning true lets the pending draw go ahead unchanged.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_BACK
		            && event.getRepeatCount() == 0) {
			  if(request!=null){
				  request.cancel();
				  this.cancel();
			  }
		        return true;
		        }
		        else {
		            return super.onKeyDown(keyCode, event);
		        }
	}

	public interface onCancelListener{
		public void onCancel();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (mContext != null && !mContext.isFinishing()) {

		}
		super.onStop();
	}

}
