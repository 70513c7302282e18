/*
 * Lists entries in pages, filtered by tab, and opens TagContentActivity for a tapped row. initData
 * builds each request from pageNum, the selected tab in whichPage and an optional uid from the
 * intent. It appends the parsed rows to ItemArray, which backs Adapter. The init flag means the
 * next load replaces the list instead of extending it: tab clicks and pull-to-refresh set it,
 * initData then resets pageNum to 1, and the response handler clears ItemArray before adding rows.
 * When uid is positive the list is limited to that user and the gender tabs are hidden.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.view.LoadListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心情日志列表
 *
 */
public class TagListActivity extends BaseActivity implements View.OnClickListener{
	
	private Button titlebar_left;
	private TextView titlebar_title;
	private Context context;
	/**
	 * Next page to request; it is incremented when a request is sent, not when it returns.
	 */
	private int pageNum = 1;
	
	private RelativeLayout id_ll_new;
	private RelativeLayout id_ll_famale;
	private RelativeLayout id_ll_male;
	
	private ImageView id_iv_new;
	private ImageView id_iv_famale;
	private ImageView id_iv_male;
	
	private TextView id_tv_new;
	private TextView id_tv_famale;
	private TextView id_tv_male;
	private LoadListView yuehuilist;
	private Adapter adapter;
	private ArrayList<Taglistitem> ItemArray = new ArrayList<Taglistitem>();
	private Button titlebar_right;
	/**
	 * User filter from the "uid" extra; 0 or less means entries from all users.
	 */
	private int uid;
	/**
	 * Tab filter: 2 sends no sex parameter, while 0 and 1 are sent as the sex value for the famale
	 * and male tabs.
	 */
	private int whichPage = 2;
	
	/**
	 * True when the next response must replace ItemArray rather than be appended; that response
	 * clears it back to false.
	 */
	private boolean init = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taglist_layout);
		context = this;
		uid = getIntent().getIntExtra("uid", 0);
		initViews();
		initData();
	}
	
	@Override
	public void initData() {
		super.initData();
		if(AppUtils.checkNetWork(this)){
			showProgressDialog(this);//显示进度条
			
			// Reset before the pageNum++ below, so a replacing load asks for page 1 and leaves
			// pageNum at 2.
			if(init){
				pageNum = 1;
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("page", pageNum+"");
			pageNum++;
			if (whichPage != 2) {
				params.put("sex", whichPage+"");
			}
			if(uid>0){
				params.put("userid", uid+"");
			}
			
			new httpGetTask(params, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {
					// Dismissed first, so the dialog closes even if the parsing below throws.
					mpDialog.dismiss();
					// Clearing only now keeps the old rows on screen until the new data arrives.
					if(init){
						init = false;
						ItemArray.clear();
					}
					try {
						
						JSONArray taglist = jobj.getJSONArray("tag");
						for(int i = 0;i < taglist.length();i++){
							Taglistitem taglistitem = new Taglistitem();
							// Each element is turned back into a string and parsed into its own
							// JSONObject. A missing key throws, which ends the loop and skips
							// showList, but rows already added stay.
							JSONObject items = new JSONObject(taglist.get(i).toString());
							
							taglistitem.id = items.getInt("id");
							taglistitem.adddate = items.getString("adddate");
							taglistitem.comment = items.getInt("comment");
							taglistitem.content = items.getString("content");
							taglistitem.hit = items.getInt("hit");
							taglistitem.nickname = items.getString("nickname");
							
							ItemArray.add(taglistitem);
						}
						
						// Only true when the whole list is empty, including earlier pages, not
						// when just this page returned no rows.
						if(ItemArray.size() == 0){
							((TextView)findViewById(R.id.emptyText)).setText("没有发布过心情");
						}
						
						showList();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			    
			}).execute(Config.BASEURL_TAGLIST);
		}
	}
	
	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("心情日志");
		
		yuehuilist = (LoadListView) findViewById(R.id.yuehuilist);
		
		titlebar_right =(Button) findViewById(R.id.titlebar_rightbutton);
		titlebar_right.setVisibility(View.VISIBLE);
		titlebar_right.setText("发布");
		titlebar_right.setOnClickListener(this);
		
		id_ll_new = (RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_famale = (RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male = (RelativeLayout) findViewById(R.id.id_ll_male);
		id_ll_new.setOnClickListener(this);
		id_ll_famale.setOnClickListener(this);
		id_ll_male.setOnClickListener(this);
		
		id_tv_new = (TextView) findViewById(R.id.id_tv_new);
		id_tv_famale = (TextView) findViewById(R.id.id_tv_famale);
		id_tv_male = (TextView) findViewById(R.id.id_tv_male);
		// For a single user's entries only the first tab remains, with a new label.
		if(uid>0){
			id_tv_new.setText("TA发表的心情");
			id_ll_famale.setVisibility(View.GONE);
			id_ll_male.setVisibility(View.GONE);
		}
		
		id_iv_new = (ImageView) findViewById(R.id.id_iv_new);
		id_iv_famale = (ImageView) findViewById(R.id.id_iv_famale);
		id_iv_male = (ImageView) findViewById(R.id.id_iv_male);
		
		yuehuilist = (LoadListView) findViewById(R.id.yuehuilist);
		RelativeLayout emptyLayout = (RelativeLayout) findViewById(R.id.empty);
		yuehuilist.setEmptyView(emptyLayout);
		yuehuilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Intent intent = new Intent(TagListActivity.this,TagContentActivity.class);
				// position 0 is the list header
				intent.putExtra("id", ItemArray.get(position-1).id);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		
		yuehuilist.setInterface(new LoadListView.IReflashListener() {
			
			@Override
			public void onReflash() {
				// Pull-to-refresh replaces the list, starting from page 1 with the current filter.
				init = true;
				initData();
				yuehuilist.reflashComplete();
			}
		});
		
		yuehuilist.setInterface(new LoadListView.ILoadListener() {
			
			@Override
			public void onLoad() {
				// Load-more appends the page in pageNum using the current filter and uid.
				initData();
				yuehuilist.reflashComplete();
				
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
			id_tv_male.setTextColor(Color.BLACK);
			
			id_iv_new.setVisibility(View.VISIBLE);
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			// Each tab click forces a replacing reload with its own filter value.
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
		}
	}
	
	/**
	 * Creates the adapter on the first response and afterwards only notifies it. This works
	 * because ItemArray is the same list object throughout; loadComplete is then called on the
	 * list either way.
	 */
	private void showList(){
		if(adapter == null){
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
			return ItemArray.size();
		}

		@Override
		public Object getItem(int position) {
			return ItemArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id is just the position; the entry's own id is in Taglistitem.id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewhodler = null;
			
			// Recycled rows reuse the ViewHodler stored in their tag, so findViewById runs only
			// for new rows.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.gitlist_listitem_layout, null);
				viewhodler = new ViewHodler();
				
				viewhodler.tagitem_comment = (TextView) convertView.findViewById(R.id.tagitem_comment);
				viewhodler.tagitem_hit = (TextView) convertView.findViewById(R.id.tagitem_hit);
				viewhodler.tagitem_nickname = (TextView) convertView.findViewById(R.id.tagitem_nickname);
				viewhodler.tagitem_tag = (TextView) convertView.findViewById(R.id.tagitem_tag);
				viewhodler.tagitem_time = (TextView) convertView.findViewById(R.id.tagitem_time);
				
				convertView.setTag(viewhodler);
			}else{
				viewhodler = (ViewHodler) convertView.getTag();
			}
			
			// comment is an int, so +"" turns it into text; passing an int to setText would be
			// read as a string resource id.
			viewhodler.tagitem_comment.setText(ItemArray.get(position).comment+"");
			viewhodler.tagitem_hit.setText("浏览数："+ItemArray.get(position).hit);
			viewhodler.tagitem_nickname.setText(ItemArray.get(position).nickname);
			
			viewhodler.tagitem_tag.setText("说：\n\t\t"+ItemArray.get(position).content);
			viewhodler.tagitem_time.setText(ItemArray.get(position).adddate);
			
			return convertView;
		}

		
	}
	
	class ViewHodler{
		TextView tagitem_nickname;
		TextView tagitem_tag;
		TextView tagitem_comment;
		TextView tagitem_hit;
		TextView tagitem_time;
	}
	
	/**
	 * One parsed element of the "tag" array, kept in ItemArray in response order.
	 */
	class Taglistitem{
		public int id;//心情ID
		public int userid;//会员ID
		public String nickname;//会员昵称
		public String content;//心情内容
		public String adddate;//添加时间
		public int hit;
		public int comment;//评论总数
	}


}
