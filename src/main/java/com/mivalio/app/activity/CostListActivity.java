/*
 * Shows a paged list of the current user's recharge records or spending records, with two tabs to
 * switch between them. initData sends a GET request with the user id, an MD5 of that id joined
 * with Config.MD5, the page number and the record type. httpGetTask hands the JSON reply to
 * doJson, which fills costList and calls showList. The init flag and pageNum are shared state. A
 * tab click or pull-to-refresh sets init, so the next request asks for page 1 and its reply
 * replaces the old rows, while load-more asks for the next page and appends to them.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.LoadListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CostListActivity extends BaseActivity implements View.OnClickListener {

	// title
	private Button titlebar_left;
	private TextView titlebar_title;
	private TextView id_tv_famale;
	private TextView id_tv_male;
	// images
	private ImageView id_iv_famale;
	private ImageView id_iv_male;
	// views
	private RelativeLayout id_ll_famale;
	private RelativeLayout id_ll_male;
	private RelativeLayout id_ll_new;
	// data
	private int pageNum = 1;
	/**
	 * Read directly by MyAdapter; each reply appends to it, and it is cleared only when init is
	 * set.
	 */
	private ArrayList<Item> costList = new ArrayList<Item>();
	private MyAdapter adapter;
	private Context context;
	private LoadListView taglist;
	/**
	 * Sent as the request's type parameter and also picks the empty-list message.
	 */
	private int whichPage = 1; // 1--充值记录;2--消费记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablistview);
		this.context = this;
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		// title
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("充值/消费记录");
		id_ll_new = (RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_new.setVisibility(View.GONE);
		id_ll_famale = (RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male = (RelativeLayout) findViewById(R.id.id_ll_male);
		id_ll_famale.setOnClickListener(this);
		id_ll_male.setOnClickListener(this);
		id_tv_famale = (TextView) findViewById(R.id.id_tv_famale);
		id_tv_famale.setText("充值记录");
		id_tv_male = (TextView) findViewById(R.id.id_tv_male);
		id_tv_male.setText("消费记录");
		id_iv_famale = (ImageView) findViewById(R.id.id_iv_famale);
		id_iv_male = (ImageView) findViewById(R.id.id_iv_male);
		// The first tab's indicator starts visible, matching the initial whichPage of 1.
		id_iv_famale.setVisibility(View.VISIBLE);
		
		taglist = (LoadListView) findViewById(R.id.tablist);
		RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty);
		taglist.setEmptyView(emptyView);
		taglist.setInterface(new LoadListView.IReflashListener() {

			// Setting init makes initData restart at page 1 and makes the reply clear costList
			// before adding rows.
			@Override
			public void onReflash() {
				// 获取最新数据
				init = true;
				initData();
				// 通知界面显示
				taglist.reflashComplete();
			}
		});

		taglist.setInterface(new LoadListView.ILoadListener() {
			// init is left unset here, so this requests pageNum as it stands and the reply is
			// appended after the rows already shown.
			@Override
			public void onLoad() {
				// 加载更多数据
				// 通知界面显示
				initData();
				taglist.reflashComplete();
			}
		});

	}

	/**
	 * Set by refresh and by tab clicks. initData resets pageNum when it sees the flag, and doJson
	 * clears costList and resets the flag, so only the first reply after a reset discards the old
	 * rows.
	 */
	private boolean init = false;
	
	@Override
	public void initData() {
		// With no network nothing is sent and pageNum keeps its value.
		if (AppUtils.checkNetWork(context)) {
			if(init){
				pageNum = 1;
			}
			showProgressDialog(context);
			HashMap<String, String> valuePairs = new HashMap<String, String>();
			valuePairs.put(
					"userid",
					BvinApp.getInstance().getCurrentUser().getUserid() + "");
			valuePairs.put(
					"userpwd",
					Tool.getMD5(BvinApp.getInstance().getCurrentUser()
							.getUserid() + Config.MD5));
			valuePairs.put("page", pageNum + "");
			valuePairs.put("type", whichPage + "");
			// Incremented before the reply arrives, so the next call asks for the following page
			// whatever this reply contains.
			pageNum++;
			new httpGetTask(valuePairs, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {
					// Clearing here rather than before the request keeps the old rows on screen
					// until the new data arrives.
					if(init){
						init = false;
						costList.clear();
					}
					try {
						JSONArray jarr = jobj.getJSONArray("pay");
						for (int i = 0; i < jarr.length(); i++) {
							Item item = new Item();
							JSONObject jobj1 = new JSONObject(jarr.get(i)
									.toString());
							item.date = jobj1.getString("date");
							item.product = jobj1.getString("product");
							item.gold = jobj1.getString("gold");
							costList.add(item);
						}
						// Only the text of the empty view set in initViews changes here, according
						// to the current tab.
						if (costList.size() == 0) {
							TextView emptyText = (TextView) findViewById(R.id.emptyText);
							if (whichPage == 1) {
								emptyText.setText("暂时没有充值记录");
							} else if (whichPage == 2) {
								emptyText.setText("暂时没有消费记录");
							}
						}
						showList(costList, context);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mpDialog.dismiss();
				}
			}).execute(Config.BASEURL_PAY2COST);
		}
	}

	private void showList(ArrayList<Item> users, Context context) {
		// The adapter is made on the first reply and kept. Because it reads costList directly,
		// later replies only need notifyDataSetChanged.
		if (adapter == null) {
			adapter = new MyAdapter();
			taglist.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		taglist.loadComplete();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			CostListActivity.this.finish();
			break;
		case R.id.id_ll_famale:
			id_tv_famale.setTextColor(getResources().getColor(
					R.color.tablineColor));
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_famale.setVisibility(View.VISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			// init and the new type are set before initData, so page 1 of the chosen type replaces
			// the rows of the other type.
			init = true;
			whichPage = 1;
			initData();
			break;
		case R.id.id_ll_male:
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(getResources().getColor(
					R.color.tablineColor));
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.VISIBLE);
			init = true;
			whichPage = 2;
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * One record row; all three fields are kept as the strings taken from the reply.
	 */
	class Item {
		public String date;
		public String product;
		public String gold;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return costList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return costList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Each call inflates a fresh row and does not reuse arg1.
			View view = LayoutInflater.from(context).inflate(
					R.layout.qiandaolistitem, null);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView count = (TextView) view.findViewById(R.id.count);
			TextView gold = (TextView) view.findViewById(R.id.gold);
			time.setText(costList.get(arg0).date);
			count.setText(costList.get(arg0).product);
			gold.setText(costList.get(arg0).gold);
			return view;
		}

	}

}
