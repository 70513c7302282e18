/*
 * Fetches comments in the background and fills a header TextView and a list with them.
 * doInBackground POSTs the form map as UTF-8 to the URL passed as the first execute argument.
 * onPostExecute then parses the reply on the UI thread, sets the count text and binds a new
 * PingLunListAdapter.
 */
package com.mivalio.app.action;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.mivalio.app.adapter.PingLunListAdapter;
import com.mivalio.app.entity.PingLunItem;
import com.mivalio.app.net.NetWork;
import com.mivalio.app.view.LoadListViewInScroll;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pinglunhttpGetTask  extends AsyncTask<String, Integer, String>{
	private TextView tagcontent_pinglun;
	private LoadListViewInScroll tagcontent_list;
	private Context context;
	/**
	 * Filled only once per task, because an AsyncTask can be executed only once, so no items from
	 * an earlier run are left in it.
	 */
	private ArrayList<PingLunItem> listItem=new ArrayList<PingLunItem>();
	HashMap<String, String> data=new HashMap<String, String>();
	public pinglunhttpGetTask(HashMap<String, String> data,Context mcontext,LoadListViewInScroll taglist,TextView tagpinglun){
		this.data=data;
		this.context=mcontext;
		this.tagcontent_list=taglist;
		this.tagcontent_pinglun=tagpinglun;
	}
	@Override
	protected String doInBackground(String... params) {
		String strJson = null;
		try {
			// Any exception leaves strJson null, which onPostExecute treats as nothing to show.
			strJson=NetWork.submitPostData(data, "utf-8", params[0]);
		} catch (Exception e) {
			
		}
		return strJson;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject jobj=new JSONObject(result);
				tagcontent_pinglun.setText("当前已有"+jobj.getString("total")+"个会员发表了评论");
				JSONArray array=jobj.getJSONArray("comment");
				// A missing or mistyped key throws JSONException. That ends the loop before the
				// adapter is set, although the total text may already be updated.
				for(int i=0;i<array.length();i++){
					PingLunItem item=new PingLunItem();
					JSONObject jobj1=new JSONObject(array.get(i).toString());
					item.adddate=jobj1.getString("adddate");//--评论时间
					item.userid=jobj1.getInt("userid");//--发表评论的用户ID
					item.nickname=jobj1.getString("nickname");//--发表评论的用户的昵称
					item.photo=jobj1.getString("photo");//--用户头像URL
					item.content=jobj1.getString("content");//--评论内容
					item.id=jobj1.getInt("id");//id
					item.top=jobj1.getInt("top");//赞
					listItem.add(item);
				}
				tagcontent_list.setAdapter(new PingLunListAdapter(listItem, context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	

}
