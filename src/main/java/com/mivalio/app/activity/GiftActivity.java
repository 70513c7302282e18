/*
 * Shows another user's profile and a tabbed list of gifts, and sends a chosen gift to that user.
 * onCreate sets up the shared FinalBitmap loader and binds views. initData then fetches the
 * profile for the uid passed in the intent, and only once that reply parses does initGift load the
 * first tab. Each tab sets whichPage to 1, 2 or 3, which is sent as the gift type. The Adapter
 * draws the shared list with a send button on each row that posts the current user's id, a hashed
 * credential, the gift id and the target uid.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements OnClickListener {
	private Button titlebar_left;
	private TextView titlebar_title;
	/**
	 * Holds this activity; used for dialogs, network checks and toasts from inner classes.
	 */
	private Context context;
	private FinalBitmap finalBitmap;
	/**
	 * Set from the "uid" extra (default 0) in initData and reused as userid2 when a gift is sent.
	 */
	private int uid;
	private TextView txtNickname, txtLocation, txtCity, txtAge, txtHeight, txtPhopoCount;
	private ImageView viptag;
	private RoundAngleImageView imgPhoto;
	private RelativeLayout id_ll_new, id_ll_famale, id_ll_male;
	private TextView id_tv_new, id_tv_famale, id_tv_male;
	private ImageView id_iv_new, id_iv_famale, id_iv_male;
	/**
	 * Starts at 1, so the first load after the profile fetches the first tab, "免费礼物".
	 */
	private int whichPage = 1;
	private ListView listview;
	/**
	 * Stays false until a tab is clicked. While false, gift replies append to list; once true,
	 * each reply clears list before filling it.
	 */
	private boolean init =false;
	/**
	 * Written by the gift-list callback and read directly by Adapter.
	 */
	ArrayList<Gift> list = new ArrayList<Gift>();

	/**
	 * One row parsed from the "flower" array: flowername, id and path.
	 */
	class Gift {
		public String name;
		public String id;
		public String photo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_layout);

		context = GiftActivity.this;
		finalBitmap = FinalBitmap.create(this);
		// Loads at most 3 images at once, shows placeholder images while loading or on failure,
		// and caches to disk in the app's files directory.
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configLoadingImage(R.drawable.loading);
		finalBitmap.configLoadfailImage(R.drawable.loadfail);
		finalBitmap.configDiskCachePath(context.getApplicationContext().getFilesDir().toString());
		initViews();
		initData();
	}

	@Override
	public void initData() {
		super.initData();
		if (AppUtils.checkNetWork(context)) {
			showProgressDialog(context);
			// Read only when the network is up. When offline, nothing is fetched and uid stays 0.
			uid = getIntent().getIntExtra("uid", 0);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", uid + "");
			// The hash is the MD5 of the current user's id joined with Config.MD5, while userid is
			// the viewed user.
			params.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid() + Config.MD5));
			new httpGetTask(params, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {
					// Dismissed before parsing, so a malformed reply still closes the dialog.
					mpDialog.dismiss();
					try {
						txtNickname.setText(jobj.getString("nickname"));
						txtAge.setText(jobj.getString("age") + "岁");
						txtHeight.setText(jobj.getString("height") + "cm");
						txtPhopoCount.setText(jobj.getString("tag"));
						txtCity.setText(jobj.getString("city"));
						// An empty "vip" hides the badge but keeps its space in the layout.
						if ("".equals(jobj.getString("vip"))) {
							viptag.setVisibility(View.INVISIBLE);
						} else {
							viptag.setVisibility(View.VISIBLE);
						}

						finalBitmap.configLoadingImage(R.drawable.loading);
						finalBitmap.configLoadfailImage(R.drawable.loadfail);
						finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString());
						finalBitmap.display(imgPhoto, jobj.getString("photo"));
						// Starts only after every field above has parsed; a JSONException on any
						// of them skips the gift load.
						initGift();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).execute(Config.BASEURL_GIFTUSERINFO);
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("送礼物");

		txtNickname = (TextView) findViewById(R.id.txtNickname);

		viptag = (ImageView) findViewById(R.id.viptag);

		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtCity = (TextView) findViewById(R.id.txtCity);
		txtAge = (TextView) findViewById(R.id.txtAge);
		txtHeight = (TextView) findViewById(R.id.txtHeight);
		txtPhopoCount = (TextView) findViewById(R.id.txtPhopoCount);

		imgPhoto = (RoundAngleImageView) findViewById(R.id.imgPhoto);

		id_ll_new = (RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_famale = (RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male = (RelativeLayout) findViewById(R.id.id_ll_male);
		id_ll_new.setOnClickListener(this);
		id_ll_famale.setOnClickListener(this);
		id_ll_male.setOnClickListener(this);

		id_tv_new = (TextView) findViewById(R.id.id_tv_new);
		id_tv_new.setText("免费礼物");
		id_tv_famale = (TextView) findViewById(R.id.id_tv_famale);
		id_tv_famale.setText("VIP尊享");
		id_tv_male = (TextView) findViewById(R.id.id_tv_male);
		id_tv_male.setText("收费礼物");

		id_iv_new = (ImageView) findViewById(R.id.id_iv_new);
		id_iv_famale = (ImageView) findViewById(R.id.id_iv_famale);
		id_iv_male = (ImageView) findViewById(R.id.id_iv_male);

		listview = (ListView) findViewById(R.id.gift_list);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.id_ll_new:
			// Each tab highlights its own label, shows only its own indicator, sets the gift type
			// and sets init so the reply replaces the list.
			id_tv_new.setTextColor(getResources().getColor(R.color.tablineColor));
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_new.setVisibility(View.VISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			whichPage= 1;
			init=true;
			initGift();
			break;
		case R.id.id_ll_famale:
			id_tv_new.setTextColor(Color.BLACK);
			id_tv_famale.setTextColor(getResources().getColor(R.color.tablineColor));
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_new.setVisibility(View.INVISIBLE);
			id_iv_famale.setVisibility(View.VISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			whichPage= 2;
			init=true;
			initGift();
			break;
		case R.id.id_ll_male:
			id_tv_new.setTextColor(Color.BLACK);
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(getResources().getColor(R.color.tablineColor));
			id_iv_new.setVisibility(View.INVISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.VISIBLE);
			whichPage= 3;
			init=true;
			initGift();
			break;
		}
	}

	private void initGift() {
		if (AppUtils.checkNetWork(context)) {
			showProgressDialog(context, "加载礼物……");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", whichPage + "");
			new httpGetTask(params, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {
					// Clears only after a tab click; the first load fills an empty list.
					if (init) {
						init = true;
						list.clear();
					}
					try {
						JSONArray array = jobj.getJSONArray("flower");
						for (int i = 0; i < array.length(); i++) {
							// Each element is re-parsed from its string form before its fields are
							// read.
							JSONObject jobj1 = new JSONObject(array.get(i).toString());
							Gift gift = new Gift();
							gift.name = jobj1.getString("flowername");
							gift.id = jobj1.getString("id");
							gift.photo = jobj1.getString("path");
							list.add(gift);
						}
						// Builds a new adapter on each reply instead of notifying the old one.
						listview.setAdapter(new Adapter());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mpDialog.dismiss();
				}
			}).execute(Config.BASEURL_GIFTLIST);
		}
	}

	/**
	 * Reads list live and uses the position as the item id.
	 */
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Caches a row's views in its tag so that recycled rows skip findViewById.
			class ViewHolder {
				TextView name;
				ImageView img;
				Button btn;
			}
			ViewHolder vh;
			if (convertView == null) {
				// Inflated with a null parent, so the item layout's own layout parameters are not
				// applied.
				convertView = LayoutInflater.from(GiftActivity.this).inflate(R.layout.gift_listitem_layout, null);
				vh = new ViewHolder();
				vh.name = (TextView) convertView.findViewById(R.id.gift_text);
				vh.img = (ImageView) convertView.findViewById(R.id.gift_img);

				vh.btn = (Button) convertView.findViewById(R.id.gift_button);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.name.setText(list.get(position).name);
			finalBitmap.display(vh.img, list.get(position).photo);
			// Re-set on every bind and captures the final position, so a recycled row sends the
			// gift it currently shows.
			vh.btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (AppUtils.checkNetWork(context)) {
						showProgressDialog(context, "赠送礼物提交中……");
						HashMap<String, String> params = new HashMap<String, String>();
						// The sender is the logged-in user and userid2 is the profile owner; the
						// same hash as the profile request authenticates the sender.
						params.put("userid", BvinApp.getInstance().getCurrentUser().getUserid() + "");
						params.put("userpwd",
								Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid() + Config.MD5));
						params.put("flowerid", list.get(position).id);
						params.put("userid2", uid + "");
						new httpGetTask(params, new MethodObject() {
							@Override
							public void doJson(JSONObject jobj) {
								try {
									// Only the notice is shown; the result is not checked, and the
									// dialog closes in every case.
									Toast.makeText(context, jobj.getString("notice"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mpDialog.dismiss();
							}
						}).execute(Config.BASEURL_GIVEGIFT);
					}
				}
			});

			return convertView;
		}

	}
}
