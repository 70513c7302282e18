/*
 * Shows a daily check-in screen. The displayed streak comes from the "count" intent extra, the
 * title bar's right button opens QiandaoListActivity, and the main button sends a check-in
 * request. The request carries the user id and an MD5 of that id joined with Config.MD5, and the
 * reply's notice replaces the button's text.
 */
package com.mivalio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QiandaoActivity extends BaseActivity implements View.OnClickListener {
	private Button titlebar_left;
	private TextView titlebar_title;
	private Button titlebar_right;
	private TextView qiaodao_text;
	private Button qiaodao_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao_layout);
		
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		titlebar_left = (Button)findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("今日签到");
		titlebar_right = (Button)findViewById(R.id.titlebar_rightbutton);
		titlebar_right.setText("明细");
		titlebar_right.setVisibility(View.VISIBLE);
		titlebar_right.setOnClickListener(this);
		qiaodao_text = (TextView)findViewById(R.id.qiaodao_text);
		// If "count" is missing, the text shows 0 days.
		qiaodao_text.setText("您当前已连续签到"+getIntent().getIntExtra("count", 0)+"天");
		qiaodao_btn = (Button)findViewById(R.id.qiaodao_btn);
		qiaodao_btn.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_rightbutton:
			Intent intent = new Intent(this, QiandaoListActivity.class);
			startActivity(intent);
			break;
		case R.id.qiaodao_btn:
			if (AppUtils.checkNetWork(this)) {
				showProgressDialog(this);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("userid", BvinApp.getInstance().getCurrentUser().getUserid() + "");
				data.put(
						"userpwd",
						Tool.getMD5(BvinApp.getInstance().getCurrentUser()
								.getUserid() + Config.MD5));
				new httpGetTask(data,
						new MethodObject() {
							@Override
							public void doJson(
									JSONObject jobj) {
								try {
									// The notice is read before result, so a reply with no notice
									// skips the streak update and setResult.
									qiaodao_btn.setText(jobj.getString("notice"));
									// Any positive result counts as success and shows the passed
									// count plus one, so a count of 4 shows 5. The intent is not
									// updated, so tapping again still shows 5.
									if(jobj.getInt("result")>0){
										qiaodao_text.setText("您当前已连续签到"+(getIntent().getIntExtra("count", 0)+1)+"天");
									}
									// RESULT_OK is set whatever the result value, as long as
									// notice and result both parse.
									setResult(RESULT_OK);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// This runs after the try/catch, so the dialog closes even when
								// the reply fails to parse.
								mpDialog.dismiss();
							}
						}).execute(
						Config.BASEURL_QIANDAO);
			} else {
				Toast.makeText( this, "网络未连接", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
