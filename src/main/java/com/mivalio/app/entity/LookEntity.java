/*
 * Public-field holder for a user id, nickname, contact fields, date and freelook int.
 */
package com.mivalio.app.entity;

public class LookEntity {
	public int id, userid;
	public String nickname, weixin, qq, phone, email, adddate;
	public int freelook;
}
