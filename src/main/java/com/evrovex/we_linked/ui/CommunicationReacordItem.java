/*
 * Renders one row of a conversation history: either a centred notice or a sent or received message
 * bubble with avatar and delivery status. The row is inflated from XML, so child views are looked
 * up in onFinishInflate. The adapter then calls setItemView for each bind, which first resets
 * recycled state and then picks the branch. Type-specific cards and the bubble text are delegated
 * to MessageOtherContentView. Taps on the avatars open a profile screen, and a tap on the alert
 * icon asks the adapter to resend that position.
 */
package com.evrovex.we_linked.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.SelfProfileActivity;
import com.evrovex.we_linked.adapter.ViewContactRecordFragmentAdapter;
import com.evrovex.we_linked.data.CommonMsg;
import com.evrovex.we_linked.data.UnReadMessage;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.utils.TimeUtil;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;


public class CommunicationReacordItem extends LinearLayout implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	private TextView time_line_content;
	private LinearLayout time_line_layout;
	private LinearLayout send_layout;
	private LinearLayout received_layout;
	private NetworkImageView send_photo;
	private NetworkImageView recived_photo;
	private ImageView send_status_id;
	private TextView send_mms_content;
	private LinearLayout send_content_layout;
	private ImageView recived_status_id;
	private TextView recived_mms_content;
	private LinearLayout received_content_layout;
	private ProgressBar send_status_loading;
	private Context mContext;
	private MessageOtherContentView send_other_content;
	private MessageOtherContentView recived_other_content;
	private ViewContactRecordFragmentAdapter adapter;

	private Gson gson;

	/**
	 * Between ACTION_DOWN and ACTION_UP this holds the down timestamp; after ACTION_UP it holds
	 * the press length, e.g. down at 1000 ms and up at 1350 ms leaves 350.
	 */
	long intervalTime = 0;

	public CommunicationReacordItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only after inflation, so lookups must run here rather than in the
		// constructor.
		initView();
	}

	private void initView() {
		time_line_content = (TextView) findViewById(R.id.time_flag_id);

		send_mms_content = (TextView) findViewById(R.id.send_text_id);
		// Touches on the text are forwarded to the surrounding bubble in onTouch, so tapping the
		// text still triggers the bubble's click and long-click.
		send_mms_content.setOnTouchListener(this);

		recived_mms_content = (TextView) findViewById(R.id.recived_text_id);
		recived_mms_content.setOnTouchListener(this);

		time_line_layout = (LinearLayout) findViewById(R.id.time_line_layout);
		gson = new Gson();

		initSendView();
		initReceivedView();

	}
	private void initSendView() {
		send_photo = (NetworkImageView) findViewById(R.id.send_photo);
		send_photo.setClickable(true);
		send_layout = (LinearLayout) findViewById(R.id.send_layout);
		send_status_id = (ImageView) findViewById(R.id.send_status_id);
		send_status_loading = (ProgressBar) findViewById(R.id.send_status_loading);
		send_content_layout = (LinearLayout) findViewById(R.id.send_content_layout);
		send_content_layout.setOnClickListener(this);
		send_content_layout.setOnLongClickListener(this);
		send_other_content = (MessageOtherContentView) findViewById(R.id.send_other_content);
	}
	private void initReceivedView() {
		received_layout = (LinearLayout) findViewById(R.id.received_layout);
		recived_photo = (NetworkImageView) findViewById(R.id.received_photo);
		recived_photo.setClickable(true);
		recived_status_id = (ImageView) findViewById(R.id.recived_status_id);
		received_content_layout = (LinearLayout) findViewById(R.id.received_content_layout);
		recived_other_content = (MessageOtherContentView) findViewById(R.id.recived_other_content);

		received_content_layout.setOnClickListener(this);
		received_content_layout.setOnLongClickListener(this);
	}

	/**
	 * Every id falls to the default, so long presses are never consumed and pass on as unhandled.
	 */
	@Override
	public boolean onLongClick(View v) {

		switch (v.getId()) {
		default:
			return false;
		}
	}

	/**
	 * Rows are recycled, so status indicators, text colours and bubble widths left by a previous
	 * message are reset before each bind.
	 */
	private void baseViewVisibility() {

		send_status_loading.setVisibility(View.GONE);
		recived_status_id.setVisibility(View.GONE);
		send_status_id.setVisibility(View.GONE);

		send_mms_content.setTextColor(Color.parseColor("#4c4c4c"));
		recived_mms_content.setTextColor(Color.parseColor("#4c4c4c"));

		// The existing layout params are changed in place so that each bubble wraps its content
		// again.
		LayoutParams layout = (LayoutParams) send_content_layout
				.getLayoutParams();
		layout.width = LayoutParams.WRAP_CONTENT;

		LayoutParams receivedLayout = (LayoutParams) received_content_layout
				.getLayoutParams();
		receivedLayout.width = LayoutParams.WRAP_CONTENT;

	}

	public void setItemView(UnReadMessage item, boolean isShowTime, ViewContactRecordFragmentAdapter adapter, int position) {
		baseViewVisibility();
		this.adapter = adapter;
		if (isShowTime) {
			time_line_content.setText(TimeUtil.getContactRecordDataString(item.getCreateTime()));
			time_line_content.setVisibility(View.VISIBLE);
		} else {
			time_line_content.setVisibility(View.GONE);
		}
		// Type 2 is a notice: both bubbles are hidden and the CommonMsg text replaces the
		// timestamp, even when isShowTime is false.
		if(item.getMsgType() == 2){
			
			send_layout.setVisibility(View.GONE);
			received_layout.setVisibility(View.GONE);

			CommonMsg cn = gson.fromJson(item.getContent(), CommonMsg.class);
			time_line_content.setVisibility(View.VISIBLE);
			time_line_content.setText(cn.getText());
		}else{
			setSmsLayoutView(item, position);
		}
	}
	
	
	private void setSmsLayoutView(UnReadMessage item, int position) {
		// An isSender of 1 draws the message on the received side with the other party's avatar;
		// any other value uses the send side.
		if (item.getIsSender() == 1) {
			setSendView(false);
			recived_photo.setDefaultImageResId(R.drawable.icon_user_dufalt);
			recived_photo.setErrorImageResId(R.drawable.icon_user_dufalt);
			recived_photo.setImageUrl(
					item.getOtherAvatar(),
					ImageCacheManager.getInstance().getImageLoader());
			recived_photo.setTag(item);
			recived_photo.setOnClickListener(this);
			recived_other_content.setContent(item.getMsgType(),  item.getContent(), recived_mms_content, false);
			
		} else {
			setSendView(true);
			
			// Unread state 0 shows no indicator and 1 shows the spinner. Any other value, e.g. 2,
			// shows the alert icon tagged with the row position so onClick can resend it.
			if (item.getUnread() == 0) {
				send_status_id.setVisibility(View.GONE);
			} else if (item.getUnread() == 1) {
				send_status_loading.setVisibility(View.VISIBLE);
			} else {
				send_status_id.setVisibility(View.VISIBLE);
				send_status_id.setImageResource(R.drawable.icon_communication_history_alert);
				send_status_id.setTag(position);
				send_status_id.setOnClickListener(this);
			}

			send_photo.setDefaultImageResId(R.drawable.icon_user_dufalt);
			send_photo.setErrorImageResId(R.drawable.icon_user_dufalt);

			// The own avatar URL is set only when an account is present.
			if(WeLinkedAccountManager.getInstace().getAccount() != null){
			   send_photo.setImageUrl(WeLinkedAccountManager.getInstace()
					.getAccount().getAvatar(),
					ImageCacheManager.getInstance().getImageLoader());
			}
			
			// isSelfSendMsg decides whether a type 5 card is hidden for this bubble.
			send_other_content.setContent(item.getMsgType(),  item.getContent(), send_mms_content, isSelfSendMsg(item));
			send_photo.setTag(item);
			send_photo.setOnClickListener(this);
		}
	}

	/**
	 * True only when there is a current account and the message's user id equals its user id.
	 */
	private boolean isSelfSendMsg(UnReadMessage item) {
		String userId = item.getUserId();
		if(WeLinkedAccountManager.getInstace().getAccount() == null){
			return false;
		}
		String accUserId = WeLinkedAccountManager.getInstace().getAccount().getUserId();
		if(accUserId.equals(userId)){
			return true;
		}
		return false;
	}

	private void setSendView(boolean isShow) {
		if (isShow) {
			send_layout.setVisibility(View.VISIBLE);
			received_layout.setVisibility(View.GONE);
		} else {
			send_layout.setVisibility(View.GONE);
			received_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Forwards the event to the matching bubble layout so its pressed state and listeners react.
	 * It returns true, so the TextView itself never handles the touch.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.send_text_id:
			send_content_layout.onTouchEvent(event);
			break;
		case R.id.recived_text_id:
			received_content_layout.onTouchEvent(event);
			break;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			intervalTime = System.currentTimeMillis();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			intervalTime = System.currentTimeMillis() - intervalTime;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The tag is the Integer position set in setSmsLayoutView; the resend request goes through
		// the adapter given in the latest setItemView.
		case R.id.send_status_id:
			if (v.getTag() != null) {
				int position = (Integer) v.getTag();
				if (adapter != null) {
					adapter.reSendMessage(position);
				}
			}
			break;
		// The sent-side avatar opens the profile with self=true and the message's userId; the
		// received side below passes self=false and otherUserId.
		case R.id.send_photo :
			if (v.getTag() != null) {
				UnReadMessage m = (UnReadMessage) v.getTag();	
				Intent i = new Intent(mContext, SelfProfileActivity.class);
				i.putExtra("self", true);
				i.putExtra("type", 0);
				i.putExtra("otherUserId", m.getUserId());
				mContext.startActivity(i);
			}
			break;
		case R.id.received_photo :
			if (v.getTag() != null) {
				UnReadMessage m = (UnReadMessage) v.getTag();	
				Intent i = new Intent(mContext, SelfProfileActivity.class);
				i.putExtra("self", false);
				i.putExtra("type", 0);
				i.putExtra("otherUserId", m.getOtherUserId());
				mContext.startActivity(i);
			}
			break;
		}

	}


}
