package com.mivalio.app.action;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mivalio.app.net.NetWork;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the params as text parts and the files (field name -> file path) as file parts to the
 * url given to execute(). The reply is handled as in httpGetTask.
 */
public class filehttpGetTask extends AsyncTask<String, Integer, String> {
	private HashMap<String, String> data;
	private Map<String, String> files;
	private MethodObject callback;

	public filehttpGetTask(HashMap<String, String> data,
			Map<String, String> files, MethodObject callback) {
		this.data = data;
		this.files = files;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		String strJson = null;
		try {
			strJson = NetWork.submitPostFiles(data, files, "utf-8", params[0]);
		} catch (Exception e) {

		}
		return strJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (TextUtils.isEmpty(result))
			return;
		JSONObject jobj;
		try {
			jobj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		callback.doJson(jobj);
	}
}
