package com.mivalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mivalio.app.activity.AboutSoft;
import com.mivalio.app.activity.MainActivity;
import com.mivalio.app.activity.SettingActivity;
import com.mivalio.app.activity.WelcomeActivity;
import com.mivalio.app.service.GetCitys;
import com.mivalio.app.view.CityPickDialogUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppRun {

	/** The welcome screen asks for GetCitys; the host runs it, and it writes "citys". */
	static Activity welcomeWithCitys() {
		Activity a = start(WelcomeActivity.class);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GetCitys.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GetCitys.class, service).create().startCommand(0, 1);
		return a;
	}

	@Test
	public void nobodySavedShowsWelcomeAndFetchesCitys() {
		Activity a = welcomeWithCitys();
		assertEquals("注册", text(a, R.id.btnRegister));
		assertEquals("登录", text(a, R.id.btnLogin));
		assertTrue(new File(a.getFilesDir(), "citys").length() > 0);
		assertTrue(a.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("city", false));
		Activity second = start(WelcomeActivity.class);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertFalse(second.isFinishing());
	}

	@Test
	public void savedUserGoesStraightToMain() throws Exception {
		loginAs(register("小明", 1), "小明", 1);
		Activity a = start(WelcomeActivity.class);
		assertTrue(a.isFinishing());
		assertTrue(next(a) instanceof MainActivity);
	}

	@Test
	public void tabsShowTheirPagesAndTheBadgeTheUnreadMail() throws Exception {
		loginAs(register("小红", 0), "小红", 0);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = mc.get();
		assertTrue(m.findViewById(R.id.btnCity1).isShown());
		int[][] tabs = { { R.id.btn_address_list, R.id.layoutFeedback }, { R.id.btn_mail, R.id.id_ll_new },
				{ R.id.btn_me, R.id.meimg }, { R.id.btn_conversation, R.id.btnCity1 } };
		for (int[] tab : tabs) {
			click(m, tab[0]);
			assertTrue(m.findViewById(tab[0]).isSelected());
			for (int[] other : tabs)
				assertEquals(other == tab, m.findViewById(other[1]) != null && m.findViewById(other[1]).isShown());
		}
		TextView badge = (TextView) m.findViewById(R.id.unread_msg_number);
		waitFor(() -> "1".equals(badge.getText().toString()) && shown(badge)); // the welcome message
		m.sendBroadcast(new Intent("cn.mivalio.action.clearnoread").putExtra("count", 1));
		waitFor(() -> !shown(badge));
		mc.recreate(); // the screen turns: the 同城 list hears the search once
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("cn.mivalio.action.search")).size());
	}

	@Test
	public void cityPickerIsFilledFromCitys() throws Exception {
		Activity none = start(WelcomeActivity.class); // "citys" not written yet: the place row opens no picker
		click(none, R.id.btnRegister);
		Activity r = next(none);
		click(r, R.id.layoutLocation);
		assertEquals("请选择", text(r, R.id.txtLocation));
		Activity a = welcomeWithCitys();
		CityPickDialogUtil picker = new CityPickDialogUtil(a);
		picker.init();
		parsed(picker);
		TextView place = new TextView(a);
		place.setText("广东 深圳 南山区");
		picker.dateTimePicKDialog(place);
		ok();
		assertEquals("广东 深圳 南山区", place.getText().toString());
	}

	@Test
	public void choosingACityTakesItsMiddleArea() throws Exception {
		Activity w = welcomeWithCitys();
		click(w, R.id.btnRegister);
		Activity r = next(w);
		parsed(r);
		click(r, R.id.layoutLocation);
		pick(R.id.province_pv, 10);
		pick(R.id.city_pv, 0);
		ok();
		assertEquals("浙江 杭州 萧山区", text(r, R.id.txtLocation));
	}

	@Test
	public void aboutShowsVersionAndServicePhone() throws Exception {
		Activity settings = start(SettingActivity.class);
		click(settings, R.id.layoutAbout);
		Activity about = next(settings);
		assertTrue(about instanceof AboutSoft);
		assertTrue(text(about, R.id.txtVersion).contains("1.0"));
		assertEquals("400-000-0000", text(about, R.id.txtTEL));
	}
}
