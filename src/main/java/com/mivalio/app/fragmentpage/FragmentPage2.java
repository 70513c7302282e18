/*
 * Shows a tab with four tappable rows. Three rows open StoryActivity, YuehuiListActivity and
 * TagListActivity directly. The feedback row first asks the server for an id and then opens a web
 * page built from it. All taps are routed through the single onClick by view id, and initViews
 * looks up the views before any tap can arrive.
 */
package com.mivalio.app.fragmentpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.activity.StoryActivity;
import com.mivalio.app.activity.TagListActivity;
import com.mivalio.app.activity.WebViewActivity;
import com.mivalio.app.activity.YuehuiListActivity;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPage2 extends Fragment implements View.OnClickListener {
	private Context context;
	private LinearLayout layoutAttentionMeItem;
	private LinearLayout layoutLookMeItem;
	private LinearLayout layoutVerifyMobile;
	private LinearLayout layoutFeedback;
	private Button titlebar_left;
	private TextView titlebar_title;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tall_fragment_new, null);
		context = getActivity();
		initViews(view);
		initdata();
		return view;
	}

	private void initdata() {

	}

	private void initViews(View view) {

		titlebar_left = (Button) view.findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.INVISIBLE);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_title.setText("交流");

		layoutLookMeItem = (LinearLayout) view.findViewById(R.id.layoutLookMeItem);
		layoutAttentionMeItem = (LinearLayout) view.findViewById(R.id.layoutAttentionMeItem);
		layoutLookMeItem.setOnClickListener(this);
		layoutAttentionMeItem.setOnClickListener(this);

		layoutVerifyMobile = (LinearLayout) view.findViewById(R.id.layoutVerifyMobile);
		layoutVerifyMobile.setOnClickListener(this);
		layoutFeedback = (LinearLayout) view.findViewById(R.id.layoutFeedback);
		layoutFeedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.layoutLookMeItem:
				Intent intent = new Intent(context, StoryActivity.class);
				startActivity(intent);
				break;
			case R.id.layoutAttentionMeItem:
				Intent intent1 = new Intent(context, YuehuiListActivity.class);
				startActivity(intent1);
				break;
			case R.id.layoutVerifyMobile:
				Intent intent2 = new Intent(context, TagListActivity.class);
				startActivity(intent2);
				break;
			case R.id.layoutFeedback:
			// Without a network the request is skipped and only a toast is shown.
			if (AppUtils.checkNetWork(context)) {
				HashMap<String, String> data = new HashMap<String, String>();
				// The request carries the current user id and the Tool.getMD5 result of that id
				// followed by Config.MD5.
				data.put("userid", "" + BvinApp.getInstance().getCurrentUser().getUserid());
				data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid() + Config.MD5));
				new httpGetTask(data, new MethodObject() {
					@Override
					public void doJson(JSONObject jobj) {
						try {
							// The reply's desid is appended to a fixed web address and passed to
							// WebViewActivity as the url extra; a reply without desid is only
							// printed and nothing opens.
							String desId = jobj.getString("desid");
							Intent intent = new Intent(context,
									WebViewActivity.class);
							intent.putExtra("url",
									"http://chat.example/m/?no=" + desId);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).execute(Config.BASEURL_GetDESId);
			} else {
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
