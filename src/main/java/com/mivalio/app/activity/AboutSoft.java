package com.mivalio.app.activity;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivalio.app.R;

/**
 * 关于我们
 */
public class AboutSoft extends BaseActivity implements View.OnClickListener {
	private Button titlebar_left;
	private TextView titlebar_title;
	private TextView txtVersion, txtTEL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initViews();
	}

	@Override
	public void initViews() {
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("关于我们");
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		try {
			txtVersion.setText("版本："
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		txtTEL = (TextView) findViewById(R.id.txtTEL);
		txtTEL.setText("400-000-0000");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		}
	}
}
