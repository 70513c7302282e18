/*
 * Lets a logged-in user fill in optional profile details and submit them. Tapping a row opens a
 * single-choice dialog built from a string-array resource. The pick is written into that row's
 * TextView and, for coded fields, kept as a one-based index in an int field. Submit reads those
 * TextViews and ints and builds a parameter map around the current user's id. It hands the map to
 * httpGetTask, whose JSON callback shows the server notice and moves to MainActivity on success.
 * initViews must run before any click, because onClick relies on the views and arrays it loads.
 */
package com.mivalio.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class UserprofilecomplateActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView txtMaritalHistory, txtEducational,
	txtNation, txtOccupation, txtSalary,

	txtBloodType, txtHouse, txtCar, txtHeight, txtLocation;
	/**
	 * Option lists loaded from string-array resources in initViews; each dialog indexes its array
	 * with the tapped position.
	 */
	private String[] height, marriage_et, education_et, nation_et, profession,
			income_et,
			livingconditions;

	private LinearLayout layoutMaritalHistory, layoutEducational,
			layoutNation, layoutOccupation, layoutSalary,

	layoutBloodType, layoutHouse, layoutCar, layoutHeight, layoutLocation,
			layoutQQ;

	/**
	 * One-based positions of the last pick in each list, so 0 still means nothing was chosen; as
	 * int fields they start at 0.
	 */
	private int marriage_etitem, education_etitem,
	income_etitem, livingconditionsitem, nation_etitem, professionitem;
	private Button titlebar_left, titlebar_rightbutton;
	private TextView titlebar_title;
	private EditText editQQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_complate_activity);
		// initData runs before initViews; here it only defers to the base class.
		initData();
		initViews();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("完善资料");
		titlebar_rightbutton = (Button) findViewById(R.id.titlebar_rightbutton);
		titlebar_rightbutton.setVisibility(View.VISIBLE);
		titlebar_rightbutton.setText("提交");

		titlebar_rightbutton.setOnClickListener(this);
		titlebar_left.setOnClickListener(this);

		height = getResources().getStringArray(R.array.height);
		marriage_et = getResources().getStringArray(R.array.marriage_et);
		education_et = getResources().getStringArray(R.array.education);

		nation_et = getResources().getStringArray(R.array.nation_et);
		profession = getResources().getStringArray(R.array.profession);
		income_et = getResources().getStringArray(R.array.income_et);

		livingconditions = getResources().getStringArray(
				R.array.livingconditions);

		layoutLocation = (LinearLayout) findViewById(R.id.layoutLocation);
		layoutLocation.setOnClickListener(this);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		layoutHeight = (LinearLayout) findViewById(R.id.layoutHeight);
		layoutHeight.setOnClickListener(this);
		txtHeight = (TextView) findViewById(R.id.txtHeight);
		layoutMaritalHistory = (LinearLayout) findViewById(R.id.layoutMaritalHistory);
		layoutMaritalHistory.setOnClickListener(this);
		txtMaritalHistory = (TextView) findViewById(R.id.txtMaritalHistory);
		layoutEducational = (LinearLayout) findViewById(R.id.layoutEducational);
		layoutEducational.setOnClickListener(this);
		txtEducational = (TextView) findViewById(R.id.txtEducational);

		layoutNation = (LinearLayout) findViewById(R.id.layoutNation);
		layoutNation.setOnClickListener(this);
		txtNation = (TextView) findViewById(R.id.txtNation);
		layoutOccupation = (LinearLayout) findViewById(R.id.layoutOccupation);
		layoutOccupation.setOnClickListener(this);
		txtOccupation = (TextView) findViewById(R.id.txtOccupation);
		layoutSalary = (LinearLayout) findViewById(R.id.layoutSalary);
		layoutSalary.setOnClickListener(this);
		txtSalary = (TextView) findViewById(R.id.txtSalary);

		layoutBloodType = (LinearLayout) findViewById(R.id.layoutBloodType);
		layoutBloodType.setOnClickListener(this);
		txtBloodType = (TextView) findViewById(R.id.txtBloodType);

		layoutHouse = (LinearLayout) findViewById(R.id.layoutHouse);
		layoutHouse.setOnClickListener(this);
		txtHouse = (TextView) findViewById(R.id.txtHouse);

		layoutCar = (LinearLayout) findViewById(R.id.layoutCar);
		layoutCar.setOnClickListener(this);
		txtCar = (TextView) findViewById(R.id.txtCar);

		layoutQQ = (LinearLayout) findViewById(R.id.layoutQQ);
		editQQ = (EditText) findViewById(R.id.editQQ);
	}

	@Override
	public void onClick(View arg0) {
		// Hides the soft keyboard opened for the QQ field on every click, before any dialog or
		// request starts.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editQQ.getWindowToken(), 0);
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_rightbutton:

			// Without a network connection nothing is sent and no progress dialog appears.
			if (AppUtils.checkNetWork(this)) {
				showProgressDialog(UserprofilecomplateActivity.this);
				HashMap<String, String> data = new HashMap<String, String>();
				// The numeric user id becomes a string by concatenation with an empty string.
				data.put("userid", BvinApp.getInstance().getCurrentUser()
						.getUserid()
						+ "");
				// userpwd is the MD5 from Tool.getMD5 of the user id followed by Config.MD5, not
				// anything typed on this screen.
				data.put("userpwd", Tool.getMD5(BvinApp.getInstance()
						.getCurrentUser().getUserid()
						+ Config.MD5));
				// The QQ text is sent as typed and may be empty.
				data.put("qq", editQQ.getText().toString());

				// A row still showing 请选择 was never picked, so height falls back to 170 and the
				// other fields below fall back to 0. Otherwise the height text loses its cm
				// suffix, so "175cm" sends 175.
				if ("请选择".equals(txtHeight.getText().toString())) {
					data.put("height", "170");
				} else {
					data.put("height", txtHeight.getText().toString()
							.replace("cm", ""));
				}

				if ("请选择".equals(txtMaritalHistory.getText().toString())) {
					data.put("marriage", 0 + "");
				} else {
					// Sends the index stored by the dialog, so picking the first marital entry
					// sends 1.
					data.put("marriage", marriage_etitem + "");
				}

				if ("请选择".equals(txtEducational.getText().toString())) {
					data.put("education", 0 + "");
				} else {
					data.put("education", education_etitem + "");
				}

				if ("请选择".equals(txtSalary.getText().toString())) {
					data.put("income", 0 + "");
				} else {
					data.put("income", income_etitem + "");
				}

				// The occupation choice goes out under the key industry.
				if ("请选择".equals(txtOccupation.getText().toString())) {
					data.put("industry", 0 + "");
				} else {
					data.put("industry", professionitem + "");
				}

				if ("请选择".equals(txtNation.getText().toString())) {
					data.put("nation", 0 + "");
				} else {
					data.put("nation", nation_etitem + "");
				}

				// Callback for the reply: it shows the server's notice text and, when result is 1,
				// opens MainActivity and closes this screen.
				httpGetTask task = new httpGetTask(data, new MethodObject() {

					@Override
					public void doJson(JSONObject jobj) {
						try {
							Toast.makeText(UserprofilecomplateActivity.this,
									jobj.getString("notice"), Toast.LENGTH_SHORT)
									.show();
							if (jobj.getInt("result") == 1) {
								Intent intent = new Intent(
										UserprofilecomplateActivity.this,
										MainActivity.class);
								UserprofilecomplateActivity.this.startActivity(intent);
								UserprofilecomplateActivity.this.finish();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sits after the try block so the progress dialog is closed even when
						// reading notice or result throws JSONException.
						if (UserprofilecomplateActivity.this.mpDialog
								.isShowing()) {
							UserprofilecomplateActivity.this.mpDialog.dismiss();
						}

					}
				});
				// The map built above is sent to Config.BASEURL_UPLOADUSERINFO through
				// httpGetTask.
				task.execute(Config.BASEURL_UPLOADUSERINFO);
			}

			break;

		case R.id.layoutHeight:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择身高");
			// The current text without cm goes to Tool.GetArrayId for the preselected position; a
			// pick writes the entry back with cm appended, the format that submit strips again.
			builder.setSingleChoiceItems(height, Tool.GetArrayId(height,
					txtHeight.getText().toString().replace("cm", "")),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							txtHeight.setText(height[item] + "cm");
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog heightDialog = builder.create();
			heightDialog.show();

			break;

		case R.id.layoutMaritalHistory:
			AlertDialog.Builder builder_marriage = new AlertDialog.Builder(this);
			builder_marriage.setTitle("婚姻状况");
			// The row text holds either the placeholder or an entry of marriage_et, and
			// Tool.GetArrayId turns it into the preselected position.
			builder_marriage.setSingleChoiceItems(marriage_et, Tool
					.GetArrayId(marriage_et, txtMaritalHistory.getText()
							.toString()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					txtMaritalHistory.setText(marriage_et[item]);
					// Stored as item + 1, so list position 0 becomes 1 and 0 stays reserved for no
					// choice.
					marriage_etitem = item + 1;
					((AlertDialog) dialog).getButton(
							AlertDialog.BUTTON_POSITIVE).performClick();
				}
			});
			AlertDialog mariage = builder_marriage.create();
			mariage.show();

			break;
		case R.id.layoutEducational:
			AlertDialog.Builder builder_educational = new AlertDialog.Builder(
					this);
			builder_educational.setTitle("学历");
			builder_educational.setSingleChoiceItems(education_et, Tool
					.GetArrayId(education_et, txtEducational.getText()
							.toString()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					txtEducational.setText(education_et[item]);
					// Same one-based rule as marriage: the first education entry is sent as 1.
					education_etitem = item + 1;
					((AlertDialog) dialog).getButton(
							AlertDialog.BUTTON_POSITIVE).performClick();
				}
			});
			AlertDialog educational = builder_educational.create();
			educational.show();

			break;

		case R.id.layoutNation:
			AlertDialog.Builder builder_nation = new AlertDialog.Builder(this);
			builder_nation.setTitle("民族");
			builder_nation.setSingleChoiceItems(nation_et, Tool.GetArrayId(
					nation_et, txtNation.getText().toString()), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					txtNation.setText(nation_et[item]);
					// One-based like the other fields, so the first nation entry is sent as 1.
					nation_etitem = item + 1;

					((AlertDialog) dialog).getButton(
							AlertDialog.BUTTON_POSITIVE).performClick();

				}
			});
			AlertDialog nation = builder_nation.create();
			nation.show();

			break;

		case R.id.layoutOccupation:
			AlertDialog.Builder builder_profession = new AlertDialog.Builder(
					this);
			builder_profession.setTitle("职业");
			builder_profession.setSingleChoiceItems(profession, Tool
					.GetArrayId(profession, txtOccupation.getText().toString()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							txtOccupation.setText(profession[item]);
							// One-based; this value is what submit sends under the key industry.
							professionitem = item + 1;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();

						}
					});
			AlertDialog professionDialog = builder_profession.create();
			professionDialog.show();

			break;

		case R.id.layoutSalary:
			AlertDialog.Builder builder_salary = new AlertDialog.Builder(this);
			builder_salary.setTitle("年收入");
			builder_salary.setSingleChoiceItems(income_et, Tool.GetArrayId(
					income_et, txtSalary.getText().toString()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							txtSalary.setText(income_et[item]);
							// One-based; the first income entry is sent as 1.
							income_etitem = item + 1;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();

						}
					});
			AlertDialog salary = builder_salary.create();
			salary.show();

			break;
		}
	}
}
