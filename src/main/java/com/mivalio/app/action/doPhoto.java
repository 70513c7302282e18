/*
 * Starts a gallery pick or a camera capture for a picture and writes the result to one fixed file
 * on external storage. Each constructor stores one host (a fragment or one of two activities) and
 * leaves the other two null, so every launch goes to that host's startActivityForResult.
 * doHandlerPhoto must run first: it recreates the file and sets photoUri, which both crop intent
 * builders read.
 */
package com.mivalio.app.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.mivalio.app.activity.PhotoActivity;
import com.mivalio.app.activity.UpdataUserActivity;
import com.mivalio.app.fragmentpage.FragmentPage4;

import java.io.File;

public class doPhoto {
	private FragmentPage4 f4;
	private PhotoActivity pa;
	private UpdataUserActivity ua;
	/**
	 * Request codes returned to the host's onActivityResult; the crop after a camera shot also
	 * reports under code 0.
	 */
	private final int PIC_FROM_CAMERA=1;//表示拍照
    private final int PIC_FROM_LOCALPHOTO=0;//表示本地相册
	private Uri photoUri;
	public doPhoto(FragmentPage4 f4){
		this.f4=f4;
	}
	public doPhoto(PhotoActivity pa){
		this.pa=pa;
	}
	public doPhoto(UpdataUserActivity ua){
		this.ua=ua;
	}
	public void doHandlerPhoto(int type){
		  try {
			  	// Deleting and recreating the file means the target starts empty instead of
			  	// holding the previous image.
			  	File pictureFileDir = new File(Environment.getExternalStorageDirectory(),"/qingrenwupload");
			   if (!pictureFileDir.exists()) {
	                  pictureFileDir.mkdirs();
			   }
			   File picFile = new File(pictureFileDir, "headupload.png");
			   if (picFile.exists()){
				   picFile.delete();
			   }
			   picFile.createNewFile();
			   photoUri = Uri.fromFile(picFile);
			   // Type 0 opens the picker with crop settings; any other value opens the camera.
			   if(type==PIC_FROM_LOCALPHOTO){
				   Intent intent=this.getCropImageIntent();
				   intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);//Extra记录输出路径
				   if(f4!=null)
				   f4.startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
				   if(pa!=null)
				   pa.startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
				   if(ua!=null)
				   ua.startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
			   }else{
				   Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				   cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
				   if(f4!=null)
					   f4.startActivityForResult(cameraIntent, PIC_FROM_CAMERA);	
				   if(pa!=null)
					   pa.startActivityForResult(cameraIntent, PIC_FROM_CAMERA);
				   if(ua!=null)
					   ua.startActivityForResult(cameraIntent, PIC_FROM_CAMERA);
			   }
		  }catch(Exception e){
			  Log.i("HandlerPicError", "处理图片出现错误");
		  }
	  }
	
	public Intent getCropImageIntent() {
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");			//设置剪切
        // A 23:28 ratio with a 230x280 output gives the same scale on both sides: 230/23 = 10 and
        // 280/28 = 10.
        intent.putExtra("aspectX", 23);//宽高比为23:28
        intent.putExtra("aspectY", 28);
        intent.putExtra("outputX", 230);//裁剪后的宽高为230,280
        intent.putExtra("outputY", 280);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale",true);
        intent.putExtra("return-data", false);//设置不回传数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
   }
	
	/**
	 * Reads photoUri, so it only works after doHandlerPhoto has run; the cropped JPEG is written
	 * back to the same file that holds the captured image.
	 */
	public void cropImageUriByTakePhoto(){//剪切相机取景
		Intent intent=new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop","true");
        intent.putExtra("aspectX", 23);//宽高比为23:28
        intent.putExtra("aspectY", 28);
        intent.putExtra("outputX", 230);//裁剪后的宽高为230,280
        intent.putExtra("outputY", 280);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale",true);
        intent.putExtra("return-data",false);//设置不回传数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);//输出裁剪结果
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        if(f4!=null)
        f4.startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
        if(pa!=null)
        pa.startActivityForResult(intent,PIC_FROM_LOCALPHOTO);
        if(ua!=null)
        ua.startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
	}
	
	
	
}
