/*
 * Collects partner-search criteria from a form and broadcasts them to whichever receiver handles
 * the search action. onCreate builds the city and age/height picker helpers, binds the views, then
 * loads the option arrays from resources. Each row click opens a picker that writes its choice
 * into that row's TextView, and the three list dialogs also remember the chosen 1-based index in a
 * field. The search button reads every TextView back, turns each value that differs from its
 * placeholder into an Intent extra, sends the broadcast and closes the screen.
 */
package com.mivalio.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.AgeHeightDialogUtil;
import com.mivalio.app.view.CityPickDialogUtil;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private Button titlebar_left;
	private TextView titlebar_title, txtAge, txtLocation, txtMaritalHistory,
			txtSalary, txtEducational, txtHeight;
	private LinearLayout layoutAge, layoutLocation, layoutMaritalHistory,
			layoutSalary, layoutEducational, layoutHeight;
	private CityPickDialogUtil cp;
	private AgeHeightDialogUtil ah;
	/**
	 * Option labels for the income dialog; income_etitem holds the last pick as index plus one, so
	 * it stays 0 until a pick is made on this screen.
	 */
	private String[] income_et;
	private int income_etitem;
	private String[] marriage_et;
	private int marriage_etitem;

	private String[] education_et;
	private int education_etitem;
	private CheckBox checkHasPhoto;
	private Button btnBaseSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_setting_base_fragment);
		// The city picker is built and initialised before initViews, so it is ready when the
		// location row is clicked.
		cp = new CityPickDialogUtil(this, true);
		cp.init();
		ah = new AgeHeightDialogUtil(this);
		initViews();
		initData();
	}

	@Override
	public void initData() {
		super.initData();
		income_et = getResources().getStringArray(R.array.income_et);
		marriage_et = getResources().getStringArray(R.array.marriage_et);
		education_et = getResources().getStringArray(R.array.education);
		marriage_et = getResources().getStringArray(R.array.marriage_et);
	}

	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) this.findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("搜索");
		layoutAge = (LinearLayout) this.findViewById(R.id.layoutAge);
		layoutAge.setOnClickListener(this);
		layoutLocation = (LinearLayout) this.findViewById(R.id.layoutLocation);
		layoutMaritalHistory = (LinearLayout) this
				.findViewById(R.id.layoutMaritalHistory);
		layoutSalary = (LinearLayout) this.findViewById(R.id.layoutSalary);
		layoutEducational = (LinearLayout) this
				.findViewById(R.id.layoutEducational);
		layoutHeight = (LinearLayout) this.findViewById(R.id.layoutHeight);
		layoutLocation.setOnClickListener(this);
		layoutMaritalHistory.setOnClickListener(this);
		layoutSalary.setOnClickListener(this);
		layoutEducational.setOnClickListener(this);
		layoutHeight.setOnClickListener(this);
		txtAge = (TextView) this.findViewById(R.id.txtAge);
		txtLocation = (TextView) this.findViewById(R.id.txtLocation);
		txtMaritalHistory = (TextView) this.findViewById(R.id.txtMaritalHistory);
		txtSalary = (TextView) this.findViewById(R.id.txtSalary);
		txtEducational = (TextView) this.findViewById(R.id.txtEducational);
		txtHeight = (TextView) this.findViewById(R.id.txtHeight);
		checkHasPhoto = (CheckBox) this.findViewById(R.id.checkHasPhoto);
		btnBaseSearch = (Button) this.findViewById(R.id.btnBaseSearch);
		btnBaseSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.layoutAge:
			// The age and height pickers write their result straight into the TextView passed in,
			// and the search button later parses that text.
			ah.agePicKDialog(txtAge);
			break;
		case R.id.layoutLocation:
			cp.dateTimePicKDialog(txtLocation);
			break;
		case R.id.layoutHeight:
			ah.heightPicKDialog(txtHeight);
			break;
		case R.id.layoutMaritalHistory:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("婚姻状况");
			// The checked item is whatever index Tool.GetArrayId returns for the row's current
			// label, so a reopened dialog can start from the earlier pick.
			builder1.setSingleChoiceItems(marriage_et,
					Tool.GetArrayId(marriage_et, txtMaritalHistory.getText()
							.toString()), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							txtMaritalHistory.setText(marriage_et[item]);
							// Stored 1-based: picking the first label (item 0) later sends "1" as
							// the marriage extra.
							marriage_etitem = item + 1;
							((AlertDialog) dialog).getButton(
									DialogInterface.BUTTON_POSITIVE)
									.performClick();

						}
					});
			AlertDialog alert1 = builder1.create();
			alert1.show();
			break;
		case R.id.layoutEducational:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("学历");
			builder2.setSingleChoiceItems(education_et,
					Tool.GetArrayId(education_et, txtEducational.getText()
							.toString()), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							txtEducational.setText(education_et[item]);
							education_etitem = item + 1;
							((AlertDialog) dialog).getButton(
									DialogInterface.BUTTON_POSITIVE)
									.performClick();

						}
					});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			break;
		case R.id.layoutSalary:
			AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
			builder5.setTitle("年收入");
			builder5.setSingleChoiceItems(income_et,
					Tool.GetArrayId(income_et, txtSalary.getText().toString()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							txtSalary.setText(income_et[item]);
							income_etitem = item + 1;
							((AlertDialog) dialog).getButton(
									DialogInterface.BUTTON_POSITIVE)
									.performClick();

						}
					});
			AlertDialog alert5 = builder5.create();
			alert5.show();
			break;
		case R.id.btnBaseSearch:
			Intent intent = new Intent();
			intent.setAction("cn.mivalio.action.search");
			// The age label is parsed only when it differs from the no-limit default; for example
			// "20-30岁" loses its unit to become "20-30" and splits into age1 "20" and age2 "30".
			String Age = txtAge.getText().toString();
			if (!"不限".equals(Age)) {
				Age = Age.replace("岁", "");
				intent.putExtra("age1", Age.split("-")[0]);
				intent.putExtra("age2", Age.split("-")[1]);

			}
			// The city extra is an empty string while the row still shows the placeholder;
			// otherwise it is the label's CharSequence itself.
			intent.putExtra("txtcity", "请选择".equals(txtLocation.getText()
					.toString()) ? "" : txtLocation.getText());
			// Marriage, income and education are sent as the stored 1-based index, not as label
			// text, and only once the row has left its placeholder.
			if (!"请选择".equals(txtMaritalHistory.getText().toString())) {
				intent.putExtra("marriage",
						String.valueOf(marriage_etitem));
			}
			if (!"请选择".equals(txtSalary.getText().toString())) {
				intent.putExtra("income", String.valueOf(income_etitem));
			}
			// Height is parsed like age but is checked against the select placeholder; "160-170cm"
			// becomes height1 "160" and height2 "170".
			String Height = txtHeight.getText().toString();
			if (!"请选择".equals(Height)) {
				Height = Height.replace("cm", "");
				intent.putExtra("height1", Height.split("-")[0]);
				intent.putExtra("height2", Height.split("-")[1]);
			}

			if (!"请选择".equals(txtEducational.getText().toString())) {
				intent.putExtra("education",
						String.valueOf(education_etitem));
			}
			// The photo flag is sent on every search, as "1" when the box is checked and "0"
			// otherwise.
			if (checkHasPhoto.isChecked()) {
				intent.putExtra("photo", "1");
			} else {
				intent.putExtra("photo", "0");
			}
			// The screen closes right after broadcasting, so any results must be shown by another
			// component.
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;

		}
	}
}
