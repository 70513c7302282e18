/*
 * Robolectric tests of account flows that drive the app's screens and check the results against
 * the stub server through direct server calls. They cover registration and profile completion, the
 * birthday and place pickers, login, logout, recovering and changing the password, and the
 * server's refusal of bad passwords, codes and signatures. Screen steps go through the AppRun
 * helpers, and results are read back from the default SharedPreferences, from USERINFO and GETPSW
 * replies, and from Db.OUTBOX, which holds sent codes. Tests that need a member create one, and
 * the server assigns the id they use.
 */
package com.mivalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivalio.app.activity.LoginActivity;
import com.mivalio.app.activity.MainActivity;
import com.mivalio.app.activity.UserprofilecomplateActivity;
import com.mivalio.app.activity.WelcomeActivity;
import com.mivalio.app.net.Config;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Db;

public class AccountTest extends AppRun {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The member's current password, as the app learns it (GETPSW). */
	private static String password(int id) throws Exception {
		// The call is signed with sign(id), the MD5 of the id and Config.MD5; the reply's password
		// field holds the current password.
		return call(Config.BASEURL_GETPSW, "userid", "" + id, "userpwd", sign(id)).getString("password");
	}

	private static int login(int id, String pwd) throws Exception {
		// Returns the server's result code. The tests expect 1 for a match and 0 for a wrong
		// password.
		return call(Config.BASEURL_LOGIN, "UserName", "" + id, "UserPwd", pwd).getInt("result");
	}

	private static void setQQ(int id, String qq) throws Exception {
		call(Config.BASEURL_UPLOADUSERINFO, "userid", "" + id, "userpwd", sign(id), "qq", qq);
	}

	/** Welcome → 注册: nickname, birthday (the picker's default), place (the location broadcast), agreement ticked. */
	private static Activity registerScreen(String nickname) throws Exception {
		Activity w = StartTest.welcomeWithCitys();
		click(w, R.id.btnRegister);
		Activity r = next(w);
		type(r, R.id.editNickname, nickname);
		click(r, R.id.layoutBirthday);
		// Confirms the birthday dialog unchanged, so the picker's default date is kept.
		ok();
		// Sends the location broadcast the registration screen listens for, then idles the looper
		// so its receiver runs before the next step.
		r.sendBroadcast(new Intent("cn.abel.action.broadcast").putExtra("pro", "广东省").putExtra("city", "深圳市")
				.putExtra("area", "南山区"));
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) r.findViewById(R.id.checkAgree)).setChecked(true);
		return r;
	}

	/** Clicks the screen's submit button, waits for it to close and follows to the screen it opens. */
	private static Activity submit(Activity r, int button) throws Exception {
		click(r, button);
		// The screen finishes only after a server reply, so the looper is idled until it does.
		waitFor(r::isFinishing);
		return next(r);
	}

	/** Picks item i of the list dialog that the row opens. */
	private static void pick(Activity a, int row, int i) {
		click(a, row);
		// Taps item i, counted from 0, in the latest list dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity settingsOfMain(MainActivity m) throws Exception {
		// Goes through the me tab to the settings row, then starts the settings screen that row
		// asks for.
		click(m, R.id.btn_me);
		click(m, R.id.layoutSettingsItem);
		return next(m);
	}

	@Test
	public void registerCreatesTheMemberAndOpensProfileComplete() throws Exception {
		Activity r = registerScreen("阿兰");
		// The picker's default date and the broadcast place show before submitting.
		assertEquals("1980-07-16", text(r, R.id.txtAge));
		assertEquals("广东 深圳 南山区", text(r, R.id.txtLocation));
		// Submitting without a sex shows a toast and stays on the screen.
		click(r, R.id.btnRegisterSubmit);
		assertEquals("请选择性别", toast());
		click(r, R.id.radioFemale);
		assertTrue(submit(r, R.id.btnRegisterSubmit) instanceof UserprofilecomplateActivity);
		int id = prefs().getInt("userid", 0);
		assertEquals("阿兰", prefs().getString("nickname", null));
		JSONObject u = call(Config.BASEURL_USERINFO, "userid2", "" + id);
		assertEquals("阿兰", u.getString("nickname"));
		// The server is expected to store day 01, even though the screen showed the 16th.
		assertEquals("1980-07-01", u.getString("birth"));
		assertEquals("广东 深圳 南山区", u.getString("province") + " " + u.getString("city") + " " + u.getString("area"));
		// A new member has no photo, and the password that GETPSW returns logs in.
		assertEquals("", u.getString("photo"));
		assertEquals(1, login(id, password(id)));
	}

	@Test
	public void birthdayPickerWritesWhatItShows() throws Exception {
		Activity w = StartTest.welcomeWithCitys();
		click(w, R.id.btnRegister);
		Activity r = next(w);
		click(r, R.id.layoutBirthday);
		// Tapping without dragging reports the shown value. Day index 2 is the 3rd, so the result
		// is 1980-07-03 once month and day are tapped too.
		tap(R.id.year_pv);
		pick(R.id.day_pv, 2);
		tap(R.id.month_pv);
		tap(R.id.day_pv);
		ok();
		assertEquals("1980-07-03", text(r, R.id.txtAge));
		click(r, R.id.layoutBirthday);
		// The year index counts from the current year minus 65, so it lands on 1992. Day index 30
		// is the 31st, and choosing February in leap year 1992 must leave the 29th.
		pick(R.id.year_pv, 1992 - Calendar.getInstance().get(Calendar.YEAR) + 65);
		pick(R.id.day_pv, 30);
		pick(R.id.month_pv, 1);
		ok();
		assertEquals("1992-02-29", text(r, R.id.txtAge));
	}

	@Test
	public void aLocationFixElsewhereOpensInThePlacePicker() throws Exception {
		Activity r = registerScreen("阿渝");
		r.sendBroadcast(new Intent("cn.abel.action.broadcast").putExtra("pro", "重庆市").putExtra("city", "重庆市")
				.putExtra("area", "渝中区"));
		// Waits for the city picker to finish parsing, so the place dialog can open at the
		// broadcast place.
		parsed(r);
		click(r, R.id.layoutLocation);
		ok();
		assertEquals("重庆 重庆 渝中区", text(r, R.id.txtLocation));
	}

	@Test
	public void completeProfileStoresItAndOpensMain() throws Exception {
		Activity r = registerScreen("小美");
		click(r, R.id.radioMale);
		Activity p = submit(r, R.id.btnRegisterSubmit);
		// Each index picks an item from a list dialog; height index 35 must read 175cm.
		pick(p, R.id.layoutHeight, 35);
		pick(p, R.id.layoutMaritalHistory, 1);
		pick(p, R.id.layoutEducational, 4);
		pick(p, R.id.layoutSalary, 2);
		pick(p, R.id.layoutOccupation, 3);
		pick(p, R.id.layoutNation, 2);
		type(p, R.id.editQQ, "123456789");
		assertEquals("175cm", text(p, R.id.txtHeight));
		assertTrue(submit(p, R.id.titlebar_rightbutton) instanceof MainActivity);
		JSONObject u = call(Config.BASEURL_USERINFO, "userid2", "" + prefs().getInt("userid", 0));
		// The server is expected to return qq with every digit after the first three masked.
		assertEquals("175 离异 本科 5000-10000元 工程师 123****", u.getString("height") + " " + u.getString("marriage") + " "
				+ u.getString("education") + " " + u.getString("income") + " " + u.getString("industry") + " " + u.getString("qq"));
		assertEquals("满族", u.getString("nation"));
	}

	@Test
	public void loginWithTheRightPasswordOpensMain() throws Exception {
		int id = register("阿杰", 1);
		Activity w = start(WelcomeActivity.class);
		click(w, R.id.btnLogin);
		Activity l = next(w);
		type(l, R.id.editLoginAccount, "" + id);
		click(l, R.id.btnLogin);
		// A login with no password entered shows the 请先注册 toast.
		assertEquals("请先注册", toast());
		type(l, R.id.editPwd, "wrong1");
		click(l, R.id.btnLogin);
		// The wrong-password toast appears only after the server reply, so the test waits for it,
		// and the screen must stay open.
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(l.isFinishing());
		type(l, R.id.editPwd, password(id));
		Activity m = submit(l, R.id.btnLogin);
		assertTrue(m instanceof MainActivity);
		assertEquals(id, prefs().getInt("userid", 0));
		assertEquals("阿杰", prefs().getString("nickname", null));
		Activity s = settingsOfMain((MainActivity) m);
		click(s, R.id.layoutLogout);
		assertEquals(password(id), text(next(s), R.id.editPwd)); // the login screen fills in the saved password
	}

	@Test
	public void recoverPasswordByCodeFromTheOutbox() throws Exception {
		int id = register("小芳", 0);
		// A QQ number unique to this member, so its mail address in the outbox is unique too.
		String qq = id + "88";
		setQQ(id, qq);
		Activity w = start(WelcomeActivity.class);
		click(w, R.id.btnLogin);
		Activity l = next(w);
		click(l, R.id.txtRetrievePwd);
		Activity f = next(l);
		// Input that is not a phone number, QQ number or email is refused with a toast.
		type(f, R.id.editMobileNum1, "abc");
		click(f, R.id.btnVerify1);
		assertEquals("请输入正确的手机号码、QQ号或者邮箱账号", toast());
		type(f, R.id.editMobileNum1, qq);
		click(f, R.id.btnVerify1);
		// The new-password field shows once the code is sent; the code is then read from the
		// outbox for the QQ mail address.
		waitFor(() -> shown(f.findViewById(R.id.editNewPwd1)));
		String code = Db.OUTBOX.last(qq + "@qq.com");
		assertEquals(6, code.length());
		type(f, R.id.editMobileVCode1, code);
		type(f, R.id.editNewPwd1, "newpass1");
		click(f, R.id.btnVerify1);
		waitFor(f::isFinishing);
		assertEquals(1, login(id, "newpass1"));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		int id = register("小刚", 1);
		loginAs(id, "小刚", 1);
		Activity w = start(WelcomeActivity.class);
		Activity s = settingsOfMain((MainActivity) next(w));
		click(s, R.id.layoutModifyPwd);
		Activity r = next(s);
		String old = password(id);
		// The screen fills the old-password field from the server and masks it as a password.
		waitFor(() -> old.equals(text(r, R.id.editVerificationCode)));
		assertTrue(((TextView) r.findViewById(R.id.editVerificationCode)).getTransformationMethod() instanceof PasswordTransformationMethod);
		type(r, R.id.editNewPassword, "abc123");
		type(r, R.id.editNewPassword2, "abc124");
		click(r, R.id.btnSetting);
		// Mismatched new passwords are refused with a toast. After the change, only the new
		// password logs in.
		assertEquals("两次输入的密码不一致", toast());
		type(r, R.id.editNewPassword2, "abc123");
		click(r, R.id.btnSetting);
		waitFor(r::isFinishing);
		assertEquals(1, login(id, "abc123"));
		assertEquals(0, login(id, old));
	}

	@Test
	public void logoutClearsTheUserAndOpensLogin() throws Exception {
		Activity r = registerScreen("小丽");
		click(r, R.id.radioFemale);
		submit(r, R.id.btnRegisterSubmit);
		int id = prefs().getInt("userid", 0);
		Activity w = start(WelcomeActivity.class);
		MainActivity m = (MainActivity) next(w);
		Activity s = settingsOfMain(m);
		click(s, R.id.layoutLogout);
		// Logout clears the saved id, finishes main and opens login with the id filled in. A later
		// welcome screen stays open and shows the register button.
		assertEquals(0, prefs().getInt("userid", 0));
		assertTrue(m.isFinishing());
		Activity l = next(s);
		assertTrue(l instanceof LoginActivity);
		assertEquals("" + id, text(l, R.id.editLoginAccount));
		Activity again = start(WelcomeActivity.class);
		assertFalse(again.isFinishing());
		assertEquals("注册", text(again, R.id.btnRegister));
	}

	@Test
	public void serverRefusesWrongPasswordsCodesAndUserpwd() throws Exception {
		int id = register("老王", 1);
		String pwd = password(id);
		JSONObject j = call(Config.BASEURL_LOGIN, "UserName", "" + id, "UserPwd", pwd + "x");
		assertEquals("0 密码错误", j.getInt("result") + " " + j.getString("notice"));
		j = call(Config.BASEURL_RESETPASSWORD, "userid", "" + id, "userpwd", sign(id), "password", pwd + "x", "password2", "abcdef");
		assertEquals("1", j.getString("result"));
		String qq = id + "66";
		setQQ(id, qq);
		assertEquals(1, call(Config.BASEURL_SENDCODE, "m", qq + "@qq.com").getInt("result"));
		String code = Db.OUTBOX.last(qq + "@qq.com");
		// An unknown code is refused, the real code works once, and reusing it is refused.
		assertEquals(-1, call(Config.BASEURL_DOFORGET, "code", "abcdef", "pwd", "other12").getInt("result"));
		assertEquals(1, call(Config.BASEURL_DOFORGET, "code", code, "pwd", "newpass").getInt("result"));
		assertEquals(-1, call(Config.BASEURL_DOFORGET, "code", code, "pwd", "other12").getInt("result"));
		// A signature made for another id is refused by both GETPSW and RESETPASSWORD, so the
		// password set through DOFORGET stays and the first password no longer logs in.
		assertEquals(-1, call(Config.BASEURL_GETPSW, "userid", "" + id, "userpwd", sign(id + 1)).getInt("result"));
		j = call(Config.BASEURL_RESETPASSWORD, "userid", "" + id, "userpwd", sign(id + 1), "password", "newpass", "password2", "hacked1");
		assertEquals(-1, j.getInt("result"));
		assertEquals("newpass", password(id));
		assertEquals(0, login(id, pwd));
	}
}
