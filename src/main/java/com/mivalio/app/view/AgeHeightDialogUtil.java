/*
 * Shows two-column range pickers in an AlertDialog, one for height and one for age, and writes the
 * confirmed range back into a TextView as "low-highcm" or "low-high岁". Each dialog reads the
 * TextView's current range to preselect both columns. Picking a lower bound rebuilds the
 * upper-bound list from that value upward. The chosen values live in the height and age text
 * fields, which the select listeners update and the confirm button reads. The choicecity layout is
 * reused with its third picker hidden, and finshDo runs after each confirmation.
 */
package com.mivalio.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalio.app.R;

import java.util.ArrayList;

public class AgeHeightDialogUtil{

	private Activity activity;
	private AlertDialog ad;
	/**
	 * Reassigned on each dialog call to the columns of the newly inflated layout: province_pv
	 * holds the lower bound, city_pv the upper, and area_pv is hidden by both dialogs.
	 */
	private PickerView province_pv;
	private PickerView city_pv;
	private PickerView area_pv;

	/**
	 * Current lower and upper choices; every heightPicKDialog call overwrites these initial values
	 * before the dialog shows.
	 */
	private String height1text="160";
	private String height2text="188";
	
	private String age1text="20";
	private String age2text="45";

	/**
	 * The upper-bound lists are rewritten in place by the lower-bound listeners, so they keep that
	 * narrowed content when the same instance opens a dialog again.
	 */
	private ArrayList<String> height1 = new ArrayList<String>();
	private ArrayList<String> height2 = new ArrayList<String>();
	private ArrayList<String> age1 = new ArrayList<String>();
	private ArrayList<String> age2 = new ArrayList<String>();

	public  AgeHeightDialogUtil(Activity activity) {
		this.activity = activity;
		
		// Each list starts with "不限" at index 0, so a number v sits at index v-139 in height1 and
		// v-17 in age1.
		height1.add("不限");
		height2.add("不限");
		// height1 gets 140–209 (71 entries with "不限"), and height2 gets only 161–209 (50 entries).
		for(int i=140;i<210;i++){
			height1.add(i+"");
			if(i>160)
			height2.add(i+"");
		}
		age1.add("不限");
		age2.add("不限");
		// age1 gets 18–64 (48 entries), and age2 gets 20–64 (46 entries).
		for(int i=18;i<65;i++){
			age1.add(i+"");
			if(i>19)
			age2.add(i+"");
		}
	}
	/**
	 * Empty hook that runs after a dialog writes its result; overriding it lets a caller act on
	 * the new text.
	 */
	public void finshDo(){};

	/**
	 * Inflates a fresh layout, wires the listeners, preselects from txtHeight and returns the
	 * dialog already showing.
	 */
	@SuppressLint("NewApi")
	public AlertDialog heightPicKDialog(final TextView txtHeight) {
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.choicecity, null);
		province_pv = (PickerView) dateTimeLayout
				.findViewById(R.id.province_pv);
		city_pv = (PickerView) dateTimeLayout.findViewById(R.id.city_pv);
		area_pv = (PickerView) dateTimeLayout.findViewById(R.id.area_pv);
		area_pv.setVisibility(View.GONE);
		province_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Choosing a lower bound rebuilds the upper list so it starts at that value. For
				// example, picking "170" gives "不限", "170" … "209". "不限" restores the full 140–209
				// range. The upper column then shows, and takes, the new list's middle item.
				if("不限".equals(text)){
					height2.clear();
					height2.add("不限");
					for(int i=140;i<210;i++){
						height2.add(i+"");
					}
				}else{
					height2.clear();
					height2.add("不限");
					for(int i=Integer.valueOf(text);i<210;i++){
						height2.add(i+"");
					}
				}
				height1text = text;
				city_pv.setData(height2);
				// After picking "170" the list has 41 entries, so index 20, "189", becomes the
				// upper value.
				height2text = height2.get(height2.size()/2);
			}
		});
		city_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				height2text = text;
			}
		});
		// "160-188cm" becomes ["160","188"]; text that does not split into exactly two parts, such
		// as an empty string, takes the default branch.
		String[] heights = txtHeight.getText().toString().replace("cm", "").split("-");
		province_pv.setData(height1);
		city_pv.setData(height2);
		if(heights.length==2){
		province_pv.setSelected(height1.indexOf(heights[0]));
		city_pv.setSelected(height2.indexOf(heights[1]));
		height1text = heights[0];
		height2text = heights[1];
		}else{
			// By default the lower index 20 is "159", and the upper value is height2's middle
			// item, "185", while height2 still holds 161–209.
			province_pv.setSelected(20);
			height1text = height1.get(20);
			height2text = height2.get(height2.size()/2);
		}

		ad = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("身高选择")
				.setView(dateTimeLayout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// height1text and height2text hold the values preselected from the
								// text, or the shown defaults, until the pickers' select listeners
								// change them.
								txtHeight.setText(height1text+
										"-" + height2text+"cm");
								finshDo();
							}
						}).show();

		return ad;
	}
	@SuppressLint("NewApi")
	public AlertDialog agePicKDialog(final TextView txtAge) {
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.choicecity, null);
		province_pv = (PickerView) dateTimeLayout
				.findViewById(R.id.province_pv);
		city_pv = (PickerView) dateTimeLayout.findViewById(R.id.city_pv);
		area_pv = (PickerView) dateTimeLayout.findViewById(R.id.area_pv);

		area_pv.setVisibility(View.GONE);
		

		// Parsed like the height text, with the suffix "岁": "20-45岁" gives ["20","45"].
		String[] ages = txtAge.getText().toString().replace("岁", "").split("-");
		
		province_pv.setData(age1);
		city_pv.setData(age2);
		if(ages.length==2){
		province_pv.setSelected(age1.indexOf(ages[0]));
		city_pv.setSelected(age2.indexOf(ages[1]));
		age1text = ages[0];
		age2text = ages[1];
		}else{
			// By default the lower index 1 is "18", and the upper value is age2's middle item,
			// "42", while age2 holds 20–64.
			province_pv.setSelected(1);
			age1text = age1.get(1);
			age2text = age2.get(age2.size()/2);
		}
		// Picking "30" rebuilds age2 as "不限", 30…64 (36 entries) and takes index 18, "47", as the
		// upper value.
		province_pv.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				if("不限".equals(text)){
					age2.clear();
					age2.add("不限");
					for(int i=18;i<65;i++){
						age2.add(i+"");
					}
				}else{
				age2.clear();
				age2.add("不限");
				for(int i=Integer.valueOf(text);i<65;i++){
					age2.add(i+"");
				}
				}
				age1text = text;
				city_pv.setData(age2);
				age2text = age2.get(age2.size()/2);
			}
		});
		city_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				age2text = text;
			}
		});
		ad = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("选择年龄")
				.setView(dateTimeLayout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Writes the range in the same "low-high岁" form that this method
								// parses on its next opening.
								txtAge.setText(
										(age1text+"-" +age2text+"岁"));
								finshDo();
							}
						}).show();

		return ad;
	}

}
