package com.mivalio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.mivalio.app.application.BvinApp;
import com.mivalio.app.net.Config;
import com.mivalio.app.net.NetWork;
import com.mivalio.app.tools.Tool;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Runs the app in Robolectric against the stub server, started once in this JVM on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	static {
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
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return new JSONObject(NetWork.submitPostData(p, "utf-8", url));
	}

	protected static String sign(int userid) {
		return Tool.getMD5(userid + Config.MD5);
	}

	/** Registers a member through the server's REGISTER call; returns the id. */
	protected static int register(String nickname, int sex) throws Exception {
		JSONObject j = call(Config.BASEURL_REGISTER, "nickname", nickname, "sex", "" + sex,
				"birthyear", "1990", "birthmouth", "05", "province", "北京", "city", "北京", "area", "海淀区");
		return new JSONObject(j.getString("notice")).getInt("userid");
	}

	/** Saves the member as the logged-in user, as LoginActivity does. */
	protected static void loginAs(int userid, String nickname, int sex) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("userid", userid).putString("nickname", nickname).putInt("sex", sex).commit();
		BvinApp.getInstance().getUser_2().setUserid(userid);
		BvinApp.getInstance().getUser_2().setNickname(nickname);
		BvinApp.getInstance().getUser_2().setSex(sex);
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

	protected static boolean shown(View v) {
		return v != null && v.getVisibility() == View.VISIBLE;
	}
}
