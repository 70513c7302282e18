// Part of the small working replacement of the app's backend (stubs/server): check-in (签到) with its 情人豆 reward,
// privileges, the product catalogue (情人豆 packs, VIP regions, 自由回信), orders, prepaid-card payment through the
// card gateway stand-in (CardGateway) and the recharge/spending history.
package server;

import com.mivalio.app.net.Config;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Pay {
	static class Sign {
		int userid, count, gold;
		String date;
	}

	static class Order {
		String no, name, vip;
		int userid, pro, gold, price;
		boolean paid;
	}

	/** 情人豆 packs: price in 元 -> 情人豆 credited. */
	static final int[][] PACKS = { { 20, 24 }, { 50, 70 }, { 100, 200 }, { 300, 750 }, { 500, 1500 } };
	/** VIP regions: id, name, 元 a year (permanent = twice that). */
	static final String[][] REGIONS = { { "1", "全国", "300" }, { "2", "北京", "150" }, { "3", "上海", "150" },
			{ "4", "广东", "120" }, { "5", "浙江", "100" } };
	static final int LETTER_PRICE = 30;

	static final List<Sign> signs = new ArrayList<>();
	static final Map<String, Order> orders = new HashMap<>();
	private static int nextOrder = 1;

	static void routes() {
		StubServer.route(Config.BASEURL_QIANDAO, q -> {
			Member m = q.me();
			String today = Db.today();
			if (today.equals(m.lastsign)) return Json.obj().put("notice", "今天已经签到过了").put("result", 0);
			m.signday = LocalDate.now().minusDays(1).toString().equals(m.lastsign) ? m.signday + 1 : 1;
			m.lastsign = today;
			Sign s = new Sign();
			s.userid = m.userid;
			s.count = m.signday;
			s.gold = 4 + Math.min(m.signday, 6); // 5 on the first day, one more each day of the streak, at most 10
			s.date = today;
			signs.add(s);
			m.gold += s.gold;
			return Json.obj().put("notice", "已签到，获得" + s.gold + "情人豆").put("result", m.signday);
		});
		StubServer.route(Config.BASEURL_GETQILIST, q -> {
			Member m = q.me();
			List<Json> l = new ArrayList<>();
			for (Sign s : q.page(Db.newest(signs, s -> s.userid == m.userid)))
				l.add(Json.obj().put("date", s.date).put("count", "" + s.count).put("gold", "" + s.gold));
			return Json.obj().put("sign", l);
		});

		StubServer.route(Config.BASEURL_TEQUAN, q -> {
			Member m = q.me();
			return Json.obj().put("gold", m.gold).put("vip", Profile.vipText(m)).put("letter", m.letter);
		});
		StubServer.route(Config.BASEURL_GETVIPLIST, q -> {
			List<Json> l = new ArrayList<>();
			for (String[] r : REGIONS)
				l.add(Json.obj().put("i", r[0]).put("p", Integer.parseInt(r[2])).put("t", r[1]));
			return Json.obj().put("vip", l);
		});
		StubServer.route(Config.BASEURL_ORDER, q -> {
			Member m = q.me();
			Order o = new Order();
			o.pro = q.i("pro", 0);
			if (o.pro == 1) {
				for (int[] p : PACKS)
					if (p[0] == q.i("money", 0)) {
						o.price = p[0];
						o.gold = p[1];
						o.name = p[1] + "情人豆";
					}
			} else if (o.pro == 2) {
				int time = q.i("time", 0);
				for (String[] r : REGIONS)
					if (r[0].equals(q.s("vipid")) && (time == 1 || time == 2)) {
						o.price = Integer.parseInt(r[2]) * time;
						o.name = o.vip = r[1] + "VIP会员（" + (time == 1 ? "一年" : "永久") + "）";
					}
			} else if (o.pro == 3) {
				o.price = LETTER_PRICE;
				o.name = "自由回信";
			}
			if (o.name == null) return Json.obj().put("result", 0).put("notice", "没有这个产品");
			o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
			o.userid = m.userid;
			orders.put(o.no, o);
			return Json.obj().put("result", 1).put("notice", "订单已生成").put("orderno", o.no).put("proname", o.name)
					.put("price", o.price);
		});
		StubServer.route(Config.BASEURL_PAYCARD, q -> {
			Member m = q.me();
			Order o = orders.get(q.s("orderno"));
			if (o == null || o.userid != m.userid) throw new Refused("订单不存在");
			if (o.paid) return Json.obj().put("result", 0).put("notice", "该订单已支付");
			if (!CardGateway.paid()) return Json.obj().put("result", 0).put("notice", "充值卡支付未成功：卡号或密码无效");
			o.paid = true;
			if (o.pro == 2) m.vip = o.vip;
			if (o.pro == 3) m.letter = 1;
			Db.recharge(m, o.gold, o.name + " " + o.price + "元");
			return Json.obj().put("result", 1).put("notice", "支付成功：" + o.name);
		});
		StubServer.route(Config.BASEURL_PAY2COST, q -> {
			Member m = q.me();
			int type = q.i("type", 1);
			List<Json> l = new ArrayList<>();
			for (Db.Record r : q.page(Db.newest(Db.records, r -> r.userid == m.userid && r.type == type)))
				l.add(Json.obj().put("date", r.date).put("product", r.product).put("gold", (r.gold == 0 ? "" : r.type == 1 ? "+" : "-") + r.gold + "颗"));
			return Json.obj().put("pay", l);
		});
	}
}
