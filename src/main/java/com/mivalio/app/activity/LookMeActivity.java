/*
 * Shows a paged list of users from the look-me endpoint, under two tabs: type 0 lists who viewed
 * the current user and type 1 lists whom that user viewed. initData sends userid, a hash token,
 * page and type, and advances pageNum before the response arrives. The callback appends parsed
 * ListUser rows and calls showList. The init flag ties refreshes and tab changes to the callback:
 * when set, the request asks for page 1 and the response clears the list before appending.
 * Pull-to-refresh and load-more from LoadListView both go through initData, and tapping a row
 * opens MainListUserInfo.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.entity.ListUser;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.LoadListView;
import com.mivalio.app.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookMeActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Button titlebar_left;
	private TextView titlebar_title;
	private LoadListView yuehuilist;
	private Adapter adapter;
	/**
	 * Shared by the adapter, the item listener and the response callback. Only the callback adds
	 * entries to it.
	 */
	private ArrayList<ListUser> list = new ArrayList<ListUser>();
	/**
	 * The next page to request. It starts at 1 and rises each time a request is sent, so after the
	 * first load it is 2 and load-more asks for page 2.
	 */
	private int pageNum = 1;
	private RelativeLayout id_ll_new, id_ll_famale,id_ll_male;;
	private ImageView id_iv_new, id_iv_famale;
	private TextView id_tv_new, id_tv_famale;
	

	/**
	 * Sent as the type parameter and set by the tabs: 0 for the viewers of the current user, 1 for
	 * the users they viewed.
	 */
	private int type = 0;
	private FinalBitmap finalBitmap;
	private boolean init=false;//刷新状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuehui_list_layout);
		context = this;
		finalBitmap = FinalBitmap.create(context);// 初始化FinalBitmap模块
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configLoadingImage(R.drawable.loading);
		finalBitmap.configLoadfailImage(R.drawable.loadfail);
		finalBitmap.configDiskCachePath(context.getApplicationContext()
				.getFilesDir().toString());// 使用自定义的缓存路径
		// The request starts before initViews runs, while the response handler reaches yuehuilist
		// through showList, and initViews is what assigns that field.
		initData();
		initViews();
	}

	@Override
	public void initData() {
		super.initData();
		if (AppUtils.checkNetWork(LookMeActivity.this)) {
			showProgressDialog(LookMeActivity.this);
			if(init){
				// Refreshes and tab switches restart at page 1.
				pageNum=1;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()
					+ "");
			// userpwd is an MD5 hash of the user id joined with Config.MD5, not the login
			// password.
			params.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser()
					.getUserid()
					+ Config.MD5));
			params.put("page",pageNum + "");	
			params.put("type", type + "");
			// Incremented as soon as the parameters are built, so the next call asks for the
			// following page whether or not this request succeeds.
			pageNum++;
			new httpGetTask(params, new MethodObject() {
				public void doJson(JSONObject jobj) {
					// Clearing here rather than before the request keeps the old rows visible
					// until new data arrives. Resetting init means only the first response after a
					// refresh replaces the list.
					if (init) {
						init =false;
						list.clear();
					}
					try{
					JSONArray arr = jobj.getJSONArray("looks");
					for (int i = 0; i < arr.length(); i++) {
						ListUser listUserInfo = new ListUser();
						JSONObject jobj1 = new JSONObject(arr.get(i).toString());
						listUserInfo.setUserid(jobj1.getInt("userid"));
						listUserInfo.setNickname(jobj1.getString("nickname"));
						listUserInfo.setAge(jobj1.getInt("age"));
						listUserInfo.setHeight(jobj1.getInt("height"));
						listUserInfo.setProvince(jobj1.getString("province"));
						listUserInfo.setCity(jobj1.getString("city"));
						listUserInfo.setVip(jobj1.getString("vip"));
						listUserInfo.setPhoto(jobj1.getString("photo"));
						listUserInfo.setTime(jobj1.getString("adddate"));
						list.add(listUserInfo);
					}
					// The empty-view text is changed only when the list is still empty after
					// appending, and the wording depends on the current type.
					if (list.size() == 0) {
						TextView tv = (TextView) findViewById(R.id.emptyText);
						if (type == 0) {
							tv.setText("还没人看过我的资料");
						} else if (type == 1) {
							tv.setText("我还没有看过别人");
						}
					}
					showList();
				}catch (JSONException e) {
					e.printStackTrace();
				}
				if (mpDialog.isShowing()) {
				mpDialog.dismiss();
					}
			}
			}).execute(Config.BASEURL_LOOKME);
		}	
	}

	@Override
	public void initViews() {
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("谁看过我");
		id_ll_new = (RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_famale = (RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male = (RelativeLayout) findViewById(R.id.id_ll_male);
		id_ll_male.setVisibility(View.GONE);
		id_ll_new.setOnClickListener(this);
		id_ll_famale.setOnClickListener(this);

		id_tv_new = (TextView) findViewById(R.id.id_tv_new);
		id_tv_new.setText("谁看过我");
		id_tv_famale = (TextView) findViewById(R.id.id_tv_famale);
		id_tv_famale.setText("我看过谁");
		id_iv_new = (ImageView) findViewById(R.id.id_iv_new);
		id_iv_famale = (ImageView) findViewById(R.id.id_iv_famale);
		yuehuilist = (LoadListView) findViewById(R.id.yuehuilist);
		
		RelativeLayout lvEmptyView = (RelativeLayout) findViewById(R.id.empty);
		yuehuilist.setEmptyView(lvEmptyView);
		yuehuilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				Intent intent = new Intent(context, MainListUserInfo.class);
				// List entries sit one position behind the row position, so tapping position 1
				// opens list entry 0.
				intent.putExtra("title", list.get(position - 1).getNickname());
				intent.putExtra("userid", list.get(position - 1).getUserid());
				context.startActivity(intent);
			}
		});
		yuehuilist.setInterface(new LoadListView.IReflashListener() {

			@Override
			public void onReflash() {
				// Setting init before initData makes this request load page 1 and replace the
				// list.
				init = true;
				initData();
				// Called right after the request is started, not when its response arrives.
				yuehuilist.reflashComplete();
			}
		});
		// Load-more leaves init false, so its response appends the next page to the existing rows.
		yuehuilist.setInterface(new LoadListView.ILoadListener() {

			@Override
			public void onLoad() {
				initData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.id_ll_new:
			id_tv_new.setTextColor(getResources().getColor(R.color.tablineColor));
			id_tv_famale.setTextColor(Color.BLACK);
			id_iv_new.setVisibility(View.VISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			// Switching tabs changes type and reloads from page 1, clearing the list when the
			// response arrives.
			type = 0;
			init = true;
			initData();
			break;
		case R.id.id_ll_famale:
			id_tv_new.setTextColor(Color.BLACK);
			id_tv_famale.setTextColor(getResources().getColor(R.color.tablineColor));
			id_iv_new.setVisibility(View.INVISIBLE);
			id_iv_famale.setVisibility(View.VISIBLE);
			type = 1;
			init = true;
			initData();
			break;
		}
	}
	private void showList() {
		if (adapter == null) {
			adapter = new Adapter();
			yuehuilist.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Runs after each response so the list leaves its loading state.
		yuehuilist.loadComplete();
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and the passed convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.lookme_layout, null);
			TextView txtNickname = (TextView) convertView
					.findViewById(R.id.txtNickname);
			ImageView viptag = (ImageView) convertView
					.findViewById(R.id.viptag);
			TextView txtCity = (TextView) convertView
					.findViewById(R.id.txtCity);
			TextView txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			TextView txtHeight = (TextView)  convertView.findViewById(R.id.txtHeight);
			RoundAngleImageView imgPhoto = (RoundAngleImageView)
					convertView.findViewById(R.id.imgPhoto);
			TextView txttime = (TextView) convertView.findViewById(R.id.txttime);


			txtNickname.setText(list.get(position).getNickname());
			// The VIP badge is hidden only when vip is exactly the empty string. Any other value
			// leaves it visible.
			if(("").equals(list.get(position).getVip())){
				viptag.setVisibility(View.INVISIBLE);
			}
			txtCity.setText(list.get(position).getProvince() + " "
					+ list.get(position).getCity());
			txtAge.setText(list.get(position).getAge() + "岁");
			txtHeight.setText(list.get(position).getHeight() + "cm");
			
			txttime.setText(list.get(position).getTime());
			String url = list.get(position).getPhoto();
			int fdImgId;
			// A '#' in the photo value selects the male placeholder, otherwise the female one.
			// After the '#' is removed, an empty value shows that placeholder: '#' gives the male
			// icon, '' gives the female icon, and a non-empty URL is loaded through FinalBitmap.
			if(url.contains("#")){
				fdImgId = R.drawable.ic_male_1;
			}else{
				fdImgId = R.drawable.ic_female_1;
			}
			url = url.replace("#", "");//删除#
			if (("").equals(url)) {
				imgPhoto.setImageResource(fdImgId);
			} else {
				finalBitmap.display(imgPhoto, url);
			}

			return convertView;
		}

	}

}
