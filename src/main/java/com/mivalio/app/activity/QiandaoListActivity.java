/*
 * Shows a paged list fetched from Config.BASEURL_GETQILIST for the current user. initData sends
 * the user id, an MD5 token and the page number through httpGetTask, then advances page. Its
 * callback parses the "sign" array into the shared users list, and showList binds or refreshes
 * MyAdapter. Refresh resets page to 1 so the next response replaces the list, while load appends
 * the next page.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class QiandaoListActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	private LoadListView qiandao_list;
	/**
	 * The next page to request. It starts at 1 and is incremented as soon as a request is sent,
	 * not when that request succeeds.
	 */
	private int page=1;
	/**
	 * MyAdapter reads this list directly. Each response appends to it, and only a page-1 response
	 * clears it.
	 */
	private ArrayList<Item> users = new ArrayList<Item>();
	private MyAdapter adapter;
	private Button titlebar_left;
	private TextView titlebar_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.qiandaolistlayout);   
        context = this;
        initViews();
        initData();
	}
	
	@Override
    public void initViews() {
		titlebar_left = (Button) this.findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("签到明细");
	    qiandao_list = (LoadListView) findViewById(R.id.qiandao_list);
        qiandao_list.setEmptyView((RelativeLayout) findViewById(R.id.empty));
        qiandao_list.setInterface(new LoadListView.IReflashListener() {
			
			@Override
			public void onReflash() {
				// Resetting to 1 makes the next request send page "1", and the callback treats
				// that as the signal to clear users first.
				page = 1;
				initData();
				qiandao_list.reflashComplete();
			}
		});
		qiandao_list.setInterface(new LoadListView.ILoadListener() {
			
			@Override
			public void onLoad() {
				initData();
				qiandao_list.reflashComplete();
			}
		});
    }
	
	@Override
	public void initData() {
		if(AppUtils.checkNetWork(context)){
			showProgressDialog(context);
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()+"");
			data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+Config.MD5));
			data.put("page", page+"");
			// This runs before the response returns, while the request keeps its own value in
			// data. Example: the first call sends "1" and leaves page at 2, so a later load sends
			// "2".
			page++;
			new httpGetTask(data,new MethodObject(){
				@Override
				public void doJson(JSONObject jobj) {
					try {
						// This checks the page this request sent rather than the field, so a
						// page-1 response replaces the list and later pages append to it.
						if ("1".equals(data.get("page")))
							users.clear();
						JSONArray array=jobj.getJSONArray("sign");
						for (int i = 0; i < array.length(); i++) {
							Item user = new Item();
							// Each element is re-parsed from its string form. A missing date,
							// count or gold key throws and stops the rest of the loop.
							JSONObject jobj1 = new JSONObject(array.get(i).toString());
							user.date=jobj1.getString("date");
							user.count=jobj1.getString("count");
							user.gold=jobj1.getString("gold");
							users.add(user);
						}
						if(users.size() == 0){
							TextView emptyText=((TextView)findViewById(R.id.emptyText));
				    		emptyText.setText("我还没有签到过");
						}
						showList(users,context);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					// Placed after the catch, so the dialog also closes when parsing fails.
					mpDialog.dismiss();
				}
			}).execute(Config.BASEURL_GETQILIST);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void showList(ArrayList<Item> users,Context context) {
		// The first call creates and attaches the adapter. Later calls only notify it, because it
		// reads users directly.
		if(adapter == null){
			adapter = new MyAdapter();
			qiandao_list.setAdapter(adapter); 
		}else{
			adapter.notifyDataSetChanged();
		}
		qiandao_list.loadComplete();
	}
	
	class Item{
		public String date,count,gold;
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.qiandaolistitem, null);
			TextView time= (TextView) view.findViewById(R.id.time);
			TextView count= (TextView) view.findViewById(R.id.count);
			TextView gold= (TextView) view.findViewById(R.id.gold);
			time.setText(users.get(position).date);
			// A gold value of exactly "0" shows a fixed label. Any other value gets a suffix, so
			// "5" becomes "5颗".
			if("0".equals(users.get(position).gold))
				gold.setText("未奖励");
			else
				gold.setText(users.get(position).gold+"颗");
			count.setText("连续签到"+users.get(position).count+"天");
			return view;
		}
		
	}

}
