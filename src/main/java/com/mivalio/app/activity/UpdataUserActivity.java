/*
 * Edits the signed-in user's profile across two tabbed pages, basic details and dating answers. On
 * start, initData fetches the profile with a type "0" request, and only inside that callback a
 * type "1" request for the dating fields and their option lists. Picker dialogs write into the
 * text views and into shared index and flag fields. The save button reads both back into one
 * request, adding only fields that are non-empty. The avatar row starts a camera or gallery flow,
 * and onActivityResult uploads a fixed image file.
 */
package com.mivalio.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.doPhoto;
import com.mivalio.app.action.filehttpGetTask;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.adapter.StoryListAdapter;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.entity.StoryItem;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.CityPickDialogUtil;
import com.mivalio.app.view.DateTimePickDialogUtil;
import com.mivalio.app.view.LoadListView;
import com.mivalio.app.view.RoundAngleImageView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdataUserActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set to this activity in onCreate; the anonymous callbacks use it for toasts, network checks
	 * and the bitmap cache path.
	 */
	private Context context;
	private CityPickDialogUtil cp;
	private LoadListView storylist;
	private StoryListAdapter adapter;
	private int pageNum = 1;
	private ArrayList<StoryItem> StoryItemArray = new ArrayList<StoryItem>();
	private Button titlebar_left;
	private int whichPage = 1;
	private TextView titlebar_title;
	private LinearLayout linearlayoutupdata_height, linearlayoutupdata_brith,
			linearlayoutupdata_xueli, layoutupdata_zhiye, layoutupdata_hunyin,
			layoutupdata_shouru, linearlayoutupdata_area, linearlayoutmiyou_join,
			linearlayoutmiyou_fuchu, linearlayoutmiyou_dedao,
			linearlayoutmiyou_waimao, linearlayoutmiyou_gexing,
			linearlayoutmiyou_guannian, linearlayoutmiyou_aihao;
	private RelativeLayout id_ll_new, id_ll_famale, id_ll_male, layoutupdata_img;

	private ImageView id_iv_new, id_iv_famale, id_iv_male;
	private TextView updata_height, updata_brith, updata_xueli, updata_shouru,
			updata_zhiye, updata_hunyin, updata_area, miyou_join, miyou_fuchu,
			miyou_dedao, miyou_waimao, miyou_gexing, miyou_guannian,
			miyou_aihao, id_tv_new, id_tv_male,
			id_tv_famale;
	/**
	 * Education labels loaded from resources in initData; the dialog shows them, and the save step
	 * sends an index rather than the label.
	 */
	private String[] education_et;
	/**
	 * 1-based index of the last row picked in the education dialog, e.g. row 2 gives 3. 0 means
	 * nothing was picked this session, and save then leaves education out even if the view shows a
	 * value loaded from the server.
	 */
	private int education_etitem;
	private String[] height;
	private String[] profession;
	private int professionitem;
	private Button titlebar_right;
	private ScrollView scrollView1, scrollView2;

	private RoundAngleImageView updata_img;
	private doPhoto dp;
	private EditText miyou_qingren, miyou_jieshao,updata_tag,updata_email
			,updata_phone,updata_qq,updata_weixin,updata_nick;

	/**
	 * Marriage and income labels, with 1-based picked indexes kept like education_etitem (0 = not
	 * picked, so not sent).
	 */
	private String[] marriage_et, income_et;
	private int marriage_etitem, income_etitem;

	/**
	 * Indexes into hope chosen in the give-help and get-help dialogs; -1 means no pick this
	 * session, and save then omits payhelp or wishhelp.
	 */
	private int fuchu = -1, dedao = -1;
	/**
	 * Shared by both help dialogs; the picked position 0 to 3 is sent as the value, so reordering
	 * this array changes what the server receives.
	 */
	private String[] hope = new String[] { "不提供帮助", "情感帮助","生活帮助", "情感和生活帮助" };

	/**
	 * Row order matters: row 0 starts the camera flow and row 1 the local album flow.
	 */
	private String[] dialogItem = { "相机拍照", "本地相册" };
	/**
	 * Used both as the mode passed to dp.doHandlerPhoto and as the request code onActivityResult
	 * switches on. The gallery uses 0 and the camera uses 1, the reverse of the order in
	 * dialogItem.
	 */
	private final int PIC_FROM_CAMERA = 1;
	private final int PIC_FROM_LOCALPHOTO = 0;
	/**
	 * Passed to DateTimePickDialogUtil when the birth date row is tapped.
	 */
	private String initEndDateTime = "2020年12月31日";
	private Uri photoUri;

	/**
	 * Each option group (seeming, characters, sexual, interests, reason) is three parallel arrays
	 * filled together from the type "1" response. They hold display names, full items, and checked
	 * flags that share one index.
	 */
	private String[] seemingName;
	private ListItem[] seeming;
	/**
	 * Starts empty so the save loops over it do nothing before the server lists arrive. It is
	 * replaced, not resized, when they load.
	 */
	private boolean[] isseeming = new boolean[0];

	private String[] charactersName;
	private ListItem[] characters;
	private boolean[] ischaracters = new boolean[0];

	private String[] sexualName;
	private ListItem[] sexual;
	private boolean[] issexual = new boolean[0];

	private String[] interestsName;
	private ListItem[] interests;
	private boolean[] isinterests = new boolean[0];

	private String[] reasonName;
	private ListItem[] reason;
	private boolean[] isreason = new boolean[0];

	/**
	 * Loads the remote avatar into updata_img. It is limited to one load thread and given a disk
	 * cache under the app's files directory.
	 */
	private FinalBitmap finalBitmap;

	/**
	 * One selectable option from the server: value comes from key "i" and is what save sends, text
	 * from "t" is shown, and isClick keeps the raw "s" flag string.
	 */
	class ListItem {
		String value;
		String text;
		String isClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploaduser_layout);
		context = this;
		// Created before initData because the profile callback displays the avatar through it.
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configBitmapLoadThreadSize(1);
		cp = new CityPickDialogUtil(this);
		dp = new doPhoto(this);
		// initData starts the requests before initViews looks up the views. This works only
		// because the responses arrive later through callbacks, by which time initViews has
		// assigned every field they write.
		cp.init();
		initData();
		initViews();

	}

	@Override
	public void initData() {
		super.initData();
		// String arrays are loaded before any request so the picker dialogs have labels even when
		// offline.
		height = getResources().getStringArray(R.array.height);
		education_et = getResources().getStringArray(R.array.education);
		profession = getResources().getStringArray(R.array.profession);
		marriage_et = getResources().getStringArray(R.array.marriage_et);
		income_et = getResources().getStringArray(R.array.income_et);

		// With no network nothing is fetched, the progress dialog is never shown, and all fields
		// stay empty.
		if (AppUtils.checkNetWork(this)) {
			showProgressDialog(context);
			HashMap<String, String> data = new HashMap<String, String>();
			// Every request authenticates with the user id plus userpwd, the MD5 of the id
			// concatenated with Config.MD5.
			data.put("userid", "" + BvinApp.getInstance().getCurrentUser().getUserid());
			data.put(
					"userpwd",
					Tool.getMD5(""
							+ BvinApp.getInstance().getCurrentUser().getUserid()
							+ Config.MD5));
			// Type "0" asks for the basic profile; the dating fields come from the same URL with
			// type "1".
			data.put("type", "0");
			new httpGetTask(data, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {
					try {
						// Each getString throws JSONException on a missing key, which skips every
						// later field in this block, including the second request.
						updata_nick.setText(jobj.getString("nickname"));
						updata_tag.setText(jobj.getString("tag"));
						// Province, city and area are joined with single spaces; save splits on
						// spaces and expects exactly these three parts back.
						updata_area.setText(jobj.getString("province") + " "
								+ jobj.getString("city") + " "
								+ jobj.getString("area"));
						// "cm" is appended for display and stripped again on save, e.g. 170 shows
						// as "170cm" and is sent as "170".
						updata_height.setText(jobj.getString("height") + "cm");
						updata_xueli.setText(jobj.getString("education"));
						updata_hunyin.setText(jobj.getString("marriage"));
						updata_shouru.setText(jobj.getString("income"));
						updata_zhiye.setText(jobj.getString("industry"));
						updata_qq.setText(jobj.getString("qq"));
						updata_email.setText(jobj.getString("email"));
						updata_phone.setText(jobj.getString("phone"));
						updata_weixin.setText(jobj.getString("weixin"));
						updata_brith.setText(jobj.getString("birth"));
						
						int sexid;
						// A "#" anywhere in the photo string selects the male default icon,
						// otherwise the female one. It is then removed, e.g. "#" becomes "" and
						// shows ic_male_1, and "#abc.png" becomes "abc.png" and is loaded
						// remotely.
						String img = jobj.getString("photo");
						if (img.contains("#")) {
							sexid = R.drawable.ic_male_1;
						} else {
							sexid = R.drawable.ic_female_1;
						}
						img = img.replace("#", "");
						if ("".equals(img)) {
							updata_img.setImageResource(sexid);
						} else {
							// Loading and failure placeholders are set before display so they
							// apply to this load.
							finalBitmap.configLoadingImage(R.drawable.loading);
							finalBitmap.configLoadfailImage(R.drawable.loadfail);
							finalBitmap.configDiskCachePath(context.getApplicationContext().getFilesDir().toString());
							finalBitmap.display(updata_img,img);
						}
						// The second request is chained inside the first callback so it starts
						// only after the basic fields parsed without error.
						if (AppUtils.checkNetWork(UpdataUserActivity.this.context)) {
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("userid", ""+ BvinApp.getInstance().getCurrentUser().getUserid());
							data.put("userpwd",Tool.getMD5(""+ BvinApp.getInstance().getCurrentUser().getUserid()+ Config.MD5));
							data.put("type", "1");
							new httpGetTask(data, new MethodObject() {
								@Override
								public void doJson(JSONObject jobj) {
									try {
										miyou_join.setText(jobj.getString("reason"));
										miyou_waimao.setText(jobj.getString("seeming"));
										miyou_gexing.setText(jobj.getString("characters"));
										miyou_guannian.setText(jobj.getString("sexual"));
										miyou_aihao.setText(jobj.getString("interests"));
										
										miyou_fuchu.setText(jobj.getString("payhelp"));
										miyou_dedao.setText(jobj.getString("wishhelp"));
										miyou_jieshao.setText(jobj.getString("intro"));
										miyou_qingren.setText(jobj.getString("hope"));
										
										// For each group, the three arrays are re-created at the
										// server list's length and filled index by index. A "t" of
										// "Tall" with "s" of "1" gives seemingName[i]="Tall" and
										// isseeming[i]=true.
										JSONArray array1 = jobj.getJSONArray("reason1");
										reason = new ListItem[array1.length()];
										reasonName = new String[array1.length()];
										isreason = new boolean[array1.length()];
										for (int i = 0; i < array1.length(); i++) {
											ListItem listItem = new ListItem();
											JSONObject jobj1 = new JSONObject(
													array1.get(i).toString());
											listItem.value = jobj1.getString("i");
											listItem.text = jobj1.getString("t");
											listItem.isClick = jobj1.getString("s");
											reason[i] = listItem;
											reasonName[i] = jobj1.getString("t");
											// Only "0" and "1" are recognised; any other flag
											// leaves the entry at the array default, false.
											if ("0".equals(jobj1.getString("s"))) {
												isreason[i] = false;
											} else if ("1".equals(jobj1.getString("s"))) {
												isreason[i] = true;
											}
										}
										
										JSONArray array2 = jobj.getJSONArray("seeming1");
										seeming = new ListItem[array2.length()];
										seemingName = new String[array2.length()];
										isseeming = new boolean[array2.length()];
										for (int i = 0; i < array2.length(); i++) {
											ListItem listItem = new ListItem();
											JSONObject jobj1 = new JSONObject(
													array2.get(i).toString());
											listItem.value = jobj1.getString("i");
											listItem.text = jobj1.getString("t");
											listItem.isClick = jobj1.getString("s");
											seeming[i] = listItem;
											seemingName[i] = jobj1.getString("t");
											if ("0".equals(jobj1.getString("s"))) {
												isseeming[i] = false;
											} else if ("1".equals(jobj1.getString("s"))) {
												isseeming[i] = true;
											}
										}
										
										JSONArray array3 = jobj.getJSONArray("characters1");
										characters = new ListItem[array3.length()];
										charactersName = new String[array3
												.length()];
										ischaracters = new boolean[array3.length()];
										for (int i = 0; i < array3.length(); i++) {
											ListItem listItem = new ListItem();
											JSONObject jobj1 = new JSONObject(
													array3.get(i).toString());
											listItem.value = jobj1.getString("i");
											listItem.text = jobj1.getString("t");
											listItem.isClick = jobj1.getString("s");
											characters[i] = listItem;
											charactersName[i] = jobj1
													.getString("t");
											if ("0".equals(jobj1.getString("s"))) {
												ischaracters[i] = false;
											} else if ("1".equals(jobj1
													.getString("s"))) {
												ischaracters[i] = true;
											}
										}
										
										JSONArray array4 = jobj.getJSONArray("sexual1");
										sexualName = new String[array4.length()];
										sexual = new ListItem[array4.length()];
										issexual = new boolean[array4.length()];
										for (int i = 0; i < array4.length(); i++) {
											ListItem listItem = new ListItem();
											JSONObject jobj1 = new JSONObject(
													array4.get(i).toString());
											listItem.value = jobj1.getString("i");
											listItem.text = jobj1.getString("t");
											listItem.isClick = jobj1.getString("s");
											sexual[i] = listItem;
											sexualName[i] = jobj1
													.getString("t");
											if ("0".equals(jobj1.getString("s"))) {
												issexual[i] = false;
											} else if ("1".equals(jobj1
													.getString("s"))) {
												issexual[i] = true;
											}
										}
										
										JSONArray array5 = jobj.getJSONArray("interests1");
										interests = new ListItem[array5.length()];
										interestsName = new String[array5.length()];
										isinterests = new boolean[array5.length()];
										for (int i = 0; i < array5.length(); i++) {
											ListItem listItem = new ListItem();
											JSONObject jobj1 = new JSONObject(
													array5.get(i).toString());
											listItem.value = jobj1.getString("i");
											listItem.text = jobj1.getString("t");
											listItem.isClick = jobj1.getString("s");
											interests[i] = listItem;
											interestsName[i] = jobj1
													.getString("t");
											if ("0".equals(jobj1.getString("s"))) {
												isinterests[i] = false;
											} else if ("1".equals(jobj1
													.getString("s"))) {
												isinterests[i] = true;
											}
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Dismisses the progress dialog after the dating fields are
									// applied or parsing failed.
									mpDialog.dismiss();
								}
							}).execute(new String[] { Config.BASEURL_UPDATAUSER});
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs as soon as the first response is handled, usually before the chained
					// type "1" response arrives.
					mpDialog.dismiss();
				}
			}).execute(new String[] { Config.BASEURL_UPDATAUSER });
		}

	}

	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("资料");
		storylist = (LoadListView) findViewById(R.id.storylist);
		titlebar_right = (Button) findViewById(R.id.titlebar_rightbutton);
		titlebar_right.setVisibility(View.VISIBLE);
		titlebar_right.setText("保存");
		titlebar_right.setOnClickListener(this);
		id_ll_new = (RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_famale = (RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male = (RelativeLayout) findViewById(R.id.id_ll_male);
		// Only two tabs are used; the third header is hidden.
		id_ll_male.setVisibility(View.GONE);
		id_ll_new.setOnClickListener(this);
		id_ll_famale.setOnClickListener(this);
		id_tv_new = (TextView) findViewById(R.id.id_tv_new);
		id_tv_new.setText("基本资料");
		id_tv_famale = (TextView) findViewById(R.id.id_tv_famale);
		id_tv_famale.setText("交友密语");
		id_iv_new = (ImageView) findViewById(R.id.id_iv_new);
		id_iv_famale = (ImageView) findViewById(R.id.id_iv_famale);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		scrollView2 = (ScrollView) findViewById(R.id.scrollView2);
		// Basic-details page is shown first; the tab handlers in onClick swap which ScrollView is
		// visible.
		scrollView1.setVisibility(View.VISIBLE);
		scrollView2.setVisibility(View.GONE);
		updata_nick = (EditText) findViewById(R.id.updata_nick);
		updata_tag = (EditText) findViewById(R.id.updata_tag);
		
		updata_img = (RoundAngleImageView) findViewById(R.id.updata_img);
		
		updata_qq = (EditText) findViewById(R.id.updata_qq);
		updata_phone = (EditText) findViewById(R.id.updata_phone);
		updata_email = (EditText) findViewById(R.id.updata_email);
		updata_weixin = (EditText) findViewById(R.id.updata_weixin);
		
		layoutupdata_img = (RelativeLayout) findViewById(R.id.layoutupdata_img);
		layoutupdata_img.setOnClickListener(this);
		
		updata_height = (TextView) findViewById(R.id.updata_height);
		linearlayoutupdata_height = (LinearLayout) findViewById(R.id.linearlayoutupdata_height);
		linearlayoutupdata_height.setOnClickListener(this);

		updata_brith = (TextView) findViewById(R.id.updata_brith);
		linearlayoutupdata_brith = (LinearLayout) findViewById(R.id.linearlayoutupdata_brith);
		linearlayoutupdata_brith.setOnClickListener(this);

		updata_xueli = (TextView) findViewById(R.id.updata_xueli);
		linearlayoutupdata_xueli = (LinearLayout) findViewById(R.id.linearlayoutupdata_xueli);
		linearlayoutupdata_xueli.setOnClickListener(this);

		updata_zhiye = (TextView) findViewById(R.id.updata_zhiye);
		layoutupdata_zhiye = (LinearLayout) findViewById(R.id.layoutupdata_zhiye);
		layoutupdata_zhiye.setOnClickListener(this);

		updata_hunyin = (TextView) findViewById(R.id.updata_hunyin);
		layoutupdata_hunyin = (LinearLayout) findViewById(R.id.layoutupdata_hunyin);
		layoutupdata_hunyin.setOnClickListener(this);

		updata_shouru = (TextView) findViewById(R.id.updata_shouru);
		layoutupdata_shouru = (LinearLayout) findViewById(R.id.layoutupdata_shouru);
		layoutupdata_shouru.setOnClickListener(this);

		updata_area = (TextView) findViewById(R.id.updata_area);
		linearlayoutupdata_area = (LinearLayout) findViewById(R.id.linearlayoutupdata_area);
		linearlayoutupdata_area.setOnClickListener(this);

		linearlayoutmiyou_join = (LinearLayout) findViewById(R.id.linearlayoutmiyou_join);
		miyou_join = (TextView) findViewById(R.id.miyou_join);
		linearlayoutmiyou_join.setOnClickListener(this);
		
		linearlayoutmiyou_fuchu = (LinearLayout) findViewById(R.id.linearlayoutmiyou_fuchu);
		miyou_fuchu = (TextView) findViewById(R.id.miyou_fuchu);
		linearlayoutmiyou_fuchu.setOnClickListener(this);
		linearlayoutmiyou_dedao = (LinearLayout) findViewById(R.id.linearlayoutmiyou_dedao);
		miyou_dedao = (TextView) findViewById(R.id.miyou_dedao);
		linearlayoutmiyou_dedao.setOnClickListener(this);
		miyou_qingren = (EditText) findViewById(R.id.miyou_qingren);
		miyou_jieshao = (EditText) findViewById(R.id.miyou_jieshao);
		linearlayoutmiyou_waimao = (LinearLayout) findViewById(R.id.linearlayoutmiyou_waimao);
		miyou_waimao = (TextView) findViewById(R.id.miyou_waimao);
		linearlayoutmiyou_waimao.setOnClickListener(this);
		linearlayoutmiyou_gexing = (LinearLayout) findViewById(R.id.linearlayoutmiyou_gexing);
		miyou_gexing = (TextView) findViewById(R.id.miyou_gexing);
		linearlayoutmiyou_gexing.setOnClickListener(this);
		linearlayoutmiyou_guannian = (LinearLayout) findViewById(R.id.linearlayoutmiyou_guannian);
		linearlayoutmiyou_guannian.setOnClickListener(this);
		miyou_guannian = (TextView) findViewById(R.id.miyou_guannian);
		linearlayoutmiyou_aihao = (LinearLayout) findViewById(R.id.linearlayoutmiyou_aihao);
		miyou_aihao = (TextView) findViewById(R.id.miyou_aihao);
		linearlayoutmiyou_aihao.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View arg0) {
		// Each row's click is routed by view id to a save, a tab switch or a picker dialog. Every
		// picker writes its result straight into the matching TextView and selection field.
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_rightbutton:
			// Save does nothing offline; otherwise it sends only fields that are non-empty and,
			// for index-based fields, were picked this session.
			if (AppUtils.checkNetWork(this)) {
				showProgressDialog(context);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("userid",
						"" + BvinApp.getInstance().getCurrentUser().getUserid());
				data.put(
						"userpwd",
						Tool.getMD5(""
								+ BvinApp.getInstance().getCurrentUser().getUserid()
								+ Config.MD5));
				// Blank contact fields are left out of the request rather than sent as empty
				// strings.
				if(!updata_qq.getText().toString().equals("")){
					data.put("qq", updata_qq.getText().toString());
				}
				if(!updata_email.getText().toString().equals("")){
					data.put("email", updata_email.getText().toString());
				}
				if(!updata_phone.getText().toString().equals("")){
					data.put("phone", updata_phone.getText().toString());
				}
				if(!updata_weixin.getText().toString().equals("")){
					data.put("weixin", updata_weixin.getText().toString());
				}
				if (!updata_height.getText().toString().equals("")) {
					data.put("height",
							updata_height.getText().toString().replace("cm", ""));
				}
				// Birth text must contain "-". Year is the text before the first dash and month
				// the text between the first and last dash, e.g. "1990-05-12" gives birthyear
				// "1990" and birthmouth "05".
				if (!updata_brith.getText().toString().equals("")&&updata_brith.getText().toString().contains("-")) {
					data.put("birthyear", updata_brith.getText().toString().substring(0, updata_brith.getText().toString().indexOf("-")));
					data.put("birthmouth", updata_brith.getText().toString().substring(updata_brith.getText().toString().indexOf("-")+1, updata_brith.getText().toString().lastIndexOf("-")));
				}
				// The index, not the label, is sent; 0 means the dialog was not used, so a value
				// only loaded from the server is not re-sent.
				if (!updata_xueli.getText().toString().equals("")&&education_etitem!=0) {
					data.put("education", education_etitem+"");
				}
				if (!updata_shouru.getText().toString().equals("")&&income_etitem!=0) {
					data.put("income", income_etitem+"");
				}
				if (!updata_hunyin.getText().toString().equals("")&&marriage_etitem!=0) {
					data.put("marriage", marriage_etitem+"");
				}
				if (!updata_zhiye.getText().toString().equals("")&&professionitem!=0) {
					data.put("industry", professionitem + "");
				}
				// Splits with limit -1 so empty parts are kept, e.g. "Guangdong Shenzhen Nanshan"
				// gives three parts sent as province, city and area.
				if (!updata_area.getText().toString().equals("")) {
					data.put("province", updata_area.getText().toString().split(" ", -1)[0]);
					data.put("city", updata_area.getText().toString().split(" ", -1)[1]);
					data.put("area", updata_area.getText().toString().split(" ", -1)[2]);
				}
				if (!updata_nick.getText().toString().equals("")) {
					data.put("nickname", updata_nick.getText().toString());
				}
				if (!updata_tag.getText().toString().equals("")) {
					data.put("tag", updata_tag.getText().toString());
				}
				// Help choices are sent as the hope index, e.g. "生活帮助" is sent as "2".
				if (!miyou_dedao.getText().toString().equals("")&&dedao!=-1) {
					data.put("wishhelp", dedao+"");
				}
				if (!miyou_fuchu.getText().toString().equals("")&&fuchu!=-1) {
					data.put("payhelp", fuchu+"");
				}
				// One buffer is reused for each option group: checked values are joined with
				// commas and the last comma is trimmed. Checked values "3" and "7" give "3,7", and
				// nothing checked gives "", which is not sent.
				StringBuffer buffer;
				if(!miyou_join.getText().toString().equals("")){
					buffer = new StringBuffer();
					// This loop is bounded by reason.length, while the other groups loop over
					// their flag arrays.
					for (int j = 0; j < reason.length; j++) {
						if(isreason[j]){
							buffer.append(reason[j].value+",");
						}
					}
					// Removes the trailing comma left by the append loop.
					if(buffer.toString().contains(","))
						buffer.deleteCharAt(buffer.length()-1);
					if (!"".equals(buffer.toString())) {
						data.put("reason", buffer.toString());
					}
				}
				if(!miyou_waimao.getText().toString().equals("")){
				buffer = new StringBuffer();
					for (int j = 0; j < isseeming.length; j++) {
						if(isseeming[j]){
							buffer.append(seeming[j].value+",");
						}
					}
					if(buffer.toString().contains(","))
						buffer.deleteCharAt(buffer.length()-1);
					if (!"".equals(buffer.toString())) {
						data.put("seeming", buffer.toString());
					}
				}
				if(!miyou_gexing.getText().toString().equals("")){
					buffer = new StringBuffer();
					for (int j = 0; j < ischaracters.length; j++) {
						if(ischaracters[j]){
							buffer.append(characters[j].value+",");
						}
					}
					if(buffer.toString().contains(","))
						buffer.deleteCharAt(buffer.length()-1);
					if (!"".equals(buffer.toString())) {
						data.put("characters", buffer.toString()+"");
					}
				}
				if(!miyou_guannian.getText().toString().equals("")){
					buffer = new StringBuffer();
					for (int j = 0; j < issexual.length; j++) {
						if(issexual[j]){
							buffer.append(sexual[j].value+",");
						}
					}
					if(buffer.toString().contains(","))
						buffer.deleteCharAt(buffer.length()-1);
					if (!"".equals(buffer.toString())) {
						data.put("sexual", buffer.toString()+"");
					}
				}
				if(!miyou_aihao.getText().toString().equals("")){
					buffer = new StringBuffer();
					for (int j = 0; j < isinterests.length; j++) {
						if(isinterests[j]){
							buffer.append(interests[j].value+",");
						}
					}
					if(buffer.toString().contains(","))
						buffer.deleteCharAt(buffer.length()-1);
					if (!"".equals(buffer.toString())) {
						data.put("interests", buffer.toString()+"");
					}
				}
				if(!miyou_jieshao.getText().toString().equals("")){
					data.put("intro", miyou_jieshao.getText().toString()+"");
				}
				if(!miyou_qingren.getText().toString().equals("")){
					data.put("hope", miyou_qingren.getText().toString()+"");
				}
				
				// Profile changes go to Config.BASEURL_UPDATAINFO, not the URL used for loading.
				new httpGetTask(data, new MethodObject() {
					@Override
					public void doJson(JSONObject jobj) {
						try {
							Toast.makeText(context, jobj.getString("notice"), Toast.LENGTH_SHORT).show();
							// The server's notice is always shown, and the screen closes only when
							// result is 1, so the user can correct and retry otherwise.
							if(jobj.getInt("result")==1){
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mpDialog.dismiss();
					}
				}).execute(new String[] { Config.BASEURL_UPDATAINFO});
			}
			break;
		// Highlights the basic tab's text and marker and shows its page; the next case is the
		// mirror image for the dating tab.
		case R.id.id_ll_new:
			id_tv_new.setTextColor(getResources().getColor(R.color.tablineColor));
			id_tv_famale.setTextColor(Color.BLACK);
			id_iv_new.setVisibility(View.VISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			scrollView1.setVisibility(View.VISIBLE);
			scrollView2.setVisibility(View.GONE);
			break;
		case R.id.id_ll_famale:
			id_tv_new.setTextColor(Color.BLACK);
			id_tv_famale.setTextColor(getResources().getColor(R.color.tablineColor));
			id_iv_new.setVisibility(View.INVISIBLE);
			id_iv_famale.setVisibility(View.VISIBLE);
			scrollView2.setVisibility(View.VISIBLE);
			scrollView1.setVisibility(View.GONE);
			break;
		case R.id.layoutupdata_img:
			// Offers camera or album. The image comes back through onActivityResult with the
			// request code chosen here.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(dialogItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					switch (arg1) {
					case 0:
						// Row 0 maps to PIC_FROM_CAMERA (1) and row 1 to PIC_FROM_LOCALPHOTO (0).
						dp.doHandlerPhoto(PIC_FROM_CAMERA);
						break;
					case 1:
						dp.doHandlerPhoto(PIC_FROM_LOCALPHOTO);
						break;
					default:
						break;
					}

				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.linearlayoutupdata_height:
			AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
			builder5.setTitle("选择身高");
			// The checked row is whatever Tool.GetArrayId returns for the current text. Picking
			// row i writes height[i] plus "cm".
			builder5.setSingleChoiceItems(height,
					Tool.GetArrayId(height, updata_height.getText().toString()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							updata_height.setText(height[item]+"cm");
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert5 = builder5.create();
			alert5.show();
			break;
		case R.id.linearlayoutupdata_brith:
			// The helper is handed the TextView and initEndDateTime; the date it produces must
			// contain "-" for save to send birthyear and birthmouth.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					this, initEndDateTime);
			dateTimePicKDialog.dateTimePicKDialog(updata_brith);
			break;
		case R.id.linearlayoutupdata_xueli:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle("学历");
			builder3.setSingleChoiceItems(education_et,
					Tool.GetArrayId(education_et, updata_xueli.getText().toString()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							updata_xueli.setText(education_et[item]);
							// Stored 1-based so that 0 can mean not picked; save sends this
							// number.
							education_etitem = item + 1;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert3 = builder3.create();
			alert3.show();
			break;
		case R.id.layoutupdata_zhiye:
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setTitle("职业");
			builder4.setSingleChoiceItems(profession,
					Tool.GetArrayId(profession, updata_zhiye.getText().toString()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							updata_zhiye.setText(profession[item]);
							professionitem = item + 1;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert4 = builder4.create();
			alert4.show();
			break;
		case R.id.layoutupdata_hunyin:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("婚姻状况");
			builder2.setSingleChoiceItems(marriage_et,
					Tool.GetArrayId(marriage_et, updata_hunyin.getText().toString()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							updata_hunyin.setText(marriage_et[item]);
							marriage_etitem = item + 1;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			break;
		case R.id.layoutupdata_shouru:
			AlertDialog.Builder builder6 = new AlertDialog.Builder(this);
			builder6.setTitle("年收入");
			builder6.setSingleChoiceItems(income_et,
					Tool.GetArrayId(income_et, updata_shouru.getText().toString()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							updata_shouru.setText(income_et[item]);
							income_etitem = item + 1;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert6 = builder6.create();
			alert6.show();
			break;
		case R.id.linearlayoutupdata_area:
			// The city picker built in onCreate writes the chosen place into updata_area, which
			// save later splits into three space-separated parts.
			cp.dateTimePicKDialog(updata_area);
			break;
			
		case R.id.linearlayoutmiyou_join:
			// The dialog is given isreason directly and its listener also writes into it. Toggles
			// stick even when the user cancels; only the shown text waits for OK.
			AlertDialog dialog_r = new AlertDialog.Builder(this)
			.setTitle("为何加入")
			.setMultiChoiceItems(reasonName, isreason, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
					// arg1 is the row index and arg2 its new checked state, kept in the same array
					// the save loop reads.
					isreason[arg1] = arg2;
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String ischoice="";
					for (int i = 0; i < isreason.length; i++)
					{
					if(isreason[i])
					{
					ischoice +=reason[i].text.trim()+ ",";
					}
					}
					// Joins checked option texts with commas and drops the last comma; an empty
					// selection clears the view, e.g. "A," and "B," become "A,B".
					miyou_join.setText(ischoice.length()==0?ischoice:ischoice.substring(0,ischoice.length()-1));
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		case R.id.linearlayoutmiyou_fuchu:
			AlertDialog.Builder builder7 = new AlertDialog.Builder(this);
			builder7.setTitle("愿意付出什么");
			builder7.setSingleChoiceItems(hope,
					Tool.GetArrayId(hope, miyou_fuchu.getText().toString()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							miyou_fuchu.setText(hope[which]);
							// Stores the position in hope, sent later as payhelp; dedao does the
							// same for wishhelp.
							fuchu=which;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert7 = builder7.create();
			alert7.show();
			break;
		case R.id.linearlayoutmiyou_dedao:
			AlertDialog.Builder builder8 = new AlertDialog.Builder(this);
			builder8.setTitle("希望得到什么");
			builder8.setSingleChoiceItems(hope,
					Tool.GetArrayId(hope, miyou_dedao.getText().toString()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							miyou_dedao.setText(hope[which]);
							dedao=which;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert8 = builder8.create();
			alert8.show();
			break;
			
		case R.id.linearlayoutmiyou_waimao:
			AlertDialog dialog_s = new AlertDialog.Builder(this)
			.setTitle("我的外貌")
			.setMultiChoiceItems(seemingName, isseeming, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
					isseeming[arg1] = arg2;
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String ischoice="";
					for (int i = 0; i < isseeming.length; i++)
					{
					if(isseeming[i])
					{
					ischoice +=seeming[i].text.trim()+ ",";
					}
					}
					miyou_waimao.setText(ischoice.length()==0?ischoice:ischoice.substring(0,ischoice.length()-1));
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		case R.id.linearlayoutmiyou_gexing:
			AlertDialog dialog_c = new AlertDialog.Builder(this)
			.setTitle("我的个性")
			.setMultiChoiceItems(charactersName, ischaracters, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
					ischaracters[arg1] = arg2;
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String ischoice="";
					for (int i = 0; i < ischaracters.length; i++)
					{
					if(ischaracters[i])
					{
					ischoice +=characters[i].text.trim()+ ",";
					}
					}					miyou_gexing.setText(ischoice.length()==0?ischoice:ischoice.substring(0,ischoice.length()-1));
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		case R.id.linearlayoutmiyou_guannian:
			AlertDialog dialog_xg = new AlertDialog.Builder(this)
			.setTitle("性爱观念")
			.setMultiChoiceItems(sexualName, issexual, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
					issexual[arg1] = arg2;
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String ischoice="";
					for (int i = 0; i < issexual.length; i++)
					{
					if(issexual[i])
					{
					ischoice +=sexual[i].text.trim()+ ",";
					}
					}					miyou_guannian.setText(ischoice.length()==0?ischoice:ischoice.substring(0,ischoice.length()-1));
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		case R.id.linearlayoutmiyou_aihao:
			AlertDialog dialog_xa = new AlertDialog.Builder(this)
			.setTitle("兴趣爱好")
			.setMultiChoiceItems(interestsName, isinterests, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
					isinterests[arg1] = arg2;
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String ischoice="";
					for (int i = 0; i < isinterests.length; i++)
					{
					if(isinterests[i])
					{
					ischoice +=interests[i].text.trim()+ ",";
					}
					}					miyou_aihao.setText(ischoice.length()==0?ischoice:ischoice.substring(0,ischoice.length()-1));
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles results from the photo flow started by dp. Any exception is printed and swallowed,
	 * so a failure leaves the screen unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			// Request code 0 (album) uploads at once when the result is OK and the network is up.
			case PIC_FROM_LOCALPHOTO:
				if (resultCode == RESULT_OK) {
					if (AppUtils.checkNetWork(context)) {
						showProgressDialog(context,"头像正在上传...");
						HashMap<String, String> data1 = new HashMap<String, String>();
						Map<String, String> files = new HashMap<String, String>();
						data1.put("userid", ""+ BvinApp.getInstance().getCurrentUser().getUserid());
						// Same credential as elsewhere, but built as id followed by an empty
						// string and Config.MD5; the concatenated text is the same.
						data1.put("userpwd",Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+"" +Config.MD5));
						data1.put("type", "image");
						// Uploads a fixed file under external storage rather than the returned
						// Intent data, so that file must already hold the chosen image.
						files.put("imgFile", Environment
								.getExternalStorageDirectory()
								+ "/qingrenwupload/"
								+ "headupload.png");
						new filehttpGetTask(data1, files, new MethodObject() {
							@Override
							public void doJson(JSONObject jobj) {
								try {
									Toast.makeText(context, jobj.getString("notice"), Toast.LENGTH_SHORT).show();
									jobj.getInt("result");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mpDialog.dismiss();
							}
						}).execute(new String[] { Config.BASEURL_UPLOADPHOTO});
						
					}
					
				}
				break;
			// Request code 1 (camera) does not upload here; it hands off to
			// dp.cropImageUriByTakePhoto when the result is OK.
			case PIC_FROM_CAMERA:
				try {
					if (resultCode == RESULT_OK)
						dp.cropImageUriByTakePhoto();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从Uri中获取bitmap
	 ***/
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Decodes the image behind a content Uri; returns null when the stream cannot be opened,
		// and otherwise whatever BitmapFactory returns.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	public String data_content;
	/**
	 * A message with what == 1 closes the progress dialog; other messages only reach the base
	 * handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				mpDialog.dismiss();
			}
		}
	};
}
