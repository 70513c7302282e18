// Part of the small working replacement of the app's backend (stubs/server): a plain stand-in for the SMS and
// e-mail gateway. It sends nothing: it records each verification code and prints it to the server's log.
package server;

import java.util.HashMap;
import java.util.Map;

public class Outbox {
	private final Map<String, String> sent = new HashMap<>();

	synchronized void send(String to, String code) {
		sent.put(to, code);
		System.out.println("[outbox] to " + to + ": code " + code);
	}

	public synchronized String last(String to) {
		return sent.get(to);
	}
}
