/*
 * Public-field holder for an entry's ids, top value, date, photo, content and nickname.
 */
package com.mivalio.app.entity;

public class PingLunItem {
	public int userid, id, top;
	public String adddate, photo, content, nickname;
}
