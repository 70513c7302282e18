/*
 * Public-field holder pairing two user ids and nicknames with a date and filename.
 */
package com.mivalio.app.entity;

public class GiftEntity {
	public int id, userid, userid2;
	public String nickname, adddate, filename, nickname2;
}
