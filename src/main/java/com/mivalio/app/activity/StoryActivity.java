/*
 * Shows a paged list of member stories fetched from the server. The user can switch between all,
 * female-only and male-only filters, or, when the screen is opened with a positive uid, see only
 * that user's stories. initViews wires the title bar, the three filter tabs and the list's refresh
 * and load-more callbacks, and each of these ends in initData, which sends one page request. The
 * shared fields pageNum, init and whichPage decide which page and filter the next request asks
 * for. The response handler appends parsed items to StoryItemArray, and showList then binds or
 * refreshes the adapter.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.adapter.StoryListAdapter;
import com.mivalio.app.entity.StoryItem;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.view.LoadListView;
import com.mivalio.app.view.LoadListView.ILoadListener;
import com.mivalio.app.view.LoadListView.IReflashListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryActivity extends BaseActivity implements OnClickListener{
private Button titlebar_left;
private TextView titlebar_title;
private Button titlebar_right;
private LoadListView storylist;

/**
 * Single backing list for the adapter; responses append to it, and it is cleared only when a
 * response arrives while init is true.
 */
private ArrayList<StoryItem> StoryItemArray = new ArrayList<StoryItem>();
/**
 * Page number the next request will send; it is incremented right after being put into the
 * parameters, so after the first request for page 1 it holds 2.
 */
private int pageNum = 1;
private StoryListAdapter adapter;
/**
 * Set by refresh and tab clicks to mark that the next request starts over: initData then resets
 * pageNum to 1, and the response handler clears the old items before adding the new ones.
 */
private boolean init = false;

private RelativeLayout id_ll_new;
private RelativeLayout id_ll_famale;
private RelativeLayout id_ll_male;
private TextView id_tv_new;
private TextView id_tv_famale;
private TextView id_tv_male;
private ImageView id_iv_new;
private ImageView id_iv_famale;
private ImageView id_iv_male;
/**0代表女，1代表男，2全部** */
private int whichPage = 2;
/**
 * User id passed in the launching intent; 0 when absent, and any value above 0 limits the request
 * to that user and hides the sex tabs.
 */
private int uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_main_layout);
		uid = this.getIntent().getIntExtra("uid", 0);
		initViews();
		initData();
	}
	@Override
	public void initData() {
		super.initData();
		// With no network nothing is sent, so a pending init flag stays true for the next call.
		if (AppUtils.checkNetWork(StoryActivity.this)) {
			showProgressDialog(StoryActivity.this);
			if(init){
				pageNum = 1;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			// Example: after a reset pageNum is 1, so page=1 is sent and pageNum becomes 2; the
			// next load-more then sends page=2.
			params.put("page", pageNum+"");
			pageNum++;
			// The sex parameter is left out for the all-stories filter (2); the female and male
			// filters send 0 or 1.
			if(whichPage!=2){
				params.put("sex", whichPage+"");
			}
			if(uid>0){
				params.put("userid", uid+"");
			}
			new httpGetTask(params, new MethodObject() {
				
				@Override
				public void doJson(JSONObject jobj) {
					// The clear happens here, when new data has arrived, rather than at request
					// time, so the old items stay in the list while the request is pending.
					if(init){
						init = false;
						StoryItemArray.clear();
					}
					try {
						JSONArray array = jobj.getJSONArray("article");
						for(int i=0;i<array.length();i++){
							StoryItem item = new StoryItem();
							// Each array element is rebuilt as a JSONObject from its string form;
							// a missing or mistyped field throws and ends the loop, leaving the
							// items already added in the list and skipping showList.
							JSONObject jobjson = new JSONObject(array.get(i).toString());
							item.setHit(jobjson.getInt("hit"));
							item.setId(jobjson.getInt("id"));
							item.setIssuedate(jobjson.getString("issuedate"));
							item.setNickname(jobjson.getString("nickname"));
							item.setSex(jobjson.getInt("sex"));
							item.setTitle(jobjson.getString("title"));
							item.setUserid(jobjson.getInt("userid"));
							StoryItemArray.add(item);
						}
						// The empty message is set only when the whole list is still empty after
						// this page, not when a later page merely returns no items.
						if(StoryItemArray.size()==0){
							TextView empty = (TextView) findViewById(R.id.emptyText);
							empty.setText("没有发布过故事");
						}
						showList(StoryItemArray, StoryActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Dismissed after the try block, so the progress dialog closes on both success
					// and JSON errors.
					mpDialog.dismiss();
				}
			}).execute(Config.BASEURL_STORYLIST);
		}
	}
	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("会员故事");
		storylist = (LoadListView) findViewById(R.id.storylist);
		titlebar_right = (Button) findViewById(R.id.titlebar_rightbutton);
		titlebar_right.setVisibility(View.VISIBLE);
		titlebar_right.setText("发表");
		titlebar_right.setOnClickListener(this);
		storylist.setEmptyView((RelativeLayout) findViewById(R.id.empty));
		storylist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(StoryActivity.this,StoryContent.class);
				// The clicked position is reduced by one before indexing the list, so position 1
				// opens the first story.
				intent.putExtra("id", StoryItemArray.get(arg2-1).getId());
				startActivity(intent);
			}
		});
		storylist.setInterface(new IReflashListener() {

			@Override
			public void onReflash() {
				// Marks a restart so the request below asks for page 1 and replaces the list when
				// its response comes in.
				init = true;
				initData();
				showList(StoryItemArray, StoryActivity.this);
				storylist.reflashComplete();
			}
		});
		// A second setInterface call, this time with the load-more listener type; load-more asks
		// for the next page without setting init, so its items are appended.
		storylist.setInterface(new ILoadListener() {
			
			@Override
			public void onLoad() {
				initData();
				showList(StoryItemArray, StoryActivity.this);
				storylist.reflashComplete();
			}
		});
		id_ll_new = (RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_famale = (RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male = (RelativeLayout) findViewById(R.id.id_ll_male);
		id_ll_new.setOnClickListener(this);
		id_ll_famale.setOnClickListener(this);
		id_ll_male.setOnClickListener(this);
		
		id_tv_new = (TextView) findViewById(R.id.id_tv_new);
		id_tv_famale = (TextView) findViewById(R.id.id_tv_famale);
		id_tv_male = (TextView) findViewById(R.id.id_tv_male);
		id_iv_new = (ImageView) findViewById(R.id.id_iv_new);
		id_iv_famale = (ImageView) findViewById(R.id.id_iv_famale);
		id_iv_male = (ImageView) findViewById(R.id.id_iv_male);
		// When one user's stories are shown, the first tab is relabeled and is the only one left;
		// the female and male tabs are hidden.
		if(uid>0){
			id_tv_new.setText("TA发表的故事");
			id_ll_famale.setVisibility(View.GONE);
			id_ll_male.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_rightbutton:
			Intent intent = new Intent(StoryActivity.this,StoryUploadActivity.class);
			startActivity(intent);
			break;
		// Each tab case highlights its own label and indicator, turns the other two black and
		// hides their indicators, then sets init and whichPage so the reload starts from page 1
		// with the new filter.
		case R.id.id_ll_new:
			id_tv_new.setTextColor(getResources().getColor(R.color.tablineColor));
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_new.setVisibility(View.VISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			init = true;
			whichPage = 2;
			initData();
			break;
		case R.id.id_ll_famale:
			id_tv_new.setTextColor(Color.BLACK);
			id_tv_famale.setTextColor(getResources().getColor(R.color.tablineColor));
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_new.setVisibility(View.INVISIBLE);
			id_iv_famale.setVisibility(View.VISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			init = true;
			whichPage = 0;
			initData();
			break;
		case R.id.id_ll_male:
			id_tv_new.setTextColor(Color.BLACK);
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(getResources().getColor(R.color.tablineColor));
			id_iv_new.setVisibility(View.INVISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.VISIBLE);
			init = true;
			whichPage = 1;
			initData();
			break;
		default:
			break;
		}
	}
	/**
	 * The first call creates the adapter with the list and attaches it; later calls only call
	 * notifyDataSetChanged and never pass data again, so updates must go into the same
	 * StoryItemArray instance.
	 */
	private void showList(ArrayList<StoryItem> data,Context context){
		if(adapter==null){
			adapter =  new StoryListAdapter(data, context);
			storylist.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		// Tells the list the load-more step has finished, on both the first bind and later
		// refreshes.
		storylist.loadComplete();
	}
}
