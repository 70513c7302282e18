package com.mivalio.app.fragmentpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.activity.EmailContentActivity;
import com.mivalio.app.activity.MainListUserInfo;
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

/**
 * Mail tab with three lists chosen by type. It loads pages from Config.BASEURL_GETEMAILLIST and
 * deletes a row after a long press and confirmation.
 */
public class FragmentPage3 extends Fragment implements View.OnClickListener {

	private Context mContext;
	public Dialog mpDialog;
	private LoadListView email_list;
	private Button titlebar_left;
	private TextView titlebar_title;
	private RelativeLayout id_ll_new;
	private RelativeLayout id_ll_famale;
	private RelativeLayout id_ll_male;
	private TextView id_tv_new;
	private TextView id_tv_famale;
	private TextView id_tv_male;
	private ImageView id_iv_new;
	private ImageView id_iv_famale;
	private ImageView id_iv_male;
	private TextView emptyText;
	private int pageNum = 1;
	private EmailAdapter adapter;
	private FinalBitmap finalBitmap;
	private int type = 0;
	private ArrayList<Item> itemData = new ArrayList<Item>();
	private boolean init = false;
	private Item currentItem;
	private int lid = 0;
	private boolean listReady = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_3, null);

		mContext = getActivity();
		// A new view starts without an adapter, so the first showList installs one on the new
		// list.
		listReady=false;
		finalBitmap = FinalBitmap.create(mContext);
		finalBitmap.configBitmapLoadThreadSize(3);// 设置并发下载数量
		finalBitmap.configLoadingImage(R.drawable.loading); // 设置图片在进行下载时显示的默认图片
		finalBitmap.configLoadfailImage(R.drawable.loadfail);
		finalBitmap.configDiskCachePath(mContext.getApplicationContext()
				.getFilesDir().toString()); // 缓存地址
		initview(view);
		initdata();
		return view;
	}

	/**
	 * Without network this does nothing: no dialog is shown and no page is requested.
	 */
	private void initdata() {
		if (AppUtils.checkNetWork(mContext)) {
			showProgressDialog(mContext);
			// A refresh or tab switch restarts at page 1. The old rows stay in itemData until the
			// response handler clears them.
			if (init) {
				pageNum = 1;
			}
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userid", BvinApp.getInstance()
					.getCurrentUser().getUserid() + "");
			// userpwd is the MD5 of the userid concatenated with Config.MD5, the same in every
			// request in this class.
			data.put("userpwd", Tool.getMD5(BvinApp.getInstance()
					.getCurrentUser().getUserid()
					+ Config.MD5));
			data.put("page", pageNum + "");
			// The counter advances as soon as the request is sent, not when it succeeds, so a page
			// that fails or doesn't parse is skipped by the next load.
			pageNum++;
			data.put("type", type + "");

			new httpGetTask(data, new MethodObject() {

				@Override
				public void doJson(JSONObject jobj) {
					if (init) {
						init = false;
						itemData.clear();
					}
					try {
						JSONArray array = jobj.getJSONArray("letters");
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								Item item = new Item();
								JSONObject jobj1 = new JSONObject(
										array.get(i).toString());
								// Type 1 rows carry only userid, content and adddate; other types
								// carry the profile fields. noread is read for every type.
								if (type == 1) {
									item.userid = jobj1.getInt("userid");
									item.content = jobj1.getString("content");
									item.adddate = jobj1.getString("adddate");
								} else {
									item.userid = jobj1.getInt("userid");
									item.nickname = jobj1.getString("nickname");
									item.age = jobj1.getInt("age");
									item.height = jobj1.getInt("height");
									item.province = jobj1
											.getString("province");
									item.city = jobj1.getString("city");
									item.photo = jobj1.getString("photo");
									item.vip = jobj1.getString("vip");
									item.num = jobj1.getInt("num");
								}
								item.noread = jobj1.getInt("noread");
								itemData.add(item);
							}
						} else {
							// pageNum was already advanced when the request went out, so it is 2
							// after a first-page request. Only a value above 2 means a later page
							// came back empty; that case shows the last-page toast instead of the
							// empty-list text.
							if (pageNum > 2) {
								Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_SHORT).show();
							} else {
								if (type == 0) {
									emptyText.setText("还没有收到站内信，赶快努力哦！");
								} else if (type == 1) {
									emptyText.setText("暂时没有系统消息");
								} else if (type == 5) {
									emptyText.setText("没人理我，其实我可以主动的^_^");
								}
							}
						}
						showList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The dialog is dismissed even when JSON parsing fails, because the exception
					// is caught above.
					mpDialog.dismiss();
				}
			}).execute(Config.BASEURL_GETEMAILLIST);
		}
	}

	private void initview(View view) {
		titlebar_left = (Button) view.findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.INVISIBLE);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_title.setText("邮件");
		id_ll_new = (RelativeLayout) view.findViewById(R.id.id_ll_new);
		id_ll_famale = (RelativeLayout) view.findViewById(R.id.id_ll_famale);
		id_ll_male = (RelativeLayout) view.findViewById(R.id.id_ll_male);
		id_ll_new.setOnClickListener(this);
		id_ll_famale.setOnClickListener(this);
		id_ll_male.setOnClickListener(this);

		id_tv_new = (TextView) view.findViewById(R.id.id_tv_new);
		id_tv_new.setText("普通邮件");
		id_tv_famale = (TextView) view.findViewById(R.id.id_tv_famale);
		id_tv_famale.setText("系统");
		id_tv_male = (TextView) view.findViewById(R.id.id_tv_male);
		id_tv_male.setText("打招呼");

		id_iv_new = (ImageView) view.findViewById(R.id.id_iv_new);
		id_iv_famale = (ImageView) view.findViewById(R.id.id_iv_famale);
		id_iv_male = (ImageView) view.findViewById(R.id.id_iv_male);

		email_list = (LoadListView) view.findViewById(R.id.email_list);
		emptyText = (TextView) view.findViewById(R.id.emptyText);
		RelativeLayout emptyView = (RelativeLayout) view
				.findViewById(R.id.empty);
		email_list.setEmptyView(emptyView);
		
		email_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setMessage("确定删除？");
						builder.setTitle("提示");
						// List positions are taken as one past the itemData index, so position 1
						// is itemData[0]. The click listener below uses the same offset.
						currentItem = itemData.get(position - 1);
						// The delete request sends this row's userid as its id.
						lid = currentItem.userid;
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										HashMap<String, String> data = new HashMap<String, String>();
										data.put(
												"userid",
												BvinApp.getInstance()
														.getCurrentUser().getUserid()
														+ "");
										data.put(
												"userpwd",
												Tool.getMD5(BvinApp.getInstance()
														.getCurrentUser()
														.getUserid()
														+ Config.MD5));
										data.put("id", lid + "");
										data.put("action", "letter");
										new httpGetTask(data,
												new MethodObject() {
													@Override
													public void doJson(
															JSONObject jobj) {
														try {
															if (jobj
																	.getInt("result") > 0) {
																// The row picked on long press is removed by object
																// identity, and only when result is positive. The
																// notice text is shown either way.
																itemData.remove(currentItem);
																adapter.notifyDataSetChanged();
															}
															Toast.makeText(
																	mContext,
																	jobj.getString("notice"),
																	Toast.LENGTH_SHORT).show();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}).execute(Config.BASEURL_Del);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						builder.create().show();
						return true;
					}
				});

		email_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Type 1 rows parse only userid, content and adddate, so nickname here is
						// always the empty default. A non-zero userid opens that user's profile. A
						// zero userid with unread messages only asks the server to clear them.
						if(type==1){
							if (itemData.get(position - 1).userid != 0) {
								Intent intent = new Intent(mContext,
										MainListUserInfo.class);
								intent.putExtra("title",
										itemData.get(position - 1).nickname);
								intent.putExtra("userid",
										itemData.get(position - 1).userid);
								startActivity(intent);
							}else{
								if(itemData.get(position - 1).noread > 0){
									HashMap<String, String> data = new HashMap<String, String>();
									data.put(
											"userid",
											BvinApp.getInstance()
													.getCurrentUser().getUserid()
													+ "");
									data.put(
											"userpwd",
											Tool.getMD5(BvinApp.getInstance()
													.getCurrentUser()
													.getUserid()
													+ Config.MD5));
									data.put("userid2",itemData.get(position - 1).userid+"");
									new httpGetTask(data,new MethodObject()).execute(Config.BASEURL_CLEARNOREAD);
								}
							}
						}else{
							Intent intent = new Intent(mContext,
									EmailContentActivity.class);
							intent.putExtra("name",
									itemData.get(position - 1).nickname);
							intent.putExtra("id",
									itemData.get(position - 1).userid);
							startActivity(intent);
						}
						// For any tapped row with unread messages, the count is broadcast. It is
						// then zeroed locally and the badge on the tapped row is hidden, so the
						// list matches without a reload.
						if(itemData.get(position - 1).noread > 0){
							Intent intent = new Intent();
							intent.setAction("cn.mivalio.action.clearnoread");    
							intent.putExtra("count", itemData.get(position - 1).noread);      
							mContext.sendBroadcast(intent); 
							itemData.get(position - 1).noread=0;
							((TextView)view.findViewById(R.id.email_data)).setVisibility(View.GONE);
						}
					}
				});
		// setInterface is called twice with different listener types: one for pull refresh, one
		// for loading the next page. reflashComplete runs right after the request starts, not when
		// its data arrives.
		email_list.setInterface(new LoadListView.IReflashListener() {
			@Override
			public void onReflash() {
				init = true;
				initdata();
				email_list.reflashComplete();
			}
		});

		email_list.setInterface(new LoadListView.ILoadListener() {
			@Override
			public void onLoad() {
				initdata();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Each tab sets its type (0 plain, 1 system, 5 greeting), then forces a reload from page 1
		// with a new adapter.
		switch (view.getId()) {
		case R.id.id_ll_new:
			id_tv_new.setTextColor(getResources().getColor(
					R.color.tablineColor));
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_new.setVisibility(View.VISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			type = 0;
			init = true;
			listReady=false;
			initdata();
			break;
		case R.id.id_ll_famale:
			id_tv_new.setTextColor(Color.BLACK);
			id_tv_famale.setTextColor(getResources().getColor(
					R.color.tablineColor));
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_new.setVisibility(View.INVISIBLE);
			id_iv_famale.setVisibility(View.VISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			type = 1;
			init = true;
			listReady=false;
			initdata();
			break;
		case R.id.id_ll_male:
			id_tv_new.setTextColor(Color.BLACK);
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(getResources().getColor(
					R.color.tablineColor));
			id_iv_new.setVisibility(View.INVISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.VISIBLE);
			type = 5;
			init = true;
			listReady=false;
			initdata();
			break;
		default:
			break;
		}
	}

	class Item {
		public int id = 0;
		public int userid = 0;
		public String nickname = "";
		public int age = 0;
		public int height = 0;
		public String province = "";
		public String city = "";
		public String photo = "";
		public int num = 0;
		public String vip = "";
		public String content = "";
		public String adddate = "";
		public int noread;
	}

	/**
	 * listReady is false on first view creation and after each tab switch, so a new adapter is set
	 * then. Otherwise the existing adapter is told the data changed. loadComplete runs either way.
	 */
	private void showList() {
		if(!listReady){
			adapter = new EmailAdapter();
			email_list.setAdapter(adapter);
			listReady=true;
      }else{
      	adapter.notifyDataSetChanged();
          }
		email_list.loadComplete();
	}

	public void showProgressDialog(Context context) {
		mpDialog = Tool.createLoadingDialog(context, "正在加载站内信……");
		mpDialog.show();
	}

	class EmailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemData.size();
		}

		@Override
		public Object getItem(int position) {
			return itemData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View items=null;
			// The row layout follows the current type, and a new row is inflated on every call;
			// convertView is not reused.
			if(type==1){
				items = LayoutInflater.from(mContext).inflate(
						R.layout.email_systemitem, null);
				TextView txtSystemContent = (TextView) items.findViewById(R.id.txtSystemContent);
				TextView txtAdddate = (TextView) items.findViewById(R.id.txtAdddate);
				
				txtSystemContent.setText(itemData.get(position).content);
				txtAdddate.setText(itemData.get(position).adddate);
			}else{
				items = LayoutInflater.from(mContext).inflate(
						R.layout.email_itemlayout, null);
				ImageView img = (ImageView) items.findViewById(R.id.email_img);
				TextView email_name = (TextView) items.findViewById(R.id.email_name);
				TextView email_age = (TextView) items.findViewById(R.id.email_age);
				TextView email_height = (TextView) items.findViewById(R.id.email_height);
				TextView email_eare = (TextView) items.findViewById(R.id.email_eare);
				TextView email_content = (TextView) items.findViewById(R.id.email_content);
				email_name.setText(itemData.get(position).nickname);
				email_age.setText(itemData.get(position).age + "岁");
				email_height.setText(itemData.get(position).height + "cm");
				email_eare.setText(itemData.get(position).province);
				ImageView viptag = (ImageView) items
						.findViewById(R.id.viptag);
				email_content.setText(itemData.get(position).num + "条信息");
				// An empty vip string hides the tag; any other value shows it.
				if ("".equals(itemData.get(position).vip)) {
					viptag.setVisibility(View.GONE);
				} else {
					viptag.setVisibility(View.VISIBLE);
				}
				// a "#" in the photo value selects the male placeholder image
				int mypic = -1;
				String imgurl = itemData.get(position).photo;
				if (imgurl.contains("#")) {
					mypic = R.drawable.ic_male_1;
				} else {
					mypic = R.drawable.ic_female_1;
				}
				// The marker is stripped before the empty check, so a photo value of just "#"
				// shows the male placeholder and downloads nothing.
				imgurl = imgurl.replace("#", "");
				if ("".equals(imgurl)) {
					img.setImageResource(mypic);
				} else {
					finalBitmap.display(img, imgurl);
				}
			}
			TextView email_data = (TextView) items.findViewById(R.id.email_data);
			// The badge is shown only when noread is positive; otherwise its visibility stays as
			// inflated.
			if(itemData.get(position).noread>0){
				email_data.setVisibility(View.VISIBLE);
				email_data.setText(itemData.get(position).noread+"");
			}
			return items;
		}
	}
}
