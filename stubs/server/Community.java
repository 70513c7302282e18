// Part of the small working replacement of the app's backend (stubs/server): the 交流 area — chat-room id,
// dates (约会), member stories, mood posts (心情, over Db.tags) and the comments on all three.
package server;

import com.mivalio.app.net.Config;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToIntFunction;

class Community {
	static class Yuehui {
		int id, userid, kind, limit;
		String title, yuehuitime, joinenddate, place, type, traffic, gomethods, cost, conditions, province, city, flow, adddate;
	}

	static class Story {
		int id, userid, cls, hit;
		String title, content, issuedate;
	}

	static class Comment {
		int id, type, item, userid, visible;
		String content, adddate;
	}

	static final List<Yuehui> dates = new ArrayList<>();
	static final List<Story> stories = new ArrayList<>();
	static final List<Comment> comments = new ArrayList<>();
	static final Map<Integer, String> desids = new HashMap<>();

	static void routes() {
		StubServer.route(Config.BASEURL_GetDESId, q -> Json.obj().put("desid",
				desids.computeIfAbsent(q.me().userid, k -> UUID.randomUUID().toString().replace("-", ""))));

		StubServer.route(Config.BASEURL_YUEHUIMAIN, q -> {
			List<Json> l = new ArrayList<>();
			for (Yuehui y : q.page(Db.newest(dates, y -> byAuthor(q, y.userid)))) {
				Member m = Db.member(y.userid);
				l.add(Json.obj().put("userid", m.userid).put("id", y.id).put("nickname", m.nickname).put("age", m.age())
						.put("sex", m.sex).put("height", m.height).put("province", y.province).put("city", y.city)
						.put("vip", m.vip).put("photo", Db.photoString(m)).put("yuehuitime", y.yuehuitime)
						.put("gender", limit(y.limit)).put("title", y.title));
			}
			return Json.obj().put("yuehui", l);
		});
		StubServer.route(Config.BASEURL_YUEHUICONTENT, q -> {
			Yuehui y = find(dates, q.i("id", 0), d -> d.id, "约会不存在");
			return Json.obj().put("title", y.title).put("nickname", Db.member(y.userid).nickname)
					.put("num", y.kind == 1 ? "多人聚会" : "单人约会").put("gender", limit(y.limit))
					.put("yuehuitime", y.yuehuitime).put("joinenddate", y.joinenddate).put("city", y.city)
					.put("place", y.place).put("conditions", y.conditions).put("cost", y.cost).put("type", y.type)
					.put("traffic", y.traffic).put("gomethods", y.gomethods).put("flow", y.flow);
		});
		StubServer.route(Config.BASEURL_UPLOADYUEHUI, q -> {
			Member m = q.me();
			if (q.s("title").trim().isEmpty()) throw new Refused("请填写约会主题");
			Yuehui y = new Yuehui();
			y.id = dates.size() + 1;
			y.userid = m.userid;
			y.kind = q.i("gender", 0);
			y.limit = q.i("num", -1);
			y.title = q.s("title");
			y.yuehuitime = q.s("yuehuitime");
			y.joinenddate = q.s("joinenddate");
			y.place = q.s("place");
			y.type = q.s("type");
			y.traffic = q.s("traffic");
			y.gomethods = q.s("gomethods");
			y.cost = q.s("cost");
			y.conditions = q.s("conditions");
			y.province = q.s("province");
			y.city = q.s("city");
			y.flow = q.s("flow");
			y.adddate = Db.now();
			dates.add(y);
			return Json.obj().put("notice", "约会发布成功").put("result", 1);
		});
		StubServer.route(Config.BASEURL_MYYUEHUI, q -> {
			Member m = q.me();
			List<Json> l = new ArrayList<>();
			// type 2 (dates I signed up for): no call of the app signs up for a date, so that list stays empty.
			if (q.i("type", 1) == 1)
				for (Yuehui y : q.page(Db.newest(dates, y -> y.userid == m.userid)))
					l.add(Json.obj().put("userid", y.userid).put("id", y.id).put("ischeck", 1).put("title", y.title)
							.put("num", "0").put("hit", count(3, y.id)).put("adddate", y.adddate));
			return Json.obj().put("yuehui", l);
		});

		StubServer.route(Config.BASEURL_STORYLIST, q -> {
			List<Json> l = new ArrayList<>();
			for (Story s : q.page(Db.newest(stories, s -> byAuthor(q, s.userid)))) {
				Member m = Db.member(s.userid);
				l.add(Json.obj().put("hit", s.hit).put("id", s.id).put("issuedate", s.issuedate).put("nickname", m.nickname)
						.put("sex", m.sex).put("title", s.title).put("userid", s.userid));
			}
			return Json.obj().put("article", l);
		});
		StubServer.route(Config.BASEURL_STORYCONTENT, q -> {
			Story s = find(stories, q.i("id", 0), x -> x.id, "故事不存在");
			s.hit++;
			Member m = Db.member(s.userid);
			return Json.obj().put("title", s.title).put("nickname", m.nickname).put("hit", "" + s.hit)
					.put("issuedate", s.issuedate).put("content", s.content).put("sex", "" + m.sex).put("userid", s.userid);
		});
		StubServer.route(Config.BASEURL_UPLOADSTORY, q -> {
			Member m = q.me();
			int c = q.i("class", 0);
			if (c < 1 || c > 4) throw new Refused("请选择故事分类");
			if (q.s("title").trim().isEmpty()) throw new Refused("标题不能为空");
			if (q.s("content").trim().isEmpty()) throw new Refused("内容不能为空");
			Story s = new Story();
			s.id = stories.size() + 1;
			s.userid = m.userid;
			s.cls = c;
			s.title = q.s("title");
			s.content = q.s("content");
			s.issuedate = Db.now();
			stories.add(s);
			return Json.obj().put("notice", "故事发表成功").put("result", 1);
		});
		StubServer.route(Config.BASEURL_MYSTORY, q -> {
			Member m = q.me();
			boolean mine = q.i("type", 1) == 1;
			List<Json> l = new ArrayList<>();
			for (Story s : q.page(Db.newest(stories, s -> mine ? s.userid == m.userid
					: comments.stream().anyMatch(c -> c.type == 1 && c.item == s.id && c.userid == m.userid))))
				l.add(Json.obj().put("hit", s.hit).put("id", s.id).put("ischeck", 1).put("issuedate", s.issuedate)
						.put("title", s.title).put("userid", s.userid).put("comment", count(1, s.id)));
			return Json.obj().put("article", l);
		});

		StubServer.route(Config.BASEURL_TAGLIST, q -> {
			List<Json> l = new ArrayList<>();
			for (Db.Tag t : q.page(Db.newest(Db.tags, t -> byAuthor(q, t.userid))))
				l.add(Json.obj().put("id", t.id).put("adddate", t.adddate).put("comment", count(2, t.id))
						.put("content", t.content).put("hit", t.hit).put("nickname", Db.member(t.userid).nickname));
			return Json.obj().put("tag", l);
		});
		StubServer.route(Config.BASEURL_SHOWTAG, q -> {
			Db.Tag t = find(Db.tags, q.i("id", 0), x -> x.id, "心情不存在");
			t.hit++;
			Member m = Db.member(t.userid);
			return Json.obj().put("nickname", m.nickname).put("content", t.content).put("hit", t.hit)
					.put("adddate", t.adddate).put("userid", t.userid).put("photo", Db.photoString(m));
		});

		StubServer.route(Config.BASEURL_PINGLUN, q -> {
			int type = q.i("type", 0), item = q.i("id", 0), floor = 0;
			List<Json> all = new ArrayList<>();
			for (Comment c : comments)
				if (c.type == type && c.item == item) {
					Member m = Db.member(c.userid);
					all.add(0, Json.obj().put("adddate", c.adddate).put("userid", c.userid).put("nickname", m.nickname)
							.put("photo", Db.photoString(m)).put("content", c.content).put("id", c.id).put("top", ++floor));
				}
			return Json.obj().put("total", "" + all.size()).put("comment", q.page(all));
		});
		StubServer.route(Config.BASEURL_UPLOADPINGLUN, q -> {
			Member m = q.me();
			int type = q.i("type", 0), item = q.i("id", 0);
			if (type == 1) find(stories, item, s -> s.id, "评论的故事不存在");
			else if (type == 2) find(Db.tags, item, t -> t.id, "评论的心情不存在");
			else if (type == 3) find(dates, item, y -> y.id, "评论的约会不存在");
			else throw new Refused("评论的内容不存在");
			if (q.s("content").trim().isEmpty()) throw new Refused("评论内容不能为空");
			Comment c = new Comment();
			c.id = comments.size() + 1;
			c.type = type;
			c.item = item;
			c.userid = m.userid;
			c.visible = q.i("visible", 1);
			c.content = q.s("content");
			c.adddate = Db.now();
			comments.add(c);
			return Json.obj().put("notice", "评论成功").put("result", 1);
		});
	}

	/** The restriction text of a date's who-may-come index. */
	static String limit(int n) {
		return n == 0 ? "限女性" : n == 1 ? "限男性" : "性别不限";
	}

	/** The list filters: "sex" = the author's sex, "userid" = the author, whose list is empty while hidden (hidearticle). */
	static boolean byAuthor(Req q, int userid) {
		return (!q.has("sex") || Db.member(userid).sex == q.i("sex", -1))
				&& (!q.has("userid") || userid == q.i("userid", 0) && Db.member(userid).hidearticle == 0);
	}

	static <T> T find(List<T> all, int id, ToIntFunction<T> idOf, String notice) {
		for (T t : all)
			if (idOf.applyAsInt(t) == id) return t;
		throw new Refused(notice);
	}

	static int count(int type, int item) {
		int n = 0;
		for (Comment c : comments)
			if (c.type == type && c.item == item) n++;
		return n;
	}
}
