/*
 * Shows the current user's gifts in a grid, with two tabs: "received" and "sent". onCreate sets up
 * a FinalBitmap image loader and the views, then calls initData. initData posts the user id, an
 * MD5 token, page 1 and the tab number to the gift endpoint through httpGetTask. The JSON callback
 * clears the list only when a tab click has set init, then appends each "gift" entry as a
 * GiftEntity, sets the empty-state text and installs a new MyAdapter. whichPage is read both by
 * the request and by each cell as it is drawn, deciding which nickname and user id the cell shows.
 */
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.entity.GiftEntity;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Shared by every grid cell; it must be configured in onCreate before any adapter asks it to
	 * display an image.
	 */
	private FinalBitmap finalBitmap;
	
	/**
	 * Backing list for MyAdapter; each response appends to it, and it is cleared only when init is
	 * true.
	 */
	private ArrayList<GiftEntity> GiftData = new ArrayList<>();
	private GridView gvGallary;
	private Context context;
	private Button titlebar_left;
	private TextView titlebar_title;
	private RelativeLayout id_ll_new;
	
	private TextView id_tv_famale,id_tv_male;
	private RelativeLayout id_ll_famale,id_ll_male;
	private ImageView id_iv_famale,id_iv_male;
	/**
	 * 1 is the "received" tab and 2 the "sent" tab; the value is sent as "who" and picks the
	 * fields shown in getView.
	 */
	private int whichPage = 1;
	/**
	 * Set by tab clicks so the next response replaces the list instead of appending to it.
	 */
	private boolean init = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_list_activity);
		context = this;
		finalBitmap = FinalBitmap.create(context);//初始化加载图片类
		// Three loader threads, placeholder and failure drawables, and a disk cache in the app's
		// files directory; appending "" turns the File into its path string.
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configLoadingImage(R.drawable.loading);
		finalBitmap.configLoadfailImage(R.drawable.loadfail);
		finalBitmap.configDiskCachePath(context.getApplicationContext().getFilesDir()+"");
		initViews();
		initData();
	}
	
	@Override
	public void initData() {
		// Without a network nothing is requested and no progress dialog appears.
		if(AppUtils.checkNetWork(MyGiftActivity.this)){
			showProgressDialog(MyGiftActivity.this);
			HashMap<String, String> para = new HashMap<>();
			para.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()+"");
			// The token is the MD5 of the user id concatenated with Config.MD5, so it is derived
			// from the id alone.
			para.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+Config.MD5));
			// Always page 1; this screen never asks for later pages.
			para.put("page", "1");
			para.put("who", whichPage+"");
			new httpGetTask(para, new MethodObject() {
				
				@Override
				public void doJson(JSONObject jobj) {
					// Dismissed before parsing, so the dialog also closes when the JSON turns out
					// to be malformed.
					mpDialog.dismiss();
					// Clearing here rather than in onClick keeps the old list until new data
					// arrives; without the reset, a tab switch would append the new tab's gifts to
					// the old ones.
					if(init){
						init = false;
						GiftData.clear();
					}
					try {
						JSONArray array = jobj.getJSONArray("gift");
						for (int i = 0; i < array.length(); i++) {
							GiftEntity item = new GiftEntity();
							JSONObject temp = new JSONObject(array.get(i).toString());
							item.id = temp.getInt("id");
							item.userid = temp.getInt("userid");
							item.userid2 = temp.getInt("userid2");
							item.nickname = temp.getString("nickname");
							item.nickname2 = temp.getString("nickname2");
							item.filename = temp.getString("filename");
							item.adddate = temp.getString("adddate");
							GiftData.add(item);
						}
						// The grid shows its empty view by itself; this only picks the message,
						// and values of whichPage other than 1 or 2 leave the text unchanged.
						if(GiftData.size()==0){
							TextView empty_tv=(TextView) findViewById(R.id.emptyText);
							if(whichPage==1){
								empty_tv.setText("还没有收到礼物");
							}else if(whichPage==2){
								empty_tv.setText("还没有送过礼物");
							}
						}
					} catch (JSONException e) {
						// Entries parsed before the failing one stay in GiftData, and the adapter
						// below is still installed.
						e.printStackTrace();
					}
					// A new adapter is created for every response rather than notifying the
					// existing one.
					gvGallary.setAdapter(new MyAdapter());
				}
			}).execute(Config.BASEURL_GETGIFT);
		}
	}
	
	@Override
	public void initViews() {
		super.initViews();
		gvGallary = (GridView) findViewById(R.id.gift_Gallary);
		RelativeLayout empty=(RelativeLayout) findViewById(R.id.empty);
		// Shown whenever the adapter reports zero items.
		gvGallary.setEmptyView(empty);
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("我的礼物");
		id_ll_new=(RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_new.setVisibility(View.GONE);
		
		id_ll_famale=(RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male=(RelativeLayout) findViewById(R.id.id_ll_male);
		id_ll_famale.setOnClickListener(this);
		id_ll_male.setOnClickListener(this);
		
		id_tv_famale=(TextView) findViewById(R.id.id_tv_famale);
		id_tv_famale.setText("我收到的礼物");
		id_tv_male=(TextView) findViewById(R.id.id_tv_male);
		id_tv_male.setText("我送出的礼物");
		
		id_iv_famale=(ImageView) findViewById(R.id.id_iv_famale);
		id_iv_male=(ImageView) findViewById(R.id.id_iv_male);
		// The initial indicator matches whichPage's default of 1.
		id_iv_famale.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.id_ll_famale:
			// Each tab click restyles both tabs, sets whichPage, flags init and fetches again.
			id_tv_famale.setTextColor(getResources().getColor(R.color.tablineColor));
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_famale.setVisibility(View.VISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			whichPage=1;
			init=true;
			initData();
			break;
		case R.id.id_ll_male:
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(getResources().getColor(R.color.tablineColor));
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.VISIBLE);
			whichPage=2;
			init=true;
			initData();
			break;
		default:
			break;
		}
		
	}
	

	/**
	 * Cells are bound at draw time, so they use whatever whichPage holds when they are drawn.
	 */
	class MyAdapter extends BaseAdapter {
		public int getCount() {

			return GiftData.size();
		}

		public Object getItem(int position) {
			return GiftData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.gift_list_item, null);

			ImageView imgGift=(ImageView)view.findViewById(R.id.imgGift);

			TextView sendNickname=(TextView)view.findViewById(R.id.sendNickname);
			TextView sendTime=(TextView)view.findViewById(R.id.sendTime);
			// setFlags replaces the paint's flags with the underline flag alone.
			sendNickname.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			finalBitmap.display(imgGift, GiftData.get(position).filename);
			
			// Tab 1 uses nickname and userid, tab 2 uses nickname2 and userid2; the tag carries
			// the id that the click handler reads.
			if(whichPage == 1){
				sendNickname.setText(GiftData.get(position).nickname);
				sendTime.setText(GiftData.get(position).adddate);
				sendNickname.setTag(GiftData.get(position).userid);
			}
			else if(whichPage == 2){
				sendNickname.setText(GiftData.get(position).nickname2);
				sendTime.setText(GiftData.get(position).adddate);
				sendNickname.setTag(GiftData.get(position).userid2);
			}			
			
			sendNickname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context, MainListUserInfo.class);
					// The tag holds a boxed int that goes through its string form; for example,
					// tag 42 becomes "42" and then 42.
					intent.putExtra("userid", Integer.parseInt(v.getTag().toString()));
					intent.putExtra("title", ((TextView) v).getText().toString());
					context.startActivity(intent);

				}
			});

			return view;
		}
	}
	
}
