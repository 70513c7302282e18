/*
 * Shows a paged list of date postings fetched from the server, with tabs that filter by sex, or
 * shows only one user's postings when a user id arrives in the launching intent. initData builds
 * each request from the page counter, the filter and the user id. Its reply handler appends the
 * parsed items to ItemArray and redraws through showList, which binds that same list to a
 * YuehuiListAdapter once and afterwards only notifies it. Tab clicks and pull-to-refresh set init,
 * so the next request starts again at page 1 and its reply replaces the list; load-more just asks
 * for the next page.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.adapter.YuehuiListAdapter;
import com.mivalio.app.entity.YuehuiListItem;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.view.LoadListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuehuiListActivity extends BaseActivity implements
		View.OnClickListener {

	private Button titlebar_left;
	private TextView titlebar_title;
	private RelativeLayout id_ll_new, id_ll_famale, id_ll_male;
	private TextView id_tv_new, id_tv_famale, id_tv_male;
	private ImageView id_iv_new, id_iv_famale, id_iv_male;
	/**
	 * Next page to ask for. initData sends it and bumps it at once, before any reply, so a first
	 * load sends page 1 and leaves 2 for the next load-more.
	 */
	private int pageNum = 1;
	private LoadListView yuehuilist;
	private ArrayList<YuehuiListItem> ItemArray = new ArrayList<YuehuiListItem>();
	private Button titlebar_right;
	/**
	 * Sex filter: 2 sends no sex parameter, so all postings come back; the female and male tabs
	 * set 0 and 1, which are sent as sex.
	 */
	private int whichPage = 2;
	/**
	 * User whose postings to show. 0, the default when the extra is absent, means everyone; any
	 * positive value hides the sex tabs and adds userid to each request.
	 */
	private int uid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuehui_list_layout);

		uid = getIntent().getIntExtra("uid", 0);

		// initData runs before initViews, so its reply handler, which uses yuehuilist and the
		// empty-text view, relies on those views having been found by the time the reply is
		// handled.
		initData();
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();

		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("同城约会");

		yuehuilist = (LoadListView) findViewById(R.id.yuehuilist);

		titlebar_right = (Button) findViewById(R.id.titlebar_rightbutton);
		titlebar_right.setVisibility(View.VISIBLE);
		titlebar_right.setText("发布");
		titlebar_right.setOnClickListener(this);

		id_ll_new = (RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_famale = (RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male = (RelativeLayout) findViewById(R.id.id_ll_male);
		id_ll_new.setOnClickListener(this);
		id_ll_famale.setOnClickListener(this);
		id_ll_male.setOnClickListener(this);

		id_tv_new = (TextView) findViewById(R.id.id_tv_new);
		id_tv_famale = (TextView) findViewById(R.id.id_tv_famale);
		id_tv_male = (TextView) findViewById(R.id.id_tv_male);
		// For one user's postings the sex tabs are hidden, and only the first tab stays, with a
		// new label.
		if (uid > 0) {
			id_tv_new.setText("TA发布的约会");
			id_ll_famale.setVisibility(View.GONE);
			id_ll_male.setVisibility(View.GONE);
		}
		id_iv_new = (ImageView) findViewById(R.id.id_iv_new);
		id_iv_famale = (ImageView) findViewById(R.id.id_iv_famale);
		id_iv_male = (ImageView) findViewById(R.id.id_iv_male);

		yuehuilist = (LoadListView) findViewById(R.id.yuehuilist);

		// 填充缺省视图
		yuehuilist.setEmptyView((RelativeLayout) findViewById(R.id.empty));
		yuehuilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(YuehuiListActivity.this,
						YueHuiActivity.class);
				// List positions run one ahead of ItemArray: tapping position 1 opens
				// ItemArray.get(0).
				intent.putExtra("id", ItemArray.get(position - 1).getId());
				startActivity(intent);
			}
		});
		
		yuehuilist.setInterface(new LoadListView.IReflashListener() {
			@Override
			public void onReflash() {
				// Refresh starts again from page 1. showList here draws the current items at once,
				// and the reply redraws with the new ones.
				init = true;
				initData();
				showList(ItemArray, YuehuiListActivity.this);
				yuehuilist.reflashComplete();
			}
		});

		yuehuilist.setInterface(new LoadListView.ILoadListener() {
			@Override
			public void onLoad() {
				// Load-more leaves init as it is, so it requests the page after the last one sent,
				// and its reply is appended.
				initData();
				showList(ItemArray, YuehuiListActivity.this);
				yuehuilist.reflashComplete();
			}
		});
	}

	/**
	 * Set by tab clicks and refresh. It makes the next request reset pageNum and the matching
	 * reply clear ItemArray, and that reply clears it again.
	 */
	private boolean init = false;
	/** Counts the requests sent with init set, each starting the list again from page 1. */
	private int resets = 0;

	@Override
	public void initData() {

		super.initData();
	

		// Without a network only a toast is shown; pageNum and the list stay as they were.
		if (AppUtils.checkNetWork(this)) {
			this.showProgressDialog(this);
			if (init) {
				pageNum = 1;
				resets++;
			}
			// Snapshot of resets for this request; the reply compares it to tell whether a later
			// reset has replaced this request.
			final int sent = resets;
			// 参数集
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("page", String.valueOf(pageNum));
			pageNum++;

			if (whichPage != 2)
				data.put("sex", String.valueOf(whichPage));
			if (uid > 0) {
				data.put("userid",
						String.valueOf(uid));
			}

			// 执行
			httpGetTask task = new httpGetTask(data, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {
					// The old items are cleared only when the reply arrives, so the previous list
					// stays visible until then. Replies are appended in the order they arrive; one to
					// a request sent before the latest tab switch or refresh is dropped.
					if (sent != resets)
						return;
					if (init) {
						init = false;
						ItemArray.clear();
					}
					JSONArray array;
					try {
						array = jobj.getJSONArray("yuehui");
						for (int i = 0; i < array.length(); i++) {
							YuehuiListItem item = new YuehuiListItem();
							JSONObject jobj1;
							// Each element is parsed again from its text. Every field is read with
							// getInt or getString, so one missing key throws and ends the loop;
							// the items read so far are kept, and the list is still redrawn below.
							jobj1 = new JSONObject(array.get(i).toString());
							item.setUserid(jobj1.getInt("userid"));
							item.setId(jobj1.getInt("id"));
							item.setNickname(jobj1.getString("nickname"));
							item.setAge(jobj1.getInt("age"));
							item.setSex(jobj1.getInt("sex"));
							item.setHeight(jobj1.getInt("height"));
							item.setProvince(jobj1.getString("province"));
							item.setCity(jobj1.getString("city"));
							item.setVip(jobj1.getString("vip"));
							item.setPhoto(jobj1.getString("photo"));
							item.setYuehuitime(jobj1.getString("yuehuitime"));
							item.setGender(jobj1.getString("gender"));
							item.setTitle(jobj1.getString("title"));

							ItemArray.add(item);
						}
						// Checked on the whole list after appending, so the empty text is set only
						// when no page has produced any item.
						if (ItemArray.size() == 0) {
							TextView text = (TextView) findViewById(R.id.emptyText);
							text.setText("没有约会信息发布");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showList(ItemArray, YuehuiListActivity.this);

					mpDialog.dismiss();

				}

			});
			task.execute(Config.BASEURL_YUEHUIMAIN);
		} else {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			this.finish();
			break;
		case R.id.titlebar_rightbutton:
			Intent intent = new Intent(this, YueHuiUploadActivity.class);
			startActivity(intent);
			break;
		case R.id.id_ll_new:
			id_tv_new.setTextColor(this.getResources().getColor(
					R.color.tablineColor));
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_new.setVisibility(View.VISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);

			// Each tab highlights its own label and indicator and turns the others black, then
			// sets the filter and starts again from page 1.
			init = true;
			whichPage = 2;
			initData();
			break;
		case R.id.id_ll_famale:
			id_tv_new.setTextColor(Color.BLACK);
			id_tv_famale.setTextColor(this.getResources().getColor(
					R.color.tablineColor));
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_new.setVisibility(View.INVISIBLE);
			id_iv_famale.setVisibility(View.VISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);

			init = true;
			whichPage = 0;
			initData();
			break;
		case R.id.id_ll_male:
			id_tv_new.setTextColor(Color.BLACK);
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(this.getResources().getColor(
					R.color.tablineColor));
			id_iv_new.setVisibility(View.INVISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.VISIBLE);

			init = true;
			whichPage = 1;
			initData();
			break;
		default:
			break;
		}

	}

	private YuehuiListAdapter adapter;

	/**
	 * The adapter keeps the list passed on the first call, which is ItemArray for both callers, so
	 * later clears and appends only need notifyDataSetChanged. loadComplete is called after each
	 * draw.
	 */
	private void showList(ArrayList<YuehuiListItem> data, Context context) {
		if (adapter == null) {
			adapter = new YuehuiListAdapter(data, context);
			yuehuilist.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		yuehuilist.loadComplete();
	}

}
