/*
 * Base class for the app's fragments. It sends view clicks to the subclass's handleClickEvent and
 * runs keyed background work through one BaseHandler, fetched on first use. It also gives shared
 * helpers for a progress bar, a loading dialog, toasts and the current user's id. Subclasses fill
 * the protected view fields and register themselves as click listeners.
 */
package com.evrovex.we_linked.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

public abstract class BaseFragment extends Fragment implements OnClickListener {
	
	/**
	 * Sentinel that subclasses return from background work to mean "no result"; callers check for
	 * it by identity, not by content.
	 */
	protected static final Object NO_DATA_OBJECT = new Object();
	
	protected Button backBtn;
	protected TextView titleTxt;
	protected Button operBtn;
	protected ImageView operImgBtn;
	protected ProgressBar progressbar;
	
	protected BaseHandler mBaseHandler;
	
	protected void startQuery(int taskId, Object attach, BaseHandler.WorkerArgs workerArgs) {                                  
        // The handler is fetched on the first query and reused for every later query of this
        // fragment.
        if (mBaseHandler == null) {
            mBaseHandler = BaseHandler.getBackGroundThread();
        }

        mBaseHandler.request(taskId, attach, workerArgs);
    }
	
	@Override
	public void onClick(View v) {
		handleClickEvent(v);
	}
	
	public abstract void handleClickEvent(View v);
	
	public void showProgressBar(boolean isShow) {
		// Fragments that never assign progressbar get a silent no-op here.
		if (progressbar != null) {
			if (isShow) {
				progressbar.setVisibility(View.VISIBLE);
			} else {
				progressbar.setVisibility(View.GONE);
			}
		}
	}
	
	private LoadingBar loadingBar;
	
	public void showLoadingBar(String msg) {
		// One dialog is created per fragment and reused, so each call replaces its text. Creating
		// it needs the fragment to be attached to an activity.
		if (loadingBar == null) {
			loadingBar = new LoadingBar(this.getActivity());
		}
		loadingBar.setText(msg);
		loadingBar.show();
	}

	public void hideLoadingbar() {
		if (loadingBar != null) {
			loadingBar.cancel();
		}
	}
	
	public String getUserId() {
		return WeLinkedAccountManager.getInstace().getAccount().getUserId();
	}
	
	public void showTipsMsg(String msg) {
		// A null or empty message shows no toast.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void showTipsMsg(int msgResId) {
		Toast.makeText(getActivity(), msgResId, Toast.LENGTH_SHORT).show();
	}
}
