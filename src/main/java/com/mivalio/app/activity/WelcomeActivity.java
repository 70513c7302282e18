/*
 * Entry screen that either resumes a stored login or offers register and login buttons. When
 * default preferences hold a non-zero userid, nickname, sex and userid are copied into the app's
 * current user, and MainActivity replaces this screen without any layout. Otherwise the layout is
 * shown and this instance is published through the static activity field. initData then starts the
 * GetCitys service while city data is not yet marked as fetched.
 */
package com.mivalio.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.mivalio.app.R;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.service.GetCitys;
import com.mivalio.app.view.FixWidthImageView;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
	private Button btnRegister;
	private Button btnLogin;
	private FixWidthImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A userid of 0, which is also the default for a missing key, counts as not logged in.
		if (preferences.getInt("userid", 0) != 0) {
			BvinApp.getInstance().getCurrentUser()
					.setNickname(preferences.getString("nickname", null));
			BvinApp.getInstance().getCurrentUser()
					.setSex(preferences.getInt("sex", 0));
			BvinApp.getInstance().getCurrentUser()
					.setUserid(preferences.getInt("userid", 0));

			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.loading_activity_layout);
			// Set only on the layout path; onDestroy clears it again.
			activity = this;
			initViews();
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points to this instance, so a newer WelcomeActivity that set
		// it later keeps its reference.
		if (activity == this)
			activity = null;
		super.onDestroy();
	}

	public static WelcomeActivity activity;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	boolean isFirstIn = false;

	@Override
	public void initData() {
		super.initData();
		// A separate preferences file named first_pref holds the city flag, apart from the default
		// preferences used for login data.
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// 取得相应的值，如果没有该值，用false作为默认值
		isFirstIn = preferences.getBoolean("city", false);
		if (!isFirstIn)// 城市数据尚未获取,启动获取城市的服务
		{
			Intent it = new Intent(this, GetCitys.class);
			startService(it);
		}
	}

	@Override
	public void initViews() {
		image = (FixWidthImageView) findViewById(R.id.fixWidthImageView1);
		image.setImageResource(R.drawable.entry_photo);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnRegister:
			Intent intent = new Intent(WelcomeActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			break;

		case R.id.btnLogin:
			Intent intent1 = new Intent(WelcomeActivity.this,
					LoginActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}
}
