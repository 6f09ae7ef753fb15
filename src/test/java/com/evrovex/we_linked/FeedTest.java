/*
 * Tests for the dynamic tab against the shared StubServer. Helpers add friends and feed entries on
 * the server. dynamicTab builds the home screen, switches to the tab and waits for the first load.
 * Rows are then drawn straight from the FeedListAdapter inside the list's header wrapper, and
 * positions count feed entries only. Tests act on rows and screens and check three places: the
 * adapter's FeedBeans, the server's maps, and the SQLite cache.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.we_linked.activity.ArticleInfoActivity;
import com.evrovex.we_linked.activity.CommonFriendsActivity;
import com.evrovex.we_linked.activity.FeedCommentActivity;
import com.evrovex.we_linked.activity.HomeActivity;
import com.evrovex.we_linked.activity.JobDetailsActivity;
import com.evrovex.we_linked.activity.NewFrinedNotificationActivity;
import com.evrovex.we_linked.activity.PicDetailActivity;
import com.evrovex.we_linked.activity.PostDynamicActivity;
import com.evrovex.we_linked.activity.SelfProfileActivity;
import com.evrovex.we_linked.adapter.FeedListAdapter;
import com.evrovex.we_linked.data.ArticleInfoBean;
import com.evrovex.we_linked.data.CommentBean;
import com.evrovex.we_linked.data.FeedBean;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.network.response.NetWorkProfileData;
import com.evrovex.we_linked.stub.StubServer;
import com.google.gson.Gson;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.HttpClients;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The dynamic tab: the feed, likes, comments, posts, pictures, what rows open, common friends. */
@RunWith(AppTestRunner.class)
public class FeedTest {
	/**
	 * Read when the class is initialised; by then the runner has started the server.
	 */
	private static final StubServer S = StubServer.started;
	private static final Gson GSON = new Gson();

	/** A server user who is the signed-in account's friend. */
	private static Map<String, Object> friend(UserInfo me, String name) {
		// Every friend has the same company, job code and location; the weibo id is "wb" plus the
		// name.
		Map<String, Object> u = S.addUser("wb" + name, name, "星河科技", "0101", "44001");
		S.befriend(me.getUserId(), (String) u.get("userId"));
		return u;
	}

	/** A post (feed type 3) by the user, minutes old. */
	private static Map<String, Object> post(Map<String, Object> by, String text, String image, int minutesAgo) {
		// Type 3 with the target id "o" + text. For "新办公室" both the target and the content's id
		// are "o新办公室". An empty image shows no picture.
		Map<String, Object> f = S.addFeed(by, 3, text, "o" + text, "{\"id\":\"o" + text + "\",\"image\":\"" + image + "\"}");
		// The creation time is overwritten, so minutesAgo decides the order: newer entries come
		// first.
		f.put("createTime", System.currentTimeMillis() - minutesAgo * 60000L);
		return f;
	}

	/** Home, switched to the dynamic tab, once its first page came. */
	private static HomeActivity dynamicTab() throws Exception {
		// visible() attaches the activity's window, which the tests' later view checks rely on.
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		home.findViewById(R.id.dynamic).performClick();
		final View loading = tab(home).findViewById(R.id.networke_status_loading);
		assertTrue(AppTest.runUntil(() -> loading.getVisibility() == View.GONE, 10000));
		return home;
	}

	/** The dynamic tab's view. */
	private static View tab(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentByTag("home_tab_3").getView();
	}

	private static ListView list(HomeActivity home) {
		return (ListView) tab(home).findViewById(R.id.feed_listview);
	}

	private static FeedListAdapter feeds(HomeActivity home) {
		// The list wraps the feed adapter with header and footer rows; the wrapped adapter is
		// indexed by feed entry alone.
		return (FeedListAdapter) ((HeaderViewListAdapter) list(home).getAdapter()).getWrappedAdapter();
	}

	/** The row the list draws at the position. */
	private static View row(HomeActivity home, int position) {
		return feeds(home).getView(position, null, list(home));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static FeedBean bean(HomeActivity home, int position) {
		return (FeedBean) feeds(home).getItem(position);
	}

	@Test
	public void feedShowsOwnAndFriendsEntriesOfTheFiveTypesEachDrawnItsWay() throws Exception {
		UserInfo me = AppTest.signIn("周敏", "微链科技");
		Map<String, Object> lin = friend(me, "林涛");
		Map<String, Object> stranger = S.addUser("wb孙强", "孙强", "外企", "0101", "44001");
		// A stranger's entry, not shown: six entries exist and five are listed.
		S.addFeed(stranger, 3, "陌生人的动态", "o-s", "{\"id\":\"o-s\"}");
		// Type 5's content lists the added friends; the row later shows one avatar for each of the
		// two.
		S.addFeed(lin, 5, "新加了好友", null, "[{\"userId\":\"" + stranger.get("userId") + "\",\"name\":\"孙强\"},{\"name\":\"周敏\"}]");
		S.addFeed(lin, 4, "林涛更新了工作经历", null, null);
		post(S.users.get(me.getUserId()), "今天上线了", "", 0);
		S.addFeed(lin, 2, "推荐一个职位", "77", "{\"identity\":77,\"industryId\":\"5302\",\"jobCode\":\"0101\",\"salaryLevel\":1,\"locationCode\":\"44001\",\"company\":\"星河科技\"}");
		S.addFeed(lin, 1, "值得一读", "a-rx", "{\"id\":\"a-rx\",\"title\":\"RxJava 入门\",\"via\":\"InfoQ\"}");

		HomeActivity home = dynamicTab();
		// Listed newest first, in reverse order of adding: article, job, own post, profile update,
		// new friends.
		assertEquals(5, feeds(home).getCount());
		View article = row(home, 0);
		assertEquals("林涛", text(article, R.id.feed_user_name));
		assertEquals("RxJava 入门", text(article, R.id.feed_article_title));
		// The source line has two spaces after 来自.
		assertEquals("来自  InfoQ", text(article, R.id.feed_article_source));
		assertEquals(View.GONE, article.findViewById(R.id.feed_job_content).getVisibility());
		View job = row(home, 1);
		assertEquals(View.VISIBLE, job.findViewById(R.id.feed_job_content).getVisibility());
		assertTrue(text(job, R.id.feed_job_from).endsWith(" 星河科技"));
		assertEquals("赞(0)", text(job, R.id.feed_zan_num));
		View mine = row(home, 2);
		assertEquals("今天上线了", text(mine, R.id.feed_content));
		assertEquals(View.GONE, mine.findViewById(R.id.feed_original_img).getVisibility());
		View update = row(home, 3);
		assertEquals("林涛更新了工作经历", text(update, R.id.feed_content));
		// A type 4 profile update has no like or comment bar.
		assertEquals(View.GONE, update.findViewById(R.id.feed_action_view).getVisibility());
		View friends = row(home, 4);
		assertEquals(View.VISIBLE, friends.findViewById(R.id.system_recomment_friend).getVisibility());
		assertEquals(2, ((GridView) friends.findViewById(R.id.sytem_user_avatar)).getAdapter().getCount());
	}

	@Test
	public void pagesFollowTheLastShownEntryAndTheCacheServesWhenTheServerRefuses() throws Exception {
		UserInfo me = AppTest.signIn("吴霞", "微链科技");
		Map<String, Object> zhao = friend(me, "赵刚");
		// i = 0 is 12 minutes old and i = 11 is 1 minute old, so 第11条 is newest.
		for (int i = 0; i < 12; i++)
			post(zhao, "第" + i + "条", "", 12 - i);

		HomeActivity home = dynamicTab();
		// A page holds 10 entries.
		assertEquals(10, feeds(home).getCount());
		assertEquals("第11条", bean(home, 0).getContent());
		ListView list = list(home);
		// The outer adapter's last position is the footer.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // "load more"
		assertTrue(AppTest.runUntil(() -> feeds(home).getCount() == 12, 10000));
		assertEquals("第0条", bean(home, 11).getContent());

		// the server refuses (signed in on another phone since): the cache shows five at a time, newest first
		S.users.get(me.getUserId()).put("token", "elsewhere");
		HomeActivity offline = dynamicTab();
		assertTrue(AppTest.runUntil(() -> feeds(offline).getCount() == 5, 10000));
		assertEquals("第11条", bean(offline, 0).getContent());
		ListView cached = list(offline);
		cached.getAdapter().getView(cached.getAdapter().getCount() - 1, null, cached).performClick();
		assertTrue(AppTest.runUntil(() -> feeds(offline).getCount() == 10, 10000));
		// Two cached pages of five: 第11条 to 第7条, then 第6条 to 第2条, so index 9 holds 第2条.
		assertEquals("第2条", bean(offline, 9).getContent());
	}

	@Test
	public void likeFromTheListCountsOnceHereOnTheServerAndInTheCache() throws Exception {
		UserInfo me = AppTest.signIn("钱芳", "微链科技");
		Map<String, Object> f = post(friend(me, "郑凯"), "新办公室", "", 1);

		HomeActivity home = dynamicTab();
		View zan = row(home, 0).findViewById(R.id.feed_zan_action_view);
		zan.performClick();
		zan.performClick(); // a second tap before the answer: the server refuses it
		// Waits both for the accepted like and for the refusal toast of the second tap.
		assertTrue(AppTest.runUntil(() -> bean(home, 0).getHasZan() == 1 && "您已经赞过该动态".equals(ShadowToast.getTextOfLatestToast()), 10000));
		View liked = row(home, 0);
		assertEquals("已赞", text(liked, R.id.feed_zan));
		assertEquals("赞(1)", text(liked, R.id.feed_zan_num));
		assertEquals("钱芳", bean(home, 0).getZanUser());
		assertEquals(Arrays.asList(me.getUserId()), f.get("likes"));
		List<Object> cached = SQLiteUtils.getInstance(home).query("", FeedBean.class, "accountId=" + me.getUserId(), null, null);
		// The cached copy of the entry records the like as well.
		assertEquals(1, ((FeedBean) cached.get(0)).getHasZan());

		ShadowToast.reset();
		liked.findViewById(R.id.feed_zan_action_view).performClick(); // already liked: nothing is sent
		assertEquals("您已经赞过该动态", ShadowToast.getTextOfLatestToast());
		// Runs the looper for 300 ms, so any request the tap had sent would have been answered by
		// now.
		AppTest.runUntil(() -> false, 300);
		assertEquals(1, bean(home, 0).getZanUserNum());
		assertEquals(1, ((List<?>) f.get("likes")).size());
	}

	@Test
	public void quickCommentOpensHomesBarAndShowsUnderTheFeed() throws Exception {
		UserInfo me = AppTest.signIn("冯雪", "微链科技");
		Map<String, Object> f = post(friend(me, "陈亮"), "周末爬山", "", 1);

		HomeActivity home = dynamicTab();
		// The quick comment opens the home screen's own comment bar and hides the tab bar.
		row(home, 0).findViewById(R.id.feed_comment_action_view).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.dynamic_fragment_comment_view).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tab_bar).getVisibility());
		((EditText) home.findViewById(R.id.article_comment_edit_view)).setText(" 带上我 ");
		home.findViewById(R.id.article_comment_send_btn).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.dynamic_fragment_comment_view).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab_bar).getVisibility());
		assertTrue(AppTest.runUntil(() -> bean(home, 0).getCommentUserNum() == 1, 10000));
		View commented = row(home, 0);
		// The row shows the newest comment as "name:content".
		assertEquals("冯雪:带上我", text(commented, R.id.feed_comment_one_content));
		assertEquals("评论(1)", text(commented, R.id.feed_comment_num));
		assertEquals("带上我", ((Map<?, ?>) ((List<?>) f.get("replies")).get(0)).get("content"));
	}

	@Test
	public void aRefusedQuickCommentIsNotAdded() throws Exception {
		UserInfo me = AppTest.signIn("蒋琳", "微链科技");
		post(friend(me, "沈浩"), "新项目启动", "", 1);

		HomeActivity home = dynamicTab();
		// The server answers this path with a refusal, and its message "refused" appears as a
		// toast.
		AppTest.whileFailing(S.refusing, "/article/comment-feed", () -> {
			row(home, 0).findViewById(R.id.feed_comment_action_view).performClick();
			((EditText) home.findViewById(R.id.article_comment_edit_view)).setText("加油");
			home.findViewById(R.id.article_comment_send_btn).performClick();
		}, () -> "refused".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, bean(home, 0).getCommentUserNum());
		assertEquals(0, bean(home, 0).getComments().size());
		// With the comment refused, neither the count nor the comment list changes, and the
		// comment area stays hidden.
		assertEquals(View.GONE, row(home, 0).findViewById(R.id.feed_comment_view).getVisibility());
	}

	@Test
	public void aCommentTheDetailCannotSendIsKeptAndSaidSo() throws Exception {
		UserInfo me = AppTest.signIn("韦晴", "微链科技");
		Map<String, Object> tang = friend(me, "唐宇");
		S.addFeed(tang, 4, "唐宇更新了工作经历", null, null);
		S.addFeed(tang, 1, "值得一读", "a-noid", "{\"title\":\"没有编号的文章\"}");

		HomeActivity home = dynamicTab();
		for (int i = 0; i < 2; i++) { // the article's content names no id; the update has no target at all
			ShadowToast.reset();
			row(home, i).findViewById(R.id.feed_comment_zan_action_view).performClick();
			final FeedCommentActivity detail = AppTest.next(home);
			// Lets the detail screen's own requests finish before typing.
			AppTest.runUntil(() -> AppTest.pending() == 0, 10000);
			EditText edit = (EditText) detail.findViewById(R.id.article_comment_edit_view);
			edit.setText("恭喜");
			detail.findViewById(R.id.article_comment_send_btn).performClick();
			assertEquals("该动态无法评论", ShadowToast.getTextOfLatestToast());
			// The text stays in the box, and no loading spinner is left showing.
			assertEquals("恭喜", edit.getText().toString());
			assertEquals(View.GONE, detail.findViewById(R.id.networke_status_loading).getVisibility());
		}
	}

	@Test
	public void detailShowsCommentsAndLikersTakesACommentAndRefusesAnEmptyOne() throws Exception {
		UserInfo me = AppTest.signIn("何静", "微链科技");
		Map<String, Object> he = friend(me, "韩磊");
		Map<String, Object> f = post(he, "新书推荐", "", 1);
		// Likes and replies are mutable lists, so the server can add to them.
		f.put("likes", new ArrayList<Object>(Arrays.asList(he.get("userId"))));
		Map<String, Object> first = new LinkedHashMap<String, Object>();
		first.put("userId", he.get("userId"));
		first.put("content", "第一本");
		first.put("createTime", System.currentTimeMillis());
		f.put("replies", new ArrayList<Object>(Arrays.asList(first)));

		HomeActivity home = dynamicTab();
		assertEquals("评论(1)", text(row(home, 0), R.id.feed_comment_num));
		row(home, 0).findViewById(R.id.feed_comment_zan_action_view).performClick();
		final FeedCommentActivity detail = AppTest.next(home);
		final ListAdapter comments = ((HeaderViewListAdapter) ((ListView) detail.findViewById(R.id.article_comment_listview))
				.getAdapter()).getWrappedAdapter();
		assertTrue(AppTest.runUntil(() -> detail.findViewById(R.id.article_comment_header_like_view).getVisibility() == View.VISIBLE, 10000));
		assertEquals(1, ((GridView) detail.findViewById(R.id.article_comment_header_user_avatar)).getAdapter().getCount());
		assertEquals("第一本", ((CommentBean) comments.getItem(0)).getContent());

		EditText edit = (EditText) detail.findViewById(R.id.article_comment_edit_view);
		detail.findViewById(R.id.article_comment_send_btn).performClick(); // empty: nothing is sent
		edit.setText("   ");
		// Spaces alone do reach the server, whose refusal message is shown as a toast.
		detail.findViewById(R.id.article_comment_send_btn).performClick();
		assertTrue(AppTest.runUntil(() -> "缺少参数 comment".equals(ShadowToast.getTextOfLatestToast()), 10000));
		edit.setText("第二本呢");
		detail.findViewById(R.id.article_comment_send_btn).performClick();
		assertTrue(AppTest.runUntil(() -> comments.getCount() == 2, 10000));
		// The newest comment comes first, and the header count reads 2.
		assertEquals("第二本呢", ((CommentBean) comments.getItem(0)).getContent());
		assertEquals("评论 2", ((TextView) detail.findViewById(R.id.article_comment_header_comment_num)).getText().toString());
		assertEquals(2, ((List<?>) f.get("replies")).size());
	}

	@Test
	public void postWithAPhotoComesBackToTheTopOfTheList() throws Exception {
		UserInfo me = AppTest.signIn("罗丹", "微链科技");
		HomeActivity home = dynamicTab();
		final View tips = tab(home).findViewById(R.id.tips_bar);
		assertTrue(AppTest.runUntil(() -> tips.getVisibility() == View.VISIBLE, 10000)); // nothing yet
		tab(home).findViewById(R.id.operBtn).performClick();
		// peek leaves the intent for AppTest.next and keeps it for handing the result back later.
		Intent open = shadowOf(home).peekNextStartedActivityForResult().intent;
		final PostDynamicActivity post = AppTest.next(home);

		int before = S.feeds.size();
		post.findViewById(R.id.addButton).performClick(); // nothing to send yet
		AppTest.runUntil(() -> false, 300);
		assertEquals(before, S.feeds.size());
		((EditText) post.findViewById(R.id.share_edit)).setText("  新工位\n很亮 ");
		// After trimming, "新工位\n很亮" is 6 characters, and the counter shows 6.
		assertEquals(post.getString(R.string.share_limit, 6), ((TextView) post.findViewById(R.id.content_limit_txt)).getText().toString());
		post.findViewById(R.id.take_photo_img).performClick();
		SignInTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				post.getResources().getStringArray(R.array.push_photo_select_action)[1]);
		Intent gallery = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Answers the gallery with an 800×600 JPEG, as if the user had picked it.
		shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppTest.jpeg("desk.jpg", 800, 600))));
		post.findViewById(R.id.addButton).performClick();
		assertTrue(AppTest.runUntil(() -> post.isFinishing(), 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

		assertEquals(before + 1, S.feeds.size());
		Map<String, Object> sent = S.feeds.get(before);
		// Sent trimmed, with the newline turned into a space.
		assertEquals("新工位 很亮", sent.get("content"));
		assertEquals(me.getUserId(), sent.get("userId"));
		// Hands the post screen's result to home as the answer to the start recorded above. The
		// new entry appears on top without a reload, and the empty-list tips are hidden.
		shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(post).getResultIntent());
		assertEquals(1, feeds(home).getCount());
		assertEquals(sent.get("id"), bean(home, 0).getId());
		assertEquals(View.GONE, tips.getVisibility());
		// The photo was uploaded, and the entry's content points at the server's image path.
		assertTrue(bean(home, 0).getTargetContent().contains(S.url() + "/image/"));
	}

	@Test
	public void aPostsPictureOpensFullScreen() throws Exception {
		UserInfo me = AppTest.signIn("高原", "微链科技");
		Map<String, Object> du = friend(me, "杜鹃");
		// 杜鹃 posts a photo from her phone
		MultipartEntity photo = new MultipartEntity();
		photo.addPart("image", new FileBody(AppTest.jpeg("desk.jpg", 800, 600)));
		photo.addPart("userId", new StringBody((String) du.get("userId")));
		photo.addPart("token", new StringBody((String) du.get("token")));
		HttpPost send = new HttpPost(S.url() + "/article/send-feed");
		send.setEntity(photo);
		// The photo is posted straight to the server as 杜鹃, with her token, without going through
		// the app.
		HttpClients.createDefault().execute(send).close();

		HomeActivity home = dynamicTab();
		View picture = row(home, 0).findViewById(R.id.feed_original_img);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		// peek keeps the intent so AppTest.next can open the viewer.
		assertTrue(shadowOf(home).peekNextStartedActivity().getStringExtra("pic_url").startsWith(S.url() + "/image/"));
		final PicDetailActivity detail = AppTest.next(home);
		final ImageView image = (ImageView) detail.findViewById(R.id.image);
		assertTrue(AppTest.runUntil(() -> { // Volley's ImageLoader hands images out 100 ms late
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// A width of 800 shows that the uploaded photo itself was loaded.
			return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 800;
		}, 10000));
		detail.findViewById(R.id.photosdetail_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void rowsOpenTheArticleTheJobTheAuthorAndTheNewFriends() throws Exception {
		UserInfo me = AppTest.signIn("邓辉", "微链科技");
		Map<String, Object> xu = friend(me, "许诺");
		S.addFeed(xu, 5, "新加了好友", null, "[]");
		S.addFeed(xu, 2, "", "88", "{\"identity\":88,\"industryId\":\"5302\",\"jobCode\":\"0101\",\"salaryLevel\":1,\"locationCode\":\"44001\",\"company\":\"星河科技\"}");
		// Added last, so the article is row 0, the job row 1 and the new-friends entry row 2.
		S.addFeed(xu, 1, "", "a-go", "{\"id\":\"a-go\",\"title\":\"Go 并发\"}");
		HomeActivity home = dynamicTab();

		row(home, 0).findViewById(R.id.feed_article_content).performClick();
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals(ArticleInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("Go 并发", ((ArticleInfoBean) article.getSerializableExtra("article_info_bean")).getTitle());
		row(home, 1).findViewById(R.id.feed_job_content).performClick();
		Intent job = shadowOf(home).getNextStartedActivity();
		assertEquals(JobDetailsActivity.class.getName(), job.getComponent().getClassName());
		assertEquals(88, ((PublishJob) job.getSerializableExtra("bean")).getIdentity());
		row(home, 1).findViewById(R.id.feed_user_avatar).performClick();
		Intent author = shadowOf(home).getNextStartedActivity();
		assertEquals(SelfProfileActivity.class.getName(), author.getComponent().getClassName());
		assertEquals(xu.get("userId"), author.getStringExtra("otherUserId"));
		// The default true makes a missing extra fail this check.
		assertEquals(false, author.getBooleanExtra("self", true));
		row(home, 2).findViewById(R.id.system_user_avatar_view).performClick();
		assertEquals(NewFrinedNotificationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileShowsCommonFriendsAndOpensTheirList() throws Exception {
		UserInfo me = AppTest.signIn("谢宁", "微链科技");
		Map<String, Object> a = friend(me, "曹阳");
		Map<String, Object> b = friend(me, "彭飞");
		Map<String, Object> other = S.addUser("wb袁可", "袁可", "星河科技", "0101", "44001");
		S.befriend((String) other.get("userId"), (String) a.get("userId"));
		S.befriend((String) other.get("userId"), (String) b.get("userId"));
		// Set on the server's map before it is serialised into the profile data below.
		other.put("industryId", "5302");
		// the profile as /user/user-profile answers it (profile area): the friends both have
		NetWorkProfileData data = GSON.fromJson("{\"other\":" + GSON.toJson(other) + ",\"sameFriends\":"
				+ GSON.toJson(Arrays.asList(a, b)) + "}", NetWorkProfileData.class);
		// The profile is opened with its data already in the intent, as the "bean" extra.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SelfProfileActivity.class).putExtra("self", false)
				.putExtra("otherUserId", (String) other.get("userId")).putExtra("bean", data);
		SelfProfileActivity profile = Robolectric.buildActivity(SelfProfileActivity.class, open).setup().visible().get();
		// Runs the looper for 200 ms so the profile finishes laying out its common friends.
		AppTest.runUntil(() -> false, 200);
		View indicator = profile.findViewById(R.id.indicator);
		// One avatar for each of the two common friends.
		assertEquals(2, ((ViewGroup) indicator).getChildCount());
		ImageView avatar = (ImageView) ((ViewGroup) indicator).getChildAt(0).findViewById(R.id.img);
		assertEquals(R.drawable.icon_user_dufalt, shadowOf(avatar.getDrawable()).getCreatedFromResId()); // no avatar: the default
		indicator.performClick();
		CommonFriendsActivity common = AppTest.next(profile);
		ListView list = (ListView) common.findViewById(R.id.common_friends_listview);
		assertEquals(2, list.getAdapter().getCount());
		// The common friends keep the order of sameFriends, so 彭飞 is second.
		assertEquals("彭飞", ((UserInfo) list.getAdapter().getItem(1)).getName());
	}
}
