/*
 * Runs a quick registration form covering sex, birthday, location, nickname and an agreement
 * checkbox. Birthday and location come from picker dialogs. The location text can also be filled
 * by MyBroadcastReciver from a broadcast carrying pro, city and area extras; the receiver is
 * registered in onCreate and unregistered in onDestroy. On submit, the fields are checked in a
 * fixed order and sent to Config.BASEURL_REGISTER. On success the returned user is stored in the
 * current user object, the default shared preferences and the user table, and then
 * UserprofilecomplateActivity starts.
 */
package com.mivalio.app.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.LocationCity;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.db.DatabaseHelper;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.CityPickDialogUtil;
import com.mivalio.app.view.DateTimePickDialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private Button titlebar_left;
	private TextView titlebar_title;
	private Context ctx;
	private RadioButton radioMale,radioFemale;
	private LinearLayout layoutBirthday,layoutLocation;
	private Button btnRegisterSubmit;
	private EditText editNickname;
	private TextView txtAge;
	private CheckBox checkAgree;
	private TextView txtLocation;
	/**
	 * Passed to the birthday picker dialog each time it opens.
	 */
	private String initEndDateTime = "2020年12月31日";
	
	private CityPickDialogUtil cp;
	private MyBroadcastReciver reciver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_register_activity);
		ctx=this;
		
		cp = new CityPickDialogUtil(this);
		// The city picker is built and initialised once here and reused for every location click.
		cp.init();
		
		initViews();
		initData();
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.abel.action.broadcast");
		// The receiver is registered before lc.location is called, so a broadcast with this action
		// sent from then on reaches it. The instance is kept in reciver so onDestroy can
		// unregister it.
		registerReceiver(reciver = new MyBroadcastReciver(), intentFilter);
		LocationCity lc=new LocationCity();
		lc.location(this);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(reciver);
		super.onDestroy();
	}
	
	/**
     * 定位反馈, 用定位服务获取应用当前地理位置数据后, 通过发广播的形式将数据传回
     */
	private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.abel.action.broadcast")){
                String province=intent.getStringExtra("pro");
                String city=intent.getStringExtra("city");
                String area=intent.getStringExtra("area");
                StringBuffer sb=new StringBuffer();
                // Parts are joined in order, and each needs the one before it. An empty or null
                // province leaves the text empty, and area is added only when a city is present.
                // Example: pro "广东省", city "广州市", area "天河区" gives "广东 广州 天河区".
                if(!"".equals(province) && province != null){
                	province = province .replace("省", "").replace("市", "");
                	sb.append(province);
                	if(!"".equals(city) && city != null){
                		city = city .replace("市", "");
                		sb.append(" ").append(city);
	                	if(!"".equals(area) && area != null){
	                		sb.append(" ").append(area);
	                	}
                	}
                }
                
                // This overwrites whatever the picker put there, and writes an empty string when
                // no province arrived.
                txtLocation.setText(sb.toString());
            }
        }
    }
	
	@Override
	public void initData() {
		super.initData();
	}
	
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) this.findViewById(R.id.titlebar_left);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		radioMale = (RadioButton)findViewById(R.id.radioMale);
		radioFemale = (RadioButton)findViewById(R.id.radioFemale);
		layoutBirthday = (LinearLayout)findViewById(R.id.layoutBirthday);
		layoutLocation = (LinearLayout)findViewById(R.id.layoutLocation);
		btnRegisterSubmit = (Button)findViewById(R.id.btnRegisterSubmit);
		txtLocation = (TextView)findViewById(R.id.txtLocation);
		titlebar_left.setOnClickListener(this);
		layoutBirthday.setOnClickListener(this);
		layoutLocation.setOnClickListener(this);
		titlebar_title.setText("快速注册");
		txtAge = (TextView)findViewById(R.id.txtAge);
		btnRegisterSubmit.setOnClickListener(this);
		checkAgree = (CheckBox)findViewById(R.id.checkAgree);
		editNickname = (EditText)findViewById(R.id.editNickname);
	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.layoutBirthday:
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(RegisterActivity.this,initEndDateTime);
                dateTimePicKDialog.dateTimePicKDialog(txtAge);
				break;
			case R.id.layoutLocation:
				cp.dateTimePicKDialog(txtLocation);
				break;
			case R.id.btnRegisterSubmit:
				// The checks run in this order, and only the first one that fails shows its toast.
				if(checkAgree.isChecked()){
					if(radioMale.isChecked() || radioFemale.isChecked()){
						// Text equal to the placeholder 请选择 is treated as not chosen.
						if(!"请选择".equals(txtAge.getText().toString())){
							if(!"请选择".equals(txtLocation.getText().toString())){
								if(!"".equals(editNickname.getText().toString())){
									if(AppUtils.checkNetWork(this)){
										showProgressDialog(ctx);
										HashMap<String, String> data=new HashMap<String, String>();
										data.put("nickname", editNickname.getText().toString());
										if(radioMale.isChecked()){
											// Male sends "1" and female sends "0". The earlier
											// check guarantees one of them is selected.
											data.put("sex", "1");
										}else if(radioFemale.isChecked()){
											data.put("sex", "0");
										}
										String age=txtAge.getText().toString();
										// Expects a dash-separated date. For "1990-05-12",
										// birthyear is "1990" and birthmouth is "05", the part
										// between the first and last dash. Text with no dash makes
										// indexOf return -1 and substring throw.
										data.put("birthyear", age.substring(0, age.indexOf("-")));
										data.put("birthmouth", age.substring(age.indexOf("-")+1, age.lastIndexOf("-")));
										// Splits the space-joined location text. For example, "广东
										// 广州" sends province 广东, city 广州 and an empty area.
										String[] pca = txtLocation.getText().toString().split(" ");
										data.put("province", pca[0]);
										data.put("city", pca.length>1?pca[1]:"");
										data.put("area", pca.length>2?pca[2]:"");
										new httpGetTask(data,new MethodObject(){
			
											@Override
											public void doJson(JSONObject jobj) {
												try {
													if(1 == jobj.getInt("result")){
														//注册成功
														Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
														// On success, notice holds a JSON object as a
														// string, which is parsed again for userid, nickname
														// and sex.
														JSONObject jobj1 = new JSONObject(jobj.getString("notice"));
														int userid = jobj1.getInt("userid");
														String nickname = jobj1.getString("nickname");
														int sex = jobj1.getInt("sex");
														BvinApp.getInstance().getCurrentUser().setUserid(userid);
														BvinApp.getInstance().getCurrentUser().setNickname(nickname);
														BvinApp.getInstance().getCurrentUser().setSex(sex);
														
														//把用户信息存入文件
														SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
														// Each value is written with its own edit and
														// commit, so this makes three separate synchronous
														// writes.
														preferences.edit().putInt("userid", userid).commit();
														preferences.edit().putString("nickname", nickname).commit();
														preferences.edit().putInt("sex", sex).commit();
														//把用户信息存入数据库
														SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
														ContentValues cv = new ContentValues();
														// userid and sex pass through Tool.encrypt before
														// insertion, while nickname is stored unchanged.
														cv.put("userid", Tool.encrypt(userid+""));
														cv.put("nickname", nickname);
														cv.put("sex", Tool.encrypt(sex+""));
														db.insert("user", null, cv);
														db.close();
														
														Intent intent=new Intent(RegisterActivity.this,UserprofilecomplateActivity.class);
														startActivity(intent);
														// Finishing here removes the registration screen
														// once the next activity has been started.
														RegisterActivity.this.finish();
													}else{
														Toast.makeText(RegisterActivity.this, jobj.getString("notice"),Toast.LENGTH_SHORT).show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												// Placed outside the try, so the dialog closes both
												// on success and on JSON errors.
												mpDialog.dismiss();
											}
											
										}).execute(Config.BASEURL_REGISTER);
									}else{
										Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(ctx, "请输入昵称", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(ctx, "请选择城市", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ctx, "请选择生日", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ctx, "请选择性别", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ctx, "必须同意星光社区的使用条款和隐私策略才能注册", Toast.LENGTH_SHORT).show();
				}
				
				break;

			case R.id.titlebar_left:
				finish();
				break;
		}
		
	}

}
