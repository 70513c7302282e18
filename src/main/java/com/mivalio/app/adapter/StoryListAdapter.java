package com.mivalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.entity.StoryItem;

import java.util.ArrayList;

/**
 * Adapter for story rows. It holds the same list object the activity changes in place, so
 * notifyDataSetChanged shows new items.
 */
public class StoryListAdapter extends BaseAdapter {

	private ArrayList<StoryItem> data;
	private Context context;

	public StoryListAdapter(ArrayList<StoryItem> data, Context context) {
		this.data = data;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context).inflate(
					R.layout.story_listitem_layout, null);
		StoryItem item = data.get(position);

		// 标题
		TextView story_title = (TextView) view.findViewById(R.id.story_title);
		story_title.setText(item.getTitle());

		// 昵称
		TextView story_nickname = (TextView) view
				.findViewById(R.id.story_nickname);
		story_nickname.setText(item.getNickname());

		// 发布时间
		TextView story_time = (TextView) view.findViewById(R.id.story_time);
		story_time.setText(item.getIssuedate());

		// 性别：0为女
		ImageView story_sex = (ImageView) view.findViewById(R.id.story_sex);
		if (item.getSex() == 0)
			story_sex.setImageResource(R.drawable.sayhi_female);
		else
			story_sex.setImageResource(R.drawable.sayhi_male);

		return view;
	}

}
