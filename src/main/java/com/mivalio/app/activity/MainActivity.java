package com.mivalio.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.fragmentpage.FragmentPage1;
import com.mivalio.app.fragmentpage.FragmentPage2;
import com.mivalio.app.fragmentpage.FragmentPage3;
import com.mivalio.app.fragmentpage.FragmentPage4;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 主界面：底部四个按钮切换 同城/交流/邮件/我 四个Fragment
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static MainActivity mainActivity;
	private Button[] mTabs;
	/** 已添加的Fragment，未显示过的为null */
	private Fragment[] fragments = new Fragment[4];
	private TextView unread_msg_number;
	private ClearNoReadReceiver clearNoReadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		mTabs = new Button[] { (Button) findViewById(R.id.btn_conversation),
				(Button) findViewById(R.id.btn_address_list),
				(Button) findViewById(R.id.btn_mail), (Button) findViewById(R.id.btn_me) };
		for (Button btn : mTabs) {
			btn.setOnClickListener(this);
		}
		unread_msg_number = (TextView) findViewById(R.id.unread_msg_number);
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = fm.findFragmentByTag("page" + i);
		}
		showTab(0);

		clearNoReadReceiver = new ClearNoReadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mivalio.action.clearnoread");
		registerReceiver(clearNoReadReceiver, filter);

		HashMap<String, String> data = new HashMap<String, String>();
		int userid = BvinApp.getInstance().getCurrentUser().getUserid();
		data.put("userid", userid + "");
		data.put("userpwd", Tool.getMD5(userid + Config.MD5));
		new httpGetTask(data, new MethodObject() {
			@Override
			public void doJson(JSONObject jobj) {
				showUnread(jobj.optInt("noread"));
			}
		}).execute(Config.BASEURL_NOREAD);
	}

	/** 邮件按钮上的未读数，为0时隐藏 */
	private void showUnread(int num) {
		if (num <= 0) {
			unread_msg_number.setText("");
			unread_msg_number.setVisibility(View.GONE);
		} else {
			unread_msg_number.setText(String.valueOf(num));
			unread_msg_number.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_conversation:
			showTab(0);
			break;
		case R.id.btn_address_list:
			showTab(1);
			break;
		case R.id.btn_mail:
			showTab(2);
			break;
		case R.id.btn_me:
			showTab(3);
			break;
		}
	}

	/** 第一次显示时添加，之后只做show/hide，不重建Fragment */
	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i != index && fragments[i] != null)
				ft.hide(fragments[i]);
		}
		if (fragments[index] == null) {
			switch (index) {
			case 0:
				fragments[index] = new FragmentPage1();
				break;
			case 1:
				fragments[index] = new FragmentPage2();
				break;
			case 2:
				fragments[index] = new FragmentPage3();
				break;
			default:
				fragments[index] = new FragmentPage4();
				break;
			}
			ft.add(R.id.fragment_container, fragments[index], "page" + index);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(clearNoReadReceiver);
		super.onDestroy();
	}

	/** 读了邮件后，邮件按钮上的未读数减去 count */
	private class ClearNoReadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int num;
			try {
				num = Integer.parseInt(unread_msg_number.getText().toString());
			} catch (NumberFormatException e) {
				num = 0;
			}
			showUnread(num - intent.getIntExtra("count", 0));
		}
	}
}
