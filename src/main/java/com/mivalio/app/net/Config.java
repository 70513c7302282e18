package com.mivalio.app.net;

/**
 * Server address, shared secret and the URL of every request the app sends. The address comes
 * from the system property "mivalio.server".
 */
public class Config {
	public static final String HOST = System.getProperty("mivalio.server", "http://127.0.0.1:8090");
	public static final String MD5 = "mivalio-stub-secret";

	public static final String BASEURL_ADDLOVE = HOST + "/addlove";
	public static final String BASEURL_ATTENTION = HOST + "/attention";
	public static final String BASEURL_CLEARNOREAD = HOST + "/clearnoread";
	public static final String BASEURL_DOFORGET = HOST + "/doforget";
	public static final String BASEURL_Del = HOST + "/del";
	public static final String BASEURL_GETCODE = HOST + "/getcode";
	public static final String BASEURL_GETEMAIL = HOST + "/getemail";
	public static final String BASEURL_GETEMAILLIST = HOST + "/getemaillist";
	public static final String BASEURL_GETGIFT = HOST + "/getgift";
	public static final String BASEURL_GETLOOKED = HOST + "/getlooked";
	public static final String BASEURL_GETMYSELF = HOST + "/getmyself";
	public static final String BASEURL_GETPHOTO = HOST + "/getphoto";
	public static final String BASEURL_GETPSW = HOST + "/getpsw";
	public static final String BASEURL_GETPURVIEW = HOST + "/getpurview";
	public static final String BASEURL_GETQILIST = HOST + "/getqilist";
	public static final String BASEURL_GETVIPLIST = HOST + "/getviplist";
	public static final String BASEURL_GIFTLIST = HOST + "/giftlist";
	public static final String BASEURL_GIFTUSERINFO = HOST + "/giftuserinfo";
	public static final String BASEURL_GIVEGIFT = HOST + "/givegift";
	public static final String BASEURL_GetDESId = HOST + "/getdesid";
	public static final String BASEURL_LOGIN = HOST + "/login";
	public static final String BASEURL_LOOKCONTACT = HOST + "/lookcontact";
	public static final String BASEURL_LOOKME = HOST + "/lookme";
	public static final String BASEURL_MAIN = HOST + "/main";
	public static final String BASEURL_MISS = HOST + "/miss";
	public static final String BASEURL_MYSTORY = HOST + "/mystory";
	public static final String BASEURL_MYYUEHUI = HOST + "/myyuehui";
	public static final String BASEURL_PAY2COST = HOST + "/pay2cost";
	public static final String BASEURL_PAYCARD = HOST + "/paycard";
	public static final String BASEURL_PINGLUN = HOST + "/pinglun";
	public static final String BASEURL_QIANDAO = HOST + "/qiandao";
	public static final String BASEURL_REGISTER = HOST + "/register";
	public static final String BASEURL_RESETPASSWORD = HOST + "/resetpassword";
	public static final String BASEURL_SENDCODE = HOST + "/sendcode";
	public static final String BASEURL_SENDEMAIL = HOST + "/sendemail";
	public static final String BASEURL_SETPURVIEW = HOST + "/setpurview";
	public static final String BASEURL_SHOWTAG = HOST + "/showtag";
	public static final String BASEURL_STORYCONTENT = HOST + "/storycontent";
	public static final String BASEURL_STORYLIST = HOST + "/storylist";
	public static final String BASEURL_TAGLIST = HOST + "/taglist";
	public static final String BASEURL_TEQUAN = HOST + "/tequan";
	public static final String BASEURL_UPDATAINFO = HOST + "/updatainfo";
	public static final String BASEURL_UPDATAUSER = HOST + "/updatauser";
	public static final String BASEURL_UPLOADCODE = HOST + "/uploadcode";
	public static final String BASEURL_UPLOADPHOTO = HOST + "/uploadphoto";
	public static final String BASEURL_UPLOADPINGLUN = HOST + "/uploadpinglun";
	public static final String BASEURL_UPLOADSTORY = HOST + "/uploadstory";
	public static final String BASEURL_UPLOADUSERINFO = HOST + "/uploaduserinfo";
	public static final String BASEURL_UPLOADYUEHUI = HOST + "/uploadyuehui";
	public static final String BASEURL_USERINFO = HOST + "/userinfo";
	public static final String BASEURL_USERPHOTO = HOST + "/userphoto";
	public static final String BASEURL_YUEHUICONTENT = HOST + "/yuehuicontent";
	public static final String BASEURL_YUEHUIMAIN = HOST + "/yuehuimain";
	public static final String BASEURL_ORDER = HOST + "/order";
	public static final String BASEURL_NOREAD = HOST + "/noread";
}
