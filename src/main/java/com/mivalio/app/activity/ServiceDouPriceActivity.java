/*
 * Shows the recharge tiers and, on a tap, opens ServicePayActivity with that tier's amount.
 * onClick maps each tier layout to a fixed amount, and only a positive amount launches payment.
 */
package com.mivalio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalio.app.R;

public class ServiceDouPriceActivity extends BaseActivity implements
		View.OnClickListener {
	private Button titlebar_left;
	private TextView titlebar_title;
	private LinearLayout layout24, layout70, layout200, layout750, layout1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_douprice_layout);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		titlebar_left = (Button) this.findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("充值情人豆");
		layout24 = (LinearLayout) findViewById(R.id.layout24);
		layout24.setOnClickListener(this);
		layout70 = (LinearLayout) findViewById(R.id.layout70);
		layout70.setOnClickListener(this);
		layout200 = (LinearLayout) findViewById(R.id.layout200);
		layout200.setOnClickListener(this);
		layout750 = (LinearLayout) findViewById(R.id.layout750);
		layout750.setOnClickListener(this);
		layout1500 = (LinearLayout) findViewById(R.id.layout1500);
		layout1500.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View arg0) {
		// Stays 0 for the back button and any other view, so those never start a payment.
		int money = 0;
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.layout24:
			money = 20;
			break;
		case R.id.layout70:
			money = 50;
			break;
		case R.id.layout200:
			money = 100;
			break;
		// The numbers in layout ids differ from the amount charged: layout750 sends money 300.
		case R.id.layout750:
			money = 300;
			break;
		case R.id.layout1500:
			money = 500;
			break;
		default:
			break;

		}
		if (money > 0) {
			Intent intent = new Intent(this, ServicePayActivity.class);
			// The amount is passed as a String, and pro is always "1" from this screen.
			intent.putExtra("money", String.valueOf(money));
			intent.putExtra("pro", "1");
			startActivity(intent);
		}
	}

}
