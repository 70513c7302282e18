/*
 * Shows one entry chosen by the "id" extra, with a paged pinglun list below it. onCreate sets up
 * FinalBitmap, reads id and type, and registers a receiver. Then initViews binds the widgets and
 * initData requests the entry. Only after that response fills the header does initPingLun fetch
 * the first list page. The page counter is shared by the refresh, load-more and broadcast paths:
 * each request sends the current page and then advances it, and refresh or broadcast first reset
 * it to 1. The receiver listens for the action UploadPingLunActivity broadcasts after a successful
 * post, and it is unregistered in onDestroy.
 */
package com.mivalio.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.action.pinglunhttpGetTask;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.view.LoadListViewInScroll;
import com.mivalio.app.view.RoundAngleImageView;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class TagContentActivity extends BaseActivity implements View.OnClickListener{
	
	private Button titlebar_left;
	private TextView titlebar_title;
	private Context context;
	
	private FinalBitmap finalBitmap;
	private int id;//主题
	private int type;//2心情
	/**
	 * Next list page to request. It starts at 1 and is advanced by initPingLun when each request
	 * is sent, not when its response arrives.
	 */
	private int page = 1;
	
    /**
     * Author id taken from the entry response. It stays 0 until that response is parsed, so
     * tapping the photo earlier opens MainListUserInfo with userid 0.
     */
    private int userid;
    
	private TextView tagcontent_nickname;
	private TextView tagcontent_tag;
	private TextView tagcontent_hit;
	private TextView tagcontent_time;
	
	private TextView tagcontent_pinglun;
	
	private LoadListViewInScroll tagcontent_list;
	private RoundAngleImageView tagcontent_imgPhoto;
	
	private TextView uoloadpinglun;
	private MyBroadcastReciver reciver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tagcontent_layout);
		context = this;
		finalBitmap = FinalBitmap.create(this);
		finalBitmap.configBitmapLoadThreadSize(3);//线程数量
		finalBitmap.configLoadingImage(R.drawable.loading);//等待状态图标
		finalBitmap.configLoadfailImage(R.drawable.loadfail);//加载失败图标
		finalBitmap.configDiskCachePath(context.getApplicationContext().getFilesDir().toString());//设置文本缓存路径
		id = getIntent().getIntExtra("id", 0);
		// type defaults to 2 when the extra is missing. It is sent with every pinglun request and
		// forwarded to UploadPingLunActivity.
		type = getIntent().getIntExtra("type", 2);  
		
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("com.mivalio.uploadpinglun");  
        // 注册上面的IntentFilter  
        reciver = new MyBroadcastReciver(); 
        // Paired with unregisterReceiver in onDestroy. Without that, the receiver would stay
        // registered after the activity is destroyed.
        registerReceiver(reciver, intentFilter); 
		initViews();
		initData();
		
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(reciver);
		super.onDestroy();
	}
	
	@Override
	public void initData() {
		super.initData();
		if(AppUtils.checkNetWork(this)){
			showProgressDialog(this);//显示进度条
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", id+"");
			new httpGetTask(params, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {

					try {
						tagcontent_nickname.setText(jobj.getString("nickname"));
						tagcontent_tag.setText("说："+jobj.getString("content"));
						tagcontent_hit.setText("浏览数："+jobj.getInt("hit"));
						tagcontent_time.setText("发表于："+jobj.getString("adddate"));
						userid = jobj.getInt("userid");//联系的userid
						
						
						
						String url = jobj.getString("photo");
						int sexid = 0;
						// A '#' anywhere in photo selects the male placeholder, otherwise the
						// female one. The mark is then stripped, so "#" alone shows the male
						// drawable, while "#a.jpg" loads "a.jpg" through FinalBitmap.
						if(url.contains("#")){
							sexid = R.drawable.ic_male_1;
						}else{
							sexid = R.drawable.ic_female_1;
						}
						url = url.replace("#", "");
						if("".equals(url)){
							tagcontent_imgPhoto.setImageResource(sexid);
						}else{
							finalBitmap.display(tagcontent_imgPhoto, url);
						}
						// The list is first requested here, after the header fields are set, so
						// page 1 is fetched only once the entry response parsed without error.
						initPingLun();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Runs whether or not parsing threw, so a malformed response still closes the
					// dialog.
					mpDialog.dismiss();
				}
			    
			}).execute(Config.BASEURL_SHOWTAG);
		}
		
	}
	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("心情日志");
		tagcontent_nickname = (TextView) findViewById(R.id.tagcontent_nickname);
		tagcontent_tag = (TextView) findViewById(R.id.tagcontent_tag);
		tagcontent_hit = (TextView) findViewById(R.id.tagcontent_hit);
		tagcontent_pinglun = (TextView) findViewById(R.id.tagcontent_pinglun);
		tagcontent_list = (LoadListViewInScroll) findViewById(R.id.tagcontent_list);
		tagcontent_time = (TextView) findViewById(R.id.tagcontent_time);
		tagcontent_imgPhoto = (RoundAngleImageView) findViewById(R.id.tagcontent_imgPhoto);
		tagcontent_imgPhoto.setOnClickListener(this);
		uoloadpinglun = (TextView) findViewById(R.id.uoloadpinglun);
		uoloadpinglun.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		uoloadpinglun.setOnClickListener(this);
		
		tagcontent_list.setInterface(new LoadListViewInScroll.IReflashListener() {
			
			@Override
			public void onReflash() {
				// Refresh restarts at page 1; initPingLun then leaves page at 2 for the next
				// load-more.
				page = 1;
				initPingLun();
				// Called right after the request is started, not when its data arrives.
				tagcontent_list.reflashComplete();
			}
		});
		
		tagcontent_list.setInterface(new LoadListViewInScroll.ILoadListener() {
			
			@Override
			public void onLoad() {
				// Load-more sends whatever page the previous request left, e.g. 3 after pages 1
				// and 2 were requested.
				initPingLun();
				tagcontent_list.reflashComplete();
			}
		});
		
	}
	private void initPingLun(){
		if(AppUtils.checkNetWork(this)){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", id+"");
			params.put("type", type+"");
			params.put("page", page+"");
			// Incremented at send time, so two quick calls ask for consecutive pages even before
			// either one answers.
			page++;
			// The task is handed the list view and the tagcontent_pinglun TextView, so filling
			// them is left to it; this activity never reads the list data.
			new pinglunhttpGetTask(params, context, tagcontent_list, tagcontent_pinglun).execute(Config.BASEURL_PINGLUN);
		}else{
			Toast.makeText(TagContentActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uoloadpinglun:
			Intent intent = new Intent(TagContentActivity.this,UploadPingLunActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.tagcontent_imgPhoto:
			Intent in = new Intent(TagContentActivity.this,MainListUserInfo.class);
			in.putExtra("userid", userid);
			startActivity(in);
			break;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver{  
		  
		@Override  
		public void onReceive(Context context, Intent intent) { 
			// Reloads the list from page 1 whenever the upload action is broadcast.
			page = 1;
			initPingLun();
		}

	} 
	
}
