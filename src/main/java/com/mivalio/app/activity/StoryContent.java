/*
 * Displays one story, chosen by the id in the launching intent: its title, author, hit count,
 * date, HTML body and author sex icon, followed by a paged comment list. initData fetches the
 * story, and only after its fields are parsed does initPingLun request the first comment page.
 * Refresh, load-more and a broadcast from the comment upload screen request further pages through
 * the same page counter. The author's userid from the response feeds the nickname click, and the
 * comment button passes the story id to the upload screen.
 */
package com.mivalio.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.action.pinglunhttpGetTask;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.view.LoadListViewInScroll;
import com.mivalio.app.view.LoadListViewInScroll.ILoadListener;
import com.mivalio.app.view.LoadListViewInScroll.IReflashListener;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryContent extends BaseActivity implements OnClickListener{
	private FinalBitmap finalBitmap;
	private Button titlebar_left;
	private TextView titlebar_title;
	private TextView story_contenttitle;
	private TextView story_contentnickname;
	private TextView story_contenthot;
	private TextView story_contenttime;
	private int id;
	private WebView story_webcontent;
	private ImageView story_sex;
	private TextView uoloadpinglun;
	private TextView tagcontent_pinglun;
	private LoadListViewInScroll tagcontent_list;
	private Context context;
	private int userid;
	/**
	 * Comment page the next initPingLun call will send; reset to 1 by refresh and by the
	 * broadcast, and incremented after each request.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_content_layout);
		id = this.getIntent().getIntExtra("id", 0);
		context = this;
		finalBitmap = FinalBitmap.create(this);
		finalBitmap.configBitmapLoadThreadSize(3);
		// Listens for the comment-uploaded action so the comment list restarts from page 1; the
		// receiver registered here is unregistered in onDestroy, so the two must stay paired.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mivalio.uploadpinglun");
		reciver = new MyBroadcastReciver();
		registerReceiver(reciver, intentFilter);
		initData();
		initViews();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(reciver);
		super.onDestroy();
	}
	@Override
	public void initData() {
		super.initData();
		if (AppUtils.checkNetWork(StoryContent.this)) {
			showProgressDialog(StoryContent.this);
			HashMap<String, String> params = new HashMap<String, String>();
			// The id is read again from the intent with the same default, so it matches the id
			// field set in onCreate.
			params.put("id", this.getIntent().getIntExtra("id", 0)+"");
			new httpGetTask(params, new MethodObject() {
				
				@Override
				public void doJson(JSONObject jobj) {
					try {
						story_contenttitle.setText(jobj.getString("title"));
						story_contentnickname.setText("发布人："+jobj.getString("nickname"));
						story_contenthot.setText("人气:"+jobj.getString("hit"));
						story_contenttime.setText(jobj.getString("issuedate"));
						// Body HTML from the server is wrapped in minimal html and body tags and
						// loaded as UTF-8 text.
						story_webcontent.loadData("<html><body>"+jobj.getString("content")+"</body></html>",
								"text/html; charset=UTF-8", null);
						// sex "0" selects the female icon and "1" the male one; any other value
						// leaves the image as it was.
						if("0".equals(jobj.getString("sex"))){
							story_sex.setImageResource(R.drawable.sayhi_female);
						}else if("1".equals(jobj.getString("sex"))){
							story_sex.setImageResource(R.drawable.sayhi_male);
						}
						// Stored for the nickname click; until this response is parsed the field
						// is still 0.
						userid = jobj.getInt("userid");
						// Comments are requested only after every story field above has parsed, so
						// a JSON error here also skips the first comment page.
						initPingLun();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mpDialog.dismiss();
				}
			}).execute(Config.BASEURL_STORYCONTENT);
		}
	}
	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("会员故事");
		story_contenttitle = (TextView) findViewById(R.id.story_contenttitle);
		story_contentnickname = (TextView) findViewById(R.id.story_contentnickname);
		story_contentnickname.setOnClickListener(this);
		story_contentnickname.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		story_contenthot = (TextView) findViewById(R.id.story_contenthot);
		story_contenttime = (TextView) findViewById(R.id.story_contenttime);
		story_webcontent = (WebView) findViewById(R.id.story_webcontent);
		story_sex = (ImageView) findViewById(R.id.story_sex);
		uoloadpinglun = (TextView) findViewById(R.id.uoloadpinglun);
		tagcontent_pinglun = (TextView) findViewById(R.id.tagcontent_pinglun);
		uoloadpinglun.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		uoloadpinglun.setOnClickListener(this);

		tagcontent_list = (LoadListViewInScroll) findViewById(R.id.tagcontent_list);
		tagcontent_list.setInterface(new IReflashListener() {
			
			@Override
			public void onReflash() {
				// Refresh restarts at page 1, while load-more below keeps the counter and so asks
				// for the page after the last one requested.
				page = 1;
				initPingLun();
				tagcontent_list.reflashComplete();
			}
		});
		tagcontent_list.setInterface(new ILoadListener() {
			
			@Override
			public void onLoad() {
				initPingLun();
				tagcontent_list.reflashComplete();
			}
		});
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.uoloadpinglun:
			Intent intentup = new Intent(StoryContent.this,
					UploadPingLunActivity.class);
			// Sends type 1, the same type value that initPingLun uses when listing comments for
			// this story.
			intentup.putExtra("type", 1);
			intentup.putExtra("id", id);
			startActivity(intentup);
			break;
		case R.id.story_contentnickname:
			Intent intent = new Intent(StoryContent.this, MainListUserInfo.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void initPingLun() {
		if (AppUtils.checkNetWork(StoryContent.this)) {
			HashMap<String, String> params = new HashMap<String, String>();
			// Sends the story id, comment type 1 and the current page, then increments page; for
			// example, the first call after a reset asks for page 1 and leaves page at 2. The task
			// is given the comment list and the tagcontent_pinglun text view to fill.
			params.put("id", this.id+"");
			params.put("type", "1");
			params.put("page", this.page+"");
			page++;
			new pinglunhttpGetTask(params, context, tagcontent_list, tagcontent_pinglun)
					.execute(Config.BASEURL_PINGLUN);
		}else{
			// Unlike initData, which does nothing when offline, this path shows a toast.
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}
	private MyBroadcastReciver reciver;
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets to page 1 so the comment list reloads from its first page after a comment is
			// posted.
			page = 1;
			initPingLun();
		}
		
	}
}
