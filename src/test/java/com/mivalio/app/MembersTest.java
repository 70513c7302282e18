/*
 * Exercises member browsing, search, profiles, contacts, gifts and mail end to end: helpers
 * register members and change their data through server calls, log a viewer in, start activities
 * under Robolectric, then compare view texts and the server's JSON replies. as() adds the signed
 * credentials to a call, member() registers and fills in a profile, and main() logs a viewer in
 * and opens MainActivity. Most tests put their members in a fresh city from city() so that lists
 * hold nothing else. Members, photos and purchases are set up before the viewer opens a list,
 * since the assertions expect them in the first load.
 */
package com.mivalio.app;

import static com.mivalio.app.R.id.*;
import static com.mivalio.app.net.Config.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.app.activity.EmailContentActivity;
import com.mivalio.app.activity.MainActivity;
import com.mivalio.app.activity.MainListUserInfo;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.entity.ListUser;
import com.mivalio.app.net.NetWork;
import com.mivalio.app.service.GetCitys;
import com.mivalio.app.view.LoadListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.CardGateway;

public class MembersTest extends AppRun {
	/**
	 * Ages are stored as birth years Y - age, so they stay fixed whatever year the test runs; for
	 * example Y - 25 with month 1 falls in the 25-26 age filter of the first test.
	 */
	private static final int Y = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Added to each generated city name so that two calls landing on the same nanoTime remainder
	 * still give different names.
	 */
	private static int n;

	/** A city no other test uses (in 广东), so lists hold only this test's members. */
	private static String city() {
		// The remainder has at most five digits and the counter follows it as text, so remainder
		// 4321 with counter 0 gives "测43210".
		return "测" + System.nanoTime() % 100000 + n++;
	}

	/**
	 * Returns a new array of a followed by b and leaves a unchanged; callers pass flat key, value
	 * sequences, or an a that ends in a key whose value b supplies, as the q and look arrays below
	 * do.
	 */
	private static String[] kv(String[] a, String... b) {
		List<String> l = new ArrayList<>(Arrays.asList(a));
		l.addAll(Arrays.asList(b));
		return l.toArray(new String[0]);
	}

	/** Registers a member in 广东 city, then sets the profile fields f (later keys win). */
	private static int member(String nick, int sex, String city, String... f) throws Exception {
		int id = register(nick, sex);
		// Province and city come first so that f can override them, as the 宁波 member of the first
		// test does.
		as(id, BASEURL_UPDATAINFO, kv(new String[] { "province", "广东", "city", city }, f));
		return id;
	}

	private static JSONObject as(int id, String url, String... f) throws Exception {
		// userid and sign(id) are placed before f, so every call made through here carries the
		// member's credentials.
		return call(url, kv(new String[] { "userid", "" + id, "userpwd", sign(id) }, f));
	}

	/** Uploads a w x h picture as the avatar (type "image") or to the album. */
	private static void photo(int id, String type, int w, int h) throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		// A new TYPE_INT_RGB image is all black, so the pictures differ only in size;
		// photosShowFullScreen tells its pages apart by the widths 30 and 40.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		HashMap<String, String> p = new HashMap<>();
		p.put("userid", "" + id);
		p.put("userpwd", sign(id));
		p.put("type", type);
		// The picture goes as the multipart file field "imgFile", with the type deciding avatar or
		// album.
		NetWork.submitPostFiles(p, Collections.singletonMap("imgFile", f.getPath()), "utf-8", BASEURL_UPLOADPHOTO);
	}

	/** Buys a product (pro 1: 24 情人豆, 2: VIP), the card gateway set to pay for this call only. */
	private static void buy(int id, String pro) throws Exception {
		// Payment succeeds only while this flag is set, and the finally block clears it even if
		// ordering or paying throws.
		CardGateway.payAll(true);
		try {
			// The order number from the order reply is what the card payment call is given.
			String no = as(id, BASEURL_ORDER, "pro", pro, "money", "20", "vipid", "1", "time", "1").getString("orderno");
			as(id, BASEURL_PAYCARD, "orderno", no);
		} finally {
			CardGateway.payAll(false);
		}
	}

	private static int gold(int id) throws Exception {
		// Read as the 情人豆 balance: buying pro 1 gives 24, and two paid contact views later leave
		// 24 - 10 - 10 = 4.
		return as(id, BASEURL_TEQUAN).getInt("gold");
	}

	private static int me() {
		// The logged-in member's id; after main() this is the 看客 the test just registered.
		return BvinApp.getInstance().getCurrentUser().getUserid();
	}

	/** A new member "看客" of sex in 广东 city logs in; MainActivity opens with its 同城 list loaded. */
	private static MainActivity main(String city, int sex) throws Exception {
		Robolectric.buildService(GetCitys.class).create().startCommand(0, 1);
		loginAs(member("看客", sex, city), "看客", sex);
		MainActivity m = start(MainActivity.class);
		// The city label reads "城市" until the list's location has been applied, so a change means
		// the first page has arrived.
		waitFor(() -> !"城市".equals(text(m, txtCity1)));
		return m;
	}

	private static ListView lv(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static List<Integer> ids(Activity m) {
		List<Integer> ids = new ArrayList<>();
		// Position 0 (the header) and the last position are skipped; a list with count 12 yields
		// the 10 member ids at positions 1 to 10. The casts fail if a non-member row sits in
		// between.
		for (int i = 1; i < lv(m, loadlistview).getCount() - 1; i++) ids.add(((ListUser) lv(m, loadlistview).getItemAtPosition(i)).getUserid());
		return ids;
	}

	/** The row at list position pos (header = 0), the list laid out on a tall screen. */
	private static View row(ListView l, int pos) {
		// Laying out at 480 x 9000 creates a child for every row the tests use, and the child
		// index is the position minus the first visible position.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 9000);
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	private static String rt(ListView l, int pos, int id) {
		return ((TextView) row(l, pos).findViewById(id)).getText().toString();
	}

	private static void clickRow(ListView l, int pos) {
		l.performItemClick(row(l, pos), pos, pos);
		waitFor(() -> true);
	}

	private static void scrollEnd(ListView l) {
		// The list is laid out first so the idle scroll event finds rows; the first test expects
		// this to fetch the next page, from 10 members to 11.
		row(l, 0);
		((LoadListView) l).onScrollStateChanged(l, LoadListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Opens the two-column picker of row and picks item first, then the second column's item 1. */
	private static void pickTwo(Activity a, int row, int first) {
		click(a, row);
		// province_pv and city_pv are the two columns of every two-column picker here, including
		// age and height; an item index is the value minus the column's start, e.g. 25 - 17 picks
		// age 25 and 181 - 139 picks 181cm.
		pick(province_pv, first);
		pick(city_pv, 1);
		ok();
	}

	private static void choose(int item) {
		// Clicks list item number item in the most recently shown dialog, such as the order, sex,
		// marriage, salary and education choices.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		waitFor(() -> true);
	}

	private static <T extends Activity> T loaded(T u) {
		// The photo count label ends in 张, e.g. "2张", once the profile data is shown, so the tests
		// wait on it before reading other fields.
		waitFor(() -> text(u, txtAvatarCount).endsWith("张"));
		return u;
	}

	private static MainListUserInfo profile(MainActivity m) throws Exception {
		clickRow(lv(m, loadlistview), 1);
		// Position 1 is the first member under the header; the profile is the activity that the
		// row click starts.
		return loaded((MainListUserInfo) next(m));
	}

	/** The texts of the views ids in a, joined by "|". */
	private static String texts(Activity a, int... ids) {
		String s = "";
		// Texts "a", "b" give "a|b"; the separator is skipped while the joined string is still
		// empty, so an empty first text also drops the next separator.
		for (int id : ids) s += (s.isEmpty() ? "" : "|") + text(a, id);
		return s;
	}

	private static String first(JSONObject j, String list, String key) throws Exception {
		return j.getJSONArray(list).getJSONObject(0).getString(key);
	}

	private static void toastIs(String s) {
		waitFor(() -> s.equals(toast()));
	}

	@Test
	public void sameCityListPagesAndPickersFilter() throws Exception {
		String c = city();
		// The only member with an avatar and VIP, so the default 照片优先 order puts her first.
		int old = member("老", 0, c, "birthyear", "" + (Y - 25), "birthmouth", "1");
		photo(old, "image", 8, 8);
		buy(old, "2");
		// With old and young these make 11 women in the city, one more than the first page shows.
		for (int i = 0; i < 9; i++) member("女" + i, 0, c);
		int young = member("新", 0, c, "birthyear", "" + (Y - 26), "birthmouth", "1");
		// A man whose city is overridden to 宁波, so he is absent from the 广东 list and turns up only
		// after the city picker is changed.
		int nb = member("宁", 1, c, "province", "浙江", "city", "宁波", "birthyear", "" + (Y - 25), "birthmouth", "1");
		MainActivity m = main(c, 1);
		assertEquals("广东 " + c + "|女士|照片优先", texts(m, txtCity1, txtSex1, txtOrder1));
		// The viewer is a man and the default list shows 女士, so the first page holds 10 of the 11
		// women.
		assertEquals(10, ids(m).size());
		assertEquals(old, (int) ids(m).get(0));
		scrollEnd(lv(m, loadlistview));
		waitFor(() -> ids(m).size() == 11);
		// The set size confirms that the second page added a new member and did not repeat one
		// from the first page.
		assertEquals(11, new HashSet<>(ids(m)).size());
		click(m, btnAge1);
		pick(province_pv, 25 - 17);
		// Item 2 of the second column gives 26 here, whereas item 1 repeats the first column's
		// age, as in pickTwo's 30-30.
		pick(city_pv, 2);
		ok();
		// Only old (Y - 25) and young (Y - 26) have birth years, so the 25-26 filter leaves just
		// them, in photo-first order.
		waitFor(() -> ids(m).equals(Arrays.asList(old, young)));
		assertEquals("25-26岁", text(m, txtAge1));
		click(m, btnOrder1);
		// Order option 1 moves young, registered after old, to the top.
		choose(1);
		waitFor(() -> ids(m).equals(Arrays.asList(young, old)));
		// Only old bought VIP, so only her row shows the tag.
		assertFalse(shown(row(lv(m, loadlistview), 1).findViewById(viptag)));
		assertTrue(shown(row(lv(m, loadlistview), 2).findViewById(viptag)));
		click(m, btnSex1);
		choose(1);
		// The viewer is the only man left in this city, so the 男士 choice finds nobody and the
		// empty text names the city.
		waitFor(() -> ids(m).isEmpty() && (c + "在该搜索条件下没有记录").equals(text(m, emptyText)));
		// Item 10 of the first column selects 浙江 and item 1 of the second selects 宁波, as the label
		// then shows.
		pickTwo(m, btnCity1, 10);
		waitFor(() -> !ids(m).isEmpty() && ids(m).get(0) == nb);
		assertEquals("浙江 宁波", text(m, txtCity1));
	}

	@Test
	public void searchNarrowsTheList() throws Exception {
		String[] want = { "province", "浙江", "city", "宁波", "birthyear", "" + (Y - 30), "birthmouth", "1", "height", "181", "marriage", "2",
				"income", "4", "education", "6" };
		// The empty city is replaced by 宁波 from want, since want's keys come after it.
		int hit = member("中", 0, "", want);
		photo(hit, "image", 8, 8);
		List<Integer> misses = new ArrayList<>();
		// Each miss differs from the hit in exactly one field; the "photo" case changes nothing in
		// the profile and instead gets no avatar upload below.
		for (String[] o : new String[][] { { "city", "杭州" }, { "birthyear", "" + (Y - 40) }, { "height", "170" }, { "marriage", "1" },
				{ "income", "1" }, { "education", "1" }, { "photo", "" } }) {
			misses.add(member("差", 0, "", kv(want, o)));
			if (!o[0].equals("photo")) photo(misses.get(misses.size() - 1), "image", 8, 8);
		}
		String c = city();
		MainActivity m = main(c, 1);
		// The viewer's own fresh city is empty, so the search result is the first thing to fill
		// the list.
		assertEquals(c + "在该搜索条件下没有记录", text(m, emptyText));
		click(m, titlebar_rightbutton);
		Activity s = next(m);
		pickTwo(s, layoutAge, 30 - 17);
		click(s, layoutHeight);
		// Confirming the height picker untouched shows its opening range, checked next before a
		// height is picked.
		ok();
		assertEquals("159-185cm", text(s, txtHeight)); // what its columns show on opening
		pickTwo(s, layoutHeight, 181 - 139);
		click(s, layoutMaritalHistory);
		choose(1);
		click(s, layoutSalary);
		// Dialog items are value - 1: marriage 2 is item 1 (离异), income 4 is item 3
		// (10000-20000元), education 6 is item 5 (硕士).
		choose(3);
		click(s, layoutEducational);
		choose(5);
		parsed(s);
		pickTwo(s, layoutLocation, 10);
		assertEquals("浙江 宁波|30-30岁|181-181cm|离异|10000-20000元|硕士", texts(s, txtLocation, txtAge, txtHeight, txtMaritalHistory,
				txtSalary, txtEducational));
		click(s, checkHasPhoto);
		click(s, btnBaseSearch);
		// Searching closes the form and the main list reloads with the chosen criteria, in which
		// only the hit matches.
		assertTrue(s.isFinishing());
		waitFor(() -> ids(m).contains(hit));
		for (int miss : misses) assertFalse(ids(m).contains(miss));
	}

	@Test
	public void aSavedSearchComesBackAsTheBarShowsIt() throws Exception {
		int plain = member("素", 0, "", "province", "浙江", "city", "宁波", "birthyear", "" + (Y - 63), "birthmouth", "1");
		MainActivity m = main(city(), 1);
		click(m, titlebar_rightbutton);
		Activity s = next(m);
		pickTwo(s, layoutAge, 63 - 17);
		click(s, layoutEducational);
		choose(5);
		parsed(s);
		pickTwo(s, layoutLocation, 10);
		click(s, btnBaseSearch);
		// plain has no education, so the search including 硕士 finds nobody, while the bar shows
		// only city and age.
		waitFor(() -> "浙江 宁波".equals(text(m, txtCity1)) && ids(m).isEmpty());
		MainActivity again = start(MainActivity.class);
		// A newly opened MainActivity restores just what the bar shows, city and age, so plain now
		// matches.
		waitFor(() -> ids(again).equals(Arrays.asList(plain)));
		assertEquals("浙江 宁波|63-63岁", text(again, txtCity1) + "|" + text(again, txtAge1));
		click(again, btnAge1);
		// Opening and confirming the age picker keeps 63-63, so its columns start at the saved
		// values.
		ok();
		assertEquals("63-63岁", text(again, txtAge1));
	}

	@Test
	public void listOrdersByViewsAndActivityAndPagesEnd() throws Exception {
		String c = city();
		int v = member("看", 1, c), x = member("人气", 0, c), y = member("活跃", 0, c);
		for (int i = 0; i < 9; i++) member("女" + i, 0, c);
		// v and y each view x's profile, giving x two views and making x the 人气 leader.
		for (int w : new int[] { v, y }) call(BASEURL_USERINFO, "userid", "" + w, "userid2", "" + x);
		// A letter from y makes y the most active member for order 4.
		as(y, BASEURL_SENDEMAIL, "userid2", "" + v, "content", "你好");
		// q ends with the "order" key so kv can append its value, and page where needed.
		String[] q = { "userid", "" + v, "province", "广东", "city", c, "sex", "0", "order" };
		// There are 11 women (x, y and nine others); order 1 leaves one for page 2, here x, and
		// page 3 is empty.
		assertEquals(x + "|" + y + "|" + x, first(call(BASEURL_MAIN, kv(q, "3")), "users", "userid") + "|"
				+ first(call(BASEURL_MAIN, kv(q, "4")), "users", "userid") + "|" + first(call(BASEURL_MAIN, kv(q, "1", "page", "2")), "users", "userid"));
		assertEquals(0, call(BASEURL_MAIN, kv(q, "1", "page", "3")).getJSONArray("users").length());
	}

	@Test
	public void profileShowsTheMemberAndRecordsTheView() throws Exception {
		String c = city();
		int p = member("资料", 0, c, "intro", "爱旅行的人", "interests", "1,2", "education", "5", "phone", "13812345678");
		photo(p, "album", 8, 8);
		photo(p, "album", 8, 8);
		MainListUserInfo u = profile(main(c, 1));
		// Interests "1,2" read as 旅游,音乐 and education 5 as 本科; the unset QQ shows 未填写 and the
		// phone keeps only its first three digits.
		assertEquals("资料|爱旅行的人|旅游,音乐|本科|2张|未填写|138****", texts(u, txtNickname, txtJianjie, txtAihao, txtXueli,
				txtAvatarCount, txtQQ, txtPhone));
		// Two album uploads give two thumbnails.
		assertEquals(2, ((ViewGroup) u.findViewById(layoutAvatarList)).getChildCount());
		// Opening the profile recorded the viewer, who is listed first among p's visitors.
		assertEquals("看客", first(as(p, BASEURL_LOOKME, "type", "0"), "looks", "nickname"));
	}

	@Test
	public void privacyClosesProfileOrPhotos() throws Exception {
		int closed = member("闭", 0, city()), noPhotos = member("藏", 0, city());
		as(closed, BASEURL_SETPURVIEW, "item", "hideuserinfo", "value", "1");
		as(noPhotos, BASEURL_SETPURVIEW, "item", "hidephoto", "value", "1");
		photo(noPhotos, "album", 8, 8);
		loginAs(member("看", 1, city()), "看", 1);
		// Opened by id without going through a list, as a notice link might do.
		Activity a = start(MainListUserInfo.class, new Intent().putExtra("userid", closed));
		toastIs("Ta关闭了自己的资料，暂时不让看！");
		assertTrue(a.isFinishing());
		Activity b = loaded(start(MainListUserInfo.class, new Intent().putExtra("userid", noPhotos)));
		assertFalse(b.isFinishing());
		// The album photo was uploaded, but with hidephoto set the count reads 0 and the photo
		// strip is hidden.
		assertEquals("0张", text(b, txtAvatarCount));
		assertFalse(shown(b.findViewById(layoutAvatar)));
	}

	@Test
	public void photosShowFullScreen() throws Exception {
		String c = city();
		int p = member("相册", 0, c);
		photo(p, "album", 30, 20);
		photo(p, "album", 40, 10);
		MainListUserInfo u = profile(main(c, 1));
		((ViewGroup) u.findViewById(layoutAvatarList)).getChildAt(1).performClick();
		Activity big = next(u);
		ViewPager vp = (ViewPager) big.findViewById(viewPager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		for (int i = 0; i < 2; i++) {
			ImageView page = (ImageView) vp.getAdapter().instantiateItem(vp, i);
			// Upload order fixes the width: page 0 is the 30-wide picture and page 1 the 40-wide
			// one.
			int w = 30 + 10 * i;
			waitFor(() -> page.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == w);
		}
	}

	@Test
	public void greetingAndFavouriteReachTheMember() throws Exception {
		String c = city();
		int p = member("佳人", 0, c);
		MainListUserInfo u = profile(main(c, 1));
		String[] notices = { "打招呼成功", "你已经和Ta打过招呼了", "已加为意中人", "Ta已经是你的意中人了" };
		// Items 0 and 1 greet twice and 2 and 3 follow twice; the second of each pair gives the
		// already-done notice.
		for (int i = 0; i < 4; i++) {
			click(u, i < 2 ? btnSayHi : btnAttention);
			toastIs(notices[i]);
		}
		// Type 0 lists whom the member follows and type 1 who follows the member.
		assertEquals("佳人", first(as(me(), BASEURL_ATTENTION, "type", "0"), "love", "nickname"));
		assertEquals("看客", first(as(p, BASEURL_ATTENTION, "type", "1"), "love", "nickname"));
		Activity again = loaded(start(MainListUserInfo.class, new Intent().putExtra("userid", p)));
		// The followed icon stays when the profile is opened again.
		assertEquals(R.drawable.ic_attentioned_td_selector,
				shadowOf(((TextView) again.findViewById(btnAttention)).getCompoundDrawables()[1]).getCreatedFromResId());
		MainActivity pm = mailbox(p, "佳人");
		click(pm, id_ll_male);
		// The greeting appears as one row from 看客 in p's 男士 tab.
		waitFor(() -> lv(pm, email_list).getCount() == 3);
		assertEquals("看客", rt(lv(pm, email_list), 1, email_name));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the real font's measures
	public void greetingLeavesTheFollowIconAndTheBarShowsEachWord() throws Exception {
		String c = city();
		member("招呼", 0, c);
		MainListUserInfo u = profile(main(c, 1));
		click(u, btnSayHi);
		toastIs("打招呼成功");
		// Greeting alone leaves the follow button's unfollowed icon.
		assertEquals(R.drawable.ic_attention_td_selector,
				shadowOf(((TextView) u.findViewById(btnAttention)).getCompoundDrawables()[1]).getCreatedFromResId());
		for (int id : new int[] { btnSayHi, btnAttention, btnWriteLetter }) {
			TextView b = (TextView) u.findViewById(id);
			// Space the text needs is the top padding plus the text layout's height plus the
			// bottom padding; each button must be laid out and at least that tall.
			int needed = b.getCompoundPaddingTop() + b.getLayout().getHeight() + b.getCompoundPaddingBottom();
			assertTrue(b.getText() + " needs " + needed + " of " + b.getHeight(), b.getHeight() > 0 && needed <= b.getHeight());
		}
	}

	@Test
	public void hiddenAvatarAndArticlesAreHiddenFromOthersOnly() throws Exception {
		String c = city();
		int p = member("隐", 0, c);
		photo(p, "image", 8, 8);
		CommunityTest.STORY.post(p, "隐者的故事");
		as(p, BASEURL_SETPURVIEW, "item", "hideimage", "value", "1");
		as(p, BASEURL_SETPURVIEW, "item", "hidearticle", "value", "1");
		MainListUserInfo u = profile(main(c, 1));
		// With hideimage set, others see the default female icon instead of the uploaded avatar.
		assertEquals(R.drawable.ic_female_1, shadowOf(((ImageView) u.findViewById(imgAvatar)).getDrawable()).getCreatedFromResId());
		click(u, btnInfo2);
		Activity stories = next(u);
		waitFor(() -> "没有发布过故事".equals(text(stories, emptyText)));
		// The member's own data still has the avatar address, so the hiding applies to others
		// only.
		assertTrue(as(p, BASEURL_GETMYSELF).getString("photo").startsWith("http"));
	}

	@Test
	public void contactsUnlockForPayment() throws Exception {
		String c = city();
		member("联系", 0, c, "qq", "123456", "email", "a@b.cn", "weixin", "wx88", "phone", "13800001111");
		MainActivity m = main(c, 1);
		// Pro 1 gives the viewer 24 情人豆 before the profile opens.
		buy(me(), "1");
		MainListUserInfo u = profile(m);
		assertEquals("123****", text(u, txtQQ));
		click(u, txtQQsee);
		// One payment of 10 reveals QQ, email and WeChat together, leaving 14.
		toastIs("查看成功，扣除10颗情人豆");
		assertEquals("123456|a@b.cn|wx88", texts(u, txtQQ, txtEmail, txtWX));
		// The phone is paid separately, another 10, leaving the 4 checked below.
		click(u, txtPhonesee);
		waitFor(() -> "13800001111".equals(text(u, txtPhone)));
		click(u, txtEmailsee);
		toastIs("已付费查看过，不再扣除情人豆");
		assertEquals(4, gold(me()));
		JSONArray looked = as(me(), BASEURL_GETLOOKED, "type", "0").getJSONArray("looked");
		// The two paid views are recorded, phone first.
		assertEquals(2, looked.length());
		assertEquals("13800001111|123456", looked.getJSONObject(0).getString("phone") + "|" + looked.getJSONObject(1).getString("qq"));
	}

	@Test
	public void contactRuleRefusesOrAllows() throws Exception {
		int p = member("甲", 0, city(), "qq", "123456"), hidden = member("乙", 0, city(), "qq", "654321"), free = member("丙", 0, city(), "qq", "111222");
		as(hidden, BASEURL_SETPURVIEW, "item", "hidecontact", "value", "1");
		as(free, BASEURL_SETPURVIEW, "item", "freecontact", "value", "1");
		int v = member("看", 1, city());
		loginAs(v, "看", 1);
		MainListUserInfo u = loaded(start(MainListUserInfo.class, new Intent().putExtra("userid", p)));
		click(u, txtQQsee);
		// The viewer has no 情人豆, so the QQ stays masked.
		toastIs("情人豆不足，查看联系方式需要10颗情人豆");
		assertEquals("123****", text(u, txtQQ));
		String[] look = { "looktype", "0", "userid2" };
		// A freecontact member's QQ is given out without payment.
		assertEquals("111222", first(as(v, BASEURL_LOOKCONTACT, kv(look, "" + free)), "notice", "qq"));
		buy(v, "2");
		// As VIP the viewer sees p's QQ while the balance stays 0, as the final assertion checks.
		assertEquals("123456", first(as(v, BASEURL_LOOKCONTACT, kv(look, "" + p)), "notice", "qq"));
		JSONObject r = as(v, BASEURL_LOOKCONTACT, kv(look, "" + hidden));
		// hidecontact refuses even a VIP, with result 0 and the reason as notice.
		assertEquals("0|Ta设置了隐藏联系方式", r.getString("result") + "|" + r.getString("notice"));
		assertEquals(0, gold(v));
	}

	@Test
	public void giftIsGiven() throws Exception {
		String c = city();
		int p = member("礼", 0, c, "tag", "爱花");
		MainListUserInfo u = profile(main(c, 1));
		click(u, btnInfo);
		Activity g = next(u);
		ListView gifts = lv(g, gift_list);
		waitFor(() -> gifts.getCount() == 3);
		// txtPhopoCount shows the member's tag, and the first gift row is 玫瑰.
		assertEquals("礼|爱花|玫瑰", texts(g, txtNickname, txtPhopoCount) + "|" + rt(gifts, 0, gift_text));
		row(gifts, 0).findViewById(gift_button).performClick();
		toastIs("已将玫瑰送给礼");
		// who 1 lists received gifts, with the sender's nickname.
		assertEquals("看客", first(as(p, BASEURL_GETGIFT, "who", "1"), "gift", "nickname"));
	}

	@Test
	public void giftsForVipOrPayRefusedWithout() throws Exception {
		int p = member("礼", 0, city()), v = member("送", 1, city());
		loginAs(v, "送", 1);
		Activity g = start(com.mivalio.app.activity.GiftActivity.class, new Intent().putExtra("uid", p));
		ListView gifts = lv(g, gift_list);
		waitFor(() -> gifts.getCount() == 3);
		// The 女士 tab's two gifts require VIP, the first refused below.
		click(g, id_ll_famale);
		waitFor(() -> gifts.getCount() == 2);
		row(gifts, 0).findViewById(gift_button).performClick();
		toastIs("该礼物仅限VIP会员赠送");
		click(g, id_ll_male);
		waitFor(() -> gifts.getCount() == 3);
		row(gifts, 0).findViewById(gift_button).performClick();
		toastIs("情人豆不足");
		// Pro 1 gives 24; the chocolate costs 10, leaving the 14 checked after.
		buy(v, "1");
		row(gifts, 0).findViewById(gift_button).performClick();
		toastIs("已将巧克力送给礼");
		assertEquals(14, gold(v));
		// Becoming VIP lets the same 女士 gift be sent.
		buy(v, "2");
		click(g, id_ll_famale);
		waitFor(() -> gifts.getCount() == 2);
		row(gifts, 0).findViewById(gift_button).performClick();
		toastIs("已将香槟送给礼");
	}

	/** The mailbox of id, tab type, as "nickname:num/noread" rows (type 1: "/noread"). */
	private static String mail(int id, int type) {
		try {
			JSONArray a = as(id, BASEURL_GETEMAILLIST, "type", "" + type).getJSONArray("letters");
			String s = "";
			for (int i = 0; i < a.length(); i++) {
				JSONObject r = a.getJSONObject(i);
				// Tab 1 rows carry only the unread count, so they read "/0"; other tabs give e.g.
				// "乙:1/1 甲:2/0", and an empty tab gives "".
				s += (type == 1 ? "" : r.getString("nickname") + ":" + r.getInt("num")) + "/" + r.getInt("noread") + " ";
			}
			return s.trim();
		} catch (Exception e) {
			// Wrapped unchecked so mail() can be used inside waitFor conditions.
			throw new RuntimeException(e);
		}
	}

	private static void send(int from, int to, String text) throws Exception {
		as(from, BASEURL_SENDEMAIL, "userid2", "" + to, "content", text);
	}

	/** Member id logs in and opens the 邮件 tab, its letters loaded. */
	private static MainActivity mailbox(int id, String nick) {
		// Sex 0 is passed for every member logged in here.
		loginAs(id, nick, 0);
		MainActivity m = start(MainActivity.class);
		click(m, btn_mail);
		waitFor(() -> lv(m, email_list).getAdapter() != null);
		return m;
	}

	@Test
	public void mailboxCountsUnreadAndOpeningClearsIt() throws Exception {
		int p = member("收", 0, city()), a = member("甲", 1, city()), b = member("乙", 1, city()), c = member("丙", 1, city());
		send(a, p, "一");
		send(a, p, "二");
		send(b, p, "三");
		// A MISS call adds an item from 丙 to p's mailbox apart from letters.
		as(c, BASEURL_MISS, "userid2", "" + p);
		MainActivity m = mailbox(p, "收");
		TextView badge = (TextView) m.findViewById(unread_msg_number);
		// 5 unread: three letters, 丙's item and a welcome message.
		waitFor(() -> "5".equals(badge.getText().toString()) && shown(badge)); // with the welcome message
		ListView l = lv(m, email_list);
		// Newest first: 乙 with 1 unread, then 甲 with 2.
		assertEquals("乙|1|甲|2", rt(l, 1, email_name) + "|" + rt(l, 1, email_data) + "|" + rt(l, 2, email_name) + "|" + rt(l, 2, email_data));
		clickRow(l, 2);
		// Opening 甲 clears its 2 unread, so the badge falls from 5 to 3.
		assertEquals("3", badge.getText().toString());
		assertFalse(shown(row(l, 2).findViewById(email_data)));
		Activity e = next(m);
		waitFor(() -> lv(e, email_list).getCount() == 4);
		assertEquals("乙:1/1 甲:2/0", mail(p, 0));
		click(m, id_ll_famale);
		waitFor(() -> l.getCount() == 3);
		// The 女士 tab holds one row with 1 unread, which opening clears, leaving the badge at 2.
		assertEquals("1", rt(l, 1, email_data));
		clickRow(l, 1);
		assertEquals("2", badge.getText().toString());
		waitFor(() -> mail(p, 1).equals("/0"));
		click(m, id_ll_male);
		// 丙's MISS item is listed in the 男士 tab.
		waitFor(() -> l.getCount() == 3 && "丙".equals(rt(l, 1, email_name)));
		scrollEnd(l);
		toastIs("已经是最后一页");
	}

	@Test
	public void unreadCountsArePerPartnerAndKind() throws Exception {
		int p = member("收", 0, city()), a = member("甲", 1, city()), b = member("乙", 1, city());
		send(a, p, "一");
		send(a, p, "二");
		send(p, a, "三");
		send(b, p, "四");
		as(b, BASEURL_MISS, "userid2", "" + p);
		// p sees 3 letters with 甲, 2 unread since its own letter counts as read; a sees 1 unread;
		// tab 5 lists 乙's MISS for p, and b's tab 5 is empty.
		assertEquals("乙:1/1 甲:3/2|收:3/1|乙:1/1|", mail(p, 0) + "|" + mail(a, 0) + "|" + mail(p, 5) + "|" + mail(b, 5));
		// Reading 甲's letters clears only that partner; CLEARNOREAD with userid2 0 clears tab 1,
		// while 乙's letter stays unread.
		as(p, BASEURL_GETEMAIL, "userid2", "" + a);
		as(p, BASEURL_CLEARNOREAD, "userid2", "0");
		assertEquals("乙:1/1 甲:3/0|/0", mail(p, 0) + "|" + mail(p, 1));
	}

	@Test
	public void lettersShowBothSidesAndSend() throws Exception {
		String c = city();
		int p = member("笔友", 0, c);
		MainActivity m = main(c, 1);
		send(me(), p, "早");
		for (int i = 1; i <= 10; i++) send(p, me(), "信" + i);
		MainListUserInfo u = profile(m);
		click(u, btnWriteLetter);
		Activity e = next(u);
		ListView l = lv(e, email_list);
		// The first page holds the ten newest letters, 信1 to 信10; "早" is older and not yet loaded.
		waitFor(() -> l.getCount() == 12);
		assertEquals("信1|信10", rt(l, 1, txtContent) + "|" + rt(l, 10, txtContent));
		row(l, 1);
		// A long downward drag at the top makes the list load older letters, adding "早" at
		// position 1.
		for (int[] t : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 10 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } })
			l.onTouchEvent(MotionEvent.obtain(0, 0, t[0], 0, t[1], 0));
		waitFor(() -> l.getCount() == 13);
		assertEquals("早", rt(l, 1, txtContent));
		// Sent rows use imgAvatar and received rows imgAvatar2: row 1 is the viewer's "早", row 2
		// is p's 信1.
		assertTrue(row(l, 1).findViewById(imgAvatar) != null && row(l, 2).findViewById(imgAvatar2) != null);
		type(e, editMail, "你好");
		click(e, btnSend);
		waitFor(() -> l.getCount() == 14);
		assertEquals("你好|发送成功", rt(l, 12, txtContent) + "|" + rt(l, 12, txtAutoRequest));
		// p now has 12 letters with 看客, of which "早" and "你好" are unread.
		assertEquals("看客:12/2", mail(p, 0));
		click(e, btnSend);
		waitFor(() -> l.getCount() == 15);
		// An empty send adds a local error row and nothing reaches the server, so p's count is
		// unchanged.
		assertEquals("信件内容不能为空", rt(l, 13, txtAutoRequest));
		assertEquals("看客:12/2", mail(p, 0));
		ConnectivityManager cm = (ConnectivityManager) e.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The network is restored right after opening, so only the history load is offline and the
		// send below succeeds.
		shadowOf(cm).setActiveNetworkInfo(null); // opened offline: no history loads
		Activity off = start(EmailContentActivity.class, new Intent().putExtra("id", p));
		shadowOf(cm).setActiveNetworkInfo(net);
		type(off, editMail, "在吗");
		click(off, btnSend);
		waitFor(() -> lv(off, email_list).getCount() == 3);
		assertEquals("在吗|发送成功", rt(lv(off, email_list), 1, txtContent) + "|" + rt(lv(off, email_list), 1, txtAutoRequest));
	}

	@Test
	public void deletedConversationStaysGone() throws Exception {
		int p = member("删", 0, city()), a = member("甲", 1, city()), b = member("乙", 1, city());
		send(a, p, "一");
		send(b, p, "二");
		MainActivity m = mailbox(p, "删");
		ListView l = lv(m, email_list);
		// Long-clicking row 2, 甲's earlier conversation, asks to delete it, confirmed by ok().
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, 2), 2, 2);
		ok();
		toastIs("删除成功");
		assertEquals("3|乙", l.getCount() + "|" + rt(l, 1, email_name));
		ListView again = lv(mailbox(p, "删"), email_list);
		// A fresh login and mailbox still list only 乙, so the deletion was stored on the server.
		assertEquals("3|乙", again.getCount() + "|" + rt(again, 1, email_name));
	}
}
