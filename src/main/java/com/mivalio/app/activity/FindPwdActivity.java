/*
 * Walks a user through resetting a password on two screens that share one layout and are switched
 * by whichPage. On the first screen the typed account is classed as a mobile number, QQ number or
 * email, and a valid one goes to the send-code endpoint. A result of 1 sets whichPage to 1 and
 * reruns initViews to show the code and new-password fields. The second screen can also be reached
 * straight from the hint link. It sends the code and password to the forget endpoint and closes
 * the screen on result 1. Each request shows the progress dialog first and dismisses it in its
 * JSON callback.
 */
package com.mivalio.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity implements OnClickListener {

	private Button titlebar_left;
	private TextView titlebar_title,txtTiShi,txtTiShi1,txtTiShi2;
	private EditText editMobileNum,editMobileVCodeEditText,editNewPwd;
	private Button btnVerify;
	private int whichPage=0;//0:输入用户名的界面，1：输入新密码界面
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_activity);
		initViews();
		initData();
	}
	@Override
	public void initViews() {
		titlebar_left=(Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title=(TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("找回密码");
		
		txtTiShi = (TextView) findViewById(R.id.txtTiShi);

		txtTiShi1 = (TextView) findViewById(R.id.txtTiShi1);
		txtTiShi1.setText(Html.fromHtml("1、如果您在2个小时内已经获取过验证码，"
				+ "<u>点击这里直接进入</u>"));
		txtTiShi1.setOnClickListener(this);
		txtTiShi2 = (TextView) findViewById(R.id.txtTiShi2);
		
		
		editMobileNum = (EditText) findViewById(R.id.editMobileNum1);
		editMobileVCodeEditText = (EditText) findViewById(R.id.editMobileVCode1);
		editNewPwd = (EditText) findViewById(R.id.editNewPwd1);
		btnVerify = (Button) findViewById(R.id.btnVerify1);
		btnVerify.setOnClickListener(this);
		
		
		if (whichPage == 0) {
			editMobileVCodeEditText.setVisibility(View.GONE);
			editNewPwd.setVisibility(View.GONE);
			editMobileNum.setText(phone);
			btnVerify.setText("下一步");
		} else if (whichPage == 1) {
			editMobileVCodeEditText.setVisibility(View.VISIBLE);
			editNewPwd.setVisibility(View.VISIBLE);
			editMobileNum.setVisibility(View.GONE);
			txtTiShi.setVisibility(View.GONE);
			txtTiShi1.setVisibility(View.GONE);
			txtTiShi2.setVisibility(View.GONE);
			btnVerify.setText("提交修改");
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
		case R.id.btnVerify1:
			if (whichPage == 0) {
				String phone = editMobileNum.getText().toString();
				int type = -1;
				if (Tool.isMobile(phone)) {
					type = 1;
				} else if (Tool.isQQ(phone)) {
					type = 2;
					phone = phone + "@qq.com";
				} else if (Tool.isEmail(phone)) {
					type = 3;
				}
				if (type < 0) {
					Toast.makeText(this, "请输入正确的手机号码、QQ号或者邮箱账号", Toast.LENGTH_SHORT).show();
					// Leaves the switch without sending any request.
					break;
				}
				if (AppUtils.checkNetWork(this)) {
					showProgressDialog(this);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("m", phone);
					new httpGetTask(params, new MethodObject() {
						@Override
						public void doJson(JSONObject jobj) {
							try {
								Toast.makeText(FindPwdActivity.this, jobj.getString("notice"), Toast.LENGTH_SHORT).show();
								// Any value other than 1 only shows the server's notice and keeps
								// the user on page 0.
								if (jobj.getInt("result") == 1) {
									whichPage = 1;
									initViews();
									initData();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Placed after the try/catch so the dialog closes even when the reply
							// lacks "notice" or "result".
							mpDialog.dismiss();
						}
					}).execute(Config.BASEURL_SENDCODE);
				} else {
					Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
				}
				
			} else if (whichPage == 1) {
				// The code must be exactly 6 characters and the password at least 6, so "abc12" is
				// rejected.
				if (editMobileVCodeEditText.getText().toString().length() != 6) {
					Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
					break;
				}
				if (editNewPwd.getText().toString().length() < 6) {
					Toast.makeText(this, "新密码必须6位以上的数字或字母", Toast.LENGTH_SHORT).show();
					break;
				} else if (whichPage == 1 && !"".equals(editMobileVCodeEditText.getText().toString())) {
					if (AppUtils.checkNetWork(this)) {
						showProgressDialog(this);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("code", editMobileVCodeEditText.getText().toString());
						params.put("pwd", editNewPwd.getText().toString());
						// The request carries only the code and the new password; the account from
						// page 0 is not included.
						new httpGetTask(params, new MethodObject() {
							@Override
							public void doJson(JSONObject jobj) {
								try {
									Toast.makeText(FindPwdActivity.this, jobj.getString("notice"), Toast.LENGTH_SHORT).show();
									if (jobj.getInt("result") == 1) {
										// Success closes the screen; on failure the user stays on
										// page 1 with the entered values kept.
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mpDialog.dismiss();
							}
						}).execute(Config.BASEURL_DOFORGET);
					} else {
						Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
					}

				}
			}
			break;
		case R.id.txtTiShi1:
			// Lets a user who already holds a recent code skip page 0 without requesting a new
			// one.
			whichPage = 1;
			initViews();
			initData();
			break;
		default:
			break;
		}
	}

}
