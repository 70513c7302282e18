package com.mivalio.app.action;

import com.mivalio.app.net.NetWork;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the params as text parts and the files (field name -> file path) as file parts to the
 * url given to execute(). The reply is handled as in httpGetTask.
 */
public class filehttpGetTask extends httpGetTask {
	private Map<String, String> files;

	public filehttpGetTask(HashMap<String, String> data,
			Map<String, String> files, MethodObject callback) {
		super(data, callback);
		this.files = files;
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
}
