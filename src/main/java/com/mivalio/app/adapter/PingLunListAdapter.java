/*
 * Binds comment entries (PingLunItem) to reused pinglun_layout rows, showing the text, floor
 * number, nickname, date and avatar. Tapping an avatar opens MainListUserInfo for the author of
 * that comment. FinalBitmap is set up with three loader threads, loading and failure placeholders,
 * and a disk cache in the files directory.
 */
package com.mivalio.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.activity.MainListUserInfo;
import com.mivalio.app.entity.PingLunItem;
import com.mivalio.app.view.RoundAngleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class PingLunListAdapter extends BaseAdapter {

	private ArrayList<PingLunItem> listItem;
	private Context context;
	// -----头像显示----------
	private FinalBitmap finalBitmap;

	public PingLunListAdapter(ArrayList<PingLunItem> listItem, Context context) {
		super();
		this.listItem = listItem;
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
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {

		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when convertView is null; otherwise its holder is read back from
		// the tag.
		Viewholser vh = null;
		if (convertView == null) {
			vh = new Viewholser();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pinglun_layout, null);
			vh.content = (TextView) convertView.findViewById(R.id.content);
			vh.top = (TextView) convertView.findViewById(R.id.top);
			vh.nickname = (TextView) convertView.findViewById(R.id.nickname);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			vh.imgPhoto = (RoundAngleImageView) convertView
					.findViewById(R.id.imgPhoto);
			convertView.setTag(vh);
		} else {
			vh = (Viewholser) convertView.getTag();
		}

		vh.content.setText(listItem.get(position).content);
		// The floor number is wrapped in 第…楼, so a top of 3 reads 第3楼.
		vh.top.setText("第" + listItem.get(position).top + "楼");
		vh.nickname.setText(listItem.get(position).nickname);
		vh.time.setText(listItem.get(position).adddate);

		// The listener reads the user id and nickname from the clicked view's id and tag. These
		// are set below on every bind, so a recycled row opens the author it shows now.
		vh.imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainListUserInfo.class);
				intent.putExtra("userid", v.getId());
				intent.putExtra("title", v.getTag().toString());
				context.startActivity(intent);
			}
		});

		// 显示头像
		String photo = listItem.get(position).photo;
		int sexid;
		// A "#" in photo selects the male placeholder, otherwise the female one. After the "#" is
		// removed, an empty result shows that placeholder, and anything else is fetched by
		// FinalBitmap.
		if (photo.contains("#"))
			sexid = R.drawable.ic_male_1;
		else
			sexid = R.drawable.ic_female_1;
		photo = photo.replace("#", "");

		if ("".equals(photo))
			vh.imgPhoto.setImageResource(sexid);
		else
			finalBitmap.display(vh.imgPhoto, photo);
		// The user id becomes the view's id and the nickname its tag, for the click listener
		// above.
		vh.imgPhoto.setId(listItem.get(position).userid);
		vh.imgPhoto.setTag(listItem.get(position).nickname);
		return convertView;
	}

	class Viewholser {
		TextView top;
		TextView content;
		TextView nickname;
		TextView time;
		RoundAngleImageView imgPhoto;
	}

}
