/*
 * Pages through the images passed in the intent, starting at a chosen index. initViews must run
 * first because it creates the FinalBitmap loader, and initData fills array before the adapter
 * reads its count.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivalio.app.R;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 大图查看器
 * 
 */
public class BigImageActivity extends BaseActivity{

	private ViewPager viewPager;
	private Context context;
	private JSONArray array;
	private int currentPage;
	private FinalBitmap finalBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimage_layout);
		context = this;
		initViews();
		initData();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				// 没有图片时数组为空
				return array == null ? 0 : array.length();
			}
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(context);
				try {
					finalBitmap.display(imageView, array.getString(position));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				container.addView(imageView);
				return imageView;
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setCurrentItem(currentPage);
	}
	public void initViews(){
		finalBitmap=FinalBitmap.create(this);
		finalBitmap.configBitmapLoadThreadSize(3);
		finalBitmap.configLoadingImage(R.drawable.loading);
		finalBitmap.configLoadfailImage(R.drawable.loadfail);
		finalBitmap.configDiskCachePath(getApplicationContext().getFilesDir().toString());
	}
	public void initData() {
		currentPage = getIntent().getIntExtra("i", 0);
		String photos = getIntent().getStringExtra("photos");
		// Every occurrence of "small" in the whole string, in every URL, is replaced by "big".
		photos = photos.replace("small", "big");
		if (!"".equals(photos)) {
			try {
				// A single URL is wrapped into a one-item JSON array; for example, a/small/1.jpg
				// becomes ["a/big/1.jpg"]. An empty string or a parse error leaves array null and
				// the pager empty.
				if (!photos.contains("[")) {
					photos = "[\"" + photos + "\"]";
				}
				array = new JSONArray(photos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
