// Part of the small working replacement of the app's backend (stubs/server): the in-memory store shared by all
// endpoints, with the label tables the app's resource arrays hold.
package server;

import com.mivalio.app.net.Config;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Db {
	static class Record {
		int userid;
		int type; // 1 recharge, 2 spend
		String date, product;
		int gold;
	}

	static class Tag {
		int id, userid;
		String content, adddate;
		int hit;
	}

	static final int PAGE_SIZE = 10;
	static final String[] EDUCATION = { "初中", "高中", "中专", "大专", "本科", "硕士", "博士" };
	static final String[] MARRIAGE = { "未婚", "离异", "丧偶", "已婚" };
	static final String[] INCOME = { "2000元以下", "2000-5000元", "5000-10000元", "10000-20000元", "20000元以上" };
	static final String[] PROFESSION = { "学生", "教师", "医生", "工程师", "公务员", "销售", "自由职业", "企业主", "其他" };
	static final String[] NATION = { "汉族", "回族", "满族", "蒙古族", "藏族", "维吾尔族", "壮族", "其他" };

	static final Map<Integer, Member> members = new LinkedHashMap<>();
	static final List<Record> records = new ArrayList<>();
	static final List<Tag> tags = new ArrayList<>();
	static final Map<String, byte[]> files = new HashMap<>();
	public static final Outbox OUTBOX = new Outbox();
	private static int nextId = 10001, nextFile = 1;

	static String sign(int userid) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((userid + Config.MD5).getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Gives m the next member id and stores it. */
	static Member add(Member m) {
		m.userid = nextId++;
		members.put(m.userid, m);
		return m;
	}

	static Member member(int id) {
		return members.get(id);
	}

	/** The photo as others see it: none while the member hides it (hideimage). */
	static String photoString(Member m) {
		return photoString(m, false);
	}

	/** own: as the member sees it on its own screens. */
	static String photoString(Member m, boolean own) {
		return (m.sex == 1 ? "#" : "") + (own ? m.photo : m.shownPhoto());
	}

	static String label(String[] table, int oneBasedIndex) {
		return oneBasedIndex >= 1 && oneBasedIndex <= table.length ? table[oneBasedIndex - 1] : "";
	}

	static boolean spend(Member m, int gold, String product) {
		if (m.gold < gold) return false;
		m.gold -= gold;
		record(m, 2, gold, product);
		return true;
	}

	static void recharge(Member m, int gold, String product) {
		if (gold > 0) m.gold += gold;
		record(m, 1, gold, product);
	}

	private static void record(Member m, int type, int gold, String product) {
		Record r = new Record();
		r.userid = m.userid;
		r.type = type;
		r.date = now();
		r.product = product;
		r.gold = gold;
		records.add(r);
	}

	static void addTag(Member m, String text) {
		Tag t = new Tag();
		t.id = tags.size() + 1;
		t.userid = m.userid;
		t.content = text;
		t.adddate = now();
		tags.add(t);
	}

	/** Stores an uploaded picture as small_<n>.jpg and big_<n>.jpg; returns the small URL. */
	static String store(byte[] jpeg) {
		int n = nextFile++;
		files.put("small_" + n + ".jpg", jpeg);
		files.put("big_" + n + ".jpg", jpeg);
		return StubServer.base() + "/files/small_" + n + ".jpg";
	}

	/** The items of all that keep holds, newest (last added) first. */
	static <T> List<T> newest(List<T> all, Predicate<T> keep) {
		List<T> l = new ArrayList<>();
		for (int i = all.size() - 1; i >= 0; i--)
			if (keep.test(all.get(i))) l.add(all.get(i));
		return l;
	}
}
