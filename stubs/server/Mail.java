// Part of the small working replacement of the app's backend (stubs/server): letters (站内信), greetings (打招呼)
// and system messages, with the unread total of the mail badge.
package server;

import com.mivalio.app.net.Config;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Mail {
	static class Letter {
		int id, from, to, type; // type 0 letter, 1 system message, 5 greeting
		String content, adddate = Db.now();
		boolean read, delFrom, delTo;

		boolean seenBy(int u) {
			return from == u && !delFrom || to == u && !delTo;
		}

		int partner(int u) {
			return from == u ? to : from;
		}
	}

	static final List<Letter> letters = new ArrayList<>();

	static void routes() {
		StubServer.route(Config.BASEURL_GETEMAILLIST, Mail::list);
		StubServer.route(Config.BASEURL_GETEMAIL, Mail::conversation);
		StubServer.route(Config.BASEURL_SENDEMAIL, Mail::send);
		StubServer.route(Config.BASEURL_CLEARNOREAD, Mail::clearNoread);
		StubServer.route(Config.BASEURL_MISS, Mail::greet);
		StubServer.route(Config.BASEURL_NOREAD, Mail::noread);
	}

	static Letter letter(int from, int to, int type, String content) {
		Letter l = new Letter();
		l.id = letters.size() + 1;
		l.from = from;
		l.to = to;
		l.type = type;
		l.content = content;
		letters.add(l);
		return l;
	}

	static Json list(Req q) {
		Member me = q.me();
		int type = q.i("type", 0);
		List<Json> rows = new ArrayList<>();
		if (type == 1) {
			for (Letter l : Db.newest(letters, l -> l.type == 1 && l.to == me.userid && !l.delTo))
				rows.add(Json.obj().put("userid", l.from).put("content", l.content).put("adddate", l.adddate).put("noread", l.read ? 0 : 1));
		} else {
			// one row per partner, the latest conversation first; greetings: those received
			Map<Integer, int[]> partners = new LinkedHashMap<>(); // partner -> {num, noread}
			for (int i = letters.size() - 1; i >= 0; i--) {
				Letter l = letters.get(i);
				if (l.type != type || !l.seenBy(me.userid) || type == 5 && l.to != me.userid) continue;
				int[] c = partners.computeIfAbsent(l.partner(me.userid), k -> new int[2]);
				c[0]++;
				if (l.to == me.userid && !l.read) c[1]++;
			}
			for (Map.Entry<Integer, int[]> e : partners.entrySet()) {
				Member p = Db.member(e.getKey());
				if (p != null) rows.add(Members.card(p).put("num", e.getValue()[0]).put("noread", e.getValue()[1]));
			}
		}
		return Json.obj().put("letters", q.page(rows));
	}

	static Json conversation(Req q) {
		Member me = q.me(), p = q.member("userid2");
		List<Json> rows = new ArrayList<>();
		for (int i = letters.size() - 1; i >= 0; i--) {
			Letter l = letters.get(i);
			if (l.type == 1 || l.partner(me.userid) != p.userid || !l.seenBy(me.userid)) continue;
			if (l.to == me.userid) l.read = true;
			rows.add(Json.obj().put("id", l.id).put("which", l.from == me.userid ? 0 : 1).put("content", l.content).put("adddate", l.adddate));
		}
		return Json.obj().put("letters", q.page(rows)).put("userid", me.userid).put("nickname", me.nickname).put("photo", Db.photoString(me, true))
				.put("photo2", Db.photoString(p)).put("userid2", p.userid).put("nickname2", p.nickname);
	}

	static Json send(Req q) {
		Member me = q.me(), p = q.member("userid2");
		if (q.s("content").trim().isEmpty()) throw new Refused("信件内容不能为空");
		letter(me.userid, p.userid, 0, q.s("content"));
		return Json.obj().put("result", 1).put("notice", "发送成功");
	}

	static Json clearNoread(Req q) {
		Member me = q.me();
		int from = q.i("userid2", 0);
		for (Letter l : letters)
			if (l.type == 1 && l.to == me.userid && l.from == from) l.read = true;
		return Json.obj().put("result", 1).put("notice", "");
	}

	/** The unread letters, system messages and greetings of the member: the sum of the mailbox rows' noread. */
	static Json noread(Req q) {
		Member me = q.me();
		int n = 0;
		for (Letter l : letters)
			if (l.to == me.userid && !l.read && !l.delTo) n++;
		return Json.obj().put("noread", n);
	}

	static Json greet(Req q) {
		Member me = q.me(), p = q.member("userid2");
		for (Letter l : letters)
			if (l.type == 5 && l.from == me.userid && l.to == p.userid) throw new Refused("你已经和Ta打过招呼了");
		letter(me.userid, p.userid, 5, me.nickname + "向你打了个招呼");
		return Json.obj().put("result", 1).put("notice", "打招呼成功");
	}

	/** Del action=letter: the conversation with partner (0 = system messages) goes for u only. */
	static int delete(int u, int partner) {
		int n = 0;
		for (Letter l : letters) {
			if (l.from == u && l.to == partner && !l.delFrom) {
				l.delFrom = true;
				n++;
			}
			if (l.to == u && l.from == partner && !l.delTo) {
				l.delTo = true;
				n++;
			}
		}
		return n;
	}
}
