/*
 * Lets the current user post text against the item given by the "id" and "type" extras. Nothing is
 * loaded on start. The upload button builds the request from the current user, the extras, the
 * entered text and the radio choice, and the response's notice is shown as a toast. On result 1 it
 * broadcasts the action TagContentActivity listens for, which makes that screen reload its list,
 * and then closes.
 */
package com.mivalio.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论
 *
 */
public class UploadPingLunActivity extends BaseActivity implements View.OnClickListener{
	
	private Button titlebar_left;
	private TextView titlebar_title;
	
	private EditText edit_content;
	private RadioButton radioall;
	private RadioButton radioonly;
	private Button btnupload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishcomment_layout);
		initViews();
		initData();
	}
	
	@Override
	public void initData() {
		super.initData();
	}
	
	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("发表评论");
		
		edit_content = (EditText) findViewById(R.id.edit_content);
		radioall = (RadioButton) findViewById(R.id.radioall);
		radioonly = (RadioButton) findViewById(R.id.radioonly);
		btnupload = (Button) findViewById(R.id.btnupload);
		btnupload.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnupload:
			if(AppUtils.checkNetWork(this)){
				
				showProgressDialog(this);//显示进度条
				
				HashMap<String, String> params = new HashMap<String, String>();
				
				params.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()+"");
				// userpwd is Tool.getMD5 of the user id followed by Config.MD5, not a password
				// typed on this screen.
				params.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+Config.MD5));
				params.put("id", getIntent().getIntExtra("id", 0)+"");
				// type defaults to 0 here; TagContentActivity always passes its own type when
				// opening this screen.
				params.put("type", getIntent().getIntExtra("type", 0)+"");
				params.put("content", edit_content.getText().toString());
				
				// visible is left out of the request when neither radio button is checked.
				if(radioall.isChecked()){
					params.put("visible", "1");
				}else if(radioonly.isChecked()){
					params.put("visible", "0");
				}
				
				new httpGetTask(params, new MethodObject() {
					
					@Override
					public void doJson(JSONObject jobj) {
						try {
							Toast.makeText(UploadPingLunActivity.this, jobj.getString("notice"), Toast.LENGTH_SHORT).show();
							
							// Any other result keeps the screen open with the entered text, so the
							// user can retry.
							if(jobj.getInt("result") == 1){
								//发送自定义广播
								Intent intent = new Intent("com.mivalio.uploadpinglun");  
					            sendBroadcast(intent); 
								finish();
							}	
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Also reached after a JSONException. It still runs after finish(),
						// because finish only schedules the close.
						mpDialog.dismiss();
					}
				}).execute(Config.BASEURL_UPLOADPINGLUN);
			}else{
				Toast.makeText(this,"网络未连接", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.titlebar_left:
			finish();
			break;
		}
	}
	
}
