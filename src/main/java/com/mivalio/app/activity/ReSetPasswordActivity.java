/*
 * Lets the current user set a new password. On start, initData asks Config.BASEURL_GETPSW for the
 * stored password and, if it is non-empty, puts it into the editVerificationCode field. Pressing
 * btnSetting first checks that both new-password fields match. It then sends the user id, its MD5
 * token, editVerificationCode's text as password and editNewPassword2's text as password2 to
 * Config.BASEURL_RESETPASSWORD. The returned result code decides whether the screen closes.
 */
package com.mivalio.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ReSetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private Button titlebar_left;
	private TextView titlebar_title;
	private EditText editVerificationCode;
	private EditText editNewPassword;
	private EditText editNewPassword2;
	private Button btnSetting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_modify_by_mobile_activity);
		initViews();
		initData();
	}
	@Override
	public void initViews() {
		titlebar_left = (Button) this.findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("重置密码");
		
		editVerificationCode = (EditText)findViewById(R.id.editVerificationCode);
		editNewPassword = (EditText)findViewById(R.id.editNewPassword);
		btnSetting = (Button)findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(this);
		editNewPassword2 = (EditText)findViewById(R.id.editNewPassword2);
	}
	@Override
	public void initData() {
		// This initial fetch shows no progress dialog, unlike the submit request.
		if(AppUtils.checkNetWork(this)){
			HashMap<String, String> data=new HashMap<String, String>();
			data.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()+"");
			data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+Config.MD5));
			new httpGetTask(data,new MethodObject(){

				@Override
				public void doJson(JSONObject jobj) {
					String oldPsw;
					try {
						oldPsw = jobj.getString("password");
						// An empty password string leaves the field unchanged.
						if(!"".equals(oldPsw))
							editVerificationCode.setText(oldPsw);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}).execute(Config.BASEURL_GETPSW);
		}else{
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.titlebar_left:
				this.finish();
				break;
			case R.id.btnSetting:
				// Only the two new-password fields are compared here, and two empty fields also
				// count as matching.
				if(editNewPassword2.getEditableText().toString().equals(editNewPassword.getEditableText().toString())){
					if(AppUtils.checkNetWork(this)){
						showProgressDialog(this);
						HashMap<String, String> data=new HashMap<String, String>();
						data.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()+"");
						data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+Config.MD5));
						// The password key carries the editVerificationCode text and password2
						// carries the second new-password field. editNewPassword itself is used
						// only for the match check.
						data.put("password", editVerificationCode.getEditableText().toString());
						data.put("password2", editNewPassword2.getEditableText().toString());
						new httpGetTask(data,new MethodObject(){
	
							@Override
							public void doJson(JSONObject jobj) {
								try {
									String result=jobj.getString("result");
									String notice=jobj.getString("notice");
									// Result "0" shows the notice and closes the screen, and "1"
									// or "2" show the notice and stay. Any other value shows
									// nothing.
									if("0".equals(result)){
										Toast.makeText(ReSetPasswordActivity.this, notice, Toast.LENGTH_SHORT).show();
										finish();
									}else if("1".equals(result)){
										Toast.makeText(ReSetPasswordActivity.this, notice, Toast.LENGTH_SHORT).show();
									}else if("2".equals(result)){
										Toast.makeText(ReSetPasswordActivity.this, notice, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// This runs after the catch, so the dialog closes even when result
								// or notice is missing.
								mpDialog.dismiss();
							}
							
						}).execute(Config.BASEURL_RESETPASSWORD);
					}else{
						Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				}
				break;
		}
		
	}

}
