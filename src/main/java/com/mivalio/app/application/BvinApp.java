/*
 * Holds process-wide state for the app: onCreate stores the running instance in a static field,
 * starts with an empty User and hands the application context to CrashHandler. Other code reaches
 * the current user through getInstance().getCurrentUser(), so getInstance returns null until
 * onCreate has run.
 */
package com.mivalio.app.application;

import android.app.Application;
import android.os.Vibrator;

import com.mivalio.app.action.CrashHandler;
import com.mivalio.app.entity.User;

public class BvinApp extends Application {
	private static BvinApp instance = null;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private int uid;
	private String tempcoor = "gcj02";
	public int userIsLoad = -1;
	private User user = null;
	public Vibrator mVibrator;
	public String downloadApkUrl;
	
    public int group = 1;
    public String p, cityname;
    private boolean isDownload;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		user = new User();
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
	}
	
	public static BvinApp getInstance() {
		return instance;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
