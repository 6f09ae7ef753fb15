/*
 * Holds a WeChat API instance registered with the app id at construction. shareWeiXinFreind checks
 * that the WeChat app is installed, builds a web page message with a scaled thumbnail, and sends
 * it to the Timeline scene. convertViewToBitmap can produce that thumbnail from a view on screen.
 */
package com.evrovex.we_linked.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import com.evrovex.we_linked.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Shares a web page link with a thumbnail to the WeChat Timeline.
 */
public class ShareWeiXinUtils {

	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final int THUMB_SIZE = 150;

	private Context mContext;
	private IWXAPI mApi;

	public ShareWeiXinUtils(Context context) {
		mContext = context;
		mApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
		// Registration happens once per instance, before any request is sent.
		mApi.registerApp(APP_ID);
	}

	/**
	 * Sends title, description, the link webpageUrl and a THUMB_SIZE square copy of thumb to the
	 * Timeline. imageUrl is not sent: WeChat takes the picture only as thumbnail bytes.
	 */
	public void shareWeiXinFreind(String title, String description, String imageUrl,
			String webpageUrl, Bitmap thumb) {
		if (!mApi.isWXAppInstalled()) {
			// Without the app nothing is sent, and the user only sees a short toast.
			Toast.makeText(mContext, R.string.share_weixin_alert, Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		msg.description = description;
		// Scaled to exactly 150 x 150, whatever the aspect ratio of thumb.
		msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A tag built from the current time, so each request can be told apart from others.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// The Timeline scene, not a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		mApi.sendReq(req);
	}

	/**
	 * What the view shows now, drawn into a bitmap of its size (at least 1 x 1).
	 */
	public Bitmap convertViewToBitmap(View view) {
		// Bitmap.createBitmap rejects a zero width or height, which a view that has not been laid
		// out reports, hence the minimum of 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1),
				Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
