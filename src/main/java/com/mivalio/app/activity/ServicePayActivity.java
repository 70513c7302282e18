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

/**
 * 确认订单：向服务器下单，再选择支付方式（充值卡）
 */
public class ServicePayActivity extends BaseActivity implements View.OnClickListener {
	private Button titlebar_left;
	private TextView titlebar_title;
	private TextView txtBanner;
	private View layoutMobileCard;
	private String orderno, proname;
	private int price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_pay_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("确认订单");
		txtBanner = (TextView) findViewById(R.id.txtBanner);
		layoutMobileCard = findViewById(R.id.layoutMobileCard);
		layoutMobileCard.setOnClickListener(this);
	}

	@Override
	public void initData() {
		if (AppUtils.checkNetWork(this)) {
			showProgressDialog(this);
			Intent intent = getIntent();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userid",
					String.valueOf(BvinApp.getInstance().getCurrentUser().getUserid()));
			data.put("userpwd", Tool.getMD5(String.valueOf(BvinApp.getInstance()
					.getCurrentUser().getUserid()) + Config.MD5));
			data.put("pro", intent.getStringExtra("pro"));
			if (intent.getStringExtra("money") != null)
				data.put("money", intent.getStringExtra("money"));
			if (intent.getStringExtra("vipid") != null)
				data.put("vipid", intent.getStringExtra("vipid"));
			if (intent.hasExtra("time"))
				data.put("time", String.valueOf(intent.getIntExtra("time", 0)));
			new httpGetTask(data, new MethodObject() {

				@Override
				public void doJson(JSONObject jobj) {
					try {
						if (jobj.getInt("result") == 1) {
							orderno = jobj.getString("orderno");
							proname = jobj.getString("proname");
							price = jobj.getInt("price");
							txtBanner.setText("您正在购买" + proname + ",需要支付" + price + "元");
						} else {
							Toast.makeText(ServicePayActivity.this, jobj.getString("notice"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mpDialog.dismiss();
				}
			}).execute(Config.BASEURL_ORDER);
		} else {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.layoutMobileCard:
			if (orderno != null) {
				Intent intent = new Intent(this, ServiceCardActivity.class);
				intent.putExtra("proname", proname);
				intent.putExtra("price", price);
				intent.putExtra("orderno", orderno);
				startActivity(intent);
			}
			break;
		}
	}
}
