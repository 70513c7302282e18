/*
 * Runs a two-step phone verification screen whose step comes from the "which" intent extra: step 0
 * takes an 11-character number and step 1 takes a 6-character code. onCreate reads the extras into
 * whichPage and phone, and initViews then shows or hides fields for that step. When the server
 * accepts step 0, the same activity moves to step 1 by updating whichPage and phone and calling
 * initViews again. When it accepts step 1, the activity sets RESULT_OK and closes. Both requests
 * send the current user id and an MD5 of that id joined with Config.MD5.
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

public class PhoneActivity1 extends BaseActivity implements View.OnClickListener {
	private Button titlebar_left;
	private TextView titlebar_title;
	/**
	 * Current step: 0 is number entry and 1 is code entry. Any other value keeps the layout's own
	 * visibility, and the verify button then does nothing.
	 */
	private int whichPage;
	private TextView txtBanner;
	private EditText editMobileNum;
	private TextView txtVerifyMobileVCode;
	private EditText editMobileVCodeEditText;
	private TextView txtVerifyNumber;
	private Button btnVerify;
	
	/**
	 * Holds the number the caller passed as "num". After step 0 succeeds it holds the number the
	 * user typed, which step 1 shows as a label.
	 */
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_mobile_activity);
		whichPage=getIntent().getIntExtra("which", 0);
		phone=getIntent().getStringExtra("num");
		
		initViews();
		initData();
		
	}

	@Override
	public void initViews() {
		titlebar_left = (Button)findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("手机认证");
		
	    txtBanner=(TextView)findViewById(R.id.txtBanner);	
	    editMobileNum=(EditText)findViewById(R.id.editMobileNum);
	    txtVerifyMobileVCode=(TextView)findViewById(R.id.txtVerifyMobileVCode);
	    editMobileVCodeEditText=(EditText)findViewById(R.id.editMobileVCode);
	    txtVerifyNumber=(TextView)findViewById(R.id.txtVerifyNumber);
	    btnVerify=(Button)findViewById(R.id.btnVerify);
	    btnVerify.setOnClickListener(this);
	    
	    // Step 0 hides the code fields and pre-fills the number. Step 1 hides the number field and
	    // shows the number above the code field.
	    if(whichPage==0)
	    {  txtBanner.setText("输入手机号码");
	       txtVerifyMobileVCode.setVisibility(View.GONE);
	       editMobileVCodeEditText.setVisibility(View.GONE);
	       txtVerifyNumber.setVisibility(View.GONE);
	       editMobileNum.setText(phone);
	       btnVerify.setText("下一步");
	    }
	    else if(whichPage==1)
	    {
	    	txtBanner.setText("输入手机验证码");
	 	    txtVerifyMobileVCode.setVisibility(View.VISIBLE);
	 	    editMobileVCodeEditText.setVisibility(View.VISIBLE);
	 	   editMobileNum.setVisibility(View.GONE);
	 	    txtVerifyMobileVCode.setText(phone);
	 	    txtVerifyNumber.setVisibility(View.GONE);
	 	    btnVerify.setText("提交验证");
	    }
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.btnVerify:
			if(whichPage==0)
			{
				// Only the length is checked, so any 11 characters pass. For example,
				// "12345678901" is sent, while "1234567890" (10 characters) only shows a toast.
				if(editMobileNum.getText().toString().length()!=11)
				{
					Toast.makeText(PhoneActivity1.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					break;
				}
				// 服务器端手机验证
				if (whichPage==0 && !"".equals(editMobileNum.getText().toString())) {
						// With no network a toast is shown and no progress dialog is opened.
						if (AppUtils.checkNetWork(this)) {
								showProgressDialog(this);

								HashMap<String, String> data = new HashMap<String, String>();
								data.put("userid", BvinApp.getInstance().getCurrentUser().getUserid() + "");
								// userpwd is the MD5 of the user id followed by Config.MD5. The
								// code step sends the same pair.
								data.put("userpwd", Tool.getMD5(BvinApp.getInstance()
												.getCurrentUser().getUserid()
												+ Config.MD5));
				                data.put("phone", editMobileNum.getText().toString());

								new httpGetTask(data,
										new MethodObject() {
											@Override
											public void doJson(JSONObject jobj) {
												// 处理json并toast提示信息
												try {
													// Any result other than 1 keeps the screen on step
													// 0. The server's notice is shown as a toast either
													// way.
													if (jobj.getInt("result") == 1) {
														// 如果手机验证通过，则进入下一个页面
														whichPage=1;
														phone=editMobileNum.getText().toString();
														initViews();
														initData();

													} 
													Toast.makeText(PhoneActivity1.this,jobj.getString("notice"), Toast.LENGTH_SHORT).show();
												} catch (JSONException e) {
													e.printStackTrace();
												}
												// This runs after the try/catch, so the dialog also
												// closes when the reply has no result or notice
												// field.
												mpDialog.dismiss();
											}
				 						}).execute(Config.BASEURL_GETCODE);
						} else {
								Toast.makeText(PhoneActivity1.this, "网络未连接",
										Toast.LENGTH_SHORT).show();
						}

				} 
			}
			else if(whichPage==1)
			{
				// The code must be exactly 6 characters, such as "123456". Anything else is
				// rejected before a request is made.
				if(editMobileVCodeEditText.getText().toString().length()!=6)
				{
					Toast.makeText(PhoneActivity1.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
					break;
				}
				// 服务器端手机验证
				if (whichPage==1 && !"".equals(editMobileVCodeEditText.getText().toString())) {
						if (AppUtils.checkNetWork(this)) {
								showProgressDialog(this);

								HashMap<String, String> data = new HashMap<String, String>();
								data.put("userid", BvinApp.getInstance().getCurrentUser().getUserid() + "");
								data.put("userpwd", Tool.getMD5(BvinApp.getInstance()
												.getCurrentUser().getUserid()
												+ Config.MD5));
				                // Unlike step 0, this sends the typed code instead of the phone
				                // number, and it goes to BASEURL_UPLOADCODE.
				                data.put("code", editMobileVCodeEditText.getText().toString());

								new httpGetTask(data,
										new MethodObject() {
											@Override
											public void doJson(JSONObject jobj) {
												// 处理json并toast提示信息
												try {
													if (jobj.getInt("result") == 1) {
														// 如果手机验证通过，则返回原页面
														// 执行后返回界面做刷新
														setResult(RESULT_OK);
														finish();

													} 
													Toast.makeText(PhoneActivity1.this,jobj.getString("notice"), Toast.LENGTH_SHORT).show();
												} catch (JSONException e) {
													e.printStackTrace();
												}
												mpDialog.dismiss();
											}
				 						}).execute(Config.BASEURL_UPLOADCODE);
						} else {
								Toast.makeText(PhoneActivity1.this, "网络未连接",
										Toast.LENGTH_SHORT).show();
						}

				} 
			}
			break;
		}
	}

}
