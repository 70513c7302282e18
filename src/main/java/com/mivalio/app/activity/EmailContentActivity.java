/*
 * Shows the messages between the current user and the user whose id arrives as the "id" intent
 * extra, and lets the user send a new message. initData requests one page of letters along with
 * both users' ids, nicknames and photos. Each reply inserts its letters at the top of itemData, so
 * pull-to-refresh loads older pages above the ones already shown. Sending posts the text in the
 * edit box, and the reply adds a local Item with which set to 0 and the server's notice as its
 * remark. MyAdapter picks the sent or received row layout by which and loads avatars through the
 * shared FinalBitmap.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailContentActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private Button btnSend;
	private EditText editMail;
	private LoadListView email_list;
	private MyAdapter adapter;
	private ArrayList<Item> itemData = new ArrayList<Item>();
	private String nickname;
	/**
	 * Current user's avatar value from the reply. A "#" in it selects the male placeholder
	 * drawable, and the rest, with "#" removed, is the image location passed to FinalBitmap.
	 */
	private String photo = "";
	private String nickname2;
	private String photo2;
	private FinalBitmap finalBitmap;
	/**
	 * userid is the current user as the server reports it. userid2 is the other party: it is first
	 * read from the intent and then overwritten by each reply.
	 */
	private int userid;
	private int userid2;
	/**
	 * Next page to request; it is incremented as soon as the request is built.
	 */
	private int pageNum = 1;

	// title
	private Button titlebar_left;
	private TextView titlebar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_content_activity);

		mContext = this;
		userid2 = getIntent().getIntExtra("id", 0);

		// Avatars load on up to three threads, show the loading and load-fail drawables, and are
		// cached on disk under the app's files directory.
		finalBitmap = FinalBitmap.create(mContext);
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configLoadingImage(R.drawable.loading);
		finalBitmap.configLoadfailImage(R.drawable.loadfail);
		finalBitmap.configDiskCachePath(mContext.getApplicationContext()
				.getFilesDir().toString());

		initViews();
		initData();
	}

	@Override
	public void initViews() {
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(getIntent().getStringExtra("name"));
		email_list = (LoadListView) findViewById(R.id.email_list);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		editMail = (EditText) findViewById(R.id.editMail);

		email_list.setInterface(new LoadListView.IReflashListener() {

			// Pull-to-refresh fetches the next, older page instead of reloading, and the reply
			// puts that page above the current rows.
			@Override
			public void onReflash() {
				// 获取最新数据
				initData();
				// 通知界面显示
				email_list.reflashComplete();
			}
		});

		email_list.setHideFooter();
	}

	@Override
	public void initData() {
		if (AppUtils.checkNetWork(mContext)) {
			showProgressDialog(mContext, "加载聊天记录……");
			HashMap<String, String> valuePairs = new HashMap<String, String>();
			valuePairs.put(
					"userid",
					BvinApp.getInstance().getCurrentUser().getUserid() + "");
			valuePairs.put(
					"userpwd",
					Tool.getMD5(BvinApp.getInstance().getCurrentUser()
							.getUserid()
							+ Config.MD5));
			valuePairs.put("page", pageNum + "");
			pageNum++;
			// The other party's id is sent, so the server returns only this conversation.
			valuePairs.put("userid2", userid2 + "");
			new httpGetTask(valuePairs, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {
					try {
						// The dialog is dismissed before parsing, so a reply that fails to parse
						// still closes it.
						if (mpDialog.isShowing()) {
							mpDialog.dismiss();
						}
						JSONArray jarr = jobj.getJSONArray("letters");
						// Each reply repeats both users' details, and these overwrite the fields
						// that MyAdapter reads for every row.
						userid = jobj.getInt("userid");
						nickname = jobj.getString("nickname");
						photo = jobj.getString("photo");
						photo2 = jobj.getString("photo2");
						userid2 = jobj.getInt("userid2");
						nickname2 = jobj.getString("nickname2");
						// Each letter is inserted at index 0, so a page's order is reversed and
						// the whole page sits above the earlier ones. For example, page 1
						// returning A, B gives B, A, and page 2 returning C then gives C, B, A.
						for (int i = 0; i < jarr.length(); i++) {
							Item item = new Item();
							JSONObject jobj1 = new JSONObject(jarr.get(i)
									.toString());
							item.id = jobj1.getInt("id");
							item.which = jobj1.getInt("which");
							item.content = jobj1.getString("content");
							item.adddate = jobj1.getString("adddate");
							// older pages go to the top of the list
							itemData.add(0, item);
						}
						if (itemData.size() > 0) {
							showList();
						}
						// pageNum is 2 only after the first page, so the list jumps to the last,
						// newest row once on first load and keeps its place when older pages are
						// added.
						if (pageNum == 2) {
							email_list.setSelection(email_list.getCount() - 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).execute(Config.BASEURL_GETEMAIL);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.btnSend:
			if (AppUtils.checkNetWork(mContext)) {
				// Declared final so the callback can read back the exact content that was sent.
				final HashMap<String, String> valuePairs = new HashMap<String, String>();
				valuePairs
						.put("userid", BvinApp.getInstance().getCurrentUser()
								.getUserid()
								+ "");
				valuePairs
						.put("userpwd",
								Tool.getMD5(BvinApp.getInstance().getCurrentUser()
										.getUserid()
										+ Config.MD5));
				valuePairs.put("content", editMail.getText().toString()
						+ "");
				valuePairs.put("userid2", userid2 + "");
				new httpGetTask(valuePairs, new MethodObject() {
					@Override
					public void doJson(JSONObject jobj) {
						try {
							String notice = jobj.getString("notice");
							Item item = new Item();
							// The sent message is built from local values with which 0, so it uses
							// the sent layout. Its adddate is empty, and the server's notice is
							// shown beneath it as remark.
							item.id = 0;
							item.content = valuePairs.get("content");
							item.which = 0;
							item.remark = notice;
							item.adddate = "";
							itemData.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
							// Returning here skips the list refresh and leaves the input untouched
							// when the reply has no notice.
							return;
						}
						showList();
						// The input is cleared only if it still holds the sent text, so anything
						// typed while the request was pending is kept.
						if (editMail.getText().toString().equals(valuePairs.get("content")))
							editMail.setText("");
						// Scrolls to the bottom, where the new message was appended.
						email_list.setSelection(email_list.getCount() - 1);
					}
				}).execute(Config.BASEURL_SENDEMAIL);
			}
			break;
		}
	}

	private void showList() {
		if (adapter == null) {
			adapter = new MyAdapter();
			email_list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		email_list.loadComplete();
	}

	class Item {
		public int id;
		// 0 = sent, 1 = received
		public int which;
		public String content;
		public String adddate;
		public String remark;
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return itemData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return itemData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {

			// Each call inflates a new row. When which is 0, the row uses the current user's photo
			// and opens that user's profile; when which is 1, it uses the other user's photo and
			// profile.
			if (itemData.get(arg0).which == 0) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.mail_content_send, null);
				ImageView img = (ImageView) view.findViewById(R.id.imgAvatar);
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								MainListUserInfo.class);
						intent.putExtra("userid", userid);
						intent.putExtra("title", nickname);
						mContext.startActivity(intent);
					}
				});
				TextView txtContent = (TextView) view
						.findViewById(R.id.txtContent);
				TextView txtAutoRequest = (TextView) view
						.findViewById(R.id.txtAutoRequest);
				TextView txtTime = (TextView) view.findViewById(R.id.txtTime);

				txtContent.setText(itemData.get(arg0).content);
				txtTime.setText(itemData.get(arg0).adddate);
				txtAutoRequest.setText(itemData.get(arg0).remark);
				int loadstate;
				// If photo contains "#", the placeholder is the male drawable. A photo of just "#"
				// becomes empty once "#" is removed, so that placeholder is shown and nothing is
				// loaded.
				if (photo.contains("#")) {
					loadstate = R.drawable.ic_male_1;
				} else {
					loadstate = R.drawable.ic_female_1;
				}
				if ("".equals(photo.replace("#", ""))) {
					img.setImageResource(loadstate);
				} else {
					finalBitmap.display(img, photo.replace("#", ""));
				}
			} else if (itemData.get(arg0).which == 1) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.mail_content_receive, null);
				ImageView img2 = (ImageView) view.findViewById(R.id.imgAvatar2);
				img2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								MainListUserInfo.class);
						intent.putExtra("userid", userid2);
						intent.putExtra("title", nickname2);
						mContext.startActivity(intent);
					}
				});
				TextView txtContent = (TextView) view
						.findViewById(R.id.txtContent);
				TextView txtTime = (TextView) view.findViewById(R.id.txtTime);

				txtContent.setText(itemData.get(arg0).content);
				txtTime.setText(itemData.get(arg0).adddate);

				int loadstate2;
				// Same rule as the sent row, applied to the other user's photo2.
				if (photo2.contains("#")) {
					loadstate2 = R.drawable.ic_male_1;
				} else {
					loadstate2 = R.drawable.ic_female_1;
				}
				if ("".equals(photo2.replace("#", ""))) {
					img2.setImageResource(loadstate2);
				} else {
					finalBitmap.display(img2, photo2.replace("#", ""));
				}
			}
			return view;
		}

	}

}
