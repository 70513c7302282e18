/*
 * Renders date postings (YuehuiListItem) as yuehui_listitem_layout rows: title, time, place,
 * gender text, the poster's nickname, sex icon, age, height, VIP mark and avatar. The constructor
 * keeps the list it is given rather than a copy, so changes made by its owner show after
 * notifyDataSetChanged. Avatars load through FinalBitmap with three threads, loading and failure
 * placeholders, and a disk cache in the files directory.
 */
package com.mivalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.entity.YuehuiListItem;
import com.mivalio.app.view.RoundAngleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class YuehuiListAdapter extends BaseAdapter {

	private ArrayList<YuehuiListItem> data;
	private Context context;
	private FinalBitmap finalBitmap;

	public YuehuiListAdapter(ArrayList<YuehuiListItem> data, Context context) {
		this.data = data;
		this.context = context;

		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configBitmapLoadThreadSize(3); // 最大线程数3
		finalBitmap.configLoadingImage(R.drawable.loading); // 默认图片
		finalBitmap.configLoadfailImage(R.drawable.loadfail); // 错误图片
		finalBitmap.configDiskCachePath(context.getApplicationContext()
				.getFilesDir().toString()); // 缓存路径
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not used, so no view carries
		// state from an earlier item.
		View view = LayoutInflater.from(context).inflate(
				R.layout.yuehui_listitem_layout, null);

		// 标题
		TextView yuehui_title = (TextView) view
				.findViewById(R.id.yuehui_title);
		yuehui_title.setText(data.get(position).getTitle());

		// 时间
		TextView yuehui_time = (TextView) view.findViewById(R.id.yuehui_time);
		yuehui_time.setText("时间：" + data.get(position).getYuehuitime());

		// 地点
		TextView yuehui_loction = (TextView) view
				.findViewById(R.id.yuehui_loction);
		// The place is the province and city joined by a space, after a "地点：" label.
		yuehui_loction.setText("地点："
				+ data.get(position).getProvince() + " " + data.get(position).getCity());
		// 限制
		TextView yuehui_limit = (TextView) view
				.findViewById(R.id.yuehui_limit);
		yuehui_limit.setText(data.get(position).getGender());

		// 发布人
		// 昵称
		TextView yurhui_nickname = (TextView) view
				.findViewById(R.id.yurhui_nickname);
		yurhui_nickname.setText(data.get(position).getNickname());

		ImageView yurhui_from = (ImageView) view
				.findViewById(R.id.yurhui_sextemp);
		// Sex 0 gets the female icon, and any other value gets the male one.
		if (data.get(position).getSex() == 0)
			yurhui_from.setImageResource(R.drawable.sayhi_female);
		else
			yurhui_from.setImageResource(R.drawable.sayhi_male);

		
		//年龄
		TextView yurhui_age = (TextView) view
				.findViewById(R.id.yurhui_age);
		yurhui_age.setText(data.get(position).getAge() + "岁");

		//身高
		TextView yurhui_height = (TextView) view
				.findViewById(R.id.yurhui_height);
		yurhui_height.setText(data.get(position).getHeight() + "cm");
		
		ImageView yurhui_vip = (ImageView) view
				.findViewById(R.id.yurhui_vip);
		// An empty vip string hides the VIP mark; any other value shows it.
		if("".equals(data.get(position).getVip()))
			yurhui_vip.setVisibility(View.INVISIBLE);
		else
			yurhui_vip.setVisibility(View.VISIBLE);
		RoundAngleImageView img = (RoundAngleImageView) view
				.findViewById(R.id.yurhui_img);
		// 显示头像
		String photo = data.get(position).getPhoto();
		int sexid;
		// A "#" in photo picks the male placeholder, otherwise the female one. With the "#"
		// stripped, an empty string shows the placeholder, and "a.jpg" would be loaded through
		// FinalBitmap.
		if (photo.contains("#"))
			sexid = R.drawable.ic_male_1;
		else
			sexid = R.drawable.ic_female_1;
		photo = photo.replace("#", "");

		if ("".equals(photo))
			img.setImageResource(sexid);
		else
			finalBitmap.display(img, photo);
		
		return view;
	}

}
