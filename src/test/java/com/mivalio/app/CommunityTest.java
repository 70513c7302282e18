/*
 * Exercises the community tab's story, date and mood sections end to end. Items are seeded
 * straight through server calls as freshly registered members; then a logged-in reader drives the
 * screens, and the tests read back list rows, detail fields, toasts and WebView loads. The helpers
 * chain: open clicks a view and follows the screen it starts, waiting until that screen's progress
 * dialog is gone. col reads one text per data row, row taps a row by that text, and more asks for
 * the next page. Titles carry a nanoTime suffix, so each test can pick out its own items by exact
 * text.
 */
package com.mivalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.app.activity.BaseActivity;
import com.mivalio.app.activity.MainActivity;
import com.mivalio.app.activity.MainListUserInfo;
import com.mivalio.app.activity.UploadPingLunActivity;
import com.mivalio.app.activity.WebViewActivity;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.net.Config;
import com.mivalio.app.view.LoadListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CommunityTest extends AppRun {
	/**
	 * Posts one item of a kind as member userid, with text as its title or tag. This lets browse
	 * run the same checks over stories, dates and moods.
	 */
	interface Poster {
		void post(int userid, String text) throws Exception;
	}

	/**
	 * Posts a story whose body is the title wrapped in a paragraph plus 正文; the reading test later
	 * finds that body in the WebView. ok fails the test unless the server answers result 1.
	 */
	static final Poster STORY = (u, t) -> ok(call(Config.BASEURL_UPLOADSTORY, "userid", "" + u, "userpwd", sign(u),
			"class", "1", "title", t, "content", "<p>" + t + "正文</p>"));
	static final Poster DATE = (u, t) -> ok(call(Config.BASEURL_UPLOADYUEHUI, "userid", "" + u, "userpwd", sign(u),
			"title", t, "gender", "1", "num", "1", "yuehuitime", "08|15|19", "joinenddate", "08|10|12", "place", "外滩",
			"type", "共餐", "traffic", "步行", "gomethods", "我去接你", "cost", "AA制", "conditions", "守时",
			"province", "上海", "city", "上海", "flow", "先吃饭"));
	/**
	 * Unlike the other two posters, the mood is set through the profile-update call's tag field,
	 * and its response is not checked here.
	 */
	static final Poster MOOD = (u, t) -> call(Config.BASEURL_UPDATAINFO, "userid", "" + u, "userpwd", sign(u), "tag", t);

	static void ok(JSONObject j) throws Exception {
		// The whole JSON reply is the assertion message, so a rejected call shows what the server
		// said.
		assertEquals(j.toString(), 1, j.getInt("result"));
	}

	static int newest(String url, String key, int userid) throws Exception {
		// Returns the id of element 0 of the array under key, from the list fetched for userid.
		// Callers use it right after posting, treating that element as the item just posted.
		return call(url, "userid", "" + userid).getJSONArray(key).getJSONObject(0).getInt("id");
	}

	static String comments(int type, int id) throws Exception {
		// Returns the first page of comments for an item as JSON text. For an item with none this
		// is "[]", which the comment test compares against.
		return call(Config.BASEURL_PINGLUN, "type", "" + type, "id", "" + id, "page", "1").getJSONArray("comment").toString();
	}

	/** A fresh logged-in member on the 交流 tab. */
	static MainActivity tab2() throws Exception {
		loginAs(register("读者", 1), "读者", 1);
		MainActivity m = start(MainActivity.class);
		click(m, R.id.btn_address_list);
		return m;
	}

	static void done(BaseActivity a) {
		// A screen that never created its progress dialog counts as loaded at once; otherwise this
		// waits until the dialog is hidden.
		waitFor(() -> a.mpDialog == null || !a.mpDialog.isShowing());
	}

	/** Follows the screen that a has just started, once it has loaded. */
	static BaseActivity follow(Activity a) throws Exception {
		// The cast fails with ClassCastException if the started screen is not a BaseActivity.
		BaseActivity b = (BaseActivity) next(a);
		done(b);
		return b;
	}

	static BaseActivity open(Activity a, int id) throws Exception {
		click(a, id);
		return follow(a);
	}

	static BaseActivity profile(int userid) {
		// The profile screen is started directly with the member's id as the userid extra, not
		// reached through a list.
		BaseActivity p = start(MainListUserInfo.class, new Intent().putExtra("userid", userid));
		done(p);
		return p;
	}

	/** The text of view textId in each data row of the list. */
	static List<String> col(Activity a, int listId, int textId) {
		ListView lv = (ListView) a.findViewById(listId);
		ListAdapter ad = lv.getAdapter();
		// The header is unwrapped so that list indexes count data rows only; header rows never
		// appear in the result.
		if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			l.add(((TextView) ad.getView(i, null, lv).findViewById(textId)).getText().toString());
		return l;
	}

	/** Taps the row showing text (the list header is position 0) and follows the screen it starts. */
	static BaseActivity row(BaseActivity a, int listId, int textId, String text) throws Exception {
		// col indexes the unwrapped adapter, while the ListView counts its header at position 0,
		// hence the +1. For example, a title in data row 2 is tapped at position 3. A missing text
		// gives indexOf -1, so i is 0 and the assertion fails with the text as its message.
		int i = col(a, listId, textId).indexOf(text) + 1;
		assertTrue(text, i > 0);
		ListView lv = (ListView) a.findViewById(listId);
		// The row view is taken from the ListView's own adapter, header included, so position i
		// lines up with what performItemClick reports to the listener.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return follow(a);
	}

	/** Scrolls the list to its end, which asks for the next page. */
	static void more(BaseActivity a, int listId) {
		LoadListView lv = (LoadListView) a.findViewById(listId);
		// Reports every item as visible starting from 0, so the last row counts as on screen. The
		// idle state change that follows is what asks for the next page.
		lv.onScroll(lv, 0, lv.getCount(), lv.getCount());
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		done(a);
	}

	/**
	 * The 最新/女士/男士 tabs filter by the author's sex; a member's profile button shows only their items,
	 * ten a page; a member with none gets the empty text.
	 */
	static void browse(int entry, int listId, int textId, String prefix, Poster post, int profileBtn, String mine,
			String empty) throws Exception {
		String t = "" + System.nanoTime();
		int she = register("她", 0), he = register("他", 1);
		// Eleven items from her fill a ten-row page with one left over, so paging can be checked.
		// His item is posted last, so it sorts above all of hers.
		for (int i = 0; i < 11; i++) post.post(she, t + "她" + i);
		post.post(he, t + "他");
		BaseActivity l = open(tab2(), entry);
		// Only the first two rows are compared, because the 最新 list may also hold items from other
		// members.
		assertEquals(Arrays.asList(prefix + t + "他", prefix + t + "她10"), col(l, listId, textId).subList(0, 2));
		click(l, R.id.id_ll_famale);
		done(l);
		assertEquals(prefix + t + "她10", col(l, listId, textId).get(0));
		click(l, R.id.id_ll_male);
		done(l);
		List<String> male = col(l, listId, textId);
		assertEquals(prefix + t + "他", male.get(0));
		// The male filter must drop her items, not just order them below his.
		assertFalse(male.contains(prefix + t + "她10"));

		BaseActivity hers = open(profile(she), profileBtn);
		assertEquals(mine, text(hers, R.id.id_tv_new));
		// The first page stops at ten; the eleventh item only appears after more.
		assertEquals(10, col(hers, listId, textId).size());
		more(hers, listId);
		List<String> all = col(hers, listId, textId);
		assertEquals(11, all.size());
		// After paging, index 10 holds 她0, the first item posted, so the profile list runs newest
		// first across pages.
		assertEquals(prefix + t + "她0", all.get(10));

		// The current member is the reader made by tab2, who has posted nothing, so this profile
		// shows the empty text and the empty view.
		BaseActivity none = open(profile(BvinApp.getInstance().getCurrentUser().getUserid()), profileBtn);
		assertEquals(empty, text(none, R.id.emptyText));
		assertTrue(shown(none.findViewById(R.id.empty)));
	}

	/** Posts a comment from the detail screen; the detail's list reloads with it. Closed, the detail hears no more. */
	static void comment(BaseActivity detail, String text) throws Exception {
		// The item must have no comments yet, since the reload below is compared with a
		// one-element list; callers pass freshly posted items.
		BaseActivity up = open(detail, R.id.uoloadpinglun);
		assertTrue(up instanceof UploadPingLunActivity);
		click(up, R.id.btnupload);
		done(up);
		// An empty submission is refused with a toast and leaves the upload screen open.
		assertEquals("评论内容不能为空", toast());
		assertFalse(up.isFinishing());
		type(up, R.id.edit_content, text);
		click(up, R.id.btnupload);
		done(up);
		assertEquals("评论成功", toast());
		assertTrue(up.isFinishing());
		// Polls the detail screen's own list, so the post must make the still-open detail reload.
		waitFor(() -> col(detail, R.id.tagcontent_list, R.id.content).equals(Arrays.asList(text)));
		// The count line must update together with the list.
		assertEquals("当前已有1个会员发表了评论", text(detail, R.id.tagcontent_pinglun));
		click(detail, R.id.titlebar_left);
		// onDestroy is driven by hand so the receiver check below sees the state after
		// destruction.
		new Instrumentation().callActivityOnDestroy(detail);
		// A receiver whose class is nested inside the detail's class still being registered means
		// the detail did not unregister it on destroy. getEnclosingClass finds anonymous and inner
		// receiver classes.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver.getClass().getEnclosingClass() == detail.getClass()));
	}

	@Test
	public void storiesByTabAndAuthor() throws Exception {
		browse(R.id.layoutLookMeItem, R.id.storylist, R.id.story_title, "", STORY, R.id.btnInfo2, "TA发表的故事",
				"没有发布过故事");
	}

	@Test
	public void readingAStoryCountsAndShowsComments() throws Exception {
		int a = register("作者", 0), c = register("评论者", 1);
		String t = "读" + System.nanoTime();
		STORY.post(a, t);
		int id = newest(Config.BASEURL_STORYLIST, "article", a);
		// The comment is posted by a second member straight to the server, so the detail must load
		// it rather than show a locally added one.
		ok(call(Config.BASEURL_UPLOADPINGLUN, "userid", "" + c, "userpwd", sign(c), "type", "1", "id", "" + id,
				"content", "写得好", "visible", "1"));
		BaseActivity l = open(tab2(), R.id.layoutLookMeItem);
		BaseActivity s = row(l, R.id.storylist, R.id.story_title, t);
		// The count line is polled until it reflects the comment, because the detail loads it
		// after opening.
		waitFor(() -> text(s, R.id.tagcontent_pinglun).equals("当前已有1个会员发表了评论"));
		assertEquals(t, text(s, R.id.story_contenttitle));
		assertEquals("发布人：作者", text(s, R.id.story_contentnickname));
		// The first open counts as one view.
		assertEquals("人气:1", text(s, R.id.story_contenthot));
		// The time must have the form yyyy-MM-dd HH:mm, four-digit year first.
		assertTrue(text(s, R.id.story_contenttime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		WebView web = (WebView) s.findViewById(R.id.story_webcontent);
		// The body reaches the WebView through loadData, and its HTML is kept, paragraph tag
		// included.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<p>" + t + "正文</p>"));
		assertEquals(Arrays.asList("写得好"), col(s, R.id.tagcontent_list, R.id.content));
		// Tapping the row again opens a new detail whose count has risen to 2, so each open counts
		// once.
		assertEquals("人气:2", text(row(l, R.id.storylist, R.id.story_title, t), R.id.story_contenthot));
	}

	@Test
	public void publishedStoryShowsInListAndMine() throws Exception {
		MainActivity m = tab2();
		// The story list's right title button leads to the upload screen, whose own right button
		// submits.
		BaseActivity up = open(open(m, R.id.layoutLookMeItem), R.id.titlebar_rightbutton);
		String t = "新故事" + System.nanoTime();
		click(up, R.id.titlebar_rightbutton);
		done(up);
		// Validation runs in order: the title is checked before the content.
		assertEquals("标题不能为空", toast());
		type(up, R.id.storyupload_title, t);
		click(up, R.id.titlebar_rightbutton);
		done(up);
		assertEquals("内容不能为空", toast());
		assertFalse(up.isFinishing());
		click(up, R.id.layoutstoryupload_type);
		// Choosing item 1 of the type dialog must show 情感家园 as the chosen class.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("情感家园", text(up, R.id.textstoryupload_type));
		type(up, R.id.editstoryupload_content, "内容");
		click(up, R.id.titlebar_rightbutton);
		done(up);
		assertEquals("故事发表成功", toast());
		assertTrue(up.isFinishing());
		// The new story heads the 最新 list.
		assertEquals(t, col(open(m, R.id.layoutLookMeItem), R.id.storylist, R.id.story_title).get(0));
		click(m, R.id.btn_me);
		// Under 我, the fresh member's story list holds exactly this story.
		assertEquals(Arrays.asList(t), col(open(m, R.id.layoutstory), R.id.storylist, R.id.mystory_content));
	}

	@Test
	public void commentsOnStoryDateAndMoodReloadTheirOwnLists() throws Exception {
		int a = register("作者", 0);
		String t = "评" + System.nanoTime();
		STORY.post(a, t);
		DATE.post(a, t);
		MOOD.post(a, t);
		MainActivity m = tab2();
		comment(row(open(m, R.id.layoutLookMeItem), R.id.storylist, R.id.story_title, t), "故事评论");
		comment(row(open(m, R.id.layoutAttentionMeItem), R.id.yuehuilist, R.id.yuehui_title, t), "约会评论");
		// Mood rows show the tag behind 说： and a line break with two tabs, so the row is matched
		// by that full text.
		comment(row(open(m, R.id.layoutVerifyMobile), R.id.yuehuilist, R.id.tagitem_tag, "说：\n\t\t" + t), "心情评论");
		int story = newest(Config.BASEURL_STORYLIST, "article", a), date = newest(Config.BASEURL_YUEHUIMAIN, "yuehui", a),
				mood = newest(Config.BASEURL_TAGLIST, "tag", a);
		// Each item is paired with the comment type the server takes for it, the same codes the
		// direct comment uploads use: 1 for a story, 3 for a date.
		int[][] items = { { 1, story }, { 3, date }, { 2, mood } };
		String[] texts = { "故事评论", "约会评论", "心情评论" };
		// For each type i and item id j, comment j must be found only when i equals j. A comment
		// is thus bound to both type and id, and an id reused under another type finds nothing.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				assertEquals(i == j, comments(items[i][0], items[j][1]).contains(texts[j]));
		STORY.post(a, t + "2");
		// A story posted afterwards starts with an empty comment list, so comments do not leak to
		// newer items.
		assertEquals("[]", comments(1, newest(Config.BASEURL_STORYLIST, "article", a)));
	}

	@Test
	public void datesByTabAndAuthor() throws Exception {
		browse(R.id.layoutAttentionMeItem, R.id.yuehuilist, R.id.yuehui_title, "", DATE, R.id.btnInfo1, "TA发布的约会",
				"没有约会信息发布");
	}

	@Test
	public void dateShowsEveryFieldAndComments() throws Exception {
		int a = register("约会者", 0), c = register("评论者", 1);
		String t = "约" + System.nanoTime();
		DATE.post(a, t);
		ok(call(Config.BASEURL_UPLOADPINGLUN, "userid", "" + c, "userpwd", sign(c), "type", "3", "id",
				"" + newest(Config.BASEURL_YUEHUIMAIN, "yuehui", a), "content", "我来", "visible", "0"));
		BaseActivity l = open(tab2(), R.id.layoutAttentionMeItem);
		// The limit column is read at the same row index as the title, since the list may hold
		// other dates.
		assertEquals("限男性", col(l, R.id.yuehuilist, R.id.yuehui_limit).get(col(l, R.id.yuehuilist, R.id.yuehui_title).indexOf(t)));
		BaseActivity d = row(l, R.id.yuehuilist, R.id.yuehui_title, t);
		// The comment was posted with visible 0, yet the detail still lists it.
		waitFor(() -> col(d, R.id.tagcontent_list, R.id.content).equals(Arrays.asList("我来")));
		int[] ids = { R.id.yuehui_content_title, R.id.yuehui_content_nickname, R.id.yuehui_content_peopleNum,
				R.id.yuehui_content_limite, R.id.yuehui_content_meettime, R.id.yuehui_content_enlisttime,
				R.id.yuehui_content_meetcity, R.id.yuehui_content_meetloc, R.id.yuehui_content_meetcondition,
				R.id.yuehui_content_meetpay, R.id.yuehui_content_meettype, R.id.yuehui_content_meettraffic,
				R.id.yuehui_content_isshuttle, R.id.yuehui_content_instruction };
		// Expected texts line up index by index with ids; the time fields keep the raw strings the
		// poster sent.
		String[] want = { t, "约会者", "多人聚会", "限男性", "08|15|19", "08|10|12", "上海", "外滩", "守时", "AA制", "共餐", "步行",
				"我去接你", "先吃饭" };
		for (int k = 0; k < ids.length; k++)
			assertEquals(want[k], text(d, ids[k]));
		assertEquals("当前已有1个会员发表了评论", text(d, R.id.tagcontent_pinglun));
	}

	@Test
	public void postedDateShowsInListDetailAndMine() throws Exception {
		MainActivity m = tab2();
		BaseActivity up = open(open(m, R.id.layoutAttentionMeItem), R.id.titlebar_rightbutton);
		String t = "新约会" + System.nanoTime();
		type(up, R.id.textyuehuiupload_title, t);
		// Each pair names a chooser row and the dialog item to tap in it.
		int[][] choices = { { R.id.layoutyuehuiupload_type, 1 }, { R.id.layoutyuehuiupload_object, 2 },
				{ R.id.layoutyuehuiupload_ctype, 5 }, { R.id.layoutyuehuiupload_traffic, 0 },
				{ R.id.layoutyuehuiupload_gomethods, 1 }, { R.id.layoutyuehuiupload_cost, 3 } };
		for (int[] c : choices) {
			click(up, c[0]);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(c[1]);
		}
		// Both pickers are accepted unchanged with ok, so both fields take the picker's starting
		// value.
		for (int id : new int[] { R.id.layoutyuehuiupload_yuehuitime, R.id.layoutyuehuiupload_joinenddate }) {
			click(up, id);
			ok();
		}
		assertEquals("07月|01日|13时", text(up, R.id.textyuehuiupload_yuehuitime));
		// The upload screen shows month, day and hour marks; the detail below shows the same
		// values with the marks dropped, as 07|01|13.
		assertEquals("07月|01日|13时", text(up, R.id.textyuehuiupload_joinenddate));
		type(up, R.id.textyuehuiupload_loc, "人民公园");
		click(up, R.id.titlebar_rightbutton);
		done(up);
		assertEquals("约会发布成功", toast());
		assertTrue(up.isFinishing());

		BaseActivity l = open(m, R.id.layoutAttentionMeItem);
		assertEquals(t, col(l, R.id.yuehuilist, R.id.yuehui_title).get(0));
		// No sex limit was chosen on the upload screen, so the list shows 性别不限 for this date.
		assertEquals("性别不限", col(l, R.id.yuehuilist, R.id.yuehui_limit).get(0));
		BaseActivity d = row(l, R.id.yuehuilist, R.id.yuehui_title, t);
		// Polls until the comment count line is filled, as a sign that the detail has loaded.
		waitFor(() -> text(d, R.id.tagcontent_pinglun).startsWith("当前"));
		int[] ids = { R.id.yuehui_content_peopleNum, R.id.yuehui_content_limite, R.id.yuehui_content_meettype,
				R.id.yuehui_content_meettime, R.id.yuehui_content_enlisttime, R.id.yuehui_content_meetcity,
				R.id.yuehui_content_meetloc, R.id.yuehui_content_meettraffic, R.id.yuehui_content_isshuttle,
				R.id.yuehui_content_meetpay };
		String[] want = { "多人聚会", "性别不限", "K歌", "07|01|13", "07|01|13", "北京", "人民公园", "轿车", "各自前往约会地", "视情况定" };
		for (int k = 0; k < ids.length; k++)
			assertEquals(want[k], text(d, ids[k]));
		click(m, R.id.btn_me);
		assertEquals(Arrays.asList(t), col(open(m, R.id.layoutyuehui), R.id.yuehuilist, R.id.mystory_content));
	}

	@Test
	public void moodPostsByTabAndAuthorAndEachViewCounts() throws Exception {
		browse(R.id.layoutVerifyMobile, R.id.yuehuilist, R.id.tagitem_tag, "说：\n\t\t", MOOD, R.id.btnInfo3, "TA发表的心情",
				"没有发布过心情");
		int a = register("心情者", 0);
		// A second, separate mood is used for the view count, since browse already used its own
		// members.
		String t = "心情" + System.nanoTime();
		MOOD.post(a, t);
		MainActivity m = tab2();
		BaseActivity v = row(open(m, R.id.layoutVerifyMobile), R.id.yuehuilist, R.id.tagitem_tag, "说：\n\t\t" + t);
		assertEquals("心情者", text(v, R.id.tagcontent_nickname));
		assertEquals("说：" + t, text(v, R.id.tagcontent_tag));
		// Opening the mood counts as the first view, shown on the detail.
		assertEquals("浏览数：1", text(v, R.id.tagcontent_hit));
		assertTrue(text(v, R.id.tagcontent_time).startsWith("发表于：20"));
		BaseActivity l = open(m, R.id.layoutVerifyMobile);
		// The list row carries the same count as the detail.
		assertEquals("浏览数：1", col(l, R.id.yuehuilist, R.id.tagitem_hit).get(0));
		// Tapping the row again raises the count to 2.
		assertEquals("浏览数：2", text(row(l, R.id.yuehuilist, R.id.tagitem_tag, "说：\n\t\t" + t), R.id.tagcontent_hit));
	}

	@Test
	public void datePickersOpenOnWhatTheyWrite() throws Exception {
		BaseActivity up = open(open(tab2(), R.id.layoutAttentionMeItem), R.id.titlebar_rightbutton);
		click(up, R.id.layoutyuehuiupload_yuehuitime);
		pick(R.id.year_pv, 7);
		tap(R.id.month_pv);
		ok();
		click(up, R.id.layoutyuehuiupload_joinenddate);
		tap(R.id.year_pv);
		tap(R.id.month_pv);
		tap(R.id.day_pv);
		ok();
		// The expected strings pin down what each sequence of wheel picks and taps produces; here
		// both fields end on the same date.
		assertEquals("08月|01日|13时 08月|01日|13时",
				text(up, R.id.textyuehuiupload_yuehuitime) + " " + text(up, R.id.textyuehuiupload_joinenddate));
		click(up, R.id.layoutyuehuiupload_joinenddate);
		pick(R.id.month_pv, 30);
		pick(R.id.year_pv, 3);
		ok();
		// The later picks change month, day and year, while the hour stays at 13.
		assertEquals("04月|30日|13时", text(up, R.id.textyuehuiupload_joinenddate));
	}

	@Test
	public void followingALinkInTheChatRoomLoadsIt() throws Exception {
		MainActivity m = tab2();
		click(m, R.id.layoutFeedback);
		// The chat screen is started asynchronously, so this waits until it shows up as started.
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		WebView web = (WebView) next(m).findViewById(R.id.web);
		// The client reports the link as handled and loads it in the same WebView, which the last
		// loaded URL confirms.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://chat.example/m/room2"));
		assertEquals("http://chat.example/m/room2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void chatRoomOpensWithTheMembersDesid() throws Exception {
		MainActivity m = tab2();
		click(m, R.id.layoutFeedback);
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Activity w = next(m);
		assertTrue(w instanceof WebViewActivity);
		assertEquals("聊天室", text(w, R.id.titlebar_title));
		int me = BvinApp.getInstance().getCurrentUser().getUserid(), other = register("别人", 0);
		// The desid is fetched from the server for the current member, so the chat URL must carry
		// that member's own value.
		String desid = call(Config.BASEURL_GetDESId, "userid", "" + me, "userpwd", sign(me)).getString("desid");
		assertEquals("http://chat.example/m/?no=" + desid, shadowOf((WebView) w.findViewById(R.id.web)).getLastLoadedUrl());
		// Another member gets a different desid, so the chat id is per member.
		assertFalse(desid.equals(call(Config.BASEURL_GetDESId, "userid", "" + other, "userpwd", sign(other)).getString("desid")));
	}
}
