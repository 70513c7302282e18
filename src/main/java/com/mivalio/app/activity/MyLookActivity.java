package com.mivalio.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.entity.LookEntity;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.LoadListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLookActivity extends BaseActivity implements View.OnClickListener {
	private Context context;

	private Button titlebar_left;
	private TextView titlebar_title;

	private ImageView id_iv_famale, id_iv_male;
	private int whichPage = 1;
	private TextView id_tv_famale, id_tv_male, id_tv_new;

	private RelativeLayout id_ll_new, id_ll_famale, id_ll_male;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.mystorylayout);
		context = this;
		initViews();
		initData();
	}

	@Override
	public void initData() {
		super.initData();
		if (AppUtils.checkNetWork(this)) {
			showProgressDialog(this);

			// Reset before the parameters are built, so a refresh or tab switch asks for page 1.
			if (init) {
				pageNum = 1;
			}
			HashMap<String, String> para = new HashMap<>();
			para.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()+"");
			// The token is the MD5 of the user id concatenated with Config.MD5.
			para.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+Config.MD5));
			para.put("page", pageNum + "");
			// pageNum advances when the request is built, not when it succeeds; for example, after
			// the first load it is 2, so the next load-more asks for page 2.
			pageNum += 1;
			// Subtraction happens before concatenation: whichPage 2 gives 2-1=1, then "1", so the
			// server receives 0 or 1.
			para.put("type", whichPage - 1 + "");
			new httpGetTask(para, new MethodObject() {

				@Override
				public void doJson(JSONObject jobj) {

					try {
						// init stays true until a response arrives, so the old list remains
						// visible while the new page loads.
						if (init) {
							init = false;
							LookItemArray.clear();
						}

						JSONArray array = jobj.getJSONArray("looked");
						for (int i = 0; i < array.length(); i++) {
							LookEntity item = new LookEntity();
							JSONObject temp = new JSONObject(array.get(i).toString());
							item.id = temp.getInt("id");
							item.userid = temp.getInt("userid");
							item.nickname = temp.getString("nickname");
							item.qq = temp.getString("qq");
							item.email = temp.getString("email");
							item.phone = temp.getString("phone");
							item.weixin = temp.getString("weixin");
							item.adddate = temp.getString("adddate");
							item.freelook = temp.getInt("freelook");
							LookItemArray.add(item);
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
					
					 // Only chooses the message text; the list shows its empty view by itself when
					 // the count is zero.
					 if(LookItemArray.size()==0){
						 TextView empty_tv=(TextView) findViewById(R.id.emptyText);
						 if(whichPage==1){
							 empty_tv.setText("我还没看过别人的联系资料");
						 }else if(whichPage==2){
							 empty_tv.setText("没人看过我的联系资料");
						 }
					 }
					
					// Must run before the dismiss so the list and its load state update while the
					// dialog is still up.
					showList();
					mpDialog.dismiss();
				}
			}).execute(Config.BASEURL_GETLOOKED);
		}
	}

	@Override
	public void initViews() {
		super.initViews();

		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("联系资料");
		id_ll_new = (RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_new.setVisibility(View.GONE);

		id_ll_famale = (RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male = (RelativeLayout) findViewById(R.id.id_ll_male);
		id_ll_famale.setOnClickListener(this);
		id_ll_male.setOnClickListener(this);

		id_tv_famale = (TextView) findViewById(R.id.id_tv_famale);
		id_tv_famale.setText("我看过的");
		id_tv_male = (TextView) findViewById(R.id.id_tv_male);
		id_tv_male.setText("谁看过我的");

		id_iv_famale = (ImageView) findViewById(R.id.id_iv_famale);
		id_iv_male = (ImageView) findViewById(R.id.id_iv_male);
		id_iv_famale.setVisibility(View.VISIBLE);

		looklist = (LoadListView) findViewById(R.id.storylist);
		RelativeLayout empty=(RelativeLayout) findViewById(R.id.empty);
		looklist.setEmptyView(empty);
		// A pull-to-refresh sets init so that initData restarts at page 1 and replaces the list.
		looklist.setInterface(new LoadListView.IReflashListener() {

			@Override
			public void onReflash() {
				init = true;
				initData();
				looklist.reflashComplete();
			}
		});

		// A load-more leaves init unchanged, so the page at the current pageNum is appended to
		// what is already shown.
		looklist.setInterface(new LoadListView.ILoadListener() {

			@Override
			public void onLoad() {
				initData();
				looklist.reflashComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_rightbutton:
			Intent intentadd = new Intent(this, StoryUploadActivity.class);
			startActivity(intentadd);

			break;
		case R.id.id_ll_famale:
			id_tv_famale.setTextColor(getResources().getColor(R.color.tablineColor));
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_famale.setVisibility(View.VISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			// A tab switch restyles both tabs, then sets init before whichPage so the reload
			// starts from page 1 of the new tab.
			init = true;
			whichPage = 1;
			initData();
			break;
		case R.id.id_ll_male:
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(getResources().getColor(R.color.tablineColor));
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.VISIBLE);
			init = true;
			whichPage = 2;
			initData();

			break;
		}
	}

	/**
	 * Number of the next page to request; it starts at 1 and is reset to 1 whenever init is set.
	 */
	private int pageNum = 1;
	/**
	 * Backing list for Adapter; it grows with each load-more and is cleared only in the response
	 * callback when init is true.
	 */
	private ArrayList<LookEntity> LookItemArray = new ArrayList<LookEntity>();
	private LoadListView looklist;
	private boolean init = false;

	/**
	 * The adapter is built once, on the first response; later responses only notify it, which
	 * keeps the list's scroll position during load-more.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new Adapter();
			looklist.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		looklist.loadComplete();
	}

	class Adapter extends BaseAdapter {

		public int getCount() {

			return LookItemArray.size();
		}

		public Object getItem(int position) {

			return LookItemArray.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.mylooklistitem, null);
			TextView nickname = (TextView) view.findViewById(R.id.nickname);
			TextView adddate = (TextView) view.findViewById(R.id.adddate);
			nickname.setTag(LookItemArray.get(position).userid);
			nickname.setText(LookItemArray.get(position).nickname);
			adddate.setText(LookItemArray.get(position).adddate);
			// setFlags replaces the paint's flags with the underline flag alone.
			nickname.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			// Because the rows are freshly inflated, tab 1 fills email, QQ, phone and WeChat, and
			// tab 2 hides both contact rows.
			if (whichPage == 1) {
				TextView tv_email = (TextView) view.findViewById(R.id.tv_email);
				TextView tv_qq = (TextView) view.findViewById(R.id.tv_qq);

				TextView tv_tel = (TextView) view.findViewById(R.id.tv_tel);
				TextView tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);

				tv_email.setText(LookItemArray.get(position).email);
				tv_qq.setText(LookItemArray.get(position).qq);
				tv_tel.setText(LookItemArray.get(position).phone);
				tv_weixin.setText(LookItemArray.get(position).weixin);

			} else if (whichPage == 2) {
				LinearLayout contactRow1 = (LinearLayout) view.findViewById(R.id.contactRow1);
				LinearLayout contactRow2 = (LinearLayout) view.findViewById(R.id.contactRow2);
				contactRow1.setVisibility(View.GONE);
				contactRow2.setVisibility(View.GONE);
			}

			nickname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MainListUserInfo.class);
					// The tag holds the row's userid as a boxed int and is parsed back from its
					// string form.
					intent.putExtra("userid", Integer.parseInt(v.getTag().toString()));
					intent.putExtra("title", ((TextView) v).getText().toString());
					context.startActivity(intent);
				}
			});
			return view;
		}

	}

	/**
	 * Null until the first response reaches showList.
	 */
	private Adapter adapter;
}
