/*
 * Drives the 我 tab and the screens it opens, checking that what a member sees matches what was
 * recorded through direct server calls. It also checks that edits, uploads, check-ins, privacy
 * switches and phone checks are stored. Tests seed data with as, which signs each call as a
 * member. main logs that member in and waits until the summary has loaded. The other helpers stand
 * in for the device: choose answers dialogs, device writes a picture where the started intent
 * asks, and back passes a finished screen's result to its host. A few tests read the server's Db
 * class directly: the phone code from its outbox, and check-in dates set by reflection.
 */
package com.mivalio.app;

import static org.junit.Assert.assertArrayEquals;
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
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.app.activity.BaseActivity;
import com.mivalio.app.activity.MainActivity;
import com.mivalio.app.activity.MainListUserInfo;
import com.mivalio.app.activity.SettingPurview;
import com.mivalio.app.activity.UpdataUserActivity;
import com.mivalio.app.net.Config;
import com.mivalio.app.net.NetWork;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Db;

public class MeTest extends AppRun {

	/** MainActivity as the logged-in member, on the 我 tab with its summary loaded. */
	private static MainActivity main(int id, String nick, int sex) {
		loginAs(id, nick, sex);
		MainActivity m = start(MainActivity.class);
		click(m, R.id.btn_me);
		// The title carries the member's id only once the summary has loaded, so reads after this
		// see server data.
		waitFor(() -> me(m, R.id.titlebar_title).equals("我[" + id + "]"));
		return m;
	}

	/** A text of the 我 tab. */
	private static String me(MainActivity m, int id) {
		// Reads from the fragment tagged page3; until that fragment has a view, getView returns
		// null and this throws.
		return ((TextView) m.getSupportFragmentManager().findFragmentByTag("page3").getView().findViewById(id)).getText().toString();
	}

	private static void expect(IntFunction<String> text, int[] ids, String... want) {
		// Pairs ids[i] with want[i]. Extra wants are ignored, and fewer wants than ids throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ids.length; i++) assertEquals(want[i], text.apply(ids[i]));
	}

	/** A server call as member id. */
	private static JSONObject as(int id, String url, String... kv) throws Exception {
		// copyOf pads the four credential strings with nulls up to the full length, and arraycopy
		// fills the rest. For example, as(7, url, "type", "1") sends userid 7, userpwd sign(7),
		// type 1.
		String[] all = Arrays.copyOf(new String[] { "userid", "" + id, "userpwd", sign(id) }, 4 + kv.length);
		System.arraycopy(kv, 0, all, 4, kv.length);
		return call(url, all);
	}

	/** Clicks id in a and returns the toast that follows. */
	private static String clickToast(Activity a, int id) {
		// The count is taken before the click, so a toast left over from earlier is not mistaken
		// for this click's toast.
		int n = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return toast();
	}

	/** Opens the chooser behind id, taps the items, then 确定 (a single choice closes by itself). */
	private static void choose(Activity a, int id, int... items) {
		click(a, id);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i : items) shadowOf(d).clickOnItem(i);
		// Idling lets a single-choice dialog dismiss itself after the tap. A dialog still showing
		// is multi-choice, or got no taps, and needs its positive button.
		ShadowLooper.idleMainLooper();
		if (d.isShowing()) d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Hands host the result that screen b, started by it, gives. */
	private static void back(Activity host, Activity b) {
		// receiveResult matches b's starting intent to the request host made, so b must be a
		// screen host started. Idling then runs the host's handling of the result.
		shadowOf(host).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private static byte[] jpeg(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Every pixel is set from its coordinates, so the picture is not uniform. Tests tell
		// pictures apart by width alone.
		for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, x * 0x10203 + y * 0x30201);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Plays the device app (camera, gallery, crop) host has just started: writes the picture where told, answers RESULT_OK. */
	private static String device(Activity host, byte[] picture) throws Exception {
		// getNextStartedActivity consumes the intent, so each call answers the next screen in
		// turn, as the camera-then-crop sequence needs. An intent without EXTRA_OUTPUT throws
		// here.
		Intent i = shadowOf(host).getNextStartedActivity();
		Files.write(new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), picture);
		// The result carries no data; the app must read the picture from the file it named.
		shadowOf(host).receiveResult(i, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// Returns the action so callers can check which device app was asked for.
		return i.getAction();
	}

	/** Waits until v shows a downloaded picture w wide. */
	private static void showsPicture(ImageView v, int w) {
		// Widths differ between the test pictures, so matching the width shows which upload is
		// displayed, not just that some bitmap arrived.
		waitFor(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == w);
	}

	/** Asserts a list screen, once loaded, shows one row (or else its empty text) holding each of the words. */
	private static void shows(Activity a, int list, String words) {
		waitFor(() -> !((BaseActivity) a).mpDialog.isShowing());
		AdapterView<?> l = a.findViewById(list);
		Adapter ad = l.getAdapter();
		if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		// An empty or missing adapter starts the text with the empty-state message, so the same
		// word check covers lists with no rows.
		StringBuilder b = new StringBuilder(ad == null || ad.getCount() == 0 ? text(a, R.id.emptyText) : "");
		// Rows are joined with a bar, and the assertion rejects any bar, so the list must hold at
		// most one row.
		for (int i = 0; ad != null && i < ad.getCount(); i++) texts(ad.getView(i, null, l), b.append(i > 0 ? "|" : ""));
		for (String w : words.split(" ")) assertTrue(b + " lacks " + w, b.indexOf(w) >= 0 && b.indexOf("|") < 0);
	}

	private static void texts(View v, StringBuilder b) {
		// Only each TextView's own visibility is checked; a visible text inside a hidden parent is
		// still collected.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
	}

	@Test
	public void summaryShowsWhatTheServerHolds() throws Exception {
		int a = register("大伟", 1);
		// The editor and summary must load these values from the server, since they are set before
		// the app starts.
		as(a, Config.BASEURL_UPDATAINFO, "height", "181", "education", "5", "marriage", "1", "province", "上海", "city", "上海", "area", "徐汇区");
		MainActivity m = main(a, "大伟", 1);
		expect(id -> me(m, id), new int[] { R.id.metxtNickname, R.id.metxtAge, R.id.metxtHeight, R.id.metxtCity, R.id.metxtqingrendou, R.id.metxtvip,
				R.id.txtMeInfoComplate, R.id.txtPhotoCount, R.id.txtQDCount, R.id.txtIsVerifyMobile }, "大伟",
				(Calendar.getInstance().get(Calendar.YEAR) - 1990) + "岁", "181cm", "上海  上海  徐汇区", "情人豆：0颗", "未开通", "23%", "0", "连续签到0天", "未认证");
		// A male member with no photo shows the ic_male_1 resource as his picture.
		assertEquals(R.drawable.ic_male_1, shadowOf(((ImageView) m.findViewById(R.id.meimg)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void profileEditsAreSavedAndSeenByOthers() throws Exception {
		int a = register("阿兰", 0), b = register("阿杰", 1);
		// Both values are set only on the server, so the editor must load them before being
		// edited.
		as(a, Config.BASEURL_UPDATAINFO, "reason", "2", "payhelp", "1");
		MainActivity m = main(a, "阿兰", 0);
		click(m, R.id.btnInfo);
		Activity u = next(m);
		waitFor(() -> text(u, R.id.miyou_fuchu).equals("情感帮助"));
		assertEquals("阿兰 寻找知己", text(u, R.id.updata_nick) + " " + text(u, R.id.miyou_join));
		int[] typed = { R.id.updata_nick, R.id.updata_tag, R.id.updata_qq, R.id.updata_email, R.id.updata_phone, R.id.updata_weixin, R.id.updata_brith,
				R.id.updata_area, R.id.miyou_jieshao, R.id.miyou_qingren };
		String[] texts = { "阿兰兰", "今天很开心", "12345678", "alan@mail.cn", "13900001111", "wx_alan", "1985-03-01", "广东 深圳 南山区", "爱笑的女孩", "真诚就好" };
		for (int i = 0; i < typed.length; i++) type(u, typed[i], texts[i]); // birthday and place stand in for their pickers
		// Index 165 - 140 = 25 gives 165cm, as checked when the editor is reopened, so the height
		// list starts at 140cm with one centimetre per item.
		choose(u, R.id.linearlayoutupdata_height, 165 - 140);
		choose(u, R.id.linearlayoutupdata_xueli, 4);
		choose(u, R.id.layoutupdata_hunyin, 1);
		choose(u, R.id.layoutupdata_shouru, 2);
		choose(u, R.id.layoutupdata_zhiye, 3);
		click(u, R.id.id_ll_famale);
		choose(u, R.id.linearlayoutmiyou_join, 0);
		choose(u, R.id.linearlayoutmiyou_waimao, 1);
		// Multi-choice picks are joined with commas in item order, showing as 温柔,幽默.
		choose(u, R.id.linearlayoutmiyou_gexing, 0, 2);
		choose(u, R.id.linearlayoutmiyou_guannian, 2);
		choose(u, R.id.linearlayoutmiyou_aihao, 0, 5);
		choose(u, R.id.linearlayoutmiyou_fuchu, 3);
		choose(u, R.id.linearlayoutmiyou_dedao, 2);
		assertEquals("资料修改成功", clickToast(u, R.id.titlebar_rightbutton));
		// A successful save closes the editor.
		assertTrue(u.isFinishing());

		Activity again = start(UpdataUserActivity.class);
		// Waiting for the new help value shows the reopened editor has loaded the saved data
		// rather than defaults.
		waitFor(() -> text(again, R.id.miyou_fuchu).equals("情感和生活帮助"));
		expect(id -> text(again, id), typed, texts);
		expect(id -> text(again, id), new int[] { R.id.updata_height, R.id.updata_xueli, R.id.updata_hunyin, R.id.updata_shouru, R.id.updata_zhiye,
				R.id.miyou_join, R.id.miyou_waimao, R.id.miyou_gexing, R.id.miyou_guannian, R.id.miyou_aihao, R.id.miyou_dedao }, "165cm", "本科", "离异",
				"5000-10000元", "工程师", "寻找情人,寻找知己", "阳光", "温柔,幽默", "随缘", "旅游,阅读", "生活帮助");
		choose(again, R.id.linearlayoutmiyou_dedao, 0); // 不提供帮助 is sent as well
		assertEquals("资料修改成功", clickToast(again, R.id.titlebar_rightbutton));

		// A second member edits and saves, and then views the first member's profile.
		loginAs(b, "阿杰", 1);
		as(b, Config.BASEURL_UPDATAINFO, "area", ""); // a place without its district saves too
		Activity w = start(UpdataUserActivity.class);
		waitFor(() -> text(w, R.id.updata_nick).equals("阿杰"));
		assertEquals("资料修改成功", clickToast(w, R.id.titlebar_rightbutton));
		ConnectivityManager cm = (ConnectivityManager) w.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // offline, the choices never load: 确定 takes none
		// No network is active, so the choices never load and the dialog is closed by its positive
		// button with nothing picked.
		choose(start(UpdataUserActivity.class), R.id.linearlayoutmiyou_join);
		ShadowLooper.idleMainLooper();
		shadowOf(cm).setActiveNetworkInfo(net);
		Activity v = start(MainListUserInfo.class, new Intent().putExtra("userid", a).putExtra("title", "阿兰兰"));
		waitFor(() -> text(v, R.id.txtNickname).equals("阿兰兰"));
		// Contact numbers are masked to their first three digits plus ****, so 13900001111 shows
		// as 139****. The place typed with single spaces is shown with two between parts.
		expect(id -> text(v, id), new int[] { R.id.txtPhone, R.id.txtsign, R.id.txtHeight, R.id.txtCity, R.id.txtBrith, R.id.txtXueli, R.id.txtHunYin,
				R.id.txtShouRu, R.id.txtZhiye, R.id.txtQQ, R.id.txtyaoXunzhao, R.id.txtwaimao, R.id.txtGexing, R.id.txtguannian, R.id.txtAihao, R.id.txtTigong,
				R.id.txtDedao, R.id.txtJianjie, R.id.txtQiwang }, "139****", "今天很开心", "165cm", "广东  深圳  南山区", "1985-03-01", "本科", "离异",
				"5000-10000元", "工程师", "123****", "寻找情人,寻找知己", "阳光", "温柔,幽默", "随缘", "旅游,阅读", "情感和生活帮助", "不提供帮助", "爱笑的女孩", "真诚就好");
	}

	@Test
	public void newAvatarShowsInSummaryAndCityList() throws Exception {
		MainActivity m = main(register("阿伟", 1), "阿伟", 1);
		click(m, R.id.meimg);
		// Item 0 of the avatar dialog takes a new picture with the camera.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 相机拍照
		byte[] pic = jpeg(23, 28);
		assertEquals("android.media.action.IMAGE_CAPTURE", device(m, pic));
		// The camera result leads to a crop request, answered with the same picture.
		assertEquals("com.android.camera.action.CROP", device(m, pic));
		waitFor(() -> "头像上传成功".equals(toast()));
		// The summary avatar shows the 23-pixel-wide upload.
		showsPicture((ImageView) m.findViewById(R.id.meimg), 23);
		click(m, R.id.btnInfo); // and again from the editor, from the gallery
		Activity u = next(m);
		click(u, R.id.layoutupdata_img);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		int toasts = ShadowToast.shownToastCount();
		// From the editor, item 1 picks from the gallery, with no crop step.
		assertEquals("android.intent.action.PICK", device(u, jpeg(24, 28)));
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("头像上传成功", toast());

		loginAs(register("小美", 0), "小美", 0);
		AdapterView<?> list = start(MainActivity.class).findViewById(R.id.loadlistview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		View row = list.getAdapter().getView(1, null, list); // the newest man with a photo comes first
		assertEquals("阿伟", ((TextView) row.findViewById(R.id.txtNickname)).getText().toString());
		// The list row shows the 24-pixel gallery picture, so the later upload replaced the camera
		// one.
		showsPicture((ImageView) row.findViewById(R.id.imgPhoto), 24);
	}

	@Test
	public void albumAddsShowsAndDeletesPhotos() throws Exception {
		int a = register("小丽", 0);
		MainActivity m = main(a, "小丽", 0);
		click(m, R.id.btnGallary);
		Activity p = next(m);
		AdapterView<?> grid = p.findViewById(R.id.photo_Gallary);
		for (int n = 2; n <= 3; n++) {
			waitFor(() -> !((BaseActivity) p).mpDialog.isShowing());
			// The add cell sits after the photos: at index 0 before any upload and index 1 after
			// one. The grid count then rises to n.
			grid.getAdapter().getView(n - 2, null, grid).findViewById(R.id.imgAvatar).performClick(); // "+"
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 本地相册
			assertEquals("android.intent.action.PICK", device(p, jpeg(29 + n, 40)));
			int count = n;
			waitFor(() -> "照片上传成功，等待审核".equals(toast()) && grid.getAdapter().getCount() == count);
		}
		View first = grid.getAdapter().getView(0, null, grid);
		assertTrue(shown(first.findViewById(R.id.imgAvatarVerifiedIcon)));
		// The image view's id is the photo's server id, so the first photo the server lists is
		// found in the first cell.
		ImageView img = first.findViewById(as(a, Config.BASEURL_GETPHOTO).getJSONArray("photo").getJSONObject(0).getInt("id")); // its id is the photo's
		// Width 31 is the picture from the first pass of the loop.
		showsPicture(img, 31);
		img.performClick();
		ViewPager pager = next(p).findViewById(R.id.viewPager);
		// The viewer pages through both uploaded photos.
		assertEquals(2, pager.getAdapter().getCount());
		showsPicture((ImageView) pager.getAdapter().instantiateItem(pager, 0), 31);

		img.performLongClick();
		ok();
		// The long press asks for confirmation, and ok deletes the photo. The grid is left with
		// one photo plus the add cell.
		waitFor(() -> "照片已删除".equals(toast()) && grid.getAdapter().getCount() == 2);
		back(m, p);
		// The summary's photo count refreshes only after the album screen's result reaches the
		// main screen.
		waitFor(() -> me(m, R.id.txtPhotoCount).equals("1"));
	}

	@Test
	public void checkInRewardsAndListsIt() throws Exception {
		MainActivity m = main(register("阿明", 1), "阿明", 1);
		click(m, R.id.btnYuanDian);
		Activity q = next(m);
		assertEquals("您当前已连续签到0天", text(q, R.id.qiaodao_text));
		click(q, R.id.qiaodao_btn);
		// The first check-in earns 5 beans and the button reports it.
		waitFor(() -> text(q, R.id.qiaodao_btn).equals("已签到，获得5情人豆"));
		assertEquals("您当前已连续签到1天", text(q, R.id.qiaodao_text));
		click(q, R.id.qiaodao_btn);
		// A second tap the same day is refused, and the text changes to say so.
		waitFor(() -> text(q, R.id.qiaodao_btn).equals("今天已经签到过了"));
		back(m, q);
		waitFor(() -> me(m, R.id.txtQDCount).equals("连续签到1天"));
		// The bean count on the summary reflects the reward.
		assertEquals("情人豆：5颗", me(m, R.id.metxtqingrendou));
		click(q, R.id.titlebar_rightbutton);
		// The history row shows today's date in LocalDate's ISO form, the streak and the beans.
		shows(next(q), R.id.qiandao_list, LocalDate.now() + " 连续签到1天 5颗");
	}

	/** Pulls the list down past its header and lets go, as a user refreshes it. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// All events share one down time, and their event times are spaced out, so the list sees
		// one continuous drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The finger moves down 50 pixels at a time, to 500 below the start and 510 when lifted,
		// far enough to pass the header.
		for (int y = 50; y <= 500; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 510, 0));
	}

	@Test
	public void pullToRefreshReloadsHistoryAndViewers() throws Exception {
		int b = register("小刚", 1), a = register("小芳", 0);
		// The check-in and the viewer record are made on the server before the app opens, so both
		// lists have one row to reload.
		as(a, Config.BASEURL_QIANDAO);
		// Fetching the second member's info as the first records the first as a viewer of the
		// second.
		call(Config.BASEURL_USERINFO, "userid", "" + b, "userid2", "" + a);
		MainActivity m = main(a, "小芳", 0);
		click(m, R.id.btnYuanDian);
		Activity q = next(m);
		click(q, R.id.titlebar_rightbutton);
		Activity h = next(q);
		shows(h, R.id.qiandao_list, "连续签到1天");
		pull(h.findViewById(R.id.qiandao_list));
		AdapterView<?> list = h.findViewById(R.id.qiandao_list);
		// After the refresh, the view's item count must equal its adapter's, so the list was told
		// of the adapter's change.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		shows(h, R.id.qiandao_list, "连续签到1天");
		click(m, R.id.layoutLookMeItem);
		Activity l = next(m);
		shows(l, R.id.yuehuilist, "小刚");
		pull(l.findViewById(R.id.yuehuilist));
		shows(l, R.id.yuehuilist, "小刚");
		// Once the refresh finishes, the header tip returns to its idle text.
		assertEquals("下拉刷新", text(l, R.id.tip));
	}

	@Test
	public void phoneIsVerifiedWithTheCodeSent() throws Exception {
		int a = register("阿芬", 0);
		// Builds a number unique to the member: id 42 gives 13900000042.
		String phone = "139" + String.format("%08d", a);
		MainActivity m = main(a, "阿芬", 0);
		click(m, R.id.layoutVerifyMobile);
		Activity p = next(m);
		type(p, R.id.editMobileNum, "1390000");
		click(p, R.id.btnVerify);
		// A seven-digit number is rejected before any code is sent.
		assertEquals("请输入正确的手机号码", toast());
		type(p, R.id.editMobileNum, phone);
		assertEquals("验证码已发送到" + phone, clickToast(p, R.id.btnVerify));
		assertEquals("输入手机验证码", text(p, R.id.txtBanner));
		// Db.OUTBOX.last gives the last code sent to the number, and the typed code is chosen to
		// differ from it whatever it is.
		type(p, R.id.editMobileVCode, Db.OUTBOX.last(phone).equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误", clickToast(p, R.id.btnVerify));
		// A wrong code keeps the screen open for another try.
		assertFalse(p.isFinishing());
		type(p, R.id.editMobileVCode, Db.OUTBOX.last(phone));
		assertEquals("手机验证成功", clickToast(p, R.id.btnVerify));
		assertTrue(p.isFinishing());
		back(m, p);
		waitFor(() -> me(m, R.id.txtIsVerifyMobile).equals("已验证"));
		click(m, R.id.layoutVerifyMobile);
		// Once verified, tapping the row shows the number in a toast.
		assertEquals("已验证：" + phone, toast());
	}

	@Test
	public void myListsShowWhatWasRecorded() throws Exception {
		int a = register("小芳", 0), b = register("小刚", 1);
		// Each member fetches the other's info, so each appears as a viewer of the other.
		call(Config.BASEURL_USERINFO, "userid", "" + b, "userid2", "" + a);
		call(Config.BASEURL_USERINFO, "userid", "" + a, "userid2", "" + b);
		as(a, Config.BASEURL_ADDLOVE, "userid2", "" + b);
		as(b, Config.BASEURL_UPDATAINFO, "qq", "778899");
		// freecontact lets the first member see the QQ number when she looks at the second
		// member's contact details.
		as(b, Config.BASEURL_SETPURVIEW, "item", "freecontact", "value", "1");
		as(a, Config.BASEURL_LOOKCONTACT, "userid2", "" + b, "looktype", "0");
		as(b, Config.BASEURL_GIVEGIFT, "userid2", "" + a, "flowerid", "1");
		as(a, Config.BASEURL_UPLOADSTORY, "class", "1", "title", "我的故事", "content", "从前");
		as(b, Config.BASEURL_UPLOADSTORY, "class", "1", "title", "他的故事", "content", "后来");
		int story = as(b, Config.BASEURL_MYSTORY, "type", "1").getJSONArray("article").getJSONObject(0).getInt("id");
		as(a, Config.BASEURL_UPLOADPINGLUN, "type", "1", "id", "" + story, "content", "写得好");
		as(a, Config.BASEURL_UPLOADYUEHUI, "title", "周末爬山", "province", "北京", "city", "北京");
		MainActivity m = main(a, "小芳", 0);
		// Each row holds: the summary entry, the list on its screen, the tab to switch to, a word
		// on the first tab, and a word or empty text on the other tab.
		Object[][] lists = { { R.id.layoutLookMeItem, R.id.yuehuilist, R.id.id_ll_famale, "小刚", "小刚" },
				{ R.id.layoutAttentionMeItem, R.id.yuehuilist, R.id.id_ll_famale, "小刚", "暂时没人加我为意中人" },
				{ R.id.layoutlook, R.id.storylist, R.id.id_ll_male, "小刚 778899", "没人看过我的联系资料" },
				{ R.id.layoutgift, R.id.gift_Gallary, R.id.id_ll_male, "小刚", "还没有送过礼物" },
				{ R.id.layoutstory, R.id.storylist, R.id.id_ll_male, "我的故事", "他的故事" },
				{ R.id.layoutyuehui, R.id.yuehuilist, R.id.id_ll_male, "周末爬山", "我没报名参与过约会" } };
		for (Object[] l : lists) {
			click(m, (Integer) l[0]);
			Activity s = next(m);
			// shows allows at most one row, so every list here must hold a single row or be empty.
			shows(s, (Integer) l[1], (String) l[3]);
			click(s, (Integer) l[2]);
			shows(s, (Integer) l[1], (String) l[4]);
		}
	}

	@Test
	public void privacySwitchesLoadAndEachIsStored() throws Exception {
		int a = register("小雪", 0);
		as(a, Config.BASEURL_SETPURVIEW, "item", "hidegift", "value", "1");
		MainActivity m = main(a, "小雪", 0);
		click(m, R.id.layoutSettingsItem);
		Activity s = next(m);
		click(s, R.id.layoutPurview);
		Activity p = next(s);
		int[] boxes = { R.id.cbHideImage, R.id.cbHideContact, R.id.cbHideUserinfo, R.id.cbHideGift, R.id.cbHidePhoto, R.id.cbHideArticle, R.id.cbFreeContact };
		// Waiting for the gift box to be checked shows that the server's value has loaded.
		waitFor(() -> ((CheckBox) p.findViewById(R.id.cbHideGift)).isChecked());
		// Each click flips its box and is stored at once. The preset gift box turns off and every
		// other box turns on.
		for (int box : boxes) assertEquals(box == R.id.cbHideGift ? "已关闭" : "已开启", clickToast(p, box));
		Activity again = start(SettingPurview.class);
		// A second screen reloads from the server, so the states checked below were stored, not
		// just shown.
		waitFor(() -> ((CheckBox) again.findViewById(R.id.cbHideImage)).isChecked());
		for (int box : boxes) assertEquals(box != R.id.cbHideGift, ((CheckBox) again.findViewById(box)).isChecked());
	}

	/** The server clock can't be turned back: sets the member's last check-in days ago, with the given streak. */
	private static void signedBefore(int id, int days, int streak) throws Exception {
		// Reads the server's static members map by reflection, keyed by member id; a renamed field
		// throws NoSuchFieldException.
		Field f = Db.class.getDeclaredField("members");
		f.setAccessible(true);
		Object m = ((Map<?, ?>) f.get(null)).get(id);
		for (String k : new String[] { "lastsign", "signday" }) {
			Field g = m.getClass().getDeclaredField(k);
			g.setAccessible(true);
			// signday takes the streak as a boxed int; lastsign takes the date days back, as
			// LocalDate.toString writes it.
			g.set(m, k.equals("signday") ? (Object) streak : LocalDate.now().minusDays(days).toString());
		}
	}

	@Test
	public void checkInIsOnceADayAndCountsTheStreak() throws Exception {
		int a = register("阿强", 1);
		assertEquals("已签到，获得5情人豆", as(a, Config.BASEURL_QIANDAO).getString("notice"));
		JSONObject twice = as(a, Config.BASEURL_QIANDAO);
		// A repeat check-in on the same day returns result 0 with its notice.
		assertEquals("0 今天已经签到过了", twice.getInt("result") + " " + twice.getString("notice"));
		signedBefore(a, 1, 1);
		// A last check-in yesterday continues the streak, and the server answers result 2.
		assertEquals(2, as(a, Config.BASEURL_QIANDAO).getInt("result"));
		signedBefore(a, 2, 2);
		// A two-day gap answers result 1, and the history below shows this check-in at count 1.
		assertEquals(1, as(a, Config.BASEURL_QIANDAO).getInt("result"));
		signedBefore(a, 1, 9);
		// With yesterday's streak at 9, the tenth day earns 10 beans.
		assertEquals("已签到，获得10情人豆", as(a, Config.BASEURL_QIANDAO).getString("notice"));
		JSONObject me = as(a, Config.BASEURL_GETMYSELF);
		// Gold 26 is 5 + 6 + 5 + 10, from the check-ins at counts 1, 2, 1 and 10, and the streak
		// ends at 10.
		assertEquals("26 10", me.getString("gold") + " " + me.getString("signday"));
		JSONArray signs = as(a, Config.BASEURL_GETQILIST, "page", "1").getJSONArray("sign");
		String got = "";
		for (int i = 0; i < signs.length(); i++) got += signs.getJSONObject(i).getString("count") + ":" + signs.getJSONObject(i).getString("gold") + " ";
		// History runs newest first, as count:gold pairs.
		assertEquals("10:10 1:5 2:6 1:5 ", got);
	}

	private static JSONObject upload(int id, String type, byte[] picture) throws Exception {
		File f = File.createTempFile("upload", ".jpg");
		Files.write(f.toPath(), picture);
		// Map.of gives an immutable map, so it is copied into the HashMap the upload method takes.
		HashMap<String, String> p = new HashMap<String, String>(Map.of("userid", "" + id, "userpwd", sign(id), "type", type));
		// The picture is sent as the multipart field imgFile; type chooses between the avatar and
		// the album.
		return new JSONObject(NetWork.submitPostFiles(p, Map.of("imgFile", f.getPath()), "utf-8", Config.BASEURL_UPLOADPHOTO));
	}

	private static byte[] get(String url) throws Exception {
		// Reads the served file whole, so stored bytes can be compared with those uploaded.
		return new URL(url).openStream().readAllBytes();
	}

	@Test
	public void uploadsAreStoredAndServed() throws Exception {
		int man = register("老王", 1);
		byte[] face = jpeg(40, 50), album = jpeg(60, 30);
		assertEquals(1, upload(man, "image", face).getInt("result"));
		assertEquals(1, upload(man, "photo", album).getInt("result"));
		String photo = as(man, Config.BASEURL_GETMYSELF).getString("photo"); // "#": a man
		// The leading # comes before the picture's URL and is cut off before fetching.
		assertTrue(photo, photo.startsWith("#http"));
		assertArrayEquals(face, get(photo.substring(1)));
		// Both the small and the big paths serve the exact bytes uploaded.
		assertArrayEquals(face, get(photo.substring(1).replace("small", "big")));
		JSONObject stored = as(man, Config.BASEURL_GETPHOTO).getJSONArray("photo").getJSONObject(0);
		assertEquals("0", stored.getString("ischeck"));
		// The album photo's big path serves the uploaded bytes even though ischeck is still "0".
		assertArrayEquals(album, get(stored.getString("path").replace("small", "big")));
	}
}
