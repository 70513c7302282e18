/*
 * Shows a birthday picker with year, month and day columns and writes the confirmed date to a
 * TextView as "YYYY-MM-DD", preselecting from that text when it contains dashes. The year, month
 * and day fields hold the current choice across listener calls and across openings of the same
 * instance. The month listener rebuilds the shared day list from them through setwheelDay.
 * Separately, the class acts as a DatePicker and TimePicker listener: init(DatePicker) seeds a
 * DatePicker from a "年月日" string via getCalendarByInintData and spliteString, and onDateChanged
 * records the current date as text.
 */
package com.mivalio.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivalio.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {
	private Activity activity;
	private AlertDialog ad;
	/**
	 * Initial date text; when it is null or empty, init replaces it with one built from the
	 * current time.
	 */
	private String initDateTime;

	
	/**
	 * 简单的日期时间选择对话框封装类初始化
	 * 
	 * @param activity
	 * @param initDateTime
	 *            初始日期时间值
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;

	}

	/**
	 * Sets the DatePicker to the parsed or current date and registers this object for its changes;
	 * Calendar.MONTH is zero-based, as DatePicker.init expects.
	 */
	public void init(DatePicker datePicker) {
		Calendar calendar = Calendar.getInstance();
		if (initDateTime == null || "".equals(initDateTime)) {
			initDateTime = calendar.get(Calendar.YEAR) + "年"
					+ calendar.get(Calendar.MONTH) + "月"
					+ calendar.get(Calendar.DAY_OF_MONTH) + "日 "
					+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ calendar.get(Calendar.MINUTE);
		} else {
			// 2014年9月3日 11:11
			calendar = this.getCalendarByInintData(initDateTime);
			
		}
		
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);

	}
	/**
	 * Current selection; these defaults apply until a dialog picks or parses other values, and the
	 * confirm button writes them out as they are.
	 */
	private String year = "1980";
	private String month = "07";
	private String day = "16";
	/**
	 * Day column data, shared by the dialog and its listeners, which replace its contents in
	 * place.
	 */
	private List<String> day31list = new ArrayList<String>();;
	private PickerView year_pv;
	private PickerView month_pv;
	private PickerView day_pv;
	@SuppressLint("NewApi")
	public AlertDialog dateTimePicKDialog(final TextView txtAge) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.common_datetime, null);
		year_pv = (PickerView) dateTimeLayout
				.findViewById(R.id.year_pv);
		month_pv = (PickerView) dateTimeLayout.findViewById(R.id.month_pv);
		day_pv = (PickerView) dateTimeLayout.findViewById(R.id.day_pv);

		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);
		List<String> yearlist = new ArrayList<String>();
		// Years run from 65 years before the current year up to 18 before, 48 entries in all.
		for(int i=thisYear-65;i<thisYear-17;i++){
			yearlist.add(i+"");
		}
		List<String> monthlist = new ArrayList<String>();
		// Months and days are zero-padded, "01" to "12", to match the "YYYY-MM-DD" text parsed
		// below.
		for(int i=1;i<13;i++){
			if(i<10)
			monthlist.add("0"+i);
			else
				monthlist.add(i+"");
		}
		
		// day31list is shared with the year and month listeners, which replace its contents. It is
		// cleared here so reopening the dialog does not append to it.
		day31list.clear();
		for(int i=1;i<32;i++){
			if(i<10)
			day31list.add("0"+i);
			else
				day31list.add(i+"");
		}
		year_pv.setData(yearlist);
		month_pv.setData(monthlist);
		day_pv.setData(day31list);
		year_pv.setSelected(yearlist.indexOf(year));
		
		final PickerView.onSelectListener monthListener = new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				month = text;
				day31list.clear();
				// The day count depends on the current year value. Changing the year later
				// rebuilds the list as well.
				for(int i=1;i<=setwheelDay(Integer.valueOf(year), Integer.valueOf(month));i++){
					if(i<10){
						day31list.add("0"+i);
					}else{
					day31list.add(i+"");
					}
				}
				day_pv.setData(day31list);
				// Clamps the day to the new month's last day: day "31" with month "04" gives 30
				// entries, so day becomes "30".
				if (!day31list.contains(day)) day = day31list.get(day31list.size() - 1);
				day_pv.setSelected(day31list.indexOf(day));
			}
		};
		year_pv.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				year = text;
				// February's length depends on the year, so the day list is rebuilt as for a month.
				monthListener.onSelect(month);
			}
		});
		month_pv.setOnSelectListener(monthListener);
		day_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				day = text;
			}
		});
		// The three dash-separated parts are assigned in order to year, month and day, then
		// selected in their columns.
		if(txtAge.getText().toString().contains("-")){
			year = txtAge.getText().toString().split("-")[0];
			month = txtAge.getText().toString().split("-")[1];
			day = txtAge.getText().toString().split("-")[2];
			
			year_pv.setSelected(yearlist.indexOf(year));
			month_pv.setSelected(monthlist.indexOf(month));
			day_pv.setSelected(day31list.indexOf(day));
		}
		ad = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("选择生日")
				.setView(dateTimeLayout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Writes the fields in the same dash-separated order that the
								// parsing above reads.
								txtAge.setText(
										(year + "-" + month + "-" + day)
										);
							}
						}).show();

		return ad;
	}

	

	/**
	 * 实现将初始日期时间2014年9月3日 11:11 拆分成年，月，日 并赋值给calendar
	 * 
	 * @param initDateTime
	 *            初始日期时间值 字符串型
	 * @return Calendar
	 */
	private Calendar getCalendarByInintData(String initDateTime) {
		// Splits the text before "日" into year, month and day at "年" and "月", trimming each, and
		// lowers the month by one because Calendar months are zero-based. Only the date is set, so
		// the time of day keeps the current time.
		Calendar calendar = Calendar.getInstance();

		// 将初始日期时间2014年9月3日 11:11
		// 拆分成年 月 日
		String date = spliteString(initDateTime, "日", "index", "front"); // 日期
		spliteString(initDateTime, "日", "index", "back"); // 时间

		String yearStr = spliteString(date, "年", "index", "front"); // 年份
		String monthAndDay = spliteString(date, "年", "index", "back"); // 月日

		String monthStr = spliteString(monthAndDay, "月", "index", "front"); // 月
		String dayStr = spliteString(monthAndDay, "月", "index", "back"); // 日

		int currentYear = Integer.parseInt(yearStr.trim());
		int currentMonth = Integer.parseInt(monthStr.trim()) - 1;
		int currentDay = Integer.parseInt(dayStr.trim());


		calendar.set(currentYear, currentMonth, currentDay);
		return calendar;
	}
	
	/**
	* 截取子串
	*
	* @param srcStr
	*            源串
	* @param pattern
	*            匹配模式
	* @param indexOrLast
	* @param frontOrBack
	* @return
	*/
	public static String spliteString(String srcStr, String pattern,
			String indexOrLast, String frontOrBack) {
		// ("a年b", "年", "index", "front") gives "a", and with "back" it gives "b". "index" takes
		// the first match and anything else the last; "front" returns the text before the match
		// and anything else the text after. With no match the result is "". The back part skips
		// one character after the match, which fits the single-character patterns passed here.
		String result = "";
		int loc = -1;
		if (indexOrLast.equalsIgnoreCase("index")) {
			loc = srcStr.indexOf(pattern);
		} else {
			loc = srcStr.lastIndexOf(pattern);
		}
		if (frontOrBack.equalsIgnoreCase("front")) {
			if (loc != -1)
				result = srcStr.substring(0, loc);
		} else {
			if (loc != -1)
				result = srcStr.substring(loc + 1, srcStr.length());
		}
		return result;
	}
	/**
	 * Ignores the time and delegates to onDateChanged with null and zeros.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	private String dateTime;
	/**
	 * Ignores the picked values and stores the current date, formatted yyyy-MM-dd, in dateTime.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// 获得日历实例
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateTime = sdf.format(calendar.getTime());
	}
	/**
	 * Months are numbered 1 to 12: April, June, September and November get 30 days and the others
	 * 31. February gets 29 in a year divisible by 4 but not by 100, or by 400, else 28, so a year
	 * divisible by 100 but not 400 gets 28.
	 */
	private int setwheelDay(int year, int month) {
		int day = 31;
		if (month == 2) {
			day = ((year % 4 == 0 && year % 100 != 0) | (year % 400 == 0)) ? 29 : 28;
		}
		if (month == 4 || month == 6 || month == 9 || month == 11) {
		day = 30;
		}
		return day;
	}
}
