/*
 * Shows a web page whose address comes from the launching intent's url extra, with JavaScript
 * enabled. The title and whether a progress dialog appears depend on substrings of that address. A
 * WebViewClient keeps link navigation inside this view and closes the dialog.
 */
package com.mivalio.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.mivalio.app.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView web;
	private Button titlebar_left;
	private TextView titlebar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		initViews();
	}

	@Override
	public void initViews() {

		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// The intent must carry a url extra; without it weburl is null and the contains call
		// throws.
		String weburl = getIntent().getStringExtra("url");
		if (weburl.contains("chat.")) {
			titlebar_title.setText("聊天室");
		} else {
			titlebar_title.setText("购买特权");
		}
		web.loadUrl(weburl);
		// Chat pages and addresses with one fixed host prefix skip the progress dialog; all others
		// show it until onPageFinished.
		if (weburl.contains("203.0.113") || weburl.contains("chat.")) {
		} else {
			showProgressDialog(this);
		}
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView,
				// and the dialog is also closed on any followed link.
				view.loadUrl(url);
				if (mpDialog != null && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mpDialog != null && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
			}
		});

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			finish();
			break;

		default:
			break;
		}

	}
}
