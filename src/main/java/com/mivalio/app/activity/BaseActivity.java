/*
 * Base activity that gives subclasses empty initData and initViews hooks and a shared loading
 * dialog.
 */
package com.mivalio.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.mivalio.app.tools.Tool;

/**
 * 基类，所有activity继承它
 */
public class BaseActivity extends Activity {
	public Dialog mpDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void initData(){
		
	};
	public void initViews(){
		
	};
	/**
	 * Each call replaces mpDialog, so subclasses dismiss the latest dialog; the one-argument form
	 * uses a default loading message.
	 */
	public void showProgressDialog(Context context,String str){
		mpDialog=Tool.createLoadingDialog(context,str);
		mpDialog.show();
		return;
	}
	public void showProgressDialog(Context context){
		mpDialog=Tool.createLoadingDialog(context,"加载中，请稍后……");
		mpDialog.show();
		return;
	}
	
}
