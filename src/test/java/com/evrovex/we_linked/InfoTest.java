/*
 * Exercises the info tab end to end against StubServer. This covers subscriptions kept both on the
 * server and in SQLite, the chooser's two category pages and their search, paged article lists
 * with date headers, and an article's body, likes, shares and comments. Tests reach every screen
 * through the taps a user would make. Rows are read by scrolling and laying out the real ListView
 * or GridView, because adapters reuse row views. await runs the main looper for up to 10 s.
 * Screens started for a result are built by hand from the requested intent, and their results are
 * handed back with receiveResult.
 */
package com.evrovex.we_linked;

import static com.evrovex.we_linked.AppTest.next;
import static com.evrovex.we_linked.AppTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evrovex.we_linked.activity.AddSubscriptionDetailActivity;
import com.evrovex.we_linked.activity.ArticleCommentActivity;
import com.evrovex.we_linked.activity.ArticleInfoActivity;
import com.evrovex.we_linked.activity.ArticleLikeListActivity;
import com.evrovex.we_linked.activity.ArticleListActivity;
import com.evrovex.we_linked.activity.HomeActivity;
import com.evrovex.we_linked.activity.SelectSubscriptionTypeActivity;
import com.evrovex.we_linked.activity.SelfProfileActivity;
import com.evrovex.we_linked.activity.WebViewActivity;
import com.evrovex.we_linked.data.ArticleInfoBean;
import com.evrovex.we_linked.data.InfoArticleSourceBean;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.fragment.SelectSubChosenTypeFragment;
import com.evrovex.we_linked.fragment.SelectSubIndustryTypeFragment;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.stub.StubServer;
import com.evrovex.we_linked.ui.PinnedSectionListView.PinnedSectionListAdapter;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** The info tab: subscriptions, the articles of a collection, reading, liking, sharing and commenting on them. */
@RunWith(AppTestRunner.class)
public class InfoTest {

	/**
	 * The one stub server shared by every test. Tests seed collections and articles on it, and the
	 * test that adds an article removes it again in finally.
	 */
	private static final StubServer S = StubServer.started;

	@Test
	public void gridShowsTheSubscribedCollectionsKeptInSqliteWithTheAddTileLast() throws Exception {
		String me = AppTest.signIn("资讯甲", "微链科技").getUserId();
		// The set keeps insertion order, and the grid lists collections in that order with the add
		// tile appended, so two subscriptions give three tiles.
		S.subscriptions.put(me, new LinkedHashSet<String>(asList("col-product", "col-tech")));
		HomeActivity home = openInfoTab();
		GridView grid = (GridView) home.findViewById(R.id.info_gridview);
		await(() -> texts(grid, R.id.info_list_item_title).equals(asList("产品设计", "科技前沿", "点击添加订阅")));
		// Loading the grid also writes the subscribed collections into SQLite for this user.
		assertEquals(asList("col-product", "col-tech"), kept(me));

		// Tile 1 is the second collection, and its list screen shows that collection's title in
		// the bar. Tile 2 is the add tile, which opens the chooser.
		click(row(grid, 1), R.id.info_list_item_title);
		assertEquals("科技前沿", text(next(home), R.id.bar_title));
		click(row(grid, 2), R.id.info_list_item_title);
		assertTrue(next(home) instanceof SelectSubscriptionTypeActivity);
	}

	@Test
	public void chooserShowsIndustryAndChosenCategoriesAndSearchesCollections() throws Exception {
		AppTest.signIn("资讯乙", "微链科技");
		HomeActivity home = openInfoTab();
		// With the info tab selected, the home screen's operBtn opens the chooser.
		click(home, R.id.operBtn);
		SelectSubscriptionTypeActivity chooser = next(home);
		ListView industries = page(chooser, SelectSubIndustryTypeFragment.class);
		await(() -> titles(industries).equals(asList("互联网", "金融")));
		// Tapping the chosen label moves the pager to page 1, where the chosen categories are.
		click(chooser, R.id.chosen_txt);
		assertEquals(1, ((ViewPager) chooser.findViewById(R.id.subscribe_frame_pager)).getCurrentItem());
		ListView chosen = page(chooser, SelectSubChosenTypeFragment.class);
		await(() -> titles(chosen).equals(asList("创业", "职场")));

		// Each keyword replaces the shown categories with the matches the server returns, and an
		// unmatched keyword leaves the list empty.
		search(chosen, "进阶");
		await(() -> titles(chosen).equals(asList("职场进阶")));
		search(chosen, "没有这个");
		await(() -> titles(chosen).isEmpty());
		search(chosen, "");
		// No await follows the cleared keyword: the pause inside search is already enough for the
		// full list to come back.
		assertEquals(asList("创业", "职场"), titles(chosen));

		click(chooser, R.id.industry_txt);
		// The detail screen opened from a category row is titled with that category.
		click(rowWithTitle(industries, "金融"), R.id.subscription_item_view);
		assertEquals("金融", text(next(chooser), R.id.bar_title));
	}

	@Test
	public void leavingTheChooserBeforeItsCategoriesArriveDropsTheirReplies() throws Exception {
		AppTest.signIn("资讯寅", "微链科技");
		RequestQueue queue = RequestManager.getRequestQueue();
		// Stopping the Volley queue holds the chooser's requests unsent until after the screen is
		// destroyed.
		queue.stop(); // the replies come only once the screen is gone
		ActivityController<SelectSubscriptionTypeActivity> chooser = Robolectric.buildActivity(SelectSubscriptionTypeActivity.class).setup();
		// Creating the chooser issues exactly two requests, one for each page.
		assertEquals(2, AppTest.pending());
		// The test passes when both replies reach the destroyed screen without throwing and the
		// pending count falls to 0.
		chooser.pause().stop().destroy();
		queue.start();
		await(() -> AppTest.pending() == 0);
	}

	@Test
	public void subscribingInACategoryIsKeptOnTheServerAndInSqliteAndShowsInTheGrid() throws Exception {
		String me = AppTest.signIn("资讯丙", "微链科技").getUserId();
		ListView list = (ListView) openCategory("互联网").findViewById(R.id.add_subscription_listview);
		await(() -> titles(list).equals(asList("科技前沿", "产品设计")));
		// A collection that is not subscribed shows the add icon.
		assertEquals(R.drawable.icon_subscription_add, icon(rowWithTitle(list, "产品设计")));

		click(rowWithTitle(list, "产品设计"), R.id.subscription_item_add);
		// The icon flips to done only after the server accepts, and by then both the server set
		// and SQLite hold the collection.
		await(() -> icon(rowWithTitle(list, "产品设计")) == R.drawable.icon_subscription_done);
		assertEquals(Collections.singleton("col-product"), S.subscriptions.get(me));
		assertEquals(asList("col-product"), kept(me));
		// A newly built home screen loads the grid again, so it shows the new subscription ahead
		// of the add tile.
		GridView grid = (GridView) openInfoTab().findViewById(R.id.info_gridview);
		await(() -> texts(grid, R.id.info_list_item_title).equals(asList("产品设计", "点击添加订阅")));

		search(list, "投资");
		await(() -> titles(list).equals(asList("投资观察")));
		search(list, "没有这个");
		await(() -> titles(list).isEmpty());
		search(list, "");
		// A second tap on the same row unsubscribes, which removes the collection from the server
		// set and from SQLite.
		click(rowWithTitle(list, "产品设计"), R.id.subscription_item_add);
		await(() -> icon(rowWithTitle(list, "产品设计")) == R.drawable.icon_subscription_add);
		assertTrue(S.subscriptions.get(me).isEmpty());
		assertTrue(kept(me).isEmpty());
	}

	@Test
	public void articleListLoadsMorePagesStopsAtTheEndAndRefreshes() throws Exception {
		ListView list = (ListView) openArticles("资讯丁", "col-tech").findViewById(R.id.article_listview);
		// The first page holds 5 articles, newest first.
		assertEquals(5, articles(list).size());
		assertEquals("芯片的十年", articles(list).get(0));

		// The first tap on the footer adds the last 2 articles (5 + 2 = 7). A second tap finds
		// nothing more, hides the footer content and leaves 7 rows.
		footer(list).performClick();
		await(() -> articles(list).size() == 7);
		footer(list).performClick();
		await(() -> footer(list).findViewById(R.id.xlistview_footer_content).getVisibility() == View.GONE);
		assertEquals(7, articles(list).size());

		// Pull to refresh replaces the list with the first page again, so it drops back to 5 rows.
		pullDown(list);
		await(() -> articles(list).size() == 5);
		assertEquals("芯片的十年", articles(list).get(0));
	}

	@Test
	public void articleShowsItsBodyAndOpensItsSourceLinkInTheWebView() throws Exception {
		ArticleInfoActivity article = openArticle("资讯戊", "量子计算商用");
		// The body arrives through loadDataWithBaseURL after the server replies; content returns
		// null until then.
		await(() -> content(article) != null);
		assertEquals("量子计算商用", text(article, R.id.article_info_title));
		assertEquals("未来实验室", text(article, R.id.bar_title));
		// The source line is the string resource followed by the source name.
		assertEquals(article.getString(R.string.activity_article_info_from) + "未来实验室", text(article, R.id.article_info_from));
		String link = "https://www.example.com/news/art-3.html";
		assertTrue(content(article).contains(link));

		WebView body = (WebView) article.findViewById(R.id.article_info_webview);
		// The WebViewClient is called directly, as if the link were tapped in the body. The
		// article opens WebViewActivity on that URL instead of navigating in place.
		shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, link);
		WebViewActivity web = next(article);
		assertEquals(link, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void likingAnArticleCountsOnceHereOnTheServerAndInTheList() throws Exception {
		ArticleListActivity articles = openArticles("资讯己", "col-tech");
		ArticleInfoActivity article = open(articles, "大模型进工厂");
		await(() -> content(article) != null);
		// The like count stays hidden while there are no likes.
		assertEquals(View.GONE, article.findViewById(R.id.article_info_like_num).getVisibility());

		// The first like shows 1, switches the icon and records the user id once on the server. A
		// second tap is refused with a toast, and no second id is added.
		click(article, R.id.article_info_like);
		await(() -> "1".equals(text(article, R.id.article_info_like_num)));
		assertEquals(R.drawable.icon_has_zan, shadowOf(((ImageView) article.findViewById(R.id.article_info_like)).getDrawable()).getCreatedFromResId());
		assertEquals(asList(me()), S.articles.get("art-2").get("zans"));
		click(article, R.id.article_info_like);
		assertEquals("你已经赞过", ShadowToast.getTextOfLatestToast());

		// Going back sets the activity result. The test hands it to the list, which then shows the
		// new like count in the row.
		article.onBackPressed();
		shadowOf(articles).receiveResult(shadowOf(articles).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(article).getResultIntent());
		View row = rowWithTitle((ListView) articles.findViewById(R.id.article_listview), "大模型进工厂");
		assertEquals("1", ((TextView) row.findViewById(R.id.article_list_item_like_num)).getText().toString());
	}

	@Test
	public void sharingAnArticleAddsItToTheFeedOnceAndASecondShareIsRefused() throws Exception {
		ArticleInfoActivity article = openArticle("资讯庚", "芯片的十年");
		// The share is appended to the server's feed list, so index feeds is where the new entry
		// lands.
		int feeds = S.feeds.size();
		click(article, R.id.article_info_welinked);
		String done = article.getString(R.string.article_info_share_welinked_success);
		await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(feeds + 1, S.feeds.size());
		Map<String, Object> feed = S.feeds.get(feeds);
		assertEquals(me(), feed.get("userId"));
		// The feed points at the article by id, and targetContent holds the article as JSON.
		assertEquals(1, feed.get("feedType"));
		assertEquals("art-1", feed.get("targetId"));
		ArticleInfoBean shared = new Gson().fromJson((String) feed.get("targetContent"), ArticleInfoBean.class);
		assertEquals("芯片的十年", shared.getTitle());
		assertEquals("科技周刊", shared.getVia());

		// The repeated share is refused with a toast. The real sleep and idle give any stray
		// request time to land before the feed count is checked again.
		click(article, R.id.article_info_welinked);
		assertEquals("你已经分享过此文章", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(feeds + 1, S.feeds.size());
	}

	@Test
	public void sharingToWechatTimelineAndWeiboSendsTitleLinkAndPicture() throws Exception {
		ArticleInfoActivity article = openArticle("资讯辛", "芯片的十年");
		// The shared link is the stub server's URL followed by the article id.
		String link = S.url() + "/html/article?id=art-1";
		ImageView picture = (ImageView) article.findViewById(R.id.article_info_image);
		// Share thumbnails need the picture. Idling 20 ms on each turn lets the loader's 100 ms
		// delay pass in looper time.
		assertTrue(runUntil(() -> {
			idle(20); // the image loader hands pictures over after 100 ms
			return picture.getDrawable() != null;
		}, 10000));
		click(article, R.id.article_info_share);
		click(article, R.id.article_info_share_weixin_timeline_view);
		// The WeChat request is read back from the last one the API was asked to send. It targets
		// the timeline and carries the title, the link and a non-empty thumbnail.
		SendMessageToWX.Req wx = WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.scene);
		assertEquals("芯片的十年", wx.message.title);
		assertEquals(link, wx.message.mediaObject.webpageUrl);
		assertTrue(wx.message.thumbData.length > 0);
		// After 1000 ms of looper time the share panel has closed.
		idle(1000);
		assertEquals(View.GONE, article.findViewById(R.id.article_info_share_list_view).getVisibility());

		click(article, R.id.article_info_share);
		click(article, R.id.article_info_share_weibo_view);
		SendMultiMessageToWeiboRequest wb = WeiboShareSDK.lastRequest;
		assertEquals("芯片的十年", wb.multiMessage.textObject.text);
		assertEquals(link, wb.multiMessage.mediaObject.actionUrl);
		assertTrue(wb.multiMessage.mediaObject.thumbData.length > 0);
		assertTrue(wb.multiMessage.imageObject.imageData.length > 0);
	}

	@Test
	public void commentsShowWithTheLikersAvatarsAndANewCommentIsPostedButNotAnEmptyOne() throws Exception {
		// Another user's like and one comment are put on the article before it is opened, so the
		// comment screen loads them on its first request.
		Map<String, Object> other = S.addUser("wb资讯壬友", "王芳", "云帆网络", "0102", "44001");
		S.articles.get("art-4").put("zans", new ArrayList<String>(asList((String) other.get("userId"))));
		Map<String, Object> said = new LinkedHashMap<String, Object>();
		said.put("userId", other.get("userId"));
		said.put("userName", other.get("name"));
		said.put("content", "说得好");
		said.put("createTime", System.currentTimeMillis());
		((List<Object>) S.articles.get("art-4").get("comments")).add(said);
		ArticleInfoActivity article = openArticle("资讯壬", "手机连卫星");
		click(article, R.id.article_info_comment);
		ArticleCommentActivity comments = next(article);
		ListView list = (ListView) comments.findViewById(R.id.article_comment_listview);
		await(() -> texts(list, R.id.comment_content).equals(asList("说得好")));
		// The avatar grid holds one tile per liker.
		assertEquals(1, ((GridView) comments.findViewById(R.id.article_comment_header_user_avatar)).getAdapter().getCount());
		assertEquals("赞 1", text(comments, R.id.article_comment_header_like_num));
		assertEquals("评论 1", text(comments, R.id.article_comment_header_comment_num));

		EditText edit = (EditText) comments.findViewById(R.id.article_comment_edit_view);
		// An empty box is sent first, then one holding only spaces. Both count as empty, and the
		// toast is awaited after the second.
		click(comments, R.id.article_comment_send_btn);
		edit.setText("  ");
		click(comments, R.id.article_comment_send_btn);
		await(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		edit.setText("很有启发");
		click(comments, R.id.article_comment_send_btn);
		// The edit box clears at once on send, before the server replies.
		assertEquals("", edit.getText().toString());
		// The new comment is listed first, while the server appends it after the older one at
		// index 1.
		await(() -> texts(list, R.id.comment_content).equals(asList("很有启发", "说得好")));
		assertEquals("评论 2", text(comments, R.id.article_comment_header_comment_num));
		assertEquals(me(), ((List<Map<?, ?>>) S.articles.get("art-4").get("comments")).get(1).get("userId"));

		// The new comment count goes back to the article screen through the activity result.
		comments.onBackPressed();
		shadowOf(article).receiveResult(shadowOf(article).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(comments).getResultIntent());
		assertEquals("2", text(article, R.id.article_info_comment_num));
	}

	@Test
	public void likersListShowsWhoLikedAndOpensTheirProfile() throws Exception {
		Map<String, Object> other = S.addUser("wb资讯癸友", "赵磊", "星河数据", "0103", "44001");
		S.articles.get("art-5").put("zans", new ArrayList<String>(asList((String) other.get("userId"))));
		ArticleInfoActivity article = openArticle("资讯癸", "机房液冷");
		click(article, R.id.article_info_comment);
		ArticleCommentActivity comments = next(article);
		// The like header is shown only once the likers have arrived.
		await(() -> comments.findViewById(R.id.article_comment_header_like_view).isShown());
		click(comments, R.id.article_comment_header_user_avatar_view);
		ArticleLikeListActivity likers = next(comments);
		ListView list = (ListView) likers.findViewById(R.id.article_like_listview);
		assertEquals(asList("赵磊"), texts(list, R.id.comment_user_name));
		// The first liker row comes after the list's headers.
		View row = row(list, list.getHeaderViewsCount());
		// The subtitle joins the liker's company and job title with a space.
		assertEquals("星河数据 Android开发工程师", ((TextView) row.findViewById(R.id.comment_user_title)).getText().toString());
		click(row, R.id.comment_item_view);
		Intent profile = shadowOf(likers).getNextStartedActivity();
		assertEquals(SelfProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other.get("userId"), profile.getStringExtra("otherUserId"));
		// The default is true, so reading false proves the extra was set to false.
		assertFalse(profile.getBooleanExtra("self", true));
	}

	// ---------------------------------------------------------------- the rules the jobs rest on

	@Test
	public void loadingMoreContinuesAfterTheLastArticleShownEvenWhenNewOnesArrive() throws Exception {
		ListView list = (ListView) openArticles("资讯子", "col-tech").findViewById(R.id.article_listview);
		// A newer article is added after the first page has shown. If paging went by offset, it
		// would shift the next page and repeat a row that is already shown.
		Map<String, Object> fresh = new LinkedHashMap<String, Object>(S.articles.get("art-1"));
		fresh.put("id", "art-fresh");
		fresh.put("title", "刚刚发布的文章");
		fresh.put("publishTime", System.currentTimeMillis());
		S.articles.put("art-fresh", fresh);
		try {
			footer(list).performClick();
			await(() -> articles(list).size() == 7);
			// The loaded page is still the two articles that follow the last one shown.
			assertEquals(asList("边缘计算", "自动驾驶标准"), articles(list).subList(5, 7));
		} finally {
			// The article is removed from the shared server so later tests see the seeded set.
			S.articles.remove("art-fresh");
		}
	}

	@Test
	public void aDateHeaderStartsEachDayOnceAcrossPagesAndIsPinned() throws Exception {
		ListView list = (ListView) openArticles("资讯丑", "col-tech").findViewById(R.id.article_listview);
		footer(list).performClick();
		// Seven articles plus four date headers make 11 rows.
		await(() -> rows(list).size() == 11);
		// A day's header appears once, even when that day's articles continue onto the second
		// page. The first article of page two joins the day already headed on page one.
		assertEquals(asList("2025-6-12 星期四", "芯片的十年", "大模型进工厂", "2025-6-11 星期三", "量子计算商用",
				"2025-6-10 星期二", "手机连卫星", "机房液冷", "边缘计算", "2025-6-8 星期天", "自动驾驶标准"), rows(list));
		// The list wraps its adapter to add headers and footers, so it is unwrapped to reach the
		// pinned-section adapter. Date rows are pinned and article rows are not.
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(adapter.isItemViewTypePinned(adapter.getItemViewType(0)));
		assertFalse(adapter.isItemViewTypePinned(adapter.getItemViewType(1)));
	}

	// ---------------------------------------------------------------- helpers

	/** Runs the main looper until done says so, 10 s at most. */
	private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Fails the test when done is still false after 10 s of polling.
		assertTrue(runUntil(done, 10000));
	}

	/**
	 * Finds the view by id in either an Activity or a View, and taps it.
	 */
	private static void click(Object on, int id) {
		(on instanceof Activity ? ((Activity) on).findViewById(id) : ((View) on).findViewById(id)).performClick();
	}

	private static void idle(long ms) {
		// Advances the looper clock and runs tasks that fall due. No real time passes, so this
		// does not satisfy timers measured by the wall clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String me() {
		return com.evrovex.we_linked.utils.WeLinkedAccountManager.getInstace().getAccount().getUserId();
	}

	private static HomeActivity openInfoTab() {
		// Starts HomeActivity in the resumed state and then selects the info tab.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.info);
		return home;
	}

	/** The chooser as the info tab opens it, then the category with that title on its industry page. */
	private static AddSubscriptionDetailActivity openCategory(String title) throws Exception {
		// The chooser is built directly rather than through the home screen. The wait lasts until
		// that category has loaded on the industry page.
		SelectSubscriptionTypeActivity chooser = Robolectric.buildActivity(SelectSubscriptionTypeActivity.class).setup().get();
		ListView industries = page(chooser, SelectSubIndustryTypeFragment.class);
		await(() -> titles(industries).contains(title));
		click(rowWithTitle(industries, title), R.id.subscription_item_view);
		return next(chooser);
	}

	/** A new user subscribed to the collection, its article list opened from the info grid. */
	private static ArticleListActivity openArticles(String name, String colId) throws Exception {
		// The subscription is set before the home screen loads, so the grid holds exactly this
		// collection plus the add tile, which is the count of 2 waited for.
		S.subscriptions.put(AppTest.signIn(name, "微链科技").getUserId(), new LinkedHashSet<String>(asList(colId)));
		HomeActivity home = openInfoTab();
		GridView grid = (GridView) home.findViewById(R.id.info_gridview);
		await(() -> grid.getCount() == 2);
		click(row(grid, 0), R.id.info_list_item_title);
		ArticleListActivity articles = next(home);
		ListView list = (ListView) articles.findViewById(R.id.article_listview);
		await(() -> articles(list).size() > 0);
		return articles;
	}

	private static ArticleInfoActivity openArticle(String name, String title) throws Exception {
		return open(openArticles(name, "col-tech"), title);
	}

	/** Taps the article; the test hands its result back itself. */
	private static ArticleInfoActivity open(ArticleListActivity articles, String title) throws Exception {
		click(rowWithTitle((ListView) articles.findViewById(R.id.article_listview), title), R.id.article_list_item_view);
		// Robolectric does not launch the article, so it is built from the intent the list asked
		// to start for a result. Peeking keeps that intent queued for receiveResult later.
		return Robolectric.buildActivity(ArticleInfoActivity.class, shadowOf(articles).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** The list of the chooser's page that shows that fragment. */
	private static ListView page(SelectSubscriptionTypeActivity chooser, Class<? extends Fragment> cls) {
		// Returns the list of the first fragment of that class.
		for (Fragment f : chooser.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return (ListView) f.getView().findViewById(R.id.add_subscription_listview);
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	/** Types the keyword into the list's search box and waits as a user would. */
	private static void search(ListView list, String keyword) throws InterruptedException {
		((EditText) list.findViewById(R.id.search_editText)).setText(keyword);
		Thread.sleep(200); // the search starts once the text has not changed for 150 ms
		// Real sleep and looper idling are both used, so the pause holds whether the delay is
		// timed by the wall clock or by the looper.
		idle(300);
	}

	/** The row at that list position (headers included), scrolled to and laid out. */
	private static View row(AbsListView list, int position) {
		// Scrolling alone does not create row views. Measuring and laying out at the list's
		// current size makes the adapter bind the selected row as a child, which is indexed
		// relative to the first visible position.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** What each row between the list's headers and footers shows (rows whose f is null left out). */
	private static List<String> shown(AbsListView list, Function<View, String> f) {
		// Header and footer rows are skipped. A GridView has neither, so it starts at 0 and runs
		// to its count.
		int from = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		int to = list.getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
		List<String> shown = new ArrayList<String>();
		for (int i = from; i < to; i++) {
			// Each row is read before the next row() call, because scrolling may rebind the same
			// child view to another position.
			String s = f.apply(row(list, i)); // read at once: the list reuses its row views
			if (s != null)
				shown.add(s);
		}
		return shown;
	}

	/** The text of that view in each row that shows it. */
	private static List<String> texts(AbsListView list, int id) {
		// Rows where the view is hidden, such as date rows in an article list, yield null and are
		// left out.
		return shown(list, row -> row.findViewById(id).isShown() ? ((TextView) row.findViewById(id)).getText().toString() : null);
	}

	private static List<String> titles(ListView list) {
		return texts(list, R.id.subscription_item_title);
	}

	private static List<String> articles(ListView list) {
		return texts(list, R.id.article_list_item_title);
	}

	/** Each row of an article list as shown: a date header's text or an article's title. */
	private static List<String> rows(ListView list) {
		// A date row shows its timeline view, and any other row is read by its article title.
		return shown(list, row -> ((TextView) row.findViewById(row.findViewById(R.id.article_list_item_timeline).isShown()
				? R.id.article_list_item_timeline : R.id.article_list_item_title)).getText().toString());
	}

	/** The row that shows that title (a collection's or an article's), as on screen. */
	private static View rowWithTitle(ListView list, String title) {
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = row(list, i);
			// Collection rows and article rows use different title ids, so whichever one the row
			// holds is checked.
			View t = row.findViewById(R.id.subscription_item_title) != null ? row.findViewById(R.id.subscription_item_title)
					: row.findViewById(R.id.article_list_item_title);
			if (t.isShown() && title.equals(((TextView) t).getText().toString()))
				return row;
		}
		throw new AssertionError("no row " + title);
	}

	/** The list's load-more footer. */
	private static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is the wrapping adapter's last item, so getView at count - 1 yields it.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	/** With the list at its top, a finger drags it further down and lets go. */
	private static void pullDown(ListView list) {
		// Selecting the first data row puts the list at its top before the drag begins.
		row(list, list.getHeaderViewsCount());
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y = 10 and moves 40 px every 20 ms for 20 steps, reaching y =
		// 810. It lifts at 440 ms, an 800 px pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 20; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 10 + i * 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, 100, 810, 0));
	}

	private static int icon(View row) {
		// Compares rows by the drawable resource the icon was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.subscription_item_add_or_done_view)).getDrawable()).getCreatedFromResId();
	}

	/** The collections the app keeps in SQLite for the user. */
	private static List<String> kept(String userId) {
		List<String> ids = new ArrayList<String>();
		// Queries InfoArticleSourceBean rows where accountId equals the user id, and keeps their
		// ids in the order the query returns them.
		for (Object o : SQLiteUtils.getInstance(RuntimeEnvironment.getApplication()).query("", InfoArticleSourceBean.class, "accountId=" + userId, null, null))
			ids.add(((InfoArticleSourceBean) o).getId());
		return ids;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The HTML the article's body shows, null before the server's copy came. */
	private static String content(ArticleInfoActivity article) {
		WebView body = (WebView) article.findViewById(R.id.article_info_webview);
		// Returns the data of the last loadDataWithBaseURL call, which is the HTML the body shows.
		return shadowOf(body).getLastLoadDataWithBaseURL() == null ? null : shadowOf(body).getLastLoadDataWithBaseURL().data;
	}
}
