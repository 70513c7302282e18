// Part of the small working replacement of the app's backend (stubs/server): one member and its profile.
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class Member {
	static class Photo {
		int id;
		String path;
		int ischeck;
	}

	int userid;
	String nickname = "";
	int sex;
	String birth = "";
	String province = "北京", city = "北京", area = "海淀区";
	String password;
	String qq = "", email = "", phone = "", weixin = "";
	int checkphone, checkqq, checkemail;
	int height = 170;
	int education, marriage, income, industry, nation;
	String tag = "", intro = "", hope = "";
	String reason = "", seeming = "", characters = "", sexual = "", interests = "";
	int payhelp = -1, wishhelp = -1;
	String photo = "";
	int gold;
	String vip = "";
	int letter;
	int signday;
	String lastsign = "";
	String regtime = Db.now(), lastlogintime = "", lastloginip = "127.0.0.1";
	int hideimage, hidecontact, hideuserinfo, hidegift, hidephoto, hidearticle, freecontact;
	List<Photo> photos = new ArrayList<>();

	String shownPhoto() {
		return hideimage == 1 ? "" : photo;
	}

	int age() {
		if (birth.length() < 4) return 0;
		return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
	}
}
