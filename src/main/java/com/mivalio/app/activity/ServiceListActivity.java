/*
 * Displays the signed-in user's privilege summary and links to the related service screens.
 * initData asks the privilege endpoint for the user's gold count, VIP label and letter flag and
 * writes them into three TextViews. With no network the request is skipped and the layout's text
 * stays. The title bar's right button and the three rows each open another activity, and the left
 * button closes this one.
 */
package com.mivalio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ServiceListActivity extends BaseActivity implements View.OnClickListener {
	private Button titlebar_left, titlebar_right;
	private TextView txtVip, txtDou, txtLetter;

	private LinearLayout layoutReply, layoutMesssage, layoutDou;
	private TextView titlebar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_list_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		titlebar_left = (Button) this.findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("我的特权");
		titlebar_right = (Button) findViewById(R.id.titlebar_rightbutton);
		titlebar_right.setText("记录");
		titlebar_right.setVisibility(View.VISIBLE);
		titlebar_right.setOnClickListener(this);
		layoutReply = (LinearLayout) this.findViewById(R.id.layoutReply);
		layoutReply.setOnClickListener(this);
		layoutMesssage = (LinearLayout) this.findViewById(R.id.layoutMesssage);
		layoutMesssage.setOnClickListener(this);
		layoutDou = (LinearLayout) this.findViewById(R.id.layoutDou);
		layoutDou.setOnClickListener(this);
		txtVip = (TextView) findViewById(R.id.txtVip);
		txtDou = (TextView) findViewById(R.id.txtDou1);
		txtLetter = (TextView) findViewById(R.id.txtLetter);
	}

	@Override
	public void initData() {
		if (AppUtils.checkNetWork(this)) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userid",
					String.valueOf(BvinApp.getInstance().getCurrentUser().getUserid()));
			// The userpwd parameter is an MD5 hash of the user id combined with Config.MD5 rather
			// than a password the user entered.
			data.put("userpwd", Tool.getMD5(BvinApp.getInstance()
					.getCurrentUser().getUserid() + Config.MD5));
			new httpGetTask(data, new MethodObject() {

				@Override
				public void doJson(JSONObject jobj) {
					try {
						// Gold is shown with a unit suffix. A missing or mistyped key throws
						// JSONException, which leaves any fields not yet set at their layout text.
						txtDou.setText(jobj.getInt("gold")+"颗");
						txtVip.setText(jobj.getString("vip"));
						// Only a letter value of 1 changes the text; any other value keeps the
						// layout's default.
						if (jobj.getInt("letter") == 1) {
							txtLetter.setText("已开通");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).execute(Config.BASEURL_TEQUAN);
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		// The right button, relabelled and made visible in initViews, opens the cost record list.
		case R.id.titlebar_rightbutton:
			Intent costint = new Intent(this, CostListActivity.class);
			startActivity(costint);
			break;
		case R.id.layoutReply:
			startActivity(new Intent(this, ServicePriceActivity.class));
			break;
		case R.id.layoutDou:
			startActivity(new Intent(this, ServiceDouPriceActivity.class));
			break;
		case R.id.layoutMesssage:
			startActivity(new Intent(this, ServiceMessageActivity.class));
			break;
		default:
			break;

		}
	}

}
