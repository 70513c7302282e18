// Part of the small working replacement of the app's backend (stubs/server): a minimal JSON object writer.
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Json {
	private final Map<String, Object> map = new LinkedHashMap<>();

	static Json obj() {
		return new Json();
	}

	Json put(String k, Object v) {
		map.put(k, v);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		write(b, this);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Json) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Json) v).map.entrySet()) {
				if (!first) b.append(',');
				first = false;
				quote(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) b.append(',');
				first = false;
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
		}
		b.append('"');
	}
}
