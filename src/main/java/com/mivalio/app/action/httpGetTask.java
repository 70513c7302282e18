package com.mivalio.app.action;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mivalio.app.net.NetWork;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the params to the url given to execute() and hands the reply, parsed as a JSON object, to
 * the callback on the UI thread. A failed, empty or non-JSON reply skips the callback, as in
 * pinglunhttpGetTask.
 */
public class httpGetTask extends AsyncTask<String, Integer, String> {
	protected HashMap<String, String> data;
	private MethodObject callback;

	public httpGetTask(HashMap<String, String> data, MethodObject callback) {
		this.data = data;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		String strJson = null;
		try {
			strJson = NetWork.submitPostData(data, "utf-8", params[0]);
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
