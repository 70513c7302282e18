/*
 * Shows another member's profile: onCreate sets up an image loader, binds every view and then
 * starts a chain of two HTTP requests, the first for profile fields and, from inside its callback,
 * a second for the photo gallery. The uid, name, photoUrl and array fields are filled by those
 * callbacks and then read by the click handler, so actions that use them assume the profile
 * response has arrived. onClick either opens other activities with the profile's uid or sends
 * further requests (greeting, follow, contact lookup) whose JSON replies update toasts and text
 * views.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainListUserInfo extends BaseActivity implements OnClickListener {
	/**
	 * Image loader shared by the main avatar and every gallery thumbnail; onCreate configures it
	 * before initData uses it.
	 */
	private FinalBitmap finalBitmap;
	private Context context;

	private Button titlebar_left;
	private TextView titlebar_title;

	private ImageView imgAvatar;
	private TextView txtNickname;
	private TextView txtAge;
	private TextView txtHeight;
	private ImageView imgVip;
	private TextView txtCity;
	private TextView txtsign;

	private TextView txtQQ;
	private TextView txtQQtest; // 已验证
	private TextView txtQQsee; // 查看联系方式
	private TextView txtIpaddr;
	private TextView txtPhone;
	private TextView txtPhonetest; // 已验证
	private TextView txtPhonesee; // 查看联系方式
	private TextView txtEmail;
	private TextView txtEmailtest; // 已验证
	private TextView txtEmailsee; // 查看联系方式
	private TextView txtWX;
	private TextView txtWXsee; // 查看联系方式

	private TextView txtAvatarCount;
	private LinearLayout layoutAvatarList;

	private TextView txtXueli;
	private TextView txtBrith;
	private TextView txtHunYin;
	private TextView txtZhiye;
	private TextView txtShouRu;

	private TextView txtXunzhao;
	private TextView txtyaoXunzhao;
	private TextView txtTigong;
	private TextView txtDedao;

	private TextView txtguannian;
	private TextView txtwaimao;

	private TextView txtGexing;
	private TextView txtAihao;

	private TextView txtJianjie;

	private TextView txtQiwang;

	/**
	 * Gallery photo URLs from the second request; kept as a field so each thumbnail's click
	 * listener can pass the whole list on later.
	 */
	private JSONArray array;

	private RelativeLayout btnInfo;
	private RelativeLayout btnInfo1;
	private RelativeLayout btnInfo2;
	private RelativeLayout btnInfo3;

	private Button btnSayHi;
	private Button btnAttention;
	private Button btnWriteLetter;

	private TextView userid;
	private RelativeLayout txtIpRow;
	private LinearLayout layoutAvatar;

	/**
	 * Profile owner's id taken from the server reply, not from the intent; it stays 0 until the
	 * first response is parsed.
	 */
	private int uid;
	private String name;

	/**
	 * Avatar URL with any "#" marker already removed; the avatar click sends it as the photo list.
	 */
	private String photoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_data_activity);
		// Three loader threads, placeholder and failure images, and a disk cache under the app's
		// private files directory apply to every display call below.
		finalBitmap = FinalBitmap.create(this);
		finalBitmap.configBitmapLoadThreadSize(3);

		finalBitmap.configLoadingImage(R.drawable.loading);
		finalBitmap.configLoadfailImage(R.drawable.loadfail);
		finalBitmap.configDiskCachePath(this.getApplicationContext()
				.getFilesDir().toString());

		// Kept so the anonymous callbacks can build toasts without qualifying the outer instance.
		context = MainListUserInfo.this;
		// Views must be bound before initData, because the response callbacks write straight into
		// these fields.
		initViews();
		initData();
	}

	@Override
	public void initData() {
		super.initData();
		// With no network nothing is requested and no progress dialog is shown, so the screen
		// keeps its layout defaults.
		if ((AppUtils.checkNetWork(MainListUserInfo.this))) {
			showProgressDialog(MainListUserInfo.this);
			HashMap<String, String> data = new HashMap<String, String>();
			// The request carries two ids: the signed-in user as userid and the viewed member as
			// userid2, read from the launching intent's "userid" extra with 0 as the default.
			data.put("userid", String.valueOf(BvinApp
					.getInstance().getCurrentUser().getUserid()));
			data.put(
					"userid2",
					String.valueOf(getIntent().getIntExtra(
							"userid", 0)));
			httpGetTask httpGetTask = new httpGetTask(data,
					new MethodObject() {
						@Override
						public void doJson(JSONObject jobj) {
							// Closes the dialog opened before the request, before any parsing, so
							// a JSON error cannot leave it on screen.
							mpDialog.dismiss();
							try {
								uid = jobj.getInt("userid");
								name = jobj.getString("nickname");
								int setsecret = jobj.getInt("setsecret");
								// The checks run in order and only the first match shows its
								// toast; finish() does not return from this method, so the fields
								// below are still filled.
								if(jobj.getInt("islock")==1){
									Toast.makeText(context, "该会员被封号，系统自动屏蔽访问！", Toast.LENGTH_SHORT).show();
									finish();
								}else if(jobj.getInt("ishate")==1){
									Toast.makeText(context, "您被对方加入了黑名单，禁止访问！", Toast.LENGTH_SHORT).show();
									finish();
								}else if(setsecret % 10000000>=1000000){
									Toast.makeText(context, "Ta关闭了自己的资料，暂时不让看！", Toast.LENGTH_SHORT).show();
									finish();
								}
								// Marks an existing follow with the same icon that the follow
								// button sets on click; bounds must be set because
								// setCompoundDrawables draws nothing without them.
								if(jobj.getInt("islove")==1){
									Drawable ico = getResources().getDrawable(R.drawable.ic_attentioned_td_selector);  
									ico.setBounds(0, 0, ico.getMinimumWidth(), ico.getMinimumHeight());
									btnAttention.setCompoundDrawables(null, ico, null, null);
								}
								// Tests the fourth digit from the right: 1001000 % 10000 = 1000,
								// so the avatar block is hidden; 1000999 % 10000 = 999 keeps it.
								if(setsecret % 10000>=1000){
									layoutAvatar.setVisibility(View.GONE);
								}
								txtIpaddr.setText(jobj
										.getString("lastloginip")
										+ " ["
										+ jobj.getString("lastlogintime") + "]");
								txtNickname.setText(jobj.getString("nickname"));
								txtAge.setText(jobj.getString("age") + "岁"); // 年龄
								txtHeight.setText(jobj.getString("height")
										+ "cm"); // 身高
								// An empty vip string hides the badge; INVISIBLE keeps its space
								// in the row.
								if ("".equals(jobj.getString("vip"))) {
									imgVip.setVisibility(View.INVISIBLE);
								} else {
									imgVip.setVisibility(View.VISIBLE);
								}// 会员

								txtCity.setText(jobj.getString("province")
										+ "  " + jobj.getString("city") + "  "
										+ jobj.getString("area")); // 城市
								txtsign.setText(jobj.getString("tag")); // 个性签名
								txtQQ.setText(jobj.getString("qq")); // QQ
								txtPhone.setText(jobj.getString("phone")); // 手机
								txtEmail.setText(jobj.getString("email")); // 邮箱
								txtWX.setText(jobj.getString("weixin")); // 微信
								// Only the exact string "1" counts as verified; any other value,
								// including a missing-looking "0", shows the red unverified label.
								if ("1".equals(jobj.getString("checkqq"))) {
									txtQQtest.setText("已验证");
									txtQQtest.setTextColor(Color.GREEN);
								} else {
									txtQQtest.setText("未验证");
									txtQQtest.setTextColor(Color.RED);
								}
								if ("1".equals(jobj.getString("checkemail"))) {
									txtEmailtest.setText("已验证");
									txtEmailtest.setTextColor(Color.GREEN);
								} else {
									txtEmailtest.setText("未验证");
									txtEmailtest.setTextColor(Color.RED);
								}
								if ("1".equals(jobj.getString("checkphone"))) {
									txtPhonetest.setText("已验证");
									txtPhonetest.setTextColor(Color.GREEN);
								} else {
									txtPhonetest.setText("未验证");
									txtPhonetest.setTextColor(Color.RED);
								}
								txtXueli.setText(jobj.getString("education")); // 学历
								txtBrith.setText(jobj.getString("birth")); // 出生年月
								txtHunYin.setText(jobj.getString("marriage")); // 婚姻
								txtZhiye.setText(jobj.getString("industry")); // 职业
								txtShouRu.setText(jobj.getString("income")); // 年收入
								// This row is fixed text, not read from the response.
								txtXunzhao.setText("异性情人"); // 想要寻找
								txtyaoXunzhao.setText(jobj.getString("reason"));
								txtTigong.setText(jobj.getString("payhelp")); // 提供帮助
								txtDedao.setText(jobj.getString("wishhelp")); // 希望得到
								txtguannian.setText(jobj.getString("sexual"));
								txtwaimao.setText(jobj.getString("seeming")); // 列出外貌
								txtGexing.setText(jobj.getString("characters")); // 个人特征
								txtAihao.setText(jobj.getString("interests")); // 爱好运动
								txtJianjie.setText(jobj.getString("intro")); // 自我简介
								txtQiwang.setText(jobj.getString("hope")); // 对TA的期望
								userid.setText("玫瑰ID:" + uid);
								// Empty contact fields replace the text set above and hide the
								// view and verification labels, so those view links cannot be
								// clicked.
								if ("".equals(jobj.getString("qq"))) {
									txtQQsee.setVisibility(View.INVISIBLE);
									txtQQtest.setVisibility(View.INVISIBLE);
									txtQQ.setText("未填写");
								}
								if ("".equals(jobj.getString("email"))) {
									txtEmailsee.setVisibility(View.INVISIBLE);
									txtEmailtest.setVisibility(View.INVISIBLE);
									txtEmail.setText("未填写");
								}
								if ("".equals(jobj.getString("phone"))) {
									txtPhonesee.setVisibility(View.INVISIBLE);
									txtPhonetest.setVisibility(View.INVISIBLE);
									txtPhone.setText("未填写");
								}
								if ("".equals(jobj.getString("weixin"))) {
									txtWXsee.setVisibility(View.INVISIBLE);
									txtWX.setText("未填写");
								}

								photoUrl = jobj.getString("photo");
								// a "#" in the photo field marks a male user
								int sexid;
								if (photoUrl.contains("#")) {
									sexid = R.drawable.ic_male_1;
								} else {
									sexid = R.drawable.ic_female_1;
								}
								// The marker is stripped only after choosing the default icon, so
								// a value of just "#" yields an empty URL and the male icon.
								photoUrl = photoUrl.replace("#", "");
								if ("".equals(photoUrl)) {
									imgAvatar.setImageResource(sexid);
								} else
									finalBitmap.display(imgAvatar, photoUrl);

							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// This second request is created whether or not parsing above threw,
							// and it uses the intent's id rather than the parsed uid.
							HashMap<String, String> data = new HashMap<String, String>();
							data.put(
									"userid",
									String.valueOf(getIntent()
											.getIntExtra("userid", 0)));
							httpGetTask httpGetTask = new httpGetTask(data,
									new MethodObject() {

										@Override
										public void doJson(JSONObject jobj) {
											try {
												array = jobj
														.getJSONArray("photos");

												// The count label shows the array length followed by
												// a unit character.
												txtAvatarCount.setText(array.length()
														+ "张");// 照片数量

												for (int i = 0; i < array
														.length(); i++) {
													ImageView image = new ImageView(
															MainListUserInfo.this);
													// The view id is the photo's index, so the shared
													// click listener recovers the position from the
													// tapped view alone.
													image.setId(i);
													image.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															Intent intent = new Intent(
																	MainListUserInfo.this,
																	BigImageActivity.class);
															// Passes an int index here, together with the full
															// JSON list, so the viewer can open at that photo.
															intent.putExtra("i",
																	((ImageView) v)
																			.getId());
															intent.putExtra(
																	"photos",
																	array.toString());
															startActivity(intent);

														}
													});
													image.setPadding(10, 10, 10,
															10);
													// Fixed pixel size of 184 by 224 per thumbnail, not
													// scaled by density.
													image.setLayoutParams(new ViewGroup.LayoutParams(
															184, 224));
													// Inserting at index i keeps thumbnails in the same
													// order as the array.
													layoutAvatarList.addView(
															image, i);
													finalBitmap
															.display(image,
																	array.getString(i));

												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
							// Started only after the profile response has been handled, so the two
							// requests never overlap.
							httpGetTask.execute(Config.BASEURL_USERPHOTO);

						}
					});
			// First request of the chain; everything else in initData happens in its callback.
			httpGetTask.execute(Config.BASEURL_USERINFO);
		}
	}

	/**
	 * Looks up each view once and registers this activity as the click listener for every
	 * clickable one.
	 */
	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		// The title comes from the launching intent and may be null if the caller left out the
		// "title" extra.
		titlebar_title.setText(getIntent().getStringExtra("title"));

		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		imgAvatar.setOnClickListener(this);
		txtNickname = (TextView) findViewById(R.id.txtNickname);
		txtAge = (TextView) findViewById(R.id.txtAge);
		txtHeight = (TextView) findViewById(R.id.txtHeight);
		imgVip = (ImageView) findViewById(R.id.imgVip);
		txtCity = (TextView) findViewById(R.id.txtCity);
		txtsign = (TextView) findViewById(R.id.txtsign);

		txtQQ = (TextView) findViewById(R.id.txtQQ);
		txtQQtest = (TextView) findViewById(R.id.txtQQtest);
		txtQQsee = (TextView) findViewById(R.id.txtQQsee);
		// Underlines the link-like contact view labels; the other three do the same.
		txtQQsee.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		txtQQsee.setOnClickListener(this);
		txtIpaddr = (TextView) findViewById(R.id.txtIpaddr); // 最后登录IP

		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtPhonetest = (TextView) findViewById(R.id.txtPhonetest);
		txtPhonesee = (TextView) findViewById(R.id.txtPhonesee);
		txtPhonesee.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		txtPhonesee.setOnClickListener(this);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtEmailtest = (TextView) findViewById(R.id.txtEmailtest);
		txtEmailsee = (TextView) findViewById(R.id.txtEmailsee);
		txtEmailsee.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		txtEmailsee.setOnClickListener(this);
		txtWX = (TextView) findViewById(R.id.txtWX);
		txtWXsee = (TextView) findViewById(R.id.txtWXsee);
		txtWXsee.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		txtWXsee.setOnClickListener(this);
		txtAvatarCount = (TextView) findViewById(R.id.txtAvatarCount);
		layoutAvatarList = (LinearLayout) findViewById(R.id.layoutAvatarList);
		txtXueli = (TextView) findViewById(R.id.txtXueli);
		txtBrith = (TextView) findViewById(R.id.txtBrith);
		txtHunYin = (TextView) findViewById(R.id.txtHunYin);
		txtZhiye = (TextView) findViewById(R.id.txtZhiye);
		txtShouRu = (TextView) findViewById(R.id.txtShouRu);
		txtXunzhao = (TextView) findViewById(R.id.txtXunzhao);
		txtyaoXunzhao = (TextView) findViewById(R.id.txtyaoXunzhao);
		txtTigong = (TextView) findViewById(R.id.txtTigong);
		txtDedao = (TextView) findViewById(R.id.txtDedao);
		txtguannian = (TextView) findViewById(R.id.txtguannian);
		txtwaimao = (TextView) findViewById(R.id.txtwaimao);
		txtGexing = (TextView) findViewById(R.id.txtGexing);
		txtAihao = (TextView) findViewById(R.id.txtAihao);
		txtJianjie = (TextView) findViewById(R.id.txtJianjie);
		txtQiwang = (TextView) findViewById(R.id.txtQiwang);
		btnInfo = (RelativeLayout) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(this);
		btnInfo1 = (RelativeLayout) findViewById(R.id.btnInfo1);
		btnInfo1.setOnClickListener(this);
		btnInfo2 = (RelativeLayout) findViewById(R.id.btnInfo2);
		btnInfo2.setOnClickListener(this);
		btnInfo3 = (RelativeLayout) findViewById(R.id.btnInfo3);
		btnInfo3.setOnClickListener(this);
		btnSayHi = (Button) findViewById(R.id.btnSayHi);
		btnSayHi.setOnClickListener(this);
		btnAttention = (Button) findViewById(R.id.btnAttention);
		btnAttention.setOnClickListener(this);
		btnWriteLetter = (Button) findViewById(R.id.btnWriteLetter);
		btnWriteLetter.setOnClickListener(this);

		userid = (TextView) findViewById(R.id.userid);
		// Row hidden until a contact lookup succeeds, then made visible by the lookup callback.
		txtIpRow = (RelativeLayout) findViewById(R.id.txtIpRow);
		layoutAvatar = (LinearLayout) findViewById(R.id.layoutAvatar);

	}

	/**
	 * Dispatches on view id; cases that use uid or name rely on the profile response having been
	 * handled first.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the viewer with the single avatar URL as the photo list.
		case R.id.imgAvatar:
			Intent intent1 = new Intent(MainListUserInfo.this,
					BigImageActivity.class);
			intent1.putExtra("photos", photoUrl);
			// Index is sent as the string "0" here, unlike the int sent by gallery thumbnails.
			intent1.putExtra("i", "0");
			startActivity(intent1);
			break;
		case R.id.btnInfo:
			Intent intent = new Intent(MainListUserInfo.this,
					GiftActivity.class);
			intent.putExtra("uid", uid);
			startActivity(intent);
			break;
		// Greeting and follow share one request body and differ only in the endpoint chosen below.
		case R.id.btnSayHi:
		case R.id.btnAttention:
			
			if (AppUtils.checkNetWork(MainListUserInfo.this)) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(
						"userid",
						String.valueOf(BvinApp.getInstance()
								.getCurrentUser().getUserid()));
				data.put("userid2", String.valueOf(uid));
				// Request credential is the MD5 of the signed-in user id joined with a constant
				// from Config.
				data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid() + Config.MD5));
				httpGetTask httpGetTask = new httpGetTask(data,
						new MethodObject() {
							@Override
							public void doJson(JSONObject jobj) {
								try {
									Toast.makeText(context,
											jobj.getString("notice"),
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

							}
						});
				// Chooses the greeting URL for btnSayHi and the follow URL otherwise; the reply's
				// "notice" text is shown as a toast.
				httpGetTask
						.execute((view.getId() == R.id.btnSayHi) ? Config.BASEURL_MISS
								: Config.BASEURL_ADDLOVE);
				// Follow icon switches as soon as the request is sent, without waiting for the
				// reply.
				if (view.getId() == R.id.btnAttention) {
				Drawable ico = getResources().getDrawable(R.drawable.ic_attentioned_td_selector);  
				ico.setBounds(0, 0, ico.getMinimumWidth(), ico.getMinimumHeight());
				btnAttention.setCompoundDrawables(null, ico, null, null);
				}
			}
			break;
		case R.id.btnWriteLetter:
			Intent i = new Intent(MainListUserInfo.this,
					EmailContentActivity.class);
			i.putExtra("id", uid);
			i.putExtra("name", name);
			startActivity(i);
			break;
		// All four view links share one lookup request; only the phone link is told apart.
		case R.id.txtQQsee: // QQ查看
		case R.id.txtPhonesee: // 电话查看
		case R.id.txtEmailsee: // 邮箱查看
		case R.id.txtWXsee: // 微信查看
			if (AppUtils.checkNetWork(MainListUserInfo.this)) {
				showProgressDialog(MainListUserInfo.this);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(
						"userid",
						String.valueOf(BvinApp.getInstance()
								.getCurrentUser().getUserid()));
				data.put("userid2", String.valueOf(uid));
				// looktype is "1" for the phone link and "0" for QQ, email and WeChat.
				data.put("looktype", (view.getId() == R.id.txtPhonesee) ? "1"
						: "0");
				data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid() + Config.MD5));
				httpGetTask httpGetTask = new httpGetTask(data,
						new MethodObject() {
							@Override
							public void doJson(JSONObject jobj) {
								mpDialog.dismiss();
								try {
									// result "0" means the notice is a plain message; any other
									// value means notice is an array whose first element holds
									// contact fields.
									String r = jobj.getString("result");
									if ("0".equals(r)) {
										Toast.makeText(MainListUserInfo.this,
												jobj.getString("notice"),
												Toast.LENGTH_SHORT).show();
									} else {
										JSONArray array = jobj
												.getJSONArray("notice");
										// The first array element is turned back into a string and
										// reparsed, so it must be a JSON object or a JSONException
										// ends the branch.
										JSONObject jobj1 = new JSONObject(array
												.get(0).toString());
										txtIpRow.setVisibility(View.VISIBLE);
										// For result "1", QQ, email and WeChat are replaced
										// together; for "2", only the phone; any other nonzero
										// result updates no contact text but still shows the IP
										// row and the info toast.
										if ("1".equals(r)) {
											txtQQ.setText(jobj1
													.getString("qq"));
											txtEmail.setText(jobj1
													.getString("email"));
											txtWX.setText(jobj1
													.getString("weixin"));
										} else if ("2".equals(r)) {
											txtPhone.setText(jobj1
													.getString("phone"));
										}
										Toast.makeText(MainListUserInfo.this,
												jobj1.getString("info"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
				httpGetTask.execute(Config.BASEURL_LOOKCONTACT);
			}
			break;
		// Each of these info rows opens a list screen for this profile's uid; two also pass page
		// 3.
		case R.id.btnInfo1:
			Intent intent1_1 = new Intent(MainListUserInfo.this,
					YuehuiListActivity.class);
			intent1_1.putExtra("uid", uid);
			startActivity(intent1_1);
			break;
		case R.id.btnInfo2:
			Intent intent1_2 = new Intent(MainListUserInfo.this,
					StoryActivity.class);
			intent1_2.putExtra("uid", uid);
			intent1_2.putExtra("page", 3);
			startActivity(intent1_2);
			break;
		case R.id.btnInfo3:
			Intent intent1_3 = new Intent(MainListUserInfo.this,
					TagListActivity.class);
			intent1_3.putExtra("uid", uid);
			intent1_3.putExtra("page", 3);
			startActivity(intent1_3);
			break;
		// Title bar back button closes the screen.
		case R.id.titlebar_left:
			finish();
			break;
		}
	}
}
