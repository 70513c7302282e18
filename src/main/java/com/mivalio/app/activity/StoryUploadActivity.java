/*
 * Lets the signed-in user write a story with a title, body and category and post it to the server.
 * Tapping the category row opens a single-choice dialog whose selection updates the shown label
 * and the numeric type. Tapping the title-bar right button sends all fields with the current
 * user's id and a derived MD5 token, shows the server's notice, and closes the screen when the
 * result is 1.
 */
package com.mivalio.app.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class StoryUploadActivity extends BaseActivity implements OnClickListener{
private Button titlebar_left;
private TextView titlebar_title;
private Button titlebar_right;
private EditText storyupload_title;
private EditText editstoryupload_content;
private TextView textstoryupload_type;
private LinearLayout layoutstoryupload_type;
/**
 * Category labels in dialog order; the chosen index plus one is the class value sent, so the third
 * entry gives 3.
 */
private String[] array = {"会员故事","情感家园",
"找情人攻略","防骗秘籍",};
/**
 * Category code sent as class; 1 matches the first label when the user never opens the dialog.
 */
private int type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_upload_layout);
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
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("发表故事");
		titlebar_right = (Button) findViewById(R.id.titlebar_rightbutton);
		titlebar_right.setVisibility(View.VISIBLE);
		titlebar_right.setOnClickListener(this);
		storyupload_title = (EditText) findViewById(R.id.storyupload_title);
		layoutstoryupload_type = (LinearLayout) findViewById(R.id.layoutstoryupload_type);
		textstoryupload_type = (TextView) findViewById(R.id.textstoryupload_type);
		editstoryupload_content = (EditText) findViewById(R.id.editstoryupload_content);
		layoutstoryupload_type.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layoutstoryupload_type:
			Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("文章类别");
			// The preselected row comes from Tool.GetArrayId applied to the label currently
			// displayed.
			builder1.setSingleChoiceItems(array, Tool.GetArrayId(array,
					textstoryupload_type.getText().toString()),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							textstoryupload_type.setText(array[item]);
							// Converts the zero-based list position into the 1-based category
							// code.
							type = item+1;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert1 = builder1.create();
			alert1.show();
			break;
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_rightbutton:
			if(AppUtils.checkNetWork(StoryUploadActivity.this)){
				showProgressDialog(StoryUploadActivity.this);
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()+"");
				// The userpwd field is the MD5 of the user id concatenated with Config.MD5, not a
				// password the user types.
				params.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+Config.MD5));
				params.put("class", type+"");
				params.put("content", editstoryupload_content.getText().toString());
				params.put("title", storyupload_title.getText().toString());
				new httpGetTask(params, new MethodObject() {
					
					@Override
					public void doJson(JSONObject jobj) {
						try {
							// The notice text is shown whatever the result; only result 1 closes
							// the screen, and any other value keeps the form open so it can be
							// edited and sent again.
							Toast.makeText(StoryUploadActivity.this, jobj.getString("notice"), Toast.LENGTH_SHORT).show();
							int result = jobj.getInt("result");
							if(result==1){
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the try block, so the progress dialog closes even when the
						// response lacks notice or result.
						mpDialog.dismiss();
					}
				}).execute(Config.BASEURL_UPLOADSTORY);
			}
			break;
		}
	}
}
