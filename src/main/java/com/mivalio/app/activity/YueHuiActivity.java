/*
 * Shows one meetup item's details and its paged list of comments. onCreate reads the item id from
 * the launching intent and registers a receiver. It then calls initData before initViews, so the
 * detail request starts before the views are looked up; the callback that fills them depends on
 * running after initViews has assigned them. Once the details parse, initPingLun loads the first
 * page of comments. Pull-to-refresh, load-more and the broadcast all go through initPingLun and
 * share the page counter.
 */
package com.mivalio.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.action.pinglunhttpGetTask;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.view.LoadListViewInScroll;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YueHuiActivity extends BaseActivity implements View.OnClickListener {

	private TextView yuehui_content_title;
	private TextView yuehui_content_meettype;
	private TextView yuehui_content_nickname;
	private TextView yuehui_content_peopleNum;
	private TextView yuehui_content_limite;
	private TextView yuehui_content_meettraffic;
	private TextView yuehui_content_meettime;
	private TextView yuehui_content_enlisttime;
	private TextView yuehui_content_isshuttle;
	private TextView yuehui_content_meetcity;
	private TextView yuehui_content_meetloc;
	private TextView yuehui_content_meetcondition;
	private TextView yuehui_content_meetpay;
	private TextView yuehui_content_instruction;
	private TextView uoloadpinglun;
	private Button titlebar_left;
	private TextView titlebar_title;
	private LoadListViewInScroll tagcontent_list;
	private int id;
	private TextView tagcontent_pinglun;
	/**
	 * Next comments page to request. initPingLun sends the current value and then increments it,
	 * so after the first load it holds 2. Refresh and the broadcast reset it to 1 so the list
	 * starts over.
	 */
	private int page = 1;
	private Context context;
	private MyBroadcastReciver reciver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuehui_content);
		// Falls back to 0 when the extra is absent. The value is sent as the "id" parameter of
		// both the detail and the comment requests.
		id = getIntent().getIntExtra("id", 0);
		context = this;
		// 注册广播监听器
		IntentFilter intentFilter = new IntentFilter();
		// Only intents with exactly this action reach MyBroadcastReciver, so the sender must use
		// the same string.
		intentFilter.addAction("com.mivalio.uploadpinglun");

		reciver = new MyBroadcastReciver();
		registerReceiver(reciver, intentFilter);
		initData();
		initViews();

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(reciver);
		super.onDestroy();
	}

	@Override
	public void initData() {
		super.initData();
		// With no network, no dialog is shown and nothing is requested. The comment list also
		// stays empty, because the first initPingLun call happens only inside the callback below.
		if (AppUtils.checkNetWork(this)) {
			showProgressDialog(this);
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("id", id + "");
			new httpGetTask(parms,
					new MethodObject() {
						public void doJson(JSONObject jobj) {
							// If any key is missing, getString throws at that field. Later fields
							// stay blank and initPingLun is skipped, but the dialog is still
							// dismissed after the catch.
							try {
								yuehui_content_title.setText(jobj
										.getString("title"));
								yuehui_content_nickname.setText(jobj
										.getString("nickname"));
								yuehui_content_peopleNum.setText(jobj
										.getString("num"));
								yuehui_content_limite.setText(jobj
										.getString("gender"));
								yuehui_content_meettime.setText(jobj
										.getString("yuehuitime"));
								yuehui_content_enlisttime.setText(jobj
										.getString("joinenddate"));
								yuehui_content_meetcity.setText(jobj
										.getString("city"));
								yuehui_content_meetloc.setText(jobj
										.getString("place"));
								yuehui_content_meetcondition.setText(jobj
										.getString("conditions"));
								yuehui_content_meetpay.setText(jobj
										.getString("cost"));
								yuehui_content_meettype.setText(jobj
										.getString("type"));
								yuehui_content_meettraffic.setText(jobj
										.getString("traffic"));
								yuehui_content_isshuttle.setText(jobj
										.getString("gomethods"));
								yuehui_content_instruction.setText(jobj
										.getString("flow"));
								// Comments are requested only after every detail field has been
								// read successfully.
								initPingLun();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mpDialog.dismiss();
						}
					}).execute(Config.BASEURL_YUEHUICONTENT);
		}
	}

	@Override
	public void initViews() {

		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("同城约会");

		yuehui_content_title = (TextView) findViewById(R.id.yuehui_content_title);
		yuehui_content_nickname = (TextView) findViewById(R.id.yuehui_content_nickname);
		yuehui_content_peopleNum = (TextView) findViewById(R.id.yuehui_content_peopleNum);
		yuehui_content_limite = (TextView) findViewById(R.id.yuehui_content_limite);
		yuehui_content_meettime = (TextView) findViewById(R.id.yuehui_content_meettime);
		yuehui_content_enlisttime = (TextView) findViewById(R.id.yuehui_content_enlisttime);
		yuehui_content_meetcity = (TextView) findViewById(R.id.yuehui_content_meetcity);
		yuehui_content_meetloc = (TextView) findViewById(R.id.yuehui_content_meetloc);
		yuehui_content_meetcondition = (TextView) findViewById(R.id.yuehui_content_meetcondition);
		yuehui_content_meetpay = (TextView) findViewById(R.id.yuehui_content_meetpay);
		yuehui_content_meettype = (TextView) findViewById(R.id.yuehui_content_meettype);
		yuehui_content_meettraffic = (TextView) findViewById(R.id.yuehui_content_meettraffic);
		yuehui_content_isshuttle = (TextView) findViewById(R.id.yuehui_content_isshuttle);
		yuehui_content_instruction = (TextView) findViewById(R.id.yuehui_content_instruction);

		uoloadpinglun = (TextView) findViewById(R.id.uoloadpinglun);
		tagcontent_pinglun = (TextView) findViewById(R.id.tagcontent_pinglun);
		uoloadpinglun.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		uoloadpinglun.setOnClickListener(this);
		tagcontent_list = (LoadListViewInScroll) findViewById(R.id.tagcontent_list);
		// Two listeners are attached through setInterface. The refresh one restarts at page 1,
		// while the load listener below keeps the current page count.
		tagcontent_list.setInterface(new LoadListViewInScroll.IReflashListener() {

			@Override
			public void onReflash() {
				page = 1;
				initPingLun();
				// Called right after the request is started, not when its result arrives.
				tagcontent_list.reflashComplete();
			}
		});
		tagcontent_list.setInterface(new LoadListViewInScroll.ILoadListener() {
			@Override
			public void onLoad() {
				// Uses whatever page the last request advanced to, so repeated loads walk 1, 2, 3
				// and so on.
				initPingLun();
				tagcontent_list.reflashComplete();

			}
		});
	}

	@Override
	public void onClick(View arg0) {
		Intent intent;
		switch (arg0.getId()) {
		// Opens the comment editor for this same item id.
		case R.id.uoloadpinglun:
			intent = new Intent(this, UploadPingLunActivity.class);
			// The type 3 must match the type sent in initPingLun, so the new comment is filed
			// under the same kind of item as the list shown here.
			intent.putExtra("type", 3);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void initPingLun() {
		if (AppUtils.checkNetWork(this)) {
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("id", id + "");
			parms.put("type", "3");
			// The post-increment sends the old value. For example, with page at 1 the request asks
			// for page 1 and the field becomes 2.
			parms.put("page", page++ + "");
			// The task is handed the list view and the tagcontent_pinglun view along with the
			// parameters. Nothing here reads its result.
			new pinglunhttpGetTask(parms, context, tagcontent_list,
					tagcontent_pinglun).execute(Config.BASEURL_PINGLUN);
		}
	}

	/**
	 * Inner class, so it can reset the activity's page field and reload directly.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// 收到广播后从第一页重新加载评论
			page = 1;
			initPingLun();

		}

	}

}
