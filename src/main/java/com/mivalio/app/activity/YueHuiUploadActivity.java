/*
 * Builds a form for posting a new date invitation and uploads it to the server. Most rows open a
 * single-choice dialog that copies the picked label into the row's TextView. Two rows share one
 * month/day/hour picker dialog, and the place row goes through CityPickDialogUtil. The submit
 * button reads every view back into a parameter map and runs httpGetTask against
 * Config.BASEURL_UPLOADYUEHUI; the reply's notice is toasted, and the screen closes when result is
 * 1. The fields month, day, time, type and object carry picker state between dialogs and into the
 * upload.
 */
package com.mivalio.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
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
import com.mivalio.app.view.CityPickDialogUtil;
import com.mivalio.app.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 创建邀请
 */
public class YueHuiUploadActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Only TimePicKDialog writes this; it holds the most recent date dialog it showed.
	 */
	private AlertDialog ad;
	private Button titlebar_left;
	private Button titlebar_right;// 提交
	private TextView titlebar_title;

	private LinearLayout layoutyuehuiupload_type;// 约会类型
	private LinearLayout layoutyuehuiupload_object;// 约会对象
	private LinearLayout layoutyuehuiupload_ctype;// 内容
	private LinearLayout layoutyuehuiupload_yuehuitime;// 约会时间
	private LinearLayout layoutyuehuiupload_city;// 地点
	private LinearLayout layoutyuehuiupload_traffic;// 交通方式
	private LinearLayout layoutyuehuiupload_gomethods;// 是否接送
	private LinearLayout layoutyuehuiupload_cost;// 费用
	private LinearLayout layoutyuehuiupload_joinenddate;// 报名截止时间

	private EditText textyuehuiupload_title;// 约会标题
	private EditText textsyuehuiupload_flow;
	private TextView textyuehuiupload_type;// 约会类型
	private TextView textyuehuiupload_object;// 约会对象
	private TextView textyuehuiupload_ctype;// 内容
	private TextView textyuehuiupload_yuehuitime;// 约会时间
	/**
	 * Created and initialised in onCreate before the views exist; its dialog writes the chosen
	 * place into textyuehuiupload_city, which submit later splits into province and city.
	 */
	private CityPickDialogUtil cp;
	private TextView textyuehuiupload_city;// 地点
	private EditText textyuehuiupload_loc;// 详细地点
	private EditText textyuehuiupload_conditions;// 其它要求
	private TextView textyuehuiupload_traffic;// 交通方式
	private TextView textyuehuiupload_gomethods;// 是否接送
	private TextView textyuehuiupload_cost;// 费用
	private TextView textyuehuiupload_joinenddate;// 报名截止时间
	// 约会类型选项
	private String[] typearray = { "单人约会", "多人聚会" };
	/**
	 * Index 2 ("no gender limit") is uploaded as num -1; indices 0 and 1 are uploaded as they are.
	 */
	private String[] objectarray = { "限女性", "限男性", "性别不限" };
	private String[] trafficarray = { "轿车", "跑车", "摩托车", "自行车", "步行", "其它" };
	private String[] gomethodscarray = { "我去接你", "各自前往约会地", "约会完毕，我送你",
			"约会完毕，各自离开" };
	private String[] costcarray = { "我付", "AA制", "男士AA，女士免单", "视情况定" };
	private String[] contentcarray = { "共餐", "陪伴", "郊游", "喝酒", "烧烤", "K歌",
			"游泳", "逛街", "其它" };

	/**
	 * Index of the entry picked in the type dialog, 0 until the user picks; on submit it is sent
	 * under the key "gender".
	 */
	private int type = 0;
	/**
	 * Index picked in the object dialog, 0 until the user picks; on submit it becomes the "num"
	 * parameter.
	 */
	private int object = 0;
	/**
	 * Used as they stand: in TimePicKDialog year_pv lists months, month_pv lists days and day_pv
	 * lists hours.
	 */
	private PickerView year_pv;
	private PickerView month_pv;
	private PickerView day_pv;

	/**
	 * Current selections of the date dialog. The picker listeners update them, and they outlive
	 * each dialog, so both time rows open at whatever was last chosen in either. The defaults sit
	 * at index 12 of the hour list, index 6 of the month list and index 0 of the day list.
	 */
	private String time = "13时";// 默认时间
	private String month = "07月";// 默认时间
	private String day = "01日";// 默认时间
	/**
	 * One shared list. Each dialog opening clears it and fills in 31 days, and a month change
	 * rebuilds it with that month's length. Both times it is the list handed to month_pv.
	 */
	private List<String> day31list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuhui_upload_layout);

		cp = new CityPickDialogUtil(this, true);
		cp.init();
		initViews();
		initData();
	}

	@Override
	public void initData() {
		super.initData();
	}

	/**
	 * 初始化视图
	 */
	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("发起约会");

		titlebar_right = (Button) findViewById(R.id.titlebar_rightbutton);
		titlebar_right.setVisibility(View.VISIBLE);
		titlebar_right.setOnClickListener(this);

		layoutyuehuiupload_type = (LinearLayout) findViewById(R.id.layoutyuehuiupload_type);
		layoutyuehuiupload_type.setOnClickListener(this);
		textyuehuiupload_title = (EditText) findViewById(R.id.textyuehuiupload_title);
		textyuehuiupload_type = (TextView) findViewById(R.id.textyuehuiupload_type);

		layoutyuehuiupload_object = (LinearLayout) findViewById(R.id.layoutyuehuiupload_object);
		layoutyuehuiupload_object.setOnClickListener(this);
		textyuehuiupload_object = (TextView) findViewById(R.id.textyuehuiupload_object);
		layoutyuehuiupload_yuehuitime = (LinearLayout) findViewById(R.id.layoutyuehuiupload_yuehuitime);
		layoutyuehuiupload_yuehuitime.setOnClickListener(this);
		layoutyuehuiupload_joinenddate = (LinearLayout) findViewById(R.id.layoutyuehuiupload_joinenddate);
		layoutyuehuiupload_joinenddate.setOnClickListener(this);

		layoutyuehuiupload_city = (LinearLayout) findViewById(R.id.layoutyuehuiupload_city);
		layoutyuehuiupload_city.setOnClickListener(this);
		textyuehuiupload_city = (TextView) findViewById(R.id.textyuehuiupload_city);
		textyuehuiupload_loc = (EditText) findViewById(R.id.textyuehuiupload_loc);
		textyuehuiupload_conditions = (EditText) findViewById(R.id.textyuehuiupload_conditions);
		layoutyuehuiupload_cost = (LinearLayout) findViewById(R.id.layoutyuehuiupload_cost);
		layoutyuehuiupload_cost.setOnClickListener(this);
		textyuehuiupload_cost = (TextView) findViewById(R.id.textyuehuiupload_cost);
		layoutyuehuiupload_ctype = (LinearLayout) findViewById(R.id.layoutyuehuiupload_ctype);
		layoutyuehuiupload_ctype.setOnClickListener(this);

		layoutyuehuiupload_traffic = (LinearLayout) findViewById(R.id.layoutyuehuiupload_traffic);
		layoutyuehuiupload_traffic.setOnClickListener(this);
		textyuehuiupload_traffic = (TextView) findViewById(R.id.textyuehuiupload_traffic);
		layoutyuehuiupload_gomethods = (LinearLayout) findViewById(R.id.layoutyuehuiupload_gomethods);
		layoutyuehuiupload_gomethods.setOnClickListener(this);
		textyuehuiupload_gomethods = (TextView) findViewById(R.id.textyuehuiupload_gomethods);
		textsyuehuiupload_flow = (EditText) findViewById(R.id.textsyuehuiupload_flow);

		textyuehuiupload_ctype = (TextView) findViewById(R.id.textyuehuiupload_ctype);
		textyuehuiupload_yuehuitime = (TextView) findViewById(R.id.textyuehuiupload_yuehuitime);
		textyuehuiupload_joinenddate = (TextView) findViewById(R.id.textyuehuiupload_joinenddate);

	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view: back, submit, or one of the picker rows.
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_rightbutton:
			// Without a network connection nothing is sent and no progress dialog appears.
			if (AppUtils.checkNetWork(this)) {
				this.showProgressDialog(this);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("userid",
						BvinApp.getInstance().getCurrentUser().getUserid() + "");
				// userpwd is the MD5 of the user id concatenated with Config.MD5, not a password
				// the user typed.
				data.put("userpwd", Tool.getMD5(BvinApp.getInstance()
						.getCurrentUser().getUserid() + Config.MD5));
				data.put("title", textyuehuiupload_title.getText().toString());
				data.put("gender", type + "");
				// For example, picking "性别不限" (index 2) sends num "-1", while "限男性" sends "1".
				if (object == 2) {
					data.put("num", "-1");
				} else {
					data.put("num", object + "");
				}
				// Only the unit characters are stripped and the pipes stay: "07月|01日|13时" is sent
				// as "07|01|13". A row never filled in is sent as an empty string.
				data.put(
						"yuehuitime",
						textyuehuiupload_yuehuitime.getText().toString()
								.replace("月", "").replace("日", "")
								.replace("时", ""));
				data.put(
						"joinenddate",
						textyuehuiupload_joinenddate.getText().toString()
								.replace("月", "").replace("日", "")
								.replace("时", ""));
				data.put("place", textyuehuiupload_loc.getText().toString()
						+ "");
				data.put("type", textyuehuiupload_ctype.getText().toString()
						+ "");
				data.put("traffic", textyuehuiupload_traffic.getText()
						.toString() + "");
				data.put("gomethods", textyuehuiupload_gomethods.getText()
						.toString() + "");
				data.put("cost", textyuehuiupload_cost.getText().toString()
						+ "");
				data.put("conditions", textyuehuiupload_conditions.getText()
						.toString() + "");
				// The place text is split on single spaces; the first part is sent as province and
				// the second as city.
				String[] pca = textyuehuiupload_city.getText().toString()
						.split(" ");
				data.put("province", pca[0]);
				data.put("city", pca[1]);
				data.put("flow", textsyuehuiupload_flow.getText().toString()
						+ "");

				// The reply is parsed into a JSONObject and handed to doJson.
				httpGetTask task = new httpGetTask(data, new MethodObject() {

					@Override
					public void doJson(JSONObject jobj) {
						try {
							Toast.makeText(YueHuiUploadActivity.this,
									jobj.getString("notice"), Toast.LENGTH_SHORT).show();
							// The notice is always toasted, and only result 1 closes the form. A
							// missing key skips the rest of the try block, but mpDialog is still
							// dismissed because the catch does not rethrow.
							if (jobj.getInt("result") == 1) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mpDialog.dismiss();
					}
				});
				task.execute(Config.BASEURL_UPLOADYUEHUI);
			}
			break;
		case R.id.layoutyuehuiupload_type:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("约会类型");
			// The checked entry is whatever Tool.GetArrayId returns for the label currently shown.
			builder1.setSingleChoiceItems(typearray, Tool.GetArrayId(typearray,
					textyuehuiupload_type.getText().toString()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							textyuehuiupload_type.setText(typearray[item]);
							// The index is kept along with the label because submit sends the
							// index, not the text.
							type = item;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert = builder1.create();
			alert.show();
			break;
		case R.id.layoutyuehuiupload_object:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("约会对象");
			builder2.setSingleChoiceItems(objectarray, Tool.GetArrayId(
					objectarray, textyuehuiupload_object.getText().toString()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							textyuehuiupload_object.setText(objectarray[item]);
							object = item;
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			break;
		// Both time rows go through the same dialog and the same month/day/time fields.
		case R.id.layoutyuehuiupload_yuehuitime:// 约会时间
			TimePicKDialog(textyuehuiupload_yuehuitime);
			break;
		case R.id.layoutyuehuiupload_joinenddate:// 报名截止日期
			TimePicKDialog(textyuehuiupload_joinenddate);
			break;
		case R.id.layoutyuehuiupload_city:// 地点
			cp.dateTimePicKDialog(textyuehuiupload_city);
			break;
		case R.id.layoutyuehuiupload_cost:// 开销
			AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
			builder5.setTitle("约会费用");
			// For cost, content, traffic and pickup, only the label is stored, and that text is
			// what gets uploaded.
			builder5.setSingleChoiceItems(costcarray, Tool.GetArrayId(
					costcarray, textyuehuiupload_cost.getText().toString()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							textyuehuiupload_cost.setText(costcarray[item]);
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert5 = builder5.create();
			alert5.show();
			break;
		case R.id.layoutyuehuiupload_ctype:// 内容
			AlertDialog.Builder builder6 = new AlertDialog.Builder(this);
			builder6.setTitle("约会内容");
			builder6.setSingleChoiceItems(contentcarray, Tool.GetArrayId(
					contentcarray, textyuehuiupload_ctype.getText().toString()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							textyuehuiupload_ctype.setText(contentcarray[item]);
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert6 = builder6.create();
			alert6.show();
			break;
		case R.id.layoutyuehuiupload_traffic:// 交通方式
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle("交通方式");
			builder3.setSingleChoiceItems(trafficarray, Tool.GetArrayId(
					trafficarray, textyuehuiupload_traffic.getText().toString()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							textyuehuiupload_traffic
									.setText(trafficarray[item]);
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert3 = builder3.create();
			alert3.show();
			break;
		case R.id.layoutyuehuiupload_gomethods:// 是否需要接送
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setTitle("需要接送");
			builder4.setSingleChoiceItems(
					gomethodscarray,
					Tool.GetArrayId(gomethodscarray,
							textyuehuiupload_gomethods.getText().toString()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							textyuehuiupload_gomethods
									.setText(gomethodscarray[item]);
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
						}
					});
			AlertDialog alert4 = builder4.create();
			alert4.show();
			break;
		}
	}

	/**
	 * Inflates the three-wheel picker and fills the wheels with months 01–12, days and hours.
	 * Picking a month resizes the day wheel to fit. On confirm, the chosen values are written into
	 * txtAge as "MM月|DD日|HH时".
	 */
	public AlertDialog TimePicKDialog(final TextView txtAge) {
		LinearLayout dateTimeLayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.common_datetime, null);
		year_pv = (PickerView) dateTimeLayout.findViewById(R.id.year_pv);
		month_pv = (PickerView) dateTimeLayout.findViewById(R.id.month_pv);
		day_pv = (PickerView) dateTimeLayout.findViewById(R.id.day_pv);

		List<String> monthlist = new ArrayList<String>();
		// Single-digit values are zero-padded so every label is two digits plus a unit, e.g.
		// "07月".
		for (int i = 1; i < 13; i++) {
			if (i < 10) {
				monthlist.add("0" + i + "月");
			} else {
				monthlist.add(i + "月");
			}
		}

		day31list.clear();
		// The day wheel always opens with 31 days, whatever month is preselected; the list is only
		// trimmed once the month wheel fires.
		for (int i = 1; i < 32; i++) {
			if (i < 10) {
				day31list.add("0" + i + "日");
			} else {
				day31list.add(i + "日");
			}
		}

		List<String> timelist = new ArrayList<String>();
		// Hours run from 01 to 24, with no 00.
		for (int i = 1; i < 25; i++) {
			if (i < 10) {
				timelist.add("0" + i + "时");
			} else {
				timelist.add(i + "时");
			}
		}

		// When the month changes, the day list is rebuilt for the current calendar year.
		year_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				month = text;
				day31list.clear();
				Calendar cal = Calendar.getInstance();
				// For example, picking "02月" in a non-leap year gives setwheelDay(year, 2) = 28,
				// so days 01–28 are listed.
				for (int i = 1; i <= setwheelDay(cal.get(Calendar.YEAR),
						Integer.valueOf(month.replace("月", ""))); i++) {
					if (i < 10) {
						day31list.add("0" + i + "日");
					} else {
						day31list.add(i + "日");
					}
				}
				month_pv.setData(day31list);
				// A day the new month lacks is clamped to its last day: "31日" becomes "30日" after
				// switching to "04月".
				if (!day31list.contains(day)) day = day31list.get(day31list.size() - 1);
				month_pv.setSelected(day31list.indexOf(day));
			}
		});
		month_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				day = text;
			}
		});

		day_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				time = text;
			}
		});
		// Data is set before the selections, because setSelected takes the index of the stored
		// value in the list just supplied.
		year_pv.setData(monthlist);
		month_pv.setData(day31list);
		day_pv.setData(timelist);
		year_pv.setSelected(monthlist.indexOf(month));
		month_pv.setSelected(day31list.indexOf(day));
		day_pv.setSelected(timelist.indexOf(time));

		// When the field already has text, that text is toasted as the dialog opens.
		String currentTime = txtAge.getText().toString();
		if (!"".equals(currentTime)) {
			currentTime.split("\\|");
			Toast.makeText(this, currentTime, Toast.LENGTH_SHORT).show();
		}
		// Only the confirm button writes back; closing the dialog any other way leaves the field
		// unchanged. The wheel values still stay in the shared fields.
		ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("选择日期")
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 这里把获取到的时间显示到控件上
						txtAge.setText(month + "|" + day + "|" + time);
					}
				}).show();
		return ad;

	}

	/*
	 * 设置天数
	 */
	private int setwheelDay(int year, int month_) {
		// Returns the number of days in month_ (1–12) of the given year; any other month value
		// returns 0.
		int dayc = 0;
		if (month_ == 2) {
			// Gregorian leap-year rule: divisible by 4, and either not divisible by 100 or
			// divisible by 400. So 2000 gives 29 days and 1900 gives 28.
			boolean isRunYear = (year % 4 == 0)
					& ((year % 100 != 0) | (year % 400 == 0));
			if (isRunYear)
				dayc = 29;
			else
				dayc = 28;
		}
		if (month_ == 4 || month_ == 6 || month_ == 9 || month_ == 11) {
			dayc = 30;
		}
		if (month_ == 1 || month_ == 3 || month_ == 5 || month_ == 7
				|| month_ == 8 || month_ == 10 || month_ == 12) {
			dayc = 31;
		}
		return dayc;
	}

}
