/*
 * Shows a paged list of users loaded from Config.BASEURL_MAIN in one of two modes: a default mode
 * (initdata, search = 1) or a filtered mode (initSearchData, search = 2) built from city, age,
 * sex, order and extra filters delivered by broadcast. Each request sends pageNum and then
 * advances it. Each reply goes through FillSearchBox, which copies the server's echoed filters
 * into fields and labels, and then FillUser, which appends users and refreshes the list. The init
 * flag marks a fresh start: the request resets to page 1 and the next FillUser clears the list,
 * while load-more calls leave it false so pages append.
 */
package com.mivalio.app.fragmentpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.activity.MainListUserInfo;
import com.mivalio.app.activity.SearchActivity;
import com.mivalio.app.adapter.MainListAdapter;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.entity.ListUser;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.AgeHeightDialogUtil;
import com.mivalio.app.view.CityPickDialogUtil;
import com.mivalio.app.view.LoadListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPage1 extends Fragment implements View.OnClickListener {
    private Context context;
    private LoadListView loadListView;
    private MainListAdapter adapter;
    /**
     * Passed to the adapter in the first showList call and afterwards only cleared or appended,
     * never reassigned, so it stays the object the adapter was given.
     */
    private ArrayList<ListUser> users = new ArrayList<ListUser>();
    /**
     * Next page to request; each request sends it and then increments it, so after a reset the
     * first call asks for page 1 and leaves it at 2.
     */
    private int pageNum = 1;
    /**
     * Sex and order codes; -1 means unset and keeps them out of the filtered request, otherwise
     * they are indexes into sexArrary and orderArrary.
     */
    private int sex = -1;
    private int order = -1;
    private Button titlebar_left,titlebar_rightbutton;
	private TextView titlebar_title;
	/**
	 * 1 while the list shows initdata results, 2 while it shows initSearchData results; refresh
	 * and load-more pick the request from it.
	 */
	private int search = 1;
	/**
	 * True when the next request starts over at page 1 and the next FillUser must clear users;
	 * FillUser sets it back to false.
	 */
	private boolean init = false;
	
	private RelativeLayout btnCity,btnAge,btnSex,btnOrder;
	private CityPickDialogUtil cp;
	private AgeHeightDialogUtil ah;
	private TextView txtCity, txtAge, txtSex, txtOrder, emptyText;
	private String province, city, age1text, age2text, height1text, height2text, education_etitem, marriage_etitem, income_etitem, photo;
	/**
	 * Label order must match the codes: FillSearchBox maps sex 0 and 1 and order 0 to 4 onto these
	 * entries, and the pick dialogs store the chosen index as the code.
	 */
	private String[] sexArrary = new String[] { "女士", "男士" };
	private String[] orderArrary = new String[] { "照片优先", "注册优先", "在线优先", "人气优先", "活跃优先" };
	public Dialog mpDialog;
	/**
	 * Reset in onCreateView so a recreated view gets a new adapter instead of notifying the old
	 * one.
	 */
	private boolean listReady = false;
	private MyBroadcastReciver reciver;
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommend_fragment_layout, null);
		context = getActivity();
		listReady = false;
		
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("cn.mivalio.action.search");
		reciver = new MyBroadcastReciver();
		// A receiver is registered for each created view and unregistered in onDestroyView, so the
		// two must stay paired.
		getActivity().registerReceiver(reciver, intentFilter);
		
		cp = new CityPickDialogUtil(getActivity(), true) {
			@Override
			public void finshDo() {
				// The picker result is read back from txtCity; text like "A B" gives province A
				// and city B, while text without a space leaves both fields as they were.
				String Scity = txtCity.getText().toString();
				if(Scity.contains(" ")){
					province = Scity.split(" ")[0];
	    			city = Scity.split(" ")[1];
				}
				init = true;
				initSearchData();
			}
		};
		cp.init();
		
		ah = new AgeHeightDialogUtil(getActivity()) {
			@Override
			public void finshDo() {
				// With the suffix removed, "20-30" gives age1text "20" and age2text "30"; text
				// without a dash keeps the old values.
				String ages = txtAge.getText().toString().replace("岁", "");
				if(ages.contains("-")){
					age1text = ages.split("-")[0];
	    			age2text = ages.split("-")[1];
				}
				init = true;
				initSearchData();
			}
		};
		
		// initView must run before initdata because the reply handlers write to the views it looks
		// up.
		initView(view);
		init = true;
		initdata();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(reciver);
		super.onDestroyView();
	}
	
    private void initdata() {

		if (AppUtils.checkNetWork(context)) {
			// Only a fresh start resets paging and shows the loading dialog; load-more calls keep
			// the current page.
			if (init) {
				search = 1;
				pageNum = 1;
				showProgressDialog(context);
			}
			// 设置请求参数
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userid", "" + BvinApp.getInstance().getCurrentUser().getUserid());
			data.put("city", "1");
			data.put("page", "" + pageNum);
			Log.e("userid", "" + BvinApp.getInstance().getCurrentUser().getUserid());
			Log.e("page", "" + pageNum);
			pageNum++;
			new httpGetTask(data, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {
					FillSearchBox(jobj);
					FillUser(jobj);
					// Closes the dialog opened by showProgressDialog once both fill steps have
					// run.
					if (mpDialog.isShowing())
						mpDialog.dismiss();
				}
			}).execute(Config.BASEURL_MAIN);
		}
	}
    
    private void initSearchData() {
		if (AppUtils.checkNetWork(context)) {
			// Switches the list to filtered mode; unlike initdata this path shows no loading
			// dialog.
			if (init) {
				search = 2;
				pageNum = 1;
			}
			// 设置请求参数
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userid", "" + BvinApp.getInstance().getCurrentUser().getUserid());
			data.put("page", "" + pageNum);
			pageNum++;
			// Only non-empty filters are sent, so a null or empty field leaves that criterion out
			// of the request.
			if (province != null && !"".equals(province)) {
				data.put("province", province);
			}
			if (city != null && !"".equals(city)) {
				data.put("city", city);
			}
			if (age1text != null && !"".equals(age1text)) {
				data.put("age1", age1text);
			}
			if (age2text != null && !"".equals(age2text)) {
				data.put("age2", age2text);
			}
			if (height1text != null && !"".equals(height1text)) {
				data.put("height1", height1text);
			}
			if (height2text != null && !"".equals(height2text)) {
				data.put("height2", height2text);
			}
			if (education_etitem != null && !"".equals(education_etitem)) {
				data.put("education", education_etitem);
			}
			if (marriage_etitem != null && !"".equals(marriage_etitem)) {
				data.put("marriage", marriage_etitem);
			}
			if (income_etitem != null && !"".equals(income_etitem)) {
				data.put("income", income_etitem);
			}
			if (photo != null && !"".equals(photo)) {
				data.put("photo", photo);
			}
			if (sex != -1) {
				data.put("sex", "" + sex);
			}
			if (order != -1) {
				data.put("order", "" + order);
			}
			new httpGetTask(data, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {
					FillSearchBox(jobj);
					FillUser(jobj);
				}
			}).execute(Config.BASEURL_MAIN);
		}

	}
    
    private void FillSearchBox(JSONObject jobj){
    	try {
    		// Overwrites the filter fields with the server's echoed search object, so later
    		// filtered or paged requests reuse what the server applied. Fields are assigned one by
    		// one, so a missing key stops the copy part way and the exception is only printed.
    		JSONObject jobj1 = jobj.getJSONObject("search");
			province = jobj1.getString("province");
			city = jobj1.getString("city");
			age1text = jobj1.getString("age1");
			age2text = jobj1.getString("age2");
			sex = jobj1.getInt("sex");
        	order = jobj1.getInt("order");
        	
        	
        	txtCity.setText(province + " " + city);
			txtAge.setText(age1text + "-" + age2text + "岁");
			// Codes outside 0 and 1 for sex, or 0 to 4 for order, leave the existing labels
			// unchanged.
			if (sex == 0) {
				txtSex.setText("女士");
			} else if (sex == 1) {
				txtSex.setText("男士");
			}
			if (order == 0) {
				txtOrder.setText("照片优先");
			} else if (order == 1) {
				txtOrder.setText("注册优先");
			} else if (order == 2) {
				txtOrder.setText("在线优先");
			} else if (order == 3) {
				txtOrder.setText("人气优先");
			} else if (order == 4) {
				txtOrder.setText("活跃优先");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    private void FillUser(JSONObject jobj){
    	// The clear happens when the reply arrives, not when the request is sent, so old rows stay
    	// visible until new data replaces them.
    	if (init) {
    		init = false;
    		users.clear();
		}
		try {
			JSONArray array = jobj.getJSONArray("users");
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					ListUser user = new ListUser();
					// Each element is re-parsed from its string form; a missing key throws, which
					// skips the remaining users and the showList call.
					JSONObject jobj1 = new JSONObject(array.get(i).toString());
					user.setUserid(jobj1.getInt("userid"));
					user.setNickname(jobj1.getString("nickname"));
					user.setAge(jobj1.getInt("age"));
					user.setSex(jobj1.getInt("sex"));
					user.setHeight(jobj1.getInt("height"));
					user.setProvince(jobj1.getString("province"));
					user.setCity(jobj1.getString("city"));
					user.setArea(jobj1.getString("area"));
					user.setVip(jobj1.getString("vip"));
					user.setPhoto(jobj1.getString("photo"));
					user.setTag(jobj1.getString("tag"));
					user.setLen(jobj1.getString("len"));
					users.add(user);
				}
			} else {
				// An empty page puts the current city and a no-results message into emptyText and
				// leaves users as it is.
				emptyText.setText(city + "在该搜索条件下没有记录");
			}

			showList(users, context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	private void initView(View view) {
		titlebar_left = (Button) view.findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.INVISIBLE);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_title.setText("同城");
		loadListView = (LoadListView) view.findViewById(R.id.loadlistview);
		
		titlebar_rightbutton = (Button) view.findViewById(R.id.titlebar_rightbutton);
		titlebar_rightbutton.setVisibility(View.VISIBLE);
		titlebar_rightbutton.setText("筛选");
		titlebar_rightbutton.setOnClickListener(this);
		
		btnCity = (RelativeLayout) view.findViewById(R.id.btnCity1);
		btnAge = (RelativeLayout) view.findViewById(R.id.btnAge1);
		btnSex = (RelativeLayout) view.findViewById(R.id.btnSex1);
		btnOrder = (RelativeLayout) view.findViewById(R.id.btnOrder1);
		btnCity.setOnClickListener(this);
		btnAge.setOnClickListener(this);
		btnSex.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		
		txtCity = (TextView) view.findViewById(R.id.txtCity1);
		txtAge = (TextView) view.findViewById(R.id.txtAge1);
		txtSex = (TextView) view.findViewById(R.id.txtSex1);
		txtOrder = (TextView) view.findViewById(R.id.txtOrder1);
		
		emptyText = (TextView) view.findViewById(R.id.emptyText);
		
		loadListView.setEmptyView((RelativeLayout) view.findViewById(R.id.empty));
		loadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(FragmentPage1.this.context,
						MainListUserInfo.class);
				// List positions are taken as one ahead of users, so position 1 opens users[0].
				intent.putExtra("title", users.get(arg2 - 1).getNickname());
				intent.putExtra("userid", users.get(arg2 - 1).getUserid());
				FragmentPage1.this.context.startActivity(intent);
			}
		});
		
		// Pull-to-refresh restarts whichever mode is active at page 1; reflashComplete is called
		// right after the request starts, not when its reply arrives.
		loadListView.setInterface(new LoadListView.IReflashListener() {
			@Override
			public void onReflash() {
				init = true;
				if (search == 1) {
					initdata();
				} else {
					initSearchData();
				}
				loadListView.reflashComplete();
			}
		});
		// Load-more leaves init false, so the reply is appended to users.
		loadListView.setInterface(new LoadListView.ILoadListener() {
			@Override
			public void onLoad() {
				if (search == 1) {
					initdata();
				} else {
					initSearchData();
				}
			}
		});
	
	}
	
	public void showProgressDialog(Context context) {
		mpDialog = Tool.createLoadingDialog(context, "正在加载会员列表……");
		mpDialog.show();
	}
	 
	private void showList(ArrayList<ListUser> users, Context context) {
		// The first call builds the adapter over users; later calls only notify, because users is
		// changed in place.
		if (listReady == false) {
			adapter = new MainListAdapter(users, context);
			loadListView.setAdapter(adapter);
			listReady = true;
		} else {
			adapter.notifyDataSetChanged();
		}
		loadListView.loadComplete();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.btnCity1:
				cp.dateTimePicKDialog(txtCity);
				break;
			case R.id.btnAge1:
				ah.agePicKDialog(txtAge);
				break;
			case R.id.btnSex1:
				new AlertDialog.Builder(context)
						.setTitle("选择性别")
						.setSingleChoiceItems(
								sexArrary,
								Tool.GetArrayId(sexArrary,
										txtSex.getText().toString()),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The chosen index becomes the sex code sent by
										// initSearchData, e.g. picking the second entry sends
										// sex=1.
										sex = which;
										init = true;
										initSearchData();
										((AlertDialog) dialog)
												.getButton(
														AlertDialog.BUTTON_POSITIVE)
												.performClick();
									}
								}).show();
				break;
			case R.id.btnOrder1:
				new AlertDialog.Builder(context)
						.setTitle("排序方式")
						.setSingleChoiceItems(
								orderArrary,
								Tool.GetArrayId(orderArrary,
										txtOrder.getText().toString()),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Likewise the chosen index is the order code; picking the
										// third entry sends order=2.
										order = which;
										init = true;
										initSearchData();
										((AlertDialog) dialog)
												.getButton(
														AlertDialog.BUTTON_POSITIVE)
												.performClick();
									}
								}).show();
				break;
			case R.id.titlebar_rightbutton:
				// Filter choices are applied when a cn.mivalio.action.search broadcast reaches
				// MyBroadcastReciver, which starts a fresh filtered search.
				pageNum = 1;
				Intent intent = new Intent(context, SearchActivity.class);
				context.startActivity(intent);
				break;
		}
	}
	
	/**
	 * Replaces the city, age, height, education, marriage, income and photo filters from the
	 * broadcast extras, keeps sex and order, then starts a fresh filtered search at page 1.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{  
		  
        public void onReceive(Context context, Intent intent) {  
  
            if(intent.getAction().equals("cn.mivalio.action.search")){  
            	String Scity = intent.getStringExtra("txtcity");
    			if(Scity.contains(" ")){
    				province = Scity.split(" ")[0];
        			city = Scity.split(" ")[1];
    			}else{
    				// A city string without a space clears both location filters, so the filtered
    				// request omits province and city.
    				province = city = "";
    			}
    			// Absent extras come back null and are skipped by the null checks in
    			// initSearchData.
    			age1text = intent.getStringExtra("age1");
    			age2text = intent.getStringExtra("age2");
    			height1text = intent.getStringExtra("height1");
    			height2text = intent.getStringExtra("height2");
    			education_etitem = intent.getStringExtra("education");
    			marriage_etitem = intent.getStringExtra("marriage");
    			income_etitem = intent.getStringExtra("income");
    			photo = intent.getStringExtra("photo");
    			
    			init = true;
    			initSearchData();
            }  
        }  
  
    }  

}
