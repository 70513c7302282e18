// Part of the small working replacement of the app's backend (stubs/server): the fields and files of one call.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Req {
	final Map<String, String> fields = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();

	String s(String k) {
		String v = fields.get(k);
		return v == null ? "" : v;
	}

	boolean has(String k) {
		return fields.containsKey(k);
	}

	int i(String k, int def) {
		try {
			return Integer.parseInt(s(k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	byte[] file(String field) {
		return files.get(field);
	}

	Member me() {
		Member m = Db.member(i("userid", 0));
		if (m == null || !Db.sign(m.userid).equalsIgnoreCase(s("userpwd"))) throw new Refused("验证失败");
		return m;
	}

	Member member(String key) {
		Member m = Db.member(i(key, 0));
		if (m == null) throw new Refused("用户不存在");
		return m;
	}

	<T> List<T> page(List<T> all) {
		int from = (Math.max(i("page", 1), 1) - 1) * Db.PAGE_SIZE;
		if (from >= all.size()) return new ArrayList<>();
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Db.PAGE_SIZE)));
	}
}
