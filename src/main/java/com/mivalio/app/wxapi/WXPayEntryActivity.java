/*
 * Shows the outcome of a WeChat payment. The SDK's handler is given the intent this activity was
 * started or reused with, and onResp sets a status text and icon from the response's error code.
 * The title bar's left button closes the screen, and a second button opens the cost list.
 */
package com.mivalio.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.activity.CostListActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,
		View.OnClickListener {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	private Button titlebar_left;
	private Button btnPayList;
	private TextView imgPaySign, showresult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		// The payment result arrives in the launching intent, so it must be handed to
		// handleIntent, which dispatches it to onResp or onReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);

		((TextView) findViewById(R.id.titlebar_title)).setText("支付结果");

		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);

		btnPayList = (Button) findViewById(R.id.btnPayList);
		btnPayList.setOnClickListener(this);
	}

	/**
	 * When the activity is reused for a later payment, the new intent replaces the stored one and
	 * is dispatched again so the result screen updates.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		// The layout was set in onCreate before handleIntent could trigger this callback, so these
		// lookups find their views.
		imgPaySign = (TextView) findViewById(R.id.imgPaySign);
		showresult = (TextView) findViewById(R.id.showresult);

		// 5: WeChat pay response
		if (resp.getType() == 5) {
			// Code 0 means success, -1 failure and -2 cancellation; any other code leaves the text
			// and icon as the layout set them.
			if (resp.errCode == 0) {
				showresult.setText("恭喜您，支付成功！");
				imgPaySign
						.setBackgroundResource(R.drawable.bg_sayhi_accept_new_selector);
			} else if (resp.errCode == -1) {
				showresult.setText("支付失败，如果需要帮助，可以联系客服：400-000-0000");
				imgPaySign
						.setBackgroundResource(R.drawable.bg_sayhi_reject_new_selector);
			} else if (resp.errCode == -2) {
				showresult.setText("支付被取消，如果需要帮助，可以联系客服：400-000-0000");
				imgPaySign
						.setBackgroundResource(R.drawable.bg_sayhi_reject_new_selector);
			}
		}

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// Opens the cost list without finishing this screen, so back returns here.
		case R.id.btnPayList:
			startActivity(new Intent(this, CostListActivity.class));
			break;
		case R.id.titlebar_left:
			finish();
			break;
		default:

			break;
		}
	}
}
