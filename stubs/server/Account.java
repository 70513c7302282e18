// Part of the small working replacement of the app's backend (stubs/server): account endpoints (register, log in,
// password recovery and change, phone verification) and the privacy switches.
package server;

import com.mivalio.app.net.Config;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class Account {
	static final Random RANDOM = new Random();
	/** Password recovery codes: code -> {userid, time sent}. */
	private static final Map<String, long[]> resetCodes = new HashMap<>();
	/** Phone verification: userid -> {phone, code}. */
	private static final Map<Integer, String[]> phoneCodes = new HashMap<>();
	static final String[] PURVIEW = { "hideimage", "hidecontact", "hideuserinfo", "hidegift", "hidephoto", "hidearticle", "freecontact" };

	static void routes() {
		StubServer.route(Config.BASEURL_REGISTER, Account::register);
		StubServer.route(Config.BASEURL_LOGIN, Account::login);
		StubServer.route(Config.BASEURL_UPLOADUSERINFO, Account::uploadUserInfo);
		StubServer.route(Config.BASEURL_SENDCODE, Account::sendCode);
		StubServer.route(Config.BASEURL_DOFORGET, Account::doForget);
		StubServer.route(Config.BASEURL_GETPSW, q -> Json.obj().put("password", q.me().password));
		StubServer.route(Config.BASEURL_RESETPASSWORD, Account::resetPassword);
		StubServer.route(Config.BASEURL_GETCODE, Account::getCode);
		StubServer.route(Config.BASEURL_UPLOADCODE, Account::uploadCode);
		StubServer.route(Config.BASEURL_GETPURVIEW, Account::getPurview);
		StubServer.route(Config.BASEURL_SETPURVIEW, Account::setPurview);
	}

	static String code() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	static String who(Member m) {
		return Json.obj().put("userid", m.userid).put("nickname", m.nickname).put("sex", m.sex).toString();
	}

	static Json register(Req q) {
		Member m = new Member();
		m.nickname = q.s("nickname");
		m.sex = q.i("sex", 0);
		if (!q.s("birthyear").isEmpty() && !q.s("birthmouth").isEmpty()) m.birth = q.s("birthyear") + "-" + q.s("birthmouth") + "-01";
		if (!q.s("province").isEmpty()) {
			m.province = q.s("province");
			m.city = q.s("city").isEmpty() ? m.province : q.s("city");
			m.area = q.s("area").isEmpty() ? m.city : q.s("area");
		}
		m.password = code();
		m.lastlogintime = Db.now();
		Db.add(m);
		Mail.letter(0, m.userid, 1, "欢迎加入！你的登录账号是" + m.userid + "，初始密码可在“重置密码”中查看。");
		return Json.obj().put("result", 1).put("notice", who(m));
	}

	static Json login(Req q) {
		String name = q.s("UserName").trim();
		Member m = null;
		for (Member x : Db.members.values())
			if (name.equals(String.valueOf(x.userid)) || !name.isEmpty() && (name.equals(x.phone) || name.equalsIgnoreCase(x.email))) {
				m = x;
				break;
			}
		if (m == null) return Json.obj().put("result", 0).put("notice", "用户不存在");
		if (!m.password.equals(q.s("UserPwd"))) return Json.obj().put("result", 0).put("notice", "密码错误");
		m.lastlogintime = Db.now();
		return Json.obj().put("result", 1).put("notice", who(m));
	}

	static Json uploadUserInfo(Req q) {
		Member m = q.me();
		m.qq = q.s("qq");
		m.height = q.i("height", m.height);
		m.marriage = q.i("marriage", 0);
		m.education = q.i("education", 0);
		m.income = q.i("income", 0);
		m.industry = q.i("industry", 0);
		m.nation = q.i("nation", 0);
		return Json.obj().put("result", 1).put("notice", "资料已保存");
	}

	static Json sendCode(Req q) {
		String to = q.s("m").trim();
		for (Member x : Db.members.values())
			if (!to.isEmpty() && (to.equals(x.phone) || to.equalsIgnoreCase(x.email) || to.equalsIgnoreCase(x.qq + "@qq.com"))) {
				String code = code();
				while (resetCodes.containsKey(code)) code = code();
				resetCodes.put(code, new long[] { x.userid, System.currentTimeMillis() });
				Db.OUTBOX.send(to, code);
				return Json.obj().put("result", 1).put("notice", "验证码已发送到" + to + "，2小时内有效");
			}
		return Json.obj().put("result", 0).put("notice", "该手机号码或邮箱没有绑定任何会员");
	}

	static Json doForget(Req q) {
		if (q.s("pwd").length() < 6) throw new Refused("新密码必须6位以上的数字或字母");
		long[] c = resetCodes.remove(q.s("code"));
		if (c == null || System.currentTimeMillis() - c[1] > 2 * 3600 * 1000L) throw new Refused("验证码错误或已失效");
		Db.member((int) c[0]).password = q.s("pwd");
		return Json.obj().put("result", 1).put("notice", "密码已重置，请用新密码登录");
	}

	static Json resetPassword(Req q) {
		Member m = q.me();
		if (!m.password.equals(q.s("password"))) return Json.obj().put("result", "1").put("notice", "原密码错误");
		if (q.s("password2").length() < 6) return Json.obj().put("result", "2").put("notice", "新密码必须6位以上的数字或字母");
		m.password = q.s("password2");
		return Json.obj().put("result", "0").put("notice", "密码修改成功");
	}

	static Json getCode(Req q) {
		Member m = q.me();
		String phone = q.s("phone");
		if (!phone.matches("\\d{11}")) throw new Refused("请输入正确的手机号码");
		String code = code();
		phoneCodes.put(m.userid, new String[] { phone, code });
		Db.OUTBOX.send(phone, code);
		return Json.obj().put("result", 1).put("notice", "验证码已发送到" + phone);
	}

	static Json uploadCode(Req q) {
		Member m = q.me();
		String[] p = phoneCodes.get(m.userid);
		if (p == null || !p[1].equals(q.s("code"))) return Json.obj().put("result", 0).put("notice", "验证码错误");
		phoneCodes.remove(m.userid);
		m.phone = p[0];
		m.checkphone = 1;
		return Json.obj().put("result", 1).put("notice", "手机验证成功");
	}

	static Json getPurview(Req q) {
		Member m = q.me();
		Json j = Json.obj();
		for (String k : PURVIEW) j.put(k, flag(m, k, -1));
		return j;
	}

	static Json setPurview(Req q) {
		Member m = q.me();
		String item = q.s("item");
		if (!java.util.Arrays.asList(PURVIEW).contains(item)) throw new Refused("没有这个设置项");
		int v = q.i("value", 0) == 1 ? 1 : 0;
		flag(m, item, v);
		return Json.obj().put("result", 1).put("notice", v == 1 ? "已开启" : "已关闭");
	}

	/** Reads the privacy flag k of m, or sets it when v >= 0; returns its value. */
	private static int flag(Member m, String k, int v) {
		switch (k) {
		case "hideimage": return v < 0 ? m.hideimage : (m.hideimage = v);
		case "hidecontact": return v < 0 ? m.hidecontact : (m.hidecontact = v);
		case "hideuserinfo": return v < 0 ? m.hideuserinfo : (m.hideuserinfo = v);
		case "hidegift": return v < 0 ? m.hidegift : (m.hidegift = v);
		case "hidephoto": return v < 0 ? m.hidephoto : (m.hidephoto = v);
		case "hidearticle": return v < 0 ? m.hidearticle : (m.hidearticle = v);
		default: return v < 0 ? m.freecontact : (m.freecontact = v);
		}
	}
}
