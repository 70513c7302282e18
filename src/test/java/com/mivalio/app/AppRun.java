package com.mivalio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivalio.app.application.BvinApp;
import com.mivalio.app.net.Config;
import com.mivalio.app.net.NetWork;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.CityPickDialogUtil;
import com.mivalio.app.view.PickerView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Runs the app in Robolectric against the stub server, started once in this JVM on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	static {
		// Port 0 picks a free port. The socket is closed so the stub server can bind it, and the
		// property is set when the class loads, before any test starts the app.
		try (ServerSocket s = new ServerSocket(0)) {
			int port = s.getLocalPort();
			s.close();
			System.setProperty("mivalio.server", "http://127.0.0.1:" + port);
			StubServer.start(port);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper until cond holds (background HTTP work finishing meanwhile). */
	protected static void waitFor(BooleanSupplier cond) {
		// Gives up after 10 s. Each round idles the main looper so results posted from background
		// work get handled.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** One server call as the app makes it, fields given as key, value, ... */
	protected static JSONObject call(String url, String... kv) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		// Arguments are key, value pairs. An odd count throws on the missing value.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return new JSONObject(NetWork.submitPostData(p, "utf-8", url));
	}

	protected static String sign(int userid) {
		// The signature is the MD5 of the id followed by Config.MD5.
		return Tool.getMD5(userid + Config.MD5);
	}

	/** Registers a member through the server's REGISTER call; returns the id. */
	protected static int register(String nickname, int sex) throws Exception {
		JSONObject j = call(Config.BASEURL_REGISTER, "nickname", nickname, "sex", "" + sex,
				"birthyear", "1990", "birthmouth", "05", "province", "北京", "city", "北京", "area", "海淀区");
		// notice is itself a JSON string holding the new userid.
		return new JSONObject(j.getString("notice")).getInt("userid");
	}

	/** Saves the member as the logged-in user, as LoginActivity does. */
	protected static void loginAs(int userid, String nickname, int sex) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("userid", userid).putString("nickname", nickname).putInt("sex", sex).commit();
		// Sets the in-memory user as well as the preferences, matching what login stores.
		BvinApp.getInstance().getCurrentUser().setUserid(userid);
		BvinApp.getInstance().getCurrentUser().setNickname(nickname);
		BvinApp.getInstance().getCurrentUser().setSex(sex);
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Starts the activity that a has just asked for, as the host would. */
	@SuppressWarnings("unchecked")
	protected static Activity next(Activity a) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue("no activity started", i != null);
		// The started activity is rebuilt from the same intent, so its extras are kept.
		return start((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Touches picker id of the open dialog without dragging: it reports the item it shows. */
	protected static void tap(int id) {
		PickerView pv = (PickerView) ShadowDialog.getLatestDialog().findViewById(id);
		// DOWN and UP at the same point with no move: PickerView's UP reports the item it shows.
		pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Selects index in picker id of the open dialog, as a drag ending there does. */
	protected static void pick(int id, int index) {
		((PickerView) ShadowDialog.getLatestDialog().findViewById(id)).setSelected(index);
		// setSelected ignores an index outside the list, so the tap then reports the item already
		// shown.
		tap(id);
	}

	/** Confirms the open dialog. */
	protected static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A condition that always holds idles the main looper once.
		waitFor(() -> true);
	}

	/** Waits until screen a's city picker (its field cp) has parsed the city data. */
	protected static void parsed(Activity a) throws Exception {
		// cp is a private field, read by reflection.
		Field f = a.getClass().getDeclaredField("cp");
		f.setAccessible(true);
		parsed((CityPickDialogUtil) f.get(a));
	}

	/** Waits until cp has parsed the city data, which it does on its own thread after reading it. */
	protected static void parsed(CityPickDialogUtil cp) throws Exception {
		Field f = CityPickDialogUtil.class.getDeclaredField("city");
		f.setAccessible(true);
		Map<?, ?> city = (Map<?, ?>) f.get(cp);
		// Waits first for the raw text, then for the map to hold one entry per province.
		waitFor(() -> cp.data_content != null);
		int provinces = new JSONObject(cp.data_content).getJSONArray("p").length();
		waitFor(() -> city.size() == provinces);
	}

	protected static boolean shown(View v) {
		return v != null && v.getVisibility() == View.VISIBLE;
	}
}
