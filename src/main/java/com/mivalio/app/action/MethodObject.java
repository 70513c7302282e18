/*
 * Callback base: subclasses override doJson to handle a parsed JSON reply; the default does
 * nothing.
 */
package com.mivalio.app.action;

import org.json.JSONObject;

public  class MethodObject {
	public void doJson(JSONObject jobj){
		
	}

}
