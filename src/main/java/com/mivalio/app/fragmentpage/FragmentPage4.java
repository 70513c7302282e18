/*
 * Shows the signed-in user's profile page and is the hub for opening the related profile screens.
 * onCreateView sets up the image loader and photo helper, binds the views, then calls initdata. If
 * the network check passes and a user is logged in, initdata fetches the profile as JSON and fills
 * the views. Every registered view uses the single onClick dispatcher, and screens started with
 * request code 10 trigger a reload when they return RESULT_OK. Tapping the avatar offers camera or
 * album through doPhoto, and onActivityResult crops or uploads the new picture. mpDialog is
 * shared: showProgressDialog replaces it and each network callback dismisses it.
 */
package com.mivalio.app.fragmentpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.doPhoto;
import com.mivalio.app.action.filehttpGetTask;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.activity.AttentionMeActivity;
import com.mivalio.app.activity.LoginActivity;
import com.mivalio.app.activity.LookMeActivity;
import com.mivalio.app.activity.MainActivity;
import com.mivalio.app.activity.MyGiftActivity;
import com.mivalio.app.activity.MyLookActivity;
import com.mivalio.app.activity.MyStoryActivity;
import com.mivalio.app.activity.MyYuehuiActivity;
import com.mivalio.app.activity.PhoneActivity1;
import com.mivalio.app.activity.PhotoActivity;
import com.mivalio.app.activity.QiandaoActivity;
import com.mivalio.app.activity.ServiceListActivity;
import com.mivalio.app.activity.SettingActivity;
import com.mivalio.app.activity.UpdataUserActivity;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.RoundAngleImageView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for every view registered in initview, so all taps go to one
 * switch on the view id.
 */
public class FragmentPage4 extends Fragment implements View.OnClickListener{
	private Button titlebar_left;
	private TextView titlebar_title;
	//Me
	private RoundAngleImageView meimg;
	private RelativeLayout btnInfo;
	private RelativeLayout btnGallary;
	private RelativeLayout btnYuanDian;
	private RelativeLayout btnPrivilege;
	private LinearLayout layoutLookMeItem;
	private LinearLayout layoutAttentionMeItem;
	private LinearLayout layoutyuehui;	
	private LinearLayout layoutstory;
	private LinearLayout layoutlook;
	private LinearLayout layoutgift;
	private TextView txtYd;
	private TextView metxtvip;
	private TextView metxtNickname;// 昵称
	private TextView metxtAge;// 年龄
	private TextView metxtHeight;// 身高
	private TextView metxtCity;// 地区
	private TextView metxtqingrendou;// 情人豆
	private TextView txtMeInfoComplate;//情况完善度
	private TextView txtPhotoCount;//相册张数
	private TextView txtQDCount;//签到天数
	private TextView txtvip;//VIP

	private TextView txtIsVerifyMobile;
	private LinearLayout layoutSettingsItem;// 设置
	private LinearLayout layoutVerifyMobile;// 验证手机
	private Context context;
	/**
	 * Stays null until a profile reply arrives, so the verify toast or the "num" extra can carry
	 * null if tapped earlier.
	 */
	private String Phone;
	/**
	 * Copied from the reply's checkphone value. Only 1 shows a toast on the verify row; the
	 * default 0 opens the phone verification screen.
	 */
	private int isVerify;
	private doPhoto CameraPhoto;//拍照实例
	private String[] dialogItem = { "相机拍照", "本地相册" };// 头像采集方式
	/**
	 * These codes are passed to doHandlerPhoto and matched in onActivityResult, so they must not
	 * clash with request code 10.
	 */
	private final int PIC_FROM_CAMERA = 1;// 启动相机
	private final int PIC_FROM_LOCALPHOTO = 0; // 本地相册
	/**
	 * Holds only the latest dialog; a second showProgressDialog before a reply replaces the
	 * reference and the earlier dialog is no longer reachable here.
	 */
	public Dialog mpDialog;
	/**
	 * Filled from signday and sent to the sign-in screen as the "count" extra; it is 0 until the
	 * profile loads.
	 */
	private int qiandaoCount;
	private FinalBitmap finalBitmap;
	
	//创建当前界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.me_fragment_new, null);
		context=getActivity();
		//创建异步加载图片机制
		finalBitmap=FinalBitmap.create(context);
		// Avatar images load on a single background thread.
		finalBitmap.configBitmapLoadThreadSize(1);
        //实例化拍照类
        CameraPhoto=new doPhoto(this);
		// initview must run first, because the reply callback in initdata writes into the bound
		// views.
		initview(view);
		initdata();
		return view;
	}	
	//初始化数据
	private void initdata() {
		
		// Without a network nothing is requested and no dialog appears, so the views keep their
		// layout defaults and the cached nickname.
		if(AppUtils.checkNetWork(context)){
			//用户没有登录转去登录页面
		   if(BvinApp.getInstance().getCurrentUser().getUserid()==0){
			   MainActivity.mainActivity.finish();
			   startActivity(new Intent(context, LoginActivity.class));
			   return;
		   }
		   

		   HashMap<String, String>  data=new HashMap<String, String>();
		   data.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()+"");
		   // The password field is an MD5 of the userid text followed by Config.MD5; for user 42
		   // it is MD5("42" + Config.MD5). The upload builds the same value.
		   data.put("userpwd",Tool.getMD5(BvinApp.getInstance().getCurrentUser().getUserid()+Config.MD5));
		   
		   // Shown before the request and dismissed first in the callback, so a parse failure
		   // cannot leave it on screen.
		   showProgressDialog(context, "正在加载您的资料");
		   
		   new httpGetTask(data, new MethodObject() {			
			@Override
			public void doJson(JSONObject jobj) {
				mpDialog.dismiss();
				try {
					// The value is discarded, but a missing nickname throws here and skips every
					// view update.
					jobj.getString("nickname");
					titlebar_title.setText("我["+jobj.getString("userid")+"]");
					//个人基本信息
			        metxtNickname.setText(jobj.getString("nickname"));
			        metxtAge.setText(jobj.getString("age")+"岁");
			        metxtHeight.setText(jobj.getString("height")+"cm");
			        metxtCity.setText(jobj.getString("province")+"  "+jobj.getString("city")+"  "+jobj.getString("area"));
			        metxtqingrendou.setText("情人豆："+jobj.getString("gold")+"颗");
			        metxtvip.setText(jobj.getString("vip"));
			        //个人完成度信息
			        txtMeInfoComplate.setText(jobj.getString("completion"));
			        txtPhotoCount.setText(jobj.getString("photonum"));
			        txtQDCount.setText(jobj.getString("signday"));
			        txtvip.setText(jobj.getString("vip"));
			        
			        txtQDCount.setText("连续签到"+jobj.getString("signday")+"天");
			        //是否已验证
			        isVerify=jobj.getInt("checkphone");
			        //未认证
			        if("0".equals(jobj.getString("checkphone"))){
			        	txtIsVerifyMobile.setText("未认证");
			        }
			        //已认证
			        if("1".equals(jobj.getString("checkphone"))){
			        	txtIsVerifyMobile.setText("已验证");
			        }
			        
			        Phone=jobj.getString("phone");
			        
			        qiandaoCount=jobj.getInt("signday");
			        
			        //加载头像
			        String photo=jobj.getString("photo");
			        int sexid=0;
			        if(photo.contains("#")){
			        	sexid=R.drawable.ic_male_1;
			        }else{
			        	sexid=R.drawable.ic_female_1;
			        }
			        photo=photo.replace("#", "");
			        if("".equals(photo)){
			        	meimg.setImageResource(sexid);
			        }else{
			        	finalBitmap.configLoadingImage(R.drawable.loading);
						finalBitmap.configLoadfailImage(R.drawable.loadfail);
						// Cached avatars are stored under the app's private files directory.
						finalBitmap.configDiskCachePath(context.getApplicationContext().getFilesDir().toString());
						finalBitmap.display(meimg, photo);
			        }
			        
				} catch (JSONException e) {
					// Views set before the failing key keep their new text; the rest keep their
					// old text.
					e.printStackTrace();
				}
				
			}
		}).execute(Config.BASEURL_GETMYSELF);
			
		}	
	}
	
	//初始化控件
	private void initview(View view) {
		titlebar_left=(Button) view.findViewById(R.id.titlebar_left);
		// The left title-bar button is hidden but still takes its space.
		titlebar_left.setVisibility(View.INVISIBLE);
		titlebar_title=(TextView) view.findViewById(R.id.titlebar_title);
		titlebar_title.setText("我");
		
		meimg = (RoundAngleImageView) view.findViewById(R.id.meimg);
		metxtNickname = (TextView) view.findViewById(R.id.metxtNickname);
		// Shows the locally stored nickname until the server reply replaces it.
		metxtNickname.setText(BvinApp.getInstance().getCurrentUser().getNickname());
		metxtAge = (TextView) view.findViewById(R.id.metxtAge);
		metxtHeight = (TextView) view.findViewById(R.id.metxtHeight);
		metxtCity = (TextView) view.findViewById(R.id.metxtCity);
		metxtqingrendou =(TextView) view.findViewById(R.id.metxtqingrendou);
		metxtvip =(TextView) view.findViewById(R.id.metxtvip);
		txtMeInfoComplate=(TextView) view.findViewById(R.id.txtMeInfoComplate);
		txtPhotoCount=(TextView) view.findViewById(R.id.txtPhotoCount);
		txtQDCount=(TextView) view.findViewById(R.id.txtQDCount);
		txtvip=(TextView) view.findViewById(R.id.txtvip);
		
		
		
		layoutLookMeItem = (LinearLayout) view
				.findViewById(R.id.layoutLookMeItem);
		layoutLookMeItem.setOnClickListener(this);
		
		//头像图片
		meimg.setOnClickListener(this);



		layoutAttentionMeItem = (LinearLayout) view
				.findViewById(R.id.layoutAttentionMeItem);
		layoutAttentionMeItem.setOnClickListener(this);
		// 资料修改
		btnInfo = (RelativeLayout) view.findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(this);
		// 我的约会
		layoutyuehui = (LinearLayout) view.findViewById(R.id.layoutyuehui);
		layoutyuehui.setOnClickListener(this);
		txtYd=(TextView) view.findViewById(R.id.txtYd);
		// 我的原点
		btnYuanDian = (RelativeLayout) view.findViewById(R.id.btnYuanDian);
		btnYuanDian.setOnClickListener(this);
		// 我的特权
		btnPrivilege = (RelativeLayout) view.findViewById(R.id.btnPrivilege);
		btnPrivilege.setOnClickListener(this);
		// 我的故事
		layoutstory = (LinearLayout) view.findViewById(R.id.layoutstory);
		layoutstory.setOnClickListener(this);
		// 我看过谁
		layoutlook = (LinearLayout) view.findViewById(R.id.layoutlook);
		layoutlook.setOnClickListener(this);
		// 我的礼物
		layoutgift = (LinearLayout) view.findViewById(R.id.layoutgift);
		layoutgift.setOnClickListener(this);
		// 验证手机
		txtIsVerifyMobile = (TextView) view.findViewById(R.id.txtIsVerifyMobile);
		// 设置
		layoutSettingsItem = (LinearLayout) view.findViewById(R.id.layoutSettingsItem);
		layoutSettingsItem.setOnClickListener(this);
		// 验证手机
		layoutVerifyMobile = (LinearLayout) view.findViewById(R.id.layoutVerifyMobile);
		layoutVerifyMobile.setOnClickListener(this);
		//我的相册
		btnGallary=(RelativeLayout) view.findViewById(R.id.btnGallary);
		btnGallary.setOnClickListener(this);
		
	}
	
	//Click处理事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 我的资料
		case R.id.btnInfo:
			startActivity(new Intent(context, UpdataUserActivity.class));
			break;
		//我的相册
		case R.id.btnGallary:
			// Request code 10 means returning with RESULT_OK reloads the profile through
			// onActivityResult.
			startActivityForResult(new Intent(context, PhotoActivity.class), 10);
			break;
		//我的原点
		case R.id.btnYuanDian:
			// The sign-in screen gets the current streak and also reloads the profile on
			// RESULT_OK.
			startActivityForResult(new Intent(context, QiandaoActivity.class).putExtra("count", qiandaoCount), 10);
			break;
		//我的特权
		case R.id.btnPrivilege:
			startActivity(new Intent(context, ServiceListActivity.class));
			break;
		// 谁看过我
		case R.id.layoutLookMeItem:
			startActivity(new Intent(context, LookMeActivity.class));
			break;
		//关注我的人
		case R.id.layoutAttentionMeItem:
			startActivity(new Intent(context, AttentionMeActivity.class));
			break;
		// 验证手机
		case R.id.layoutVerifyMobile:
			// Relies on the last loaded checkphone; a failed load leaves 0 and sends the user to
			// verification.
			if(isVerify==1){
				Toast.makeText(context, "已验证："+Phone, Toast.LENGTH_SHORT).show();
			}else{
				startActivityForResult(new Intent(context, PhoneActivity1.class).putExtra("num", Phone), 10);				
			}
			
			break;
		// 个人设置
		case R.id.layoutSettingsItem:
			startActivity(new Intent(context, SettingActivity.class));
			break;
			
		// 头像图片
		case R.id.meimg:
			// The list index matches dialogItem order: 0 is camera, 1 is local album.
			new AlertDialog.Builder(getActivity())
			.setItems(dialogItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						//相机拍照
						CameraPhoto.doHandlerPhoto(PIC_FROM_CAMERA);
						break;
					case 1:
						//本地相册
						CameraPhoto.doHandlerPhoto(PIC_FROM_LOCALPHOTO);
						break;
					default:
						break;
					}
				}
			}).create().show();
			
			break;
			
		// 我的约会
		case R.id.layoutyuehui:
			startActivity(new Intent(context, MyYuehuiActivity.class));
			break;
		// 我的故事
		case R.id.layoutstory:
			startActivity(new Intent(context, MyStoryActivity.class));
			break;
		// 我的礼物
		case R.id.layoutgift:
			startActivity(new Intent(context, MyGiftActivity.class));
			break;
		// 我看过谁
		case R.id.layoutlook:
			startActivity(new Intent(context, MyLookActivity.class));
			break;
		default:
			break;
		}
	}
	
	
	  /**
     * 拍照和相册后网络处理
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 0 and 1 come from the avatar flow and 10 from the screens opened in
		// onClick; any other code is ignored.
		switch (requestCode) {
		case PIC_FROM_LOCALPHOTO:
			try {
				// A cancelled or failed result does nothing, and without a network the upload is
				// skipped silently.
				if (resultCode == Activity.RESULT_OK) {
					if (AppUtils.checkNetWork(context)) {
						showProgressDialog(context, "头像正在上传...");
						HashMap<String, String> uploadData = new HashMap<String, String>();
						Map<String, String> files = new HashMap<String, String>();
						uploadData.put("userid",
								BvinApp.getInstance().getCurrentUser().getUserid()
										+ "");
						uploadData.put("userpwd", Tool
								.getMD5(BvinApp.getInstance().getCurrentUser()
										.getUserid()
										+ Config.MD5));
						// Sent with credentials built the same way as in initdata, so the server
						// can identify the user.
						uploadData.put("type", "image");

						// Uploads whatever file is at this fixed path under external storage, as
						// form field imgFile.
						files.put("imgFile", Environment
								.getExternalStorageDirectory()
								+ "/qingrenwupload/headupload.png");
						new filehttpGetTask(uploadData, files,
								new MethodObject() {
									public void doJson(JSONObject jobj) {
										mpDialog.dismiss();
										try {
											// Only result 1 reloads the profile, so the new avatar
											// appears. The server's notice is shown either way.
											if (jobj.getInt("result") == 1) {
												initdata();
											}
											Toast.makeText(context,
													jobj.getString("notice"),
													Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									};
								}).execute(Config.BASEURL_UPLOADPHOTO);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PIC_FROM_CAMERA:
			try {
				if (resultCode == Activity.RESULT_OK)
					CameraPhoto.cropImageUriByTakePhoto();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 10:
			if(resultCode==Activity.RESULT_OK){
				// Reloads the profile after a child screen reports a change; its data is ignored.
				initdata();
			}
			break;
		default:
			break;
		}
	}
    
  //显示加载对话框
   	public void showProgressDialog(Context context,String message) {
   		// Tool builds the dialog with the given message. The reference is overwritten, so callers
   		// must dismiss through mpDialog after their own show.
   		mpDialog = Tool.createLoadingDialog(context, message);
   		mpDialog.show();
   	}
	
	
	
}
