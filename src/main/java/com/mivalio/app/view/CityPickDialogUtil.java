/*
 * Lets the user pick a province, a city and optionally an area from a hierarchy loaded from app
 * storage, and writes the choice back to a TextView as space-separated names. init() reads and
 * parses the file on a new thread into a province list plus two maps, province to cities and city
 * to areas, which dateTimePicKDialog later reads. The dialog preselects from the TextView's
 * current text. Each column's listener refills the columns to its right and moves the current
 * values to their middle entries. With hidearea set, the area column is hidden and the area is
 * left out of both parsing and the result.
 */
package com.mivalio.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalio.app.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Province/city/area picker fed by the JSON file "citys" in app storage. While init() has loaded
 * no data, the dialog does not open.
 */
public class CityPickDialogUtil{
	private Activity activity;
	private AlertDialog ad;

	private PickerView province_pv;
	private PickerView city_pv;
	private PickerView area_pv;

	/**
	 * Current selections, read by the confirm button; these defaults stand when the TextView text
	 * has fewer than two space-separated parts.
	 */
	private String currentProvince = "北京";
	private String currentCity ="北京";
	private String currentArea ="海淀区";
	
	private boolean hidearea = false;
	
	
	/**
	 * province keeps file order; city maps a province name to its cities, and area maps a city
	 * name alone to its areas, so same-named cities share one entry and a later one in the file
	 * replaces the earlier.
	 */
	private ArrayList<String> province = new ArrayList<String>();
	private HashMap<String,ArrayList<String>> area = new HashMap<String,ArrayList<String>>();
	private HashMap<String,ArrayList<String>> city = new HashMap<String,ArrayList<String>>();
	/**
	 * Single-entry placeholder list shown in the area column when a city has no areas.
	 */
	private ArrayList<String> kong = new ArrayList<String>();
	public CityPickDialogUtil(Activity activity) {
		this.activity = activity;
		kong.add("空");
	}
	
	public CityPickDialogUtil(Activity activity,boolean hideArea) {
		this.activity = activity;
		this.hidearea = hideArea;
		kong.add("空");
	}
	public void finshDo(){};
	
	/**
	 * Reads the file in one read sized by available() and decodes it as UTF-8; on a missing file
	 * or read error it returns "", which loadData skips.
	 */
	private String readFileData(String fileName){
		String result="";
		try {
			FileInputStream fin = activity.openFileInput(fileName);
			int lenght = fin.available();
			byte[] buffer = new byte[lenght];
			fin.read(buffer);
			fin.close();
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Expects {"p":[{"n":province,"c":[{"n":city,"a":[{"a":[area,…]}]}]}]}; a JSONException stops
	 * parsing and keeps the entries added before it.
	 */
	private void loadData(String content){
		if(!TextUtils.isEmpty(content))
			try {
				JSONObject jobj = new JSONObject(content);
				JSONArray array = jobj.getJSONArray("p");
				for(int i=0;i<array.length();i++){
					JSONObject jobj1 = new JSONObject(array.get(i).toString());
					JSONArray array1 = jobj1.getJSONArray("c");
					province.add(jobj1.getString("n"));
					ArrayList<String> cityArray = new ArrayList<String>();
					for(int j=0;j<array1.length();j++){
						JSONObject jobj2 = new JSONObject(array1.get(j).toString());
						String name = jobj2.getString("n");
						cityArray.add(name);
						JSONArray array2 = jobj2.getJSONArray("a");
						// Each element of the city's "a" array puts its list under the same city
						// name, so with several elements only the last list is kept.
						for(int k=0;k<array2.length();k++){
							JSONObject jobj3 = new JSONObject(array2.get(k).toString());
							JSONArray array3 = jobj3.getJSONArray("a");
							ArrayList<String> areaArray = new ArrayList<String>();
							for(int areaIndex=0;areaIndex<array3.length();areaIndex++){
								areaArray.add(array3.getString(areaIndex));
							}
							area.put(name, areaArray);
						}
					}
					city.put(jobj1.getString("n"), cityArray);
			}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	}
	/**
	 * Raw file text, set on the loader thread.
	 */
	public String data_content;
	
	/**
	 * Must run, and its thread must finish, before dateTimePicKDialog can show anything.
	 */
	public void init(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				data_content = readFileData("citys");
				loadData(data_content);
				
			}
		}).start();
		
	}

	@SuppressLint("NewApi")
	public AlertDialog dateTimePicKDialog(final TextView txtLocation) {
		// Without the city data there is nothing to pick, so no dialog opens.
		if(province.isEmpty())
			return null;
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.choicecity, null);
		
		province_pv = (PickerView) dateTimeLayout
				.findViewById(R.id.province_pv);
		city_pv = (PickerView) dateTimeLayout.findViewById(R.id.city_pv);
		area_pv = (PickerView) dateTimeLayout.findViewById(R.id.area_pv);

		if(hidearea){
			area_pv.setVisibility(View.GONE);
		}

		// "北京 北京 海淀区" splits into three parts; the area is kept only if it is listed for that
		// city, otherwise it is cleared to "".
		String[] currentCityParts = txtLocation.getText().toString().split(" ");
		if(currentCityParts.length>=2){
			currentProvince = currentCityParts[0];
			currentCity = currentCityParts[1];
			if(!hidearea){
				if(currentCityParts.length==3&&area.get(currentCity).contains(currentCityParts[2]))
					currentArea = currentCityParts[2];
				else
					currentArea="";
			}
		}
				
		province_pv.setData(province);
		// The city and area columns are filled and preselected only when the chosen province has
		// cities.
		province_pv.setSelected(province.indexOf(currentProvince));
		if(city.get(currentProvince).size()>0){
		city_pv.setData(city.get(currentProvince));
		city_pv.setSelected(city.get(currentProvince).indexOf(currentCity));
		if(!hidearea){
			if(area.get(currentCity).size()>0){
				area_pv.setData(area.get(currentCity));
				if(area.get(currentCity).contains(currentArea)){
					area_pv.setSelected(area.get(currentCity).indexOf(currentArea));
				}
			}else{
					area_pv.setData(kong);
				}
			}
		}


		province_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				currentProvince = text;
				// A province with five cities selects index 2, the third; its areas likewise set
				// currentArea to their middle entry, or to "" when there are none.
				if(city.get(text).size()>0){
				city_pv.setData(city.get(text));
				ArrayList<String> cities = city.get(text);
				currentCity = cities.get(cities.size()/2);
				if(!hidearea){
					if(area.get(currentCity).size()>0){
						area_pv.setData(area.get(currentCity));
						ArrayList<String> areas = area.get(currentCity);
						currentArea = areas.get(areas.size()/2);
					}else{
						area_pv.setData(kong);
						currentArea = "";
					}
				}
				}else{
					// A province with no cities blanks both values, so confirm writes the province
					// name followed only by the separators.
					currentArea = "";
					currentCity = "";
				}
			}
		});
		// Picking a city refills only the area column; the province stays as it was.
		city_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				currentCity = text;
				if(!hidearea){
					if(area.get(text).size()>0){
						area_pv.setData(area.get(text));
						currentArea = area.get(text).get(area.get(text).size()/2);
					}else{
						area_pv.setData(kong);
						currentArea = "";
					}
				}
			}
		});
		
		if(!hidearea){
			area_pv.setOnSelectListener(new PickerView.onSelectListener() {
				@Override
				public void onSelect(String text) {
					currentArea = text;
				}
			});
		}
		
		ad = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("城市选择")
				.setView(dateTimeLayout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Builds "province city" plus " area" unless hidearea is set, the
								// same form that is parsed when the dialog opens.
								String txt = currentProvince + " " + currentCity;
								if(!hidearea)
								txt+=" "+currentArea;
								txtLocation.setText(txt
										);
								finshDo();
							}
						}).show();
		return ad;
	}

}
