/*
 * Signs a user in against the login endpoint and keeps the credentials locally. onCreate builds
 * the views before initData, which fills the account and password fields from the local user
 * table, decrypting them with Tool.decrypt. Pressing login sends UserName and UserPwd. When the
 * result is 1, the userid, nickname and sex from the returned notice object go to the app-wide
 * current user, to the default SharedPreferences and to a new user-table row, then MainActivity
 * opens and this screen closes. The register, retrieve-password and back buttons share the same
 * click handler.
 */
package com.mivalio.app.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.db.DatabaseHelper;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 登陆界面
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button titlebar_left;
	private TextView titlebar_title;
	private EditText editLoginAccount, editPwd;
	private Button btnRegister, btnLogin;
	private TextView txtRetrievePwd;
	private Context context;
	private int userid,sex;
	private String nickname;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Kept for the login callback, which uses it for preferences, the database helper and the
		// progress dialog.
		context = this;
		// initViews must run first, because initData writes into editLoginAccount and editPwd and
		// both stay null until they are found.
		initViews();
		initData();
	}

	@Override
	public void initData() {
		super.initData();
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = helper.queryUser(db);
		// moveToNext confirms that at least one row exists, and moveToLast then reads the last row
		// the query returns. Every successful login inserts another row, so several rows can
		// exist.
		if (cursor.moveToNext()) {
			cursor.moveToLast();
		
			// These columns were written with Tool.encrypt in the login callback, so they are
			// decrypted before display.
			editLoginAccount.setText(Tool.decrypt(cursor.getString(cursor.getColumnIndex("userid"))));
			editPwd.setText(Tool.decrypt(cursor.getString(cursor.getColumnIndex("password"))));
		}
		cursor.close();
		db.close();
	}

	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("登录");
		editLoginAccount = (EditText) findViewById(R.id.editLoginAccount);
		editPwd = (EditText) findViewById(R.id.editPwd);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		txtRetrievePwd = (TextView) findViewById(R.id.txtRetrievePwd);
		txtRetrievePwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.btnLogin:
			// A request starts only when the password is non-empty, and an empty one shows the
			// register prompt instead. The account field is not checked.
			if(!"".equals(editPwd.getText().toString())){
			// When checkNetWork returns false, no request is sent and no dialog is shown.
			if (AppUtils.checkNetWork(LoginActivity.this)) {
				showProgressDialog(context, "正在登陆中……");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("UserName", editLoginAccount.getText().toString());
				params.put("UserPwd", editPwd.getText().toString());
				new httpGetTask(params, new MethodObject() {
					public void doJson(JSONObject jobj) {
						try {
							String msg = "登陆成功";
							// Result 1 means success. Any other code makes notice the text shown
							// in the toast. A JSONException skips the toast and navigation, but
							// the dialog is still dismissed after the catch.
							int code = jobj.getInt("result");
							if (code == 1) {
								// On success, notice holds a JSON string, so it is parsed again
								// into its own object.
								JSONObject jobj1 = new JSONObject(jobj.getString("notice"));
								int userid = jobj1.getInt("userid");
								String nickname = jobj1.getString("nickname");
								int sex = jobj1.getInt("sex");
								
								BvinApp.getInstance().getCurrentUser().setUserid(userid);
								BvinApp.getInstance().getCurrentUser().setNickname(nickname);
								BvinApp.getInstance().getCurrentUser().setSex(sex);

								SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
								// Each value is committed in a separate edit, so this makes three
								// separate writes.
								shared.edit().putInt("userid", userid).commit();
								shared.edit().putString("nickname", nickname).commit();
								shared.edit().putInt("sex", sex).commit();
								BvinApp.getInstance().getCurrentUser().setNickname(nickname);
								BvinApp.getInstance().getCurrentUser().setSex(sex);
								BvinApp.getInstance().getCurrentUser().setUserid(userid);
								
								DatabaseHelper helper = new DatabaseHelper(context);
								SQLiteDatabase db = helper.getWritableDatabase();

								ContentValues cv = new ContentValues();
								
								// userid, sex and password are stored encrypted while nickname
								// stays plain. The password comes from the input field, not from
								// the response.
								cv.put("userid", Tool.encrypt(userid + ""));
								cv.put("nickname", nickname);
								cv.put("sex", Tool.encrypt(sex + ""));
								cv.put("password", Tool.encrypt(editPwd.getText().toString()));
								db.insert("user", null, cv);
								db.close();
								
								Intent intent = new Intent(LoginActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							} else {
								msg = jobj.getString("notice");
							}
							Toast.makeText(LoginActivity.this, msg,
									Toast.LENGTH_SHORT).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached on both the success and failure paths, including after a JSON
						// error.
						mpDialog.dismiss();
					}
				}).execute(Config.BASEURL_LOGIN);
			}
			}else{
				Toast.makeText(context, "请先注册", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.txtRetrievePwd:
			Intent findpwd = new Intent(this, FindPwdActivity.class);
			startActivity(findpwd);
			break;
		case R.id.titlebar_left:
			finish();
			break;
		}
	}



}
