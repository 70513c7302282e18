/*
 * Binds ListUser entries to reused common_list_item rows for a list view and loads avatars through
 * FinalBitmap. The constructor configures FinalBitmap with three loader threads, loading and
 * failure placeholders, and a disk cache in the app's files directory. getView fills a ViewHolder
 * that is kept in each row's tag.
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
import com.mivalio.app.entity.ListUser;
import com.mivalio.app.view.RoundAngleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MainListAdapter extends BaseAdapter {

	private ArrayList<ListUser> users;
	private Context context;
	private FinalBitmap finalBitmap;
	
	public MainListAdapter(ArrayList<ListUser> users, Context context) {
		super();
		this.users = users;
		this.context = context;
		
		// FinalBitmap对象
				finalBitmap = FinalBitmap.create(context);
				finalBitmap.configBitmapLoadThreadSize(3); // 最大线程数3
				finalBitmap.configLoadingImage(R.drawable.loading); // 默认图片
				finalBitmap.configLoadfailImage(R.drawable.loadfail); // 错误图片
				finalBitmap.configDiskCachePath(context.getApplicationContext()
						.getFilesDir().toString()); // 缓存路径
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Item ids are just the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is inflated only when none is offered for reuse; a recycled row gives its
		// holder back from its tag.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.common_list_item, null);
			vh.txtNickname = (TextView) convertView.findViewById(R.id.txtNickname);
			vh.viptag = (ImageView) convertView.findViewById(R.id.viptag);
			vh.txtLocation = (TextView) convertView.findViewById(R.id.txtLocation);
			vh.txtCity = (TextView) convertView.findViewById(R.id.txtCity);
			vh.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			vh.txtHeight = (TextView) convertView.findViewById(R.id.txtHeight);
			vh.txtPhopoCount = (TextView) convertView.findViewById(R.id.txtPhopoCount);
			vh.imgPhoto = (RoundAngleImageView) convertView.findViewById(R.id.imgPhoto);
			convertView.setTag(vh);
		}else
			vh = (ViewHolder) convertView.getTag();
		

		vh.txtNickname.setText(users.get(position).getNickname());
		// Every field is set on each call, including visibility in both branches, because a
		// recycled row still shows the previous user's values.
		if ("".equals(users.get(position).getVip()))
			vh.viptag.setVisibility(View.INVISIBLE);
		else
			vh.viptag.setVisibility(View.VISIBLE);
		// A len of "-1" hides the distance text; any other value is shown as it is.
		if ("-1".equals(users.get(position).getLen()))
			vh.txtLocation.setVisibility(View.INVISIBLE);
		else {
			vh.txtLocation.setVisibility(View.VISIBLE);
			vh.txtLocation.setText(users.get(position).getLen());
		}
		vh.txtCity.setText(users.get(position).getProvince() + " "
				+ users.get(position).getCity() + " "
				+ users.get(position).getArea());
		vh.txtAge.setText(users.get(position).getAge() + "岁");
		vh.txtHeight.setText(users.get(position).getHeight() + "cm");
		vh.txtPhopoCount.setText(users.get(position).getTag());
		// 显示头像
		String photo = users.get(position).getPhoto();
		// A "#" anywhere in photo picks the male placeholder, otherwise the female one, and the
		// "#" is then stripped. So "#" alone shows the male placeholder, while "a.jpg" is loaded
		// by FinalBitmap.
		int sexid;
		if (photo.contains("#"))
			sexid = R.drawable.ic_male_1;
		else
			sexid = R.drawable.ic_female_1;
		photo = photo.replace("#", "");

		if ("".equals(photo))
			vh.imgPhoto.setImageResource(sexid);
		else
			finalBitmap.display(vh.imgPhoto, photo);
		return convertView;
	}
	
	class ViewHolder{
		private TextView txtNickname;
		private TextView txtLocation;
		private TextView txtCity;
		private TextView txtAge;
		private TextView txtHeight;
		private TextView txtPhopoCount;
		
		private ImageView viptag;
		private RoundAngleImageView imgPhoto;
	}
}
