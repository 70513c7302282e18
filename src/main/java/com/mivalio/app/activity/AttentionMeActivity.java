/*
 * Shows a paged list of users on one of two tabs: type 0, the people the current user has added,
 * and type 1, the people who added the current user. initData posts the user's credentials, page
 * and type through httpGetTask. Its callback appends the returned "love" entries to the shared
 * list and refreshes the adapter. The init flag ties a reload to its reply: it resets the page to
 * 1 before sending and clears the old rows when the reply arrives. Pull-to-refresh and tab clicks
 * set init; loading more at the end of the list requests the next page.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.entity.ListUser;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.LoadListView;
import com.mivalio.app.view.LoadListView.ILoadListener;
import com.mivalio.app.view.LoadListView.IReflashListener;
import com.mivalio.app.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的意中人/谁是我的意中人
 * 
 */
public class AttentionMeActivity extends BaseActivity implements OnClickListener{
	private Context context;
	private FinalBitmap finalBitmap;
	private Button titlebar_left;
	private TextView titlebar_title;
	private LoadListView yuehuilist;
	private RelativeLayout id_ll_new,id_ll_famale,id_ll_male;
	private TextView id_tv_new,id_tv_famale;
	private ImageView id_iv_new,id_iv_famale;
	private Adapter adapter;
	private ArrayList<ListUser> list = new ArrayList<ListUser>();
	/**
	 * Next page to request; it is incremented as soon as each request is built.
	 */
	private int pageNum = 1;
	private int type = 0;//默认我的意中人，1--谁是我的意中人
	/**
	 * Marks a restart. It is read when sending (to reset the page) and in the reply (to clear the
	 * list), and the reply clears it again.
	 */
	private boolean init = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuehui_list_layout);
		context = this;
		finalBitmap=FinalBitmap.create(context);
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configLoadingImage(R.drawable.loading);
		finalBitmap.configLoadfailImage(R.drawable.loadfail);
		finalBitmap.configDiskCachePath(context.getApplicationContext().getFilesDir().toString());
		initData();
		initViews();
	}
	public void initData() {
		super.initData();
		// With no network the method returns before it touches pageNum or the dialog, so no page
		// is skipped.
		if (!AppUtils.checkNetWork(this)) {
			return;
		}
		// Trace: the first load sends page 1 and leaves pageNum at 2, and loading more sends 2 and
		// leaves 3. A refresh resets it to 1, sends 1 and leaves 2, and its reply clears the old
		// rows before appending.
		if (init) {
			pageNum = 1;
		}
		showProgressDialog(this);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()+"");
		// userpwd is derived rather than entered: it is the MD5 of the user id joined with
		// Config.MD5.
		data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+Config.MD5));
		data.put("page", pageNum+"");
		data.put("type",type+"");
		pageNum++;
		new httpGetTask(data, new MethodObject(){
			public void doJson(JSONObject jobj){
				// Clearing here, not before sending, keeps the old rows on screen until the new
				// page arrives.
				if (init) {
					init = false;
					list.clear();
				}
				try {
					// A missing key in any entry throws JSONException and stops parsing. Entries
					// already appended stay in list and showList is skipped, but the dialog is
					// still dismissed below.
					JSONArray array = jobj.getJSONArray("love");
					for(int i=0;i<array.length();i++){
						ListUser item = new ListUser();
						JSONObject jobj1= new JSONObject(array.get(i).toString());
						item.setid(jobj1.getInt("id"));
						item.setUserid(jobj1.getInt("userid"));
						item.setNickname(jobj1.getString("nickname"));
						item.setAge(jobj1.getInt("age"));
						item.setHeight(jobj1.getInt("height"));
						item.setProvince(jobj1.getString("province"));
						item.setCity(jobj1.getString("city"));
						item.setVip(jobj1.getString("vip"));
						item.setPhoto(jobj1.getString("photo"));
						item.setTime(jobj1.getString("adddate"));
						list.add(item);
					}
					// The message is set only when the list is still empty after a reply, so it
					// matches the current tab.
					if (list.size() == 0) {
						TextView emptyText = (TextView) findViewById(R.id.emptyText);
						if (type == 0) {
							emptyText.setText("我还没加过意中人");
						}else if(type==1){
							emptyText.setText("暂时没人加我为意中人");
						}
					}
					showList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(mpDialog.isShowing()){
					mpDialog.dismiss();
				}
			}
		}).execute(Config.BASEURL_ATTENTION);
	}
	public void initViews() {
		titlebar_left=(Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title=(TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("我的意中人");
		
		id_ll_new=(RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_famale=(RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male=(RelativeLayout) findViewById(R.id.id_ll_male);
		id_ll_male.setVisibility(View.GONE);
		
		id_ll_new.setOnClickListener(this);
		id_ll_famale.setOnClickListener(this);
		
		id_tv_new=(TextView) findViewById(R.id.id_tv_new);
		id_tv_new.setText("我的意中人");
		id_tv_famale=(TextView) findViewById(R.id.id_tv_famale);
		id_tv_famale.setText("我是谁的意中人");
		
		id_iv_new=(ImageView) findViewById(R.id.id_iv_new);
		id_iv_famale=(ImageView) findViewById(R.id.id_iv_famale);
		
		yuehuilist=(LoadListView) findViewById(R.id.yuehuilist);
		RelativeLayout empty=(RelativeLayout) findViewById(R.id.empty);
		yuehuilist.setEmptyView(empty);
		yuehuilist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(context, MainListUserInfo.class);
				   // position - 1 maps the clicked row to its list index; for example, position 1
				   // opens list.get(0).
				   intent.putExtra("title", list.get(position-1).getNickname());
				   intent.putExtra("userid", list.get(position-1).getUserid());
				   context.startActivity(intent);
			}
		});
		yuehuilist.setInterface(new IReflashListener() {
			@Override
			public void onReflash() {
				// reflashComplete is called right after initData sends its request, so the refresh
				// indicator ends before the new data arrives.
				init = true;
				initData();
				yuehuilist.reflashComplete();
			}
		});
		// Loading more does not set init, so the next page is appended to the rows already shown.
		yuehuilist.setInterface(new ILoadListener(){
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
			// Switching tabs sets init, so the other type's rows replace the current ones,
			// starting from page 1.
			init = true;
			type = 0;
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
	/**
	 * Creates the adapter on the first reply and after that only notifies it, because every reply
	 * changes the same list; loadComplete ends the load-more state in both cases.
	 */
	private void showList() {
		if (adapter==null) {
			adapter = new Adapter();
			yuehuilist.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		yuehuilist.loadComplete();
	}

	class Adapter extends BaseAdapter{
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
			// A new row is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.lookme_layout, null);
			TextView txtNickname=(TextView) view.findViewById(R.id.txtNickname);
			ImageView viptag=(ImageView) view.findViewById(R.id.viptag);
			ImageView imgdel=(ImageView) view.findViewById(R.id.imgdel);
			TextView txtCity=(TextView) view.findViewById(R.id.txtCity);
			TextView txtAge=(TextView) view.findViewById(R.id.txtAge);
			TextView txtHeight=(TextView) view.findViewById(R.id.txtHeight);
			TextView txtTimeLable=(TextView) view.findViewById(R.id.txtTimeLable);
			txtTimeLable.setText("添加时间：");
			RoundAngleImageView imgPhoto=(RoundAngleImageView)view.findViewById(R.id.imgPhoto);
			TextView txttime=(TextView) view.findViewById(R.id.txttime);
			txtNickname.setText(list.get(position).getNickname());
			// The VIP badge is hidden only when vip is an empty string; any other value shows it.
			if("".equals(list.get(position).getVip())){
				viptag.setVisibility(View.INVISIBLE);
			}
			txtCity.setText(list.get(position).getCity());
			txtAge.setText(list.get(position).getAge()+"岁");
			txtHeight.setText(list.get(position).getHeight()+"cm");
			txttime.setText(list.get(position).getTime());
			// The delete icon is hidden, but its view id is set to the entry id so that its click
			// handler can find the entry.
			imgdel.setVisibility(View.INVISIBLE);
			imgdel.setId(list.get(position).getid());
			imgdel.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					int id=((ImageView)view).getId();
					// The entry is removed locally before the server delete is sent, and the local
					// removal does not wait for the reply.
					for(int i=0;i<list.size();i++){
						if(list.get(i).getid()==id){
							list.remove(i);
							showList();
							break;
						}
					}
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()+"");
					data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+Config.MD5));
					data.put("action", "love");
					data.put("id",id+"");
					new httpGetTask(data, new MethodObject(){
						public void doJson(JSONObject jobj){
							try {
								Toast.makeText(context, jobj.getString("notice"), Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).execute(Config.BASEURL_Del);
				}
			});
			String photo = list.get(position).getPhoto();
			int sexid = R.drawable.ic_male_1;
			// A "#" in the photo value picks the male default icon, otherwise the female one, and
			// the "#" is then removed. For example, "#" alone becomes empty and shows the male
			// icon, while "a.jpg" is loaded by FinalBitmap.
			if (photo.contains("#")) {
				sexid = R.drawable.ic_male_1;
			}else{
				sexid = R.drawable.ic_female_1;
			}
			photo = photo.replace("#", "");
			if ("".equals(photo)) {
				imgPhoto.setImageResource(sexid);
			}else{
				 finalBitmap.display(imgPhoto, photo);
			}
			return view;
		}
	}
}
