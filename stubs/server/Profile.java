// Part of the small working replacement of the app's backend (stubs/server): profiles (my summary, the editor,
// another member's profile), avatar and album uploads, and the contact unlock.
package server;

import com.mivalio.app.net.Config;
import java.util.ArrayList;
import java.util.List;

class Profile {
	static final String[] HELP = { "不提供帮助", "情感帮助", "生活帮助", "情感和生活帮助" };
	/** Option catalogues of 交友密语; an option's id is its 1-based index. */
	static final String[] REASON = { "寻找情人", "寻找知己", "排解寂寞", "结交朋友" };
	static final String[] SEEMING = { "清秀", "阳光", "成熟", "可爱", "高挑" };
	static final String[] CHARACTERS = { "温柔", "开朗", "幽默", "体贴", "稳重" };
	static final String[] SEXUAL = { "传统", "开放", "随缘" };
	static final String[] INTERESTS = { "旅游", "音乐", "电影", "运动", "美食", "阅读" };
	private static int nextPhoto = 1;

	static void routes() {
		StubServer.route(Config.BASEURL_GETMYSELF, Profile::myself);
		StubServer.route(Config.BASEURL_UPDATAUSER, Profile::updataUser);
		StubServer.route(Config.BASEURL_UPDATAINFO, Profile::updataInfo);
		StubServer.route(Config.BASEURL_UPLOADPHOTO, Profile::uploadPhoto);
		StubServer.route(Config.BASEURL_GETPHOTO, Profile::getPhoto);
		StubServer.route(Config.BASEURL_USERPHOTO, Profile::userPhoto);
		StubServer.route(Config.BASEURL_USERINFO, Profile::userInfo);
		StubServer.route(Config.BASEURL_LOOKCONTACT, Profile::lookContact);
	}

	/** Comma-joined labels of the comma-separated option ids. */
	static String labels(String ids, String[] options) {
		StringBuilder b = new StringBuilder();
		for (String id : ids.split(",")) {
			String t = id.trim().isEmpty() ? "" : Db.label(options, Integer.parseInt(id.trim()));
			if (!t.isEmpty()) b.append(b.length() > 0 ? "," : "").append(t);
		}
		return b.toString();
	}

	static List<Json> choices(String ids, String[] options) {
		List<Json> out = new ArrayList<>();
		List<String> chosen = List.of(ids.split(","));
		for (int i = 1; i <= options.length; i++)
			out.add(Json.obj().put("i", String.valueOf(i)).put("t", options[i - 1]).put("s", chosen.contains(String.valueOf(i)) ? "1" : "0"));
		return out;
	}

	static String help(int i) {
		return i >= 0 && i < HELP.length ? HELP[i] : "";
	}

	/** The VIP text of 我 and 我的特权: 未开通 without VIP (the lists' "" means no badge). */
	static String vipText(Member m) {
		return m.vip.isEmpty() ? "未开通" : m.vip;
	}

	static Json myself(Req q) {
		Member m = q.me();
		boolean[] filled = { !m.birth.isEmpty(), !m.photo.isEmpty(), m.education > 0, m.marriage > 0, m.income > 0, m.industry > 0, !m.tag.isEmpty(),
				!m.intro.isEmpty(), !m.hope.isEmpty(), !m.reason.isEmpty(), !m.interests.isEmpty(), m.payhelp >= 0 || m.wishhelp >= 0,
				!(m.qq + m.email + m.phone + m.weixin).isEmpty() };
		int n = 0;
		for (boolean f : filled) if (f) n++;
		return Json.obj().put("nickname", m.nickname).put("userid", String.valueOf(m.userid)).put("age", String.valueOf(m.age()))
				.put("height", String.valueOf(m.height)).put("province", m.province).put("city", m.city).put("area", m.area)
				.put("gold", String.valueOf(m.gold)).put("vip", vipText(m)).put("completion", n * 100 / filled.length + "%")
				.put("photonum", String.valueOf(m.photos.size())).put("signday", String.valueOf(m.signday))
				.put("checkphone", String.valueOf(m.checkphone)).put("phone", m.phone).put("photo", Db.photoString(m, true));
	}

	static Json updataUser(Req q) {
		Member m = q.me();
		if (q.i("type", 0) == 1)
			return Json.obj().put("reason", labels(m.reason, REASON)).put("seeming", labels(m.seeming, SEEMING))
					.put("characters", labels(m.characters, CHARACTERS)).put("sexual", labels(m.sexual, SEXUAL))
					.put("interests", labels(m.interests, INTERESTS)).put("payhelp", help(m.payhelp)).put("wishhelp", help(m.wishhelp))
					.put("intro", m.intro).put("hope", m.hope).put("reason1", choices(m.reason, REASON)).put("seeming1", choices(m.seeming, SEEMING))
					.put("characters1", choices(m.characters, CHARACTERS)).put("sexual1", choices(m.sexual, SEXUAL))
					.put("interests1", choices(m.interests, INTERESTS));
		return Json.obj().put("nickname", m.nickname).put("tag", m.tag).put("province", m.province).put("city", m.city).put("area", m.area)
				.put("height", String.valueOf(m.height)).put("education", Db.label(Db.EDUCATION, m.education))
				.put("marriage", Db.label(Db.MARRIAGE, m.marriage)).put("income", Db.label(Db.INCOME, m.income))
				.put("industry", Db.label(Db.PROFESSION, m.industry)).put("qq", m.qq).put("email", m.email).put("phone", m.phone)
				.put("weixin", m.weixin).put("birth", m.birth).put("photo", Db.photoString(m, true));
	}

	static Json updataInfo(Req q) {
		Member m = q.me();
		if (q.has("nickname")) m.nickname = q.s("nickname");
		if (q.has("tag") && !q.s("tag").equals(m.tag)) {
			m.tag = q.s("tag");
			if (!m.tag.isEmpty()) Db.addTag(m, m.tag);
		}
		if (q.has("qq")) m.qq = q.s("qq");
		if (q.has("email")) m.email = q.s("email");
		if (q.has("phone") && !q.s("phone").equals(m.phone)) {
			m.phone = q.s("phone");
			m.checkphone = 0;
		}
		if (q.has("weixin")) m.weixin = q.s("weixin");
		m.height = q.i("height", m.height);
		if (q.has("birthyear") && q.has("birthmouth")) {
			String ym = q.s("birthyear") + "-" + (q.s("birthmouth").length() == 1 ? "0" : "") + q.s("birthmouth");
			if (!m.birth.startsWith(ym + "-")) m.birth = ym + "-01";
		}
		m.education = q.i("education", m.education);
		m.income = q.i("income", m.income);
		m.marriage = q.i("marriage", m.marriage);
		m.industry = q.i("industry", m.industry);
		if (q.has("province")) m.province = q.s("province");
		if (q.has("city")) m.city = q.s("city");
		if (q.has("area")) m.area = q.s("area");
		m.wishhelp = q.i("wishhelp", m.wishhelp);
		m.payhelp = q.i("payhelp", m.payhelp);
		if (q.has("reason")) m.reason = q.s("reason");
		if (q.has("seeming")) m.seeming = q.s("seeming");
		if (q.has("characters")) m.characters = q.s("characters");
		if (q.has("sexual")) m.sexual = q.s("sexual");
		if (q.has("interests")) m.interests = q.s("interests");
		if (q.has("intro")) m.intro = q.s("intro");
		if (q.has("hope")) m.hope = q.s("hope");
		return Json.obj().put("result", 1).put("notice", "资料修改成功");
	}

	static Json uploadPhoto(Req q) {
		Member m = q.me();
		byte[] img = q.file("imgFile");
		if (img == null || img.length == 0) throw new Refused("没有收到图片");
		if ("image".equals(q.s("type"))) {
			m.photo = Db.store(img);
			return Json.obj().put("result", 1).put("notice", "头像上传成功");
		}
		Member.Photo p = new Member.Photo();
		p.id = nextPhoto++;
		p.path = Db.store(img);
		m.photos.add(p);
		return Json.obj().put("result", 1).put("notice", "照片上传成功，等待审核");
	}

	static Json getPhoto(Req q) {
		List<Json> out = new ArrayList<>();
		for (Member.Photo p : q.me().photos)
			out.add(Json.obj().put("path", p.path).put("id", String.valueOf(p.id)).put("ischeck", String.valueOf(p.ischeck)));
		return Json.obj().put("photo", out);
	}

	static Json userPhoto(Req q) {
		Member m = q.member("userid");
		List<String> out = new ArrayList<>();
		if (m.hidephoto == 0) for (Member.Photo p : m.photos) out.add(p.path);
		return Json.obj().put("photos", out);
	}

	static String mask(String s) {
		return s.isEmpty() ? "" : s.substring(0, Math.min(3, s.length())) + "****";
	}

	static Json userInfo(Req q) {
		Member me = Db.member(q.i("userid", 0)), m = q.member("userid2");
		if (me != null && me != m) {
			new Members.Link(Members.views, me.userid, m.userid, 0);
		}
		return Json.obj().put("userid", m.userid).put("nickname", m.nickname).put("setsecret", m.hideuserinfo * 1000000 + m.hidephoto * 1000)
				.put("islock", 0).put("ishate", 0).put("islove", me != null && Members.find(Members.loves, me.userid, m.userid) != null ? 1 : 0)
				.put("lastloginip", m.lastloginip).put("lastlogintime", m.lastlogintime).put("age", String.valueOf(m.age()))
				.put("height", String.valueOf(m.height)).put("vip", m.vip).put("province", m.province).put("city", m.city).put("area", m.area)
				.put("tag", m.tag).put("qq", mask(m.qq)).put("phone", mask(m.phone)).put("email", mask(m.email)).put("weixin", mask(m.weixin))
				.put("checkqq", String.valueOf(m.checkqq)).put("checkemail", String.valueOf(m.checkemail)).put("checkphone", String.valueOf(m.checkphone))
				.put("education", Db.label(Db.EDUCATION, m.education)).put("birth", m.birth).put("marriage", Db.label(Db.MARRIAGE, m.marriage))
				.put("industry", Db.label(Db.PROFESSION, m.industry)).put("income", Db.label(Db.INCOME, m.income)).put("nation", Db.label(Db.NATION, m.nation))
				.put("reason", labels(m.reason, REASON)).put("payhelp", help(m.payhelp)).put("wishhelp", help(m.wishhelp))
				.put("sexual", labels(m.sexual, SEXUAL)).put("seeming", labels(m.seeming, SEEMING)).put("characters", labels(m.characters, CHARACTERS))
				.put("interests", labels(m.interests, INTERESTS)).put("intro", m.intro).put("hope", m.hope).put("photo", Db.photoString(m));
	}

	static Json lookContact(Req q) {
		Member me = q.me(), m = q.member("userid2");
		int type = q.i("looktype", 0) == 1 ? 1 : 0;
		if (m.hidecontact == 1) return Json.obj().put("result", "0").put("notice", "Ta设置了隐藏联系方式");
		boolean paidBefore = false;
		for (Members.Link l : Members.looks) paidBefore |= l.from == me.userid && l.to == m.userid && l.kind == type && !l.free;
		String info;
		boolean free = true;
		if (m.freecontact == 1) info = "Ta允许免费查看联系方式";
		else if (!me.vip.isEmpty()) info = "VIP会员免费查看联系方式";
		else if (paidBefore) info = "已付费查看过，不再扣除情人豆";
		else if (Db.spend(me, 10, "查看联系方式")) {
			info = "查看成功，扣除10颗情人豆";
			free = false;
		} else return Json.obj().put("result", "0").put("notice", "情人豆不足，查看联系方式需要10颗情人豆");
		if (!paidBefore) new Members.Link(Members.looks, me.userid, m.userid, type).free = free;
		return Json.obj().put("result", type == 1 ? "2" : "1").put("notice", List.of(Members.contacts(m, type).put("info", info)));
	}
}
