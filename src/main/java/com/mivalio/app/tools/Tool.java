package com.mivalio.app.tools;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.app.R;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Tool {
	// 本地数据库中账号信息的加密密钥
	private static final byte[] KEY = "mivalio-localkey".getBytes();

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String getMD5(String str) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Encrypts str with the fixed key and returns it as Base64 text; decrypt reverses it.
	 */
	public static String encrypt(String str) {
		if (str == null)
			return null;
		try {
			Cipher c = cipher(Cipher.ENCRYPT_MODE);
			return Base64.encodeToString(c.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"));
		return c;
	}

	/**
	 * Returns the plain text of a value made by encrypt, or null when str is null or not such a
	 * value.
	 */
	public static String decrypt(String str) {
		if (str == null)
			return null;
		try {
			Cipher c = cipher(Cipher.DECRYPT_MODE);
			return new String(c.doFinal(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Index of the first item equal to value, or -1.
	 */
	public static int GetArrayId(String[] items, String value) {
		for (int i = 0; i < items.length; i++) {
			if (value.equals(items[i]))
				return i;
		}
		return -1;
	}

	/**
	 * Loading dialog with a rotating image and the message. It is cancelable and not shown yet.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.mystyle);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	// 手机号：1开头的11位数字
	public static boolean isMobile(String str) {
		return str != null && str.matches("1\\d{10}");
	}

	// QQ号：5到11位数字，不以0开头
	public static boolean isQQ(String str) {
		return str != null && str.matches("[1-9]\\d{4,10}");
	}

	// 邮箱：x@y.z
	public static boolean isEmail(String str) {
		return str != null && str.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}
}
