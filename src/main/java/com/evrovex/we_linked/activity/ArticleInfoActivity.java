/*
 * Renders one article and the actions on it. initView binds the views and calls loadData, which
 * posts the article id; onResponse then swaps mBean for the server copy and redraws it through
 * updateView. mBean is the state every action reads: likes, in-app shares and comments send its
 * id, the external shares build a link from it, and setResult hands its counts back. Like and
 * share requests go through the Volley queue to inner listener classes, which update the bean, the
 * like icon and a per-article share flag kept in SharedPreferences. The share menu opens and
 * closes with paired animations that block clicks until they finish.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.ArticleInfoBean;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.network.response.NetWorkArticleInfo;
import com.evrovex.we_linked.network.response.NetWorkLikeResult;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ShareWeiXinUtils;
import com.evrovex.we_linked.utils.TimeUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one article from the ArticleInfoBean passed in the intent and fetches its full data
 * by id. The screen supports liking, commenting, sharing inside the app, and sharing to WeChat
 * Timeline or Weibo. On leave, the like count, comment count and like flag go back to the caller.
 */
public class ArticleInfoActivity extends BaseActivity implements
		Response.Listener<NetWorkArticleInfo>, Response.ErrorListener, IWeiboHandler.Response {

	/**
	 * Preferences file that holds one boolean per article, stored under ARTICLE_HAS_SHARED
	 * followed by the article id.
	 */
	private static final String PREFERENCES_NAME = "com_we_linked_homeactivity";
	/**
	 * Key prefix for the share flag; for article id 42 the stored key is "article_has_shared42".
	 */
	private static final String ARTICLE_HAS_SHARED = "article_has_shared";

	/**
	 * The article being shown. It starts as the intent extra and is replaced by the server
	 * response and by the comment screen's result, so every later action and setResult read the
	 * newest copy.
	 */
	private ArticleInfoBean mBean;
	private ShareWeiXinUtils mWeixinUtils;
	private NetworkImageView mArticleInfoImage;
	private TextView mArticleInfoTitle;
	private TextView mArticleInfoFrom;
	private TextView mArticleInfoTimeAgo;
	private WebView mArticleInfoWebView;
	private ImageView mArticleInfoLike;
	private ImageView mArticleInfoComment;
	private ImageView mArticleInfoWeLinked;
	private ImageView mArticleInfoShare;
	private TextView mArticleInfoLikeNum;
	private TextView mArticleInfoCommentNum;
	private View mArticleInfoTranView;
	private View mArticleInfoFooterTranView;
	private View mArticleInfoShareListView;
	private View mArticleInfoShareWeixinTimelineView;
	private View mArticleInfoShareWeiboView;
	/**
	 * Guards updateView so the header image URL is set at most once, even though updateView runs
	 * both for the intent bean and again after the server response.
	 */
	private boolean hasSetArticleImage = false;
	/**
	 * True from the moment the share menu opens until its list slide-out animation ends;
	 * onBackPressed reads it.
	 */
	private boolean isShareLayoutShow = false;
	private Button addBtn;
	private ProgressBar networke_status_loading;
	private String mArticleSourceTitle;

	// 微博
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * Routes every click registered in initView. The back button calls setResult before finish so
	 * the caller gets the current counts. The two external share entries close the menu before the
	 * share starts, and analytics events are sent before their actions.
	 */
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			setResult();
			finish();
			break;
		case R.id.article_info_like:
			doLike();
			break;
		case R.id.article_info_comment:
			doComment();
			break;
		case R.id.article_info_welinked:
			MobclickAgent.onEvent(this, "CONTACTS-9");
			doShare();
			break;
		case R.id.article_info_share:
			shareLayoutAnimFadeIn();
			break;
		case R.id.article_info_transparent_view:
			shareLayoutAnimFadeOut();
			break;
		case R.id.article_info_share_weixin_timeline_view:
			MobclickAgent.onEvent(this, "CONTACTS-7");
			shareLayoutAnimFadeOut(); // 隐藏布局
			doShareToWeixinTimeline(); // 调用分享
			break;
		case R.id.article_info_share_weibo_view:
			MobclickAgent.onEvent(this, "CONTACTS-8");
			shareLayoutAnimFadeOut(); // 隐藏布局
			doShareToWeibo(); // 调用分享
			break;
		case R.id.article_info_footer_transparent_view:
			shareLayoutAnimFadeOut();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Weibo response is handled here only when saved state exists and the Weibo API object
		// has already been created.
		super.onCreate(savedInstanceState);

		// 处理微博客户端返回的分享结果
		if (savedInstanceState != null && mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	public void initView() {
		// Reads the intent extras, binds the views and listeners, hides the share overlay and
		// menu, and ends by starting the network load.
		setContentView(R.layout.activity_article_info);

		mArticleSourceTitle = getIntent().getStringExtra(
				"article_source_title");
		mBean = (ArticleInfoBean) getIntent().getSerializableExtra(
				"article_info_bean");
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setVisibility(View.VISIBLE);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		networke_status_loading = (ProgressBar) findViewById(R.id.networke_status_loading);
		addBtn = (Button) findViewById(R.id.addButton);
		addBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);

		mWeixinUtils = new ShareWeiXinUtils(this);

		mArticleInfoImage = (NetworkImageView) findViewById(R.id.article_info_image);
		mArticleInfoTitle = (TextView) findViewById(R.id.article_info_title);
		mArticleInfoFrom = (TextView) findViewById(R.id.article_info_from);
		mArticleInfoTimeAgo = (TextView) findViewById(R.id.article_info_time_ago);
		mArticleInfoWebView = (WebView) findViewById(R.id.article_info_webview);
		// Links tapped inside the article open in WebViewActivity with the URL as the "url" extra;
		// returning true keeps the embedded view on the article. Page start and finish show and
		// hide the shared loading spinner.
		mArticleInfoWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent();
				intent.setClass(ArticleInfoActivity.this, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				networke_status_loading.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				networke_status_loading.setVisibility(View.VISIBLE);
			}

		});

		mArticleInfoLike = (ImageView) findViewById(R.id.article_info_like);
		mArticleInfoComment = (ImageView) findViewById(R.id.article_info_comment);
		mArticleInfoWeLinked = (ImageView) findViewById(R.id.article_info_welinked);
		mArticleInfoShare = (ImageView) findViewById(R.id.article_info_share);
		mArticleInfoLike.setOnClickListener(this);
		mArticleInfoComment.setOnClickListener(this);
		mArticleInfoWeLinked.setOnClickListener(this);
		mArticleInfoShare.setOnClickListener(this);

		mArticleInfoLikeNum = (TextView) findViewById(R.id.article_info_like_num);
		mArticleInfoCommentNum = (TextView) findViewById(R.id.article_info_comment_num);

		mArticleInfoTranView = findViewById(R.id.article_info_transparent_view);
		mArticleInfoFooterTranView = findViewById(R.id.article_info_footer_transparent_view);
		mArticleInfoShareListView = findViewById(R.id.article_info_share_list_view);
		mArticleInfoShareWeixinTimelineView = findViewById(R.id.article_info_share_weixin_timeline_view);
		mArticleInfoShareWeiboView = findViewById(R.id.article_info_share_weibo_view);

		// The overlay starts INVISIBLE and the footer overlay and menu start GONE;
		// shareLayoutAnimFadeIn makes them visible when the share icon is tapped.
		mArticleInfoTranView.setVisibility(View.INVISIBLE);
		mArticleInfoFooterTranView.setVisibility(View.GONE);
		mArticleInfoShareListView.setVisibility(View.GONE);

		mArticleInfoShareWeixinTimelineView.setOnClickListener(this);
		mArticleInfoShareWeiboView.setOnClickListener(this);
		mArticleInfoTranView.setOnClickListener(this);
		mArticleInfoShareListView.setOnClickListener(this);
		mArticleInfoFooterTranView.setOnClickListener(this);

		loadData();
	}

	@Override
	public void initData() {
		updateView();
	}

	/**
	 * Only runs when the intent carried a bean. It posts the article id as a form field, and the
	 * activity itself acts as both the success and error listener. With no bean, nothing is
	 * requested and the screen stays empty.
	 */
	private void loadData() {
		if (mBean != null) {
			networke_status_loading.setVisibility(View.VISIBLE);
			Map<String, String> map = new HashMap<String, String>();
			map.put("articleId", mBean.getId()
					+ "");
			GsonRequest<NetWorkArticleInfo> request = new GsonRequest<NetWorkArticleInfo>(
					Request.Method.POST, AppInfoConstant.ARTICLE_INFO,
					NetWorkArticleInfo.class, this, this, map);
			RequestManager.getRequestQueue().add(request);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		networke_status_loading.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(NetWorkArticleInfo result) {
		networke_status_loading.setVisibility(View.GONE);
		if (result != null && result.checkNetResult(ArticleInfoActivity.this)) {
			if (result.getData() != null) {
				mBean = result.getData();
				updateView();
			}
		}
	}

	/**
	 * Fills every article view from mBean. A count badge is shown only when its count is above
	 * zero, so a like count of 0 hides the badge and 3 shows "3". The like icon switches to the
	 * liked drawable whenever hasZan is positive.
	 */
	private void updateView() {
		if (mBean != null) {
			if (!hasSetArticleImage && (mBean.getImage() != null)
					&& !mBean.getImage().equals("")) {
				mArticleInfoImage.setImageUrl(mBean.getImage(), ImageCacheManager.getInstance().getImageLoader());
				hasSetArticleImage = true;
			}
			mArticleInfoTitle.setText(mBean.getTitle());
			mArticleInfoFrom.setText(getResources().getString(
					R.string.activity_article_info_from) + mBean.getVia());
			mArticleInfoTimeAgo.setText(""
					+ TimeUtil.getDateType(mBean.getPublishTime()));
			// The article body is HTML held in the bean and rendered inline with a null base URL,
			// so relative links have no origin to resolve against.
			mArticleInfoWebView.loadDataWithBaseURL(null, mBean.getContent(),
					"text/html", "utf-8", null);

			if (mBean.getVia() != null) {
				titleTxt.setText(mBean.getVia());
			}

			if (mBean.getLikeNum() > 0) {
				mArticleInfoLikeNum.setVisibility(View.VISIBLE);
				mArticleInfoLikeNum.setText(String.valueOf(mBean.getLikeNum()));
			} else {
				mArticleInfoLikeNum.setVisibility(View.GONE);
			}

			if (mBean.getCommentNum() > 0) {
				mArticleInfoCommentNum.setVisibility(View.VISIBLE);
				mArticleInfoCommentNum.setText(mBean.getCommentNum() + "");
			} else {
				mArticleInfoCommentNum.setVisibility(View.GONE);
			}

			if (mBean.getHasZan() > 0) {
				mArticleInfoLike.setImageResource(R.drawable.icon_has_zan);
			} else {
				mArticleInfoLike.setImageResource(R.drawable.article_info_like);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (isShareLayoutShow && mArticleInfoFooterTranView.isClickable()) {
			shareLayoutAnimFadeOut();
		} else {
			setResult();
			finish();
		}
	}

	/**
	 * Opens the comment screen with the bean and its source name. It uses request code 0, and
	 * onActivityResult picks up the updated bean.
	 */
	private void doComment() {
		if (mBean != null) {
			Intent intent = new Intent();
			intent.setClass(ArticleInfoActivity.this,
					ArticleCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("article_info_bean", mBean);
			bundle.putString("article_source_title",
					mBean.getVia());
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * A like is sent only when hasZan is not positive; otherwise a toast says the article is
	 * already liked. The like button stays unclickable until LikeDataListener or LikeErrorListener
	 * re-enables it, which blocks repeat requests while one is pending.
	 */
	private void doLike() {
		if (mBean != null) {
			if (mBean.getHasZan() > 0) {
				Toast.makeText(ArticleInfoActivity.this, "你已经赞过", Toast.LENGTH_SHORT)
						.show();
			} else {
				MobclickAgent.onEvent(ArticleInfoActivity.this, "ARTICLE-3");
				likeBtnScaleAnim();
				mArticleInfoLike.setClickable(false);
				networke_status_loading.setVisibility(View.VISIBLE);

				Map<String, String> map = new HashMap<String, String>();
				map.put("articleId",
						mBean.getId() + "");
				GsonRequest<NetWorkLikeResult> request = new GsonRequest<NetWorkLikeResult>(
						Request.Method.POST, AppInfoConstant.ZAN_ARTICLE,
						NetWorkLikeResult.class, new LikeDataListener(),
						new LikeErrorListener(), map);
				RequestManager.getRequestQueue().add(request);
			}
		}
	}

	/**
	 * Shares the article inside the app once per article per device. The stored flag is checked
	 * first, and it is set only by ShareDataListener after the server accepts, so a failed request
	 * leaves the flag false and a later tap tries again.
	 */
	private void doShare() {
		if (mBean != null) {
			SharedPreferences pref = getSharedPreferences(PREFERENCES_NAME,
					Activity.MODE_PRIVATE);
			boolean hasShared = pref.getBoolean(ARTICLE_HAS_SHARED
					+ mBean.getId(), false);
			if (hasShared == false) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("articleId",
						mBean.getId() + "");
				GsonRequest<NetWorkLikeResult> request = new GsonRequest<NetWorkLikeResult>(
						Request.Method.POST, AppInfoConstant.SHARE_ARTICLE,
						NetWorkLikeResult.class, new ShareDataListener(),
						new ShareErrorListener(), map);
				RequestManager.getRequestQueue().add(request);
			} else {
				Toast.makeText(ArticleInfoActivity.this, "你已经分享过此文章",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void doShareToWeixinTimeline() {
		// Sends the title, a link made from SERVICE_ADDRESS plus "/html/article?id=" and the id,
		// and a bitmap of the header image view. For id 42 the link ends "/html/article?id=42".
		if (mBean != null) {
			mWeixinUtils.shareWeiXinFreind(mBean.getTitle(), "",
					null,
					AppInfoConstant.SERVICE_ADDRESS + "/html/article?id="
							+ mBean.getId(),
					mWeixinUtils.convertViewToBitmap(mArticleInfoImage));
		}
	}

	/**
	 * Creates and registers the Weibo API on first use. When the Weibo client is missing, a
	 * download listener is registered whose cancel callback does nothing.
	 */
	private void initWeiBoAPI() {
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");

		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

		// 当 Weibo 未安装时，注册下载监听
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI
					.registerWeiboDownloadListener(new IWeiboDownloadListener() {

						@Override
						public void onCancel() {
						}
					});
		}
	}

	/**
	 * 分享到微博
	 */
	private void doShareToWeibo() {
		// The Weibo API is built lazily here on the first Weibo share, so onCreate normally finds
		// it null.
		if (mBean != null) {
			if (mWeiboShareAPI == null) {
				initWeiBoAPI();
			}
			// 1. 初始化微博的分享消息
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			// 文本
			TextObject textObject = new TextObject();
			textObject.text = mBean.getTitle();
			weiboMessage.textObject = textObject;

			// 網頁
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = mBean.getTitle();
			mediaObject.description = mBean.getTitle();

			// 设置 Bitmap 类型的缩略图到网页对象里
			Bitmap thumbBmp = Bitmap.createScaledBitmap(
					mWeixinUtils.convertViewToBitmap(mArticleInfoImage), 90, 90,
					true);
			mediaObject.setThumbImage(thumbBmp);
			mediaObject.actionUrl = AppInfoConstant.SERVICE_ADDRESS
					+ "/html/article?id=" + mBean.getId();
			mediaObject.defaultText = mBean.getTitle();
			weiboMessage.mediaObject = mediaObject;

			// 图片
			ImageObject imageObject = new ImageObject();
			// The image attachment comes from the image view's current drawable, which the cast
			// treats as a BitmapDrawable.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) mArticleInfoImage
					.getDrawable();
			imageObject.setImageObject(bitmapDrawable.getBitmap());
			weiboMessage.imageObject = imageObject;
			// 2. 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			// 3.发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.sendRequest(request);
		}
	}

	/**
	 * 分享菜单动画
	 */
	private void shareLayoutAnimFadeIn() {
		// The overlay fades from 0 to 1 over 300 ms while the menu slides in from the bottom, and
		// fillAfter keeps it in its end position. The share icon is made unclickable so the menu
		// cannot be reopened while shown.
		mArticleInfoTranView.setVisibility(View.VISIBLE);
		mArticleInfoFooterTranView.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
		alphaAnimation.setDuration(300);
		Animation listAnimation = android.view.animation.AnimationUtils
				.loadAnimation(ArticleInfoActivity.this,
						R.anim.push_bottom_in);
		listAnimation.setFillAfter(true);

		mArticleInfoShareListView.setVisibility(View.VISIBLE);
		mArticleInfoShare.setClickable(false);
		isShareLayoutShow = true;
		mArticleInfoTranView.startAnimation(alphaAnimation);
		mArticleInfoShareListView.startAnimation(listAnimation);
	}

	private void shareLayoutAnimFadeOut() {
		// Every menu view is made unclickable before the two 300 ms animations start, so taps
		// during the fade-out are ignored. Each animation's end callback clears the retained
		// animation, hides its view and makes it clickable again.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mArticleInfoTranView.clearAnimation();
				mArticleInfoTranView.setVisibility(View.GONE);
				mArticleInfoFooterTranView.setVisibility(View.GONE);
				mArticleInfoTranView.setClickable(true);
			}
		});
		Animation listAnimation = android.view.animation.AnimationUtils
				.loadAnimation(ArticleInfoActivity.this,
						R.anim.push_bottom_out);
		listAnimation.setFillAfter(true);
		listAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mArticleInfoShareListView.clearAnimation();
				mArticleInfoShareListView.setVisibility(View.GONE);
				mArticleInfoShareListView.setClickable(true);
				mArticleInfoShareWeixinTimelineView.setClickable(true);
				mArticleInfoShareWeiboView.setClickable(true);
				mArticleInfoFooterTranView.setClickable(true);
				mArticleInfoShare.setClickable(true);
				// The menu counts as closed only after the list animation ends, which is what
				// onBackPressed relies on.
				isShareLayoutShow = false;
			}
		});

		mArticleInfoTranView.setClickable(false);
		mArticleInfoShareListView.setClickable(false);
		mArticleInfoShareWeixinTimelineView.setClickable(false);
		mArticleInfoShareWeiboView.setClickable(false);
		mArticleInfoFooterTranView.setClickable(false);
		mArticleInfoTranView.startAnimation(alphaAnimation);
		mArticleInfoShareListView.startAnimation(listAnimation);
	}

	private void likeBtnScaleAnim() {
		// Pops the like icon by scaling it from 1.5 times to normal size around its center over
		// 250 ms, and keeps the final state.
		AnimationSet animationSet = new AnimationSet(true);

		ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(250);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setFillAfter(true);

		mArticleInfoLike.startAnimation(animationSet);
	}

	@Override
	public void onResponse(BaseResponse response) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and the request code is not checked. The comment screen's
		// bean under "article_info_comment_result_bean" replaces mBean, and both count badges are
		// redrawn with the same rule as updateView.
		switch (resultCode) {
		case RESULT_OK:
			mBean = (ArticleInfoBean) data.getExtras().getSerializable(
					"article_info_comment_result_bean");
			if (mBean.getCommentNum() > 0) {
				mArticleInfoCommentNum.setVisibility(View.VISIBLE);
				mArticleInfoCommentNum.setText(mBean.getCommentNum() + "");
			} else {
				mArticleInfoCommentNum.setVisibility(View.GONE);
			}
			if (mBean.getLikeNum() > 0) {
				mArticleInfoLikeNum.setVisibility(View.VISIBLE);
				mArticleInfoLikeNum.setText(String.valueOf(mBean.getLikeNum()));
			} else {
				mArticleInfoLikeNum.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void setResult() {
		// Writes the like count, comment count and like flag into the activity's own launch intent
		// and returns it as the result. For example, a bean with 5 likes, 2 comments and hasZan 1
		// yields article_zan_num 5, article_comment_num 2 and article_has_zan 1.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putInt("article_zan_num", mBean.getLikeNum());
		bundle.putInt("article_comment_num",
				mBean.getCommentNum());
		bundle.putInt("article_has_zan", mBean.getHasZan());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	class LikeDataListener implements Response.Listener<NetWorkLikeResult> {

		@Override
		public void onResponse(NetWorkLikeResult result) {
			// The button and spinner are restored whatever the outcome, so a failed check still
			// allows another attempt.
			mArticleInfoLike.setClickable(true);
			networke_status_loading.setVisibility(View.GONE);

			if (result != null
					&& result.checkNetResult(ArticleInfoActivity.this)) {
				// On success the bean is updated locally instead of being fetched again: the flag
				// is set and the count goes up by one, so 4 likes become 5 and the badge shows
				// "5".
				mBean.setHasZan(1);
				mArticleInfoLike.setImageResource(R.drawable.icon_has_zan);
				mBean.setLikeNum(mBean.getLikeNum() + 1);
				if (mBean.getLikeNum() > 0) {
					mArticleInfoLikeNum.setVisibility(View.VISIBLE);
					mArticleInfoLikeNum.setText(String.valueOf(mBean
							.getLikeNum()));
				} else {
					mArticleInfoLikeNum.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Restores the like button and hides the spinner so the user can retry after a network
	 * failure.
	 */
	class LikeErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			networke_status_loading.setVisibility(View.GONE);
			mArticleInfoLike.setClickable(true);
		}
	}

	class ShareDataListener implements Response.Listener<NetWorkLikeResult> {

		@Override
		public void onResponse(NetWorkLikeResult result) {
			if (result != null
					&& result.checkNetResult(ArticleInfoActivity.this)) {
				Toast.makeText(ArticleInfoActivity.this,
						R.string.article_info_share_welinked_success,
						Toast.LENGTH_SHORT).show();

				// The flag is written only after the server confirms the share, and doShare reads
				// it to block a second share of the same article.
				SharedPreferences pref = getSharedPreferences(PREFERENCES_NAME,
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor selfEditor = pref.edit();
				selfEditor.putBoolean(ARTICLE_HAS_SHARED + mBean.getId(), true);
				selfEditor.commit();
			}
		}
	}

	class ShareErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

}
