// Part of the small working replacement of the app's backend (stubs/server): the member list and search (MAIN),
// views, favourites, contact looks, gifts and the Del endpoint.
package server;

import com.mivalio.app.net.Config;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

class Members {
	/** A relation between two members: a profile view, a favourite, a contact look or a gift. */
	static class Link {
		int id, from, to, kind; // kind: the look type, or the gift id
		boolean free;
		String adddate = Db.now();

		Link(List<Link> in, int from, int to, int kind) {
			this.id = in.size() + 1;
			this.from = from;
			this.to = to;
			this.kind = kind;
			in.add(this);
		}
	}

	static class Gift {
		final int id, type, price; // type 1 free, 2 VIP only, 3 paid (price in 情人豆)
		final String name;

		Gift(int id, int type, int price, String name, Color c) {
			this.id = id;
			this.type = type;
			this.price = price;
			this.name = name;
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++) img.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 28 * 28 ? c.getRGB() : Color.WHITE.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "jpg", out);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			Db.files.put("gift_" + id + ".jpg", out.toByteArray());
		}

		String path() {
			return StubServer.base() + "/files/gift_" + id + ".jpg";
		}
	}

	static final List<Link> views = new ArrayList<>(), loves = new ArrayList<>(), looks = new ArrayList<>(), given = new ArrayList<>();
	static final List<Gift> GIFTS = List.of(new Gift(1, 1, 0, "玫瑰", Color.RED), new Gift(2, 1, 0, "棒棒糖", Color.PINK),
			new Gift(3, 1, 0, "红心", Color.MAGENTA), new Gift(4, 2, 0, "香槟", Color.YELLOW), new Gift(5, 2, 0, "钻戒", Color.CYAN),
			new Gift(6, 3, 10, "巧克力", new Color(120, 70, 20)), new Gift(7, 3, 30, "泰迪熊", Color.ORANGE), new Gift(8, 3, 100, "跑车", Color.BLUE));
	/** The criteria of a search that the list's filter bar shows again (the reply's "search"). */
	static final String[] ECHOED = { "province", "city", "age1", "age2", "sex", "order" };
	/** The echoed criteria of each member's last search, applied again by the default list call. */
	private static final Map<Integer, Map<String, String>> saved = new HashMap<>();

	static void routes() {
		StubServer.route(Config.BASEURL_MAIN, Members::main);
		StubServer.route(Config.BASEURL_LOOKME, Members::lookMe);
		StubServer.route(Config.BASEURL_GETLOOKED, Members::getLooked);
		StubServer.route(Config.BASEURL_ATTENTION, Members::attention);
		StubServer.route(Config.BASEURL_ADDLOVE, Members::addLove);
		StubServer.route(Config.BASEURL_Del, Members::del);
		StubServer.route(Config.BASEURL_GIFTUSERINFO, Members::giftUserInfo);
		StubServer.route(Config.BASEURL_GIFTLIST, Members::giftList);
		StubServer.route(Config.BASEURL_GIVEGIFT, Members::giveGift);
		StubServer.route(Config.BASEURL_GETGIFT, Members::getGift);
	}

	/** The common keys of a member row in the app's lists. */
	static Json card(Member m) {
		return Json.obj().put("userid", m.userid).put("nickname", m.nickname).put("age", m.age()).put("height", m.height)
				.put("province", m.province).put("city", m.city).put("vip", m.vip).put("photo", Db.photoString(m));
	}

	static int count(List<Link> in, int to) {
		int n = 0;
		for (Link l : in) if (l.to == to) n++;
		return n;
	}

	static Link find(List<Link> in, int from, int to) {
		for (Link l : in) if (l.from == from && l.to == to) return l;
		return null;
	}

	static Json main(Req q) {
		Member me = Db.member(q.i("userid", 0));
		Map<String, String> c;
		if ("1".equals(q.s("city"))) {
			c = me != null ? saved.get(me.userid) : null;
			if (c == null) {
				c = new HashMap<>();
				if (me != null) {
					c.put("province", me.province);
					c.put("city", me.city);
					c.put("sex", String.valueOf(1 - me.sex));
				}
			}
		} else {
			c = new HashMap<>(q.fields);
			c.remove("userid");
			c.remove("page");
			if (me != null) {
				Map<String, String> echoed = new HashMap<>();
				for (String k : ECHOED)
					if (c.containsKey(k)) echoed.put(k, c.get(k));
				saved.put(me.userid, echoed);
			}
		}
		String province = c.getOrDefault("province", ""), city = c.getOrDefault("city", "");
		int sex = num(c, "sex", -1), order = num(c, "order", 0);
		List<Member> found = new ArrayList<>();
		for (Member m : Db.members.values()) {
			if (me != null && m.userid == me.userid || sex >= 0 && m.sex != sex) continue;
			if (!province.isEmpty() && !province.equals(m.province) || !city.isEmpty() && !city.equals(m.city)) continue;
			if (!within(m.age(), num(c, "age1", -1), num(c, "age2", -1)) || !within(m.height, num(c, "height1", -1), num(c, "height2", -1))) continue;
			if (!same(m.education, c, "education") || !same(m.marriage, c, "marriage") || !same(m.income, c, "income")) continue;
			if ("1".equals(c.get("photo")) && m.shownPhoto().isEmpty()) continue;
			found.add(m);
		}
		Comparator<Member> newest = Comparator.comparingInt(m -> -m.userid);
		if (order == 0) found.sort(Comparator.<Member>comparingInt(m -> m.shownPhoto().isEmpty() ? 1 : 0).thenComparing(newest));
		else if (order == 1) found.sort(newest);
		else if (order == 2) found.sort(Comparator.comparing((Member m) -> m.lastlogintime).reversed().thenComparing(newest));
		else if (order == 3) found.sort(Comparator.comparingInt((Member m) -> -count(views, m.userid)).thenComparing(newest));
		else found.sort(Comparator.comparingInt((Member m) -> -activity(m)).thenComparing(newest));
		List<Json> users = new ArrayList<>();
		for (Member m : q.page(found))
			users.add(Json.obj().put("userid", m.userid).put("nickname", m.nickname).put("age", m.age()).put("sex", m.sex).put("height", m.height)
					.put("province", m.province).put("city", m.city).put("area", m.area).put("vip", m.vip).put("photo", Db.photoString(m))
					.put("tag", m.tag).put("len", "-1"));
		Json search = Json.obj().put("province", province).put("city", city).put("age1", c.getOrDefault("age1", "不限"))
				.put("age2", c.getOrDefault("age2", "不限")).put("sex", sex).put("order", order);
		return Json.obj().put("search", search).put("users", users);
	}

	private static int num(Map<String, String> c, String k, int def) {
		try {
			return Integer.parseInt(c.get(k));
		} catch (NumberFormatException e) {
			return def; // absent or 不限
		}
	}

	private static boolean within(int v, int low, int high) {
		return (low < 0 || v >= low) && (high < 0 || v <= high);
	}

	private static boolean same(int v, Map<String, String> c, String k) {
		int want = num(c, k, 0);
		return want <= 0 || v == want;
	}

	/** Letters and greetings sent, mood posts and check-in streak. */
	private static int activity(Member m) {
		int n = m.signday;
		for (Mail.Letter l : Mail.letters) if (l.from == m.userid && l.type != 1) n++;
		for (Db.Tag t : Db.tags) if (t.userid == m.userid) n++;
		return n;
	}

	/** Rows of the other party of each link of me, latest first, one per member. */
	private static List<Json> rows(List<Link> in, int me, boolean mine, boolean withId) {
		Map<Integer, Link> latest = new LinkedHashMap<>();
		for (int i = in.size() - 1; i >= 0; i--) {
			Link l = in.get(i);
			if ((mine ? l.from : l.to) == me) latest.putIfAbsent(mine ? l.to : l.from, l);
		}
		List<Json> out = new ArrayList<>();
		for (Map.Entry<Integer, Link> e : latest.entrySet()) {
			Member m = Db.member(e.getKey());
			if (m != null) out.add(withId ? card(m).put("adddate", e.getValue().adddate).put("id", e.getValue().id) : card(m).put("adddate", e.getValue().adddate));
		}
		return out;
	}

	static Json lookMe(Req q) {
		return Json.obj().put("looks", q.page(rows(views, q.me().userid, q.i("type", 0) == 1, false)));
	}

	static Json attention(Req q) {
		return Json.obj().put("love", q.page(rows(loves, q.me().userid, q.i("type", 0) == 0, true)));
	}

	static Json getLooked(Req q) {
		Member me = q.me();
		boolean mine = q.i("type", 0) == 0;
		List<Json> out = new ArrayList<>();
		for (Link l : Db.newest(looks, l -> (mine ? l.from : l.to) == me.userid)) {
			Member other = Db.member(mine ? l.to : l.from), owner = Db.member(l.to);
			out.add(contacts(owner, l.kind).put("id", l.id).put("userid", other.userid).put("nickname", other.nickname)
					.put("adddate", l.adddate).put("freelook", l.free ? 1 : 0));
		}
		return Json.obj().put("looked", q.page(out));
	}

	/** The contacts a look of looktype reveals: 0 QQ, e-mail and WeChat, 1 the phone. */
	static Json contacts(Member m, int looktype) {
		return Json.obj().put("qq", looktype == 0 ? m.qq : "").put("email", looktype == 0 ? m.email : "").put("weixin", looktype == 0 ? m.weixin : "")
				.put("phone", looktype == 1 ? m.phone : "");
	}

	static Json addLove(Req q) {
		Member me = q.me(), m = q.member("userid2");
		if (find(loves, me.userid, m.userid) != null) throw new Refused("Ta已经是你的意中人了");
		new Link(loves, me.userid, m.userid, 0);
		return Json.obj().put("result", 1).put("notice", "已加为意中人");
	}

	static Json del(Req q) {
		Member me = q.me();
		int id = q.i("id", 0);
		switch (q.s("action")) {
		case "letter":
			Mail.delete(me.userid, id);
			return Json.obj().put("result", 1).put("notice", "删除成功");
		case "photo":
			if (!me.photos.removeIf(p -> p.id == id)) throw new Refused("照片不存在");
			return Json.obj().put("result", 1).put("notice", "照片已删除");
		case "love":
			if (!loves.removeIf(l -> l.id == id && l.from == me.userid)) throw new Refused("记录不存在");
			return Json.obj().put("result", 1).put("notice", "已取消关注");
		default:
			throw new Refused("未知操作");
		}
	}

	static Json giftUserInfo(Req q) {
		Member m = q.member("userid");
		return Json.obj().put("nickname", m.nickname).put("age", String.valueOf(m.age())).put("height", String.valueOf(m.height))
				.put("tag", m.tag).put("city", m.city).put("vip", m.vip).put("photo", m.shownPhoto());
	}

	static Json giftList(Req q) {
		List<Json> out = new ArrayList<>();
		for (Gift g : GIFTS)
			if (g.type == q.i("type", 1))
				out.add(Json.obj().put("flowername", g.price > 0 ? g.name + "(" + g.price + "豆)" : g.name).put("id", String.valueOf(g.id)).put("path", g.path()));
		return Json.obj().put("flower", out);
	}

	static Json giveGift(Req q) {
		Member me = q.me(), m = q.member("userid2");
		Gift g = null;
		for (Gift x : GIFTS) if (x.id == q.i("flowerid", 0)) g = x;
		if (g == null) throw new Refused("礼物不存在");
		if (g.type == 2 && me.vip.isEmpty()) throw new Refused("该礼物仅限VIP会员赠送");
		if (g.type == 3 && !Db.spend(me, g.price, "礼物：" + g.name)) throw new Refused("情人豆不足");
		new Link(given, me.userid, m.userid, g.id);
		return Json.obj().put("result", 1).put("notice", "已将" + g.name + "送给" + m.nickname);
	}

	static Json getGift(Req q) {
		Member me = q.me();
		boolean received = q.i("who", 1) == 1;
		List<Json> out = new ArrayList<>();
		for (Link l : Db.newest(given, l -> (received ? l.to : l.from) == me.userid)) {
			Member from = Db.member(l.from), to = Db.member(l.to);
			out.add(Json.obj().put("id", l.id).put("userid", from.userid).put("userid2", to.userid).put("nickname", from.nickname)
					.put("nickname2", to.nickname).put("filename", GIFTS.get(l.kind - 1).path()).put("adddate", l.adddate));
		}
		return Json.obj().put("gift", out);
	}
}
