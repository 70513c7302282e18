/*
 * Shows the current user's photo album in a grid and lets the user add, enlarge and delete photos
 * through the server. initData loads page 1 into photoData, appends an add-button sentinel and
 * rebuilds MyAdapter. Picking a source starts an activity; a camera result goes to dp, and a crop
 * result uploads a fixed file and reloads the album. The click, long-click and delete handlers
 * depend on two things: each image view's id being its photo id, and the sentinel being the last
 * entry.
 */
package com.mivalio.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.doPhoto;
import com.mivalio.app.action.filehttpGetTask;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.entity.PhotoEntity;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	private Button titlebar_left;
	private TextView titlebar_title;
	private Context context;
	/**
	 * Holds the server's photos in order, followed by one sentinel once they have loaded. Loops
	 * that stop at size()-1 skip that sentinel.
	 */
	private ArrayList<PhotoEntity> photoData = new ArrayList<PhotoEntity>();
	private FinalBitmap finalBitmap;
	private GridView gvGallary;
	private doPhoto dp;
	// 选择照片来源的对话框选项
	private String[] dialogItem = { "相机拍照", "本地相册" };
	/**
	 * Serves both as an argument to dp.doHandlerPhoto and as the request code that
	 * onActivityResult switches on. The camera is 1 and the local album is 0.
	 */
	private final int PIC_FROM_CAMERA = 1;
	private final int PIC_FROM_LOCALPHOTO = 0;
	/**
	 * Photo id of the image most recently long-pressed, read back when the delete is confirmed.
	 */
	private int sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallary_activity);
		context = this;
		dp = new doPhoto(this);

		// 图片缓存设置
		finalBitmap = FinalBitmap.create(context);
		// At most three images load at once, and the disk cache lives in the app's internal files
		// directory.
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configLoadingImage(R.drawable.loading);
		finalBitmap.configLoadfailImage(R.drawable.loadfail);
		finalBitmap.configDiskCachePath(context.getApplicationContext()
				.getFilesDir().toString());
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		gvGallary = (GridView) findViewById(R.id.photo_Gallary);
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("我的相册");
	}

	@Override
	public void initData() {
		// With no network nothing is requested, so the grid keeps its current adapter.
		if (AppUtils.checkNetWork(this)) {
			showProgressDialog(this);
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userid", BvinApp.getInstance().getCurrentUser().getUserid()
					+ "");
			data.put("userpwd", Tool.getMD5(BvinApp.getInstance().getCurrentUser()
					.getUserid()
					+ Config.MD5));
			// Only the first page is requested, so the grid shows whatever the server returns for
			// page 1.
			data.put("page", "1");

			// 获取我的照片
			new httpGetTask(data, new MethodObject() {
				@Override
				public void doJson(JSONObject jobj) {
					// Dismissed before parsing, so a malformed reply cannot leave the dialog open.
					mpDialog.dismiss();
					try {
						// Cleared first so that a reload after an upload or delete replaces the
						// list instead of adding to it.
						photoData.clear();
						JSONArray array = jobj.getJSONArray("photo");
						for (int i = 0; i < array.length(); i++) {
							PhotoEntity entity = new PhotoEntity();
							JSONObject jobj1 = new JSONObject(array.get(i)
									.toString());
							entity.path = jobj1.getString("path");
							entity.id = jobj1.getString("id");
							// ischeck is kept as a string. The adapter shows the marker icon only
							// when it equals "0".
							entity.ischeck = jobj1.getString("ischeck");
							photoData.add(entity);
						}
						// The sentinel goes after the photos, so 3 photos give a list of 4 with
						// the add button at index 3. If parsing throws partway through, no
						// sentinel is added and the adapter is not replaced.
						PhotoEntity entity = new PhotoEntity();
						entity.path = "我是添加按钮";
						photoData.add(entity);
						gvGallary.setAdapter(new MyAdapter());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}).execute(Config.BASEURL_GETPHOTO);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A result with request code 0 is treated as a finished crop. It is uploaded only when the
		// result is RESULT_OK and the network is available.
		case PIC_FROM_LOCALPHOTO:
			// 裁剪完成后上传照片
			try {
				if (resultCode == RESULT_OK) {
					// 上传照片
					if (AppUtils.checkNetWork(context)) {
						showProgressDialog(context, "照片正在上传...");
						HashMap<String, String> fileData = new HashMap<String, String>();
						Map<String, String> files = new HashMap<String, String>();
						// 获取图片成功以后提交服务器
						fileData.put("userid", BvinApp.getInstance()
								.getCurrentUser().getUserid()
								+ "");
						fileData.put(
								"userpwd",
								Tool.getMD5(BvinApp.getInstance().getCurrentUser()
										.getUserid()
										+ Config.MD5));
						fileData.put("type", "photo");
						// The upload always reads this one fixed path under external storage, so
						// the file stored there is what gets sent.
						files.put("imgFile", Environment
								.getExternalStorageDirectory()
								+ "/qingrenwupload/"
								+ "headupload.png");

						new filehttpGetTask(fileData, files,
								new MethodObject() {
									@Override
									public void doJson(JSONObject jobj) {
										mpDialog.dismiss();
										try {
											if (jobj.getInt("result") == 1) {
												// On success the whole album is reloaded from the
												// server instead of being changed locally.
												initData();
											}
											Toast.makeText(context,
													jobj.getString("notice"),
													Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}).execute(Config.BASEURL_UPLOADPHOTO);
					}
				} else {
					// Any result other than RESULT_OK, cancel included, ends up here.
					Toast.makeText(context, "已取消裁剪", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PIC_FROM_CAMERA:
			// 拍照完成后进行裁剪
			try {
				// A successful camera result is passed to dp.cropImageUriByTakePhoto. Other
				// results are ignored silently.
				if (resultCode == RESULT_OK)
					dp.cropImageUriByTakePhoto();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return photoData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			// A new item view is inflated for every position, and the recycled view in arg1 is
			// never used.
			View view = LayoutInflater.from(context).inflate(
					R.layout.photo_gallary_item, null);

			final ImageView imgAvatar = (ImageView) view
					.findViewById(R.id.imgAvatar);
			// The sentinel is recognised by its path text, so it gets the add icon and the source
			// dialog instead of an image.
			if ("我是添加按钮".equals(photoData.get(arg0).path)) {
				// 设置"＋"图片
				imgAvatar.setImageResource(R.drawable.ic_add_photo);
				// 添加图片的点击事件
				imgAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 新建一个对话框
						new AlertDialog.Builder(context).setItems(dialogItem,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Item 0 is the camera and item 1 the local album,
										// matching the order of dialogItem.
										switch (which) {
										case 0:
											// 相机拍照
											dp.doHandlerPhoto(PIC_FROM_CAMERA);
											break;
										case 1:
											// 本地相册
											dp.doHandlerPhoto(PIC_FROM_LOCALPHOTO);
											break;
										}
									}
								}).create().show();
					}
				});
			} else {
				ImageView imgAvatarVerifiedIcon = (ImageView) view
						.findViewById(R.id.imgAvatarVerifiedIcon);
				// The marker is made visible only when ischeck is "0". Any other value keeps the
				// layout's default visibility.
				if ("0".equals(photoData.get(arg0).ischeck)) {
					imgAvatarVerifiedIcon.setVisibility(View.VISIBLE);
				}
				// 显示imgAvatar
				imgAvatar.setId(Integer.parseInt(photoData.get(arg0).id));
				finalBitmap.display(imgAvatar, photoData.get(arg0).path);

				// 长按删除图片
				imgAvatar.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("确定删除文件？");
						builder.setTitle("提示");
						// sid is set at long-press time. If another image is long-pressed before
						// this dialog is confirmed, sid holds the newer id.
						sid = ((ImageView) v).getId();
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// 同时删除服务器上的图片
										HashMap<String, String> data = new HashMap<String, String>();
										data.put(
												"userid",
												BvinApp.getInstance()
														.getCurrentUser()
														.getUserid() + "");
										data.put(
												"userpwd",
												Tool.getMD5(BvinApp
														.getInstance()
														.getCurrentUser().getUserid()
														+ Config.MD5));
										data.put("action", "photo");
										data.put("id", sid + "");
										// The server delete runs asynchronously. The local removal
										// below happens at once without waiting for the reply, and
										// a reply with result 1 later reloads everything through
										// initData.
										new httpGetTask(data,
												new MethodObject() {
													@Override
													public void doJson(
															JSONObject jobj) {
														try {
															if (jobj.getInt("result") == 1) {
																initData();
															}
															Toast.makeText(
																	context,
																	jobj.getString("notice"),
																	Toast.LENGTH_SHORT)
																	.show();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}).execute(Config.BASEURL_Del);

										// 删除存储list中的图片
										for (int i = 0; i < photoData.size() - 1; i++) {
											if (photoData.get(i).id
													.equals(String.valueOf(sid))) {
												photoData.remove(i);
												break;
											}
										}
										//更新gridview
										gvGallary.setAdapter(new MyAdapter());
										// RESULT_OK is set as soon as the user confirms, before
										// the server has answered.
										setResult(RESULT_OK);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						builder.create().show();
						return true;
					}
				});

				// 点击查看大图
				imgAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = String.valueOf(((ImageView) v).getId());
						// Builds a JSON-style array of every path except the sentinel's. For
						// example, paths a, b and c plus the sentinel (size 4) give ["a","b","c"],
						// because a comma follows an entry only while i < size()-2.
						StringBuffer ss = new StringBuffer();
						ss.append("[");
						for (int i = 0; i < photoData.size() - 1; i++) {
							ss.append("\"").append(photoData.get(i).path)
									.append("\"");
							if (i < photoData.size() - 2) {
								ss.append(",");
							}
						}
						ss.append("]");

						// 开启查看大图
						for (int i = 0; i < photoData.size() - 1; i++) {
							if (photoData.get(i).id.equals(id)) {
								Intent intent = new Intent(context,
										BigImageActivity.class);
								intent.putExtra("i", i);
								intent.putExtra("photos", ss.toString());
								startActivity(intent);
								break;
							}

						}
					}
				});
			}
			return view;
		}

	}
}
