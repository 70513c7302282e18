/*
 * Shows the signed-in user's stories in a paged list with pull-to-refresh and load-more, under two
 * tabs: stories they published and stories they commented on. initViews binds the title bar, the
 * tab rows and the list callbacks. initData sends the user id, a digest, the page number and the
 * tab type to the story endpoint, and its callback parses the "article" array into StoryItemArray.
 * The inner Adapter reads StoryItemArray directly, and showList attaches or refreshes it. The init
 * flag, pageNum and whichPage are shared by the tab clicks, the list listeners and the callback.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.entity.StoryItem;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;
import com.mivalio.app.view.LoadListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStoryActivity extends BaseActivity implements View.OnClickListener {

	private Button titlebar_left, titlebar_right;
	private TextView titlebar_title, id_tv_famale, id_tv_male;
	private RelativeLayout id_ll_new, id_ll_famale, id_ll_male;
	private ImageView id_iv_famale, id_iv_male;

	/**
	 * Set by a tab switch or pull-to-refresh. While true, initData restarts at page 1 and the next
	 * response clears StoryItemArray before adding rows; the callback then sets it back to false.
	 */
	private boolean init = false;
	private int pageNum = 1;// 第几页列表，接口上传参数
	/**
	 * Backing list shared by the response callback, the adapter and the item-click handler; rows
	 * are appended page by page and cleared only on a reset.
	 */
	private ArrayList<StoryItem> StoryItemArray = new ArrayList<StoryItem>();
	private LoadListView storylist;
	private Adapter adapter;

	private int whichPage = 1;// 1-我发布过的故事，2-我评论过的故事

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystorylayout);
		// Kept so the inner adapter can inflate rows with this activity as context.
		context = this;
		// Views must be bound before initData runs, because its callback uses storylist and the
		// empty-text view.
		initViews();
		initData();
	}

	@Override
	public void initData() {
		super.initData();
		// With no network nothing is sent and no dialog is shown, and init keeps its value, so a
		// pending reset takes effect on the next call that does go out.
		if (AppUtils.checkNetWork(this)) {
			showProgressDialog(this);
			// A tab switch or refresh goes back to the first page; a plain load-more keeps
			// counting.
			if (init == true)
				pageNum = 1;
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("userid",
					String.valueOf(BvinApp.getInstance().getCurrentUser().getUserid()));
			// The password field is an MD5 digest of the user id string followed by the Config.MD5
			// constant.
			data.put("userpwd", Tool.getMD5(String.valueOf(BvinApp
					.getInstance().getCurrentUser().getUserid())
					+ Config.MD5));
			data.put("page", String.valueOf(pageNum));
			// Advanced right after it is sent, so the next call asks for the following page. For
			// example, the first call sends page=1 and leaves pageNum at 2, a load-more then sends
			// page=2, and a refresh sends page=1 again.
			pageNum++;
			data.put("type", String.valueOf(whichPage));
			new httpGetTask(data, new MethodObject() {

				@Override
				public void doJson(JSONObject jobj) {
					// The clear happens here, when the response arrives, so the old rows stay on
					// screen until the new data replaces them.
					if (init == true) {
						init = false;
						StoryItemArray.clear();
					}
					try {
						JSONArray jarry = jobj.getJSONArray("article");
						for (int i = 0; i < jarry.length(); i++) {
							StoryItem item = new StoryItem();
							// Each element is re-parsed from its string form. A missing or
							// non-numeric field throws JSONException, which ends the loop and
							// keeps the rows already added.
							JSONObject jobj1 = new JSONObject(jarry.get(i)
									.toString());
							item.setHit(jobj1.getInt("hit"));
							item.setId(jobj1.getInt("id"));
							item.setIscheck(jobj1.getInt("ischeck"));
							item.setIssuedate(jobj1
									.getString("issuedate"));
							item.setTitle(jobj1.getString("title"));
							item.setUserid(jobj1.getInt("userid"));
							item.setComment(jobj1.getInt("comment"));
							StoryItemArray.add(item);
						}
						// Only when nothing at all has loaded is the empty text chosen by tab; the
						// list's empty view shows it while the adapter has no rows.
						if (StoryItemArray.size() == 0){
							TextView emptyText = (TextView) findViewById(R.id.emptyText);
							if(whichPage==1){
								emptyText.setText("我还没写过故事");									
							}
							else if (whichPage==2) {
								emptyText.setText("暂时没有评论过别人的故事");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even after a JSONException, so the list is redrawn and the dialog
					// closed whatever the parse outcome.
					showList();
					mpDialog.dismiss();
				}

			}).execute(Config.BASEURL_MYSTORY);
		}

	}

	@Override
	public void initViews() {
		super.initViews();
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("我的故事");
		titlebar_right = (Button) findViewById(R.id.titlebar_rightbutton);
		titlebar_right.setVisibility(View.VISIBLE);
		titlebar_right.setText("发布");
		titlebar_right.setOnClickListener(this);

		id_ll_new = (RelativeLayout) findViewById(R.id.id_ll_new);
		id_ll_new.setVisibility(View.GONE);
		id_ll_famale = (RelativeLayout) findViewById(R.id.id_ll_famale);
		id_ll_male = (RelativeLayout) findViewById(R.id.id_ll_male);
		id_ll_famale.setOnClickListener(this);
		id_ll_male.setOnClickListener(this);

		id_tv_famale = (TextView) findViewById(R.id.id_tv_famale);
		id_tv_famale.setText("我发布过的");
		id_tv_male = (TextView) findViewById(R.id.id_tv_male);
		id_tv_male.setText("我评论过的");

		id_iv_famale = (ImageView) findViewById(R.id.id_iv_famale);
		id_iv_male = (ImageView) findViewById(R.id.id_iv_male);
		id_iv_famale.setVisibility(View.VISIBLE);

		storylist = (LoadListView) findViewById(R.id.storylist);
		storylist.setEmptyView((RelativeLayout) findViewById(R.id.empty));

		storylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(MyStoryActivity.this,
						StoryContent.class);
				// The clicked position is reduced by one before indexing StoryItemArray, so list
				// position 1 opens the first story; its id goes in the "id" extra.
				it.putExtra("id", StoryItemArray.get(position - 1).getId());
				startActivity(it);
			}
		});
		// 刷新监听
		storylist.setInterface(new LoadListView.IReflashListener() {
			@Override
			public void onReflash() {
				init = true;
				initData();
				storylist.reflashComplete();
			}
		});
		// 加载更多监听
		storylist.setInterface(new LoadListView.ILoadListener() {
			@Override
			public void onLoad() {
				initData();
				storylist.reflashComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_rightbutton:// 发布
			Intent it = new Intent(this, StoryUploadActivity.class);
			startActivity(it);
			break;
		case R.id.id_ll_famale:// 我发布过的
			id_tv_famale.setTextColor(getResources().getColor(
					R.color.tablineColor));
			id_tv_male.setTextColor(Color.BLACK);
			id_iv_famale.setVisibility(View.VISIBLE);
			id_iv_male.setVisibility(View.INVISIBLE);
			// init is set before whichPage changes and data reloads, so the other tab's rows are
			// cleared and paging restarts at 1.
			init = true;
			whichPage = 1;
			initData();
			break;
		case R.id.id_ll_male:// 我评论过的
			id_tv_famale.setTextColor(Color.BLACK);
			id_tv_male.setTextColor(getResources().getColor(
					R.color.tablineColor));
			id_iv_famale.setVisibility(View.INVISIBLE);
			id_iv_male.setVisibility(View.VISIBLE);
			init = true;
			whichPage = 2;
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * Creates and attaches the adapter on the first response; later responses only notify it,
	 * since it reads StoryItemArray directly.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new Adapter();
			storylist.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		storylist.loadComplete();
	}

	/* 适配器 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return StoryItemArray.size();
		}

		@Override
		public Object getItem(int position) {
			return StoryItemArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mystorylistitem, null);
			TextView mystory_content = (TextView) convertView
					.findViewById(R.id.mystory_content);
			TextView mystory_click = (TextView) convertView
					.findViewById(R.id.mystory_click);
			TextView mystory_look = (TextView) convertView
					.findViewById(R.id.mystory_look);
			TextView mystory_comment = (TextView) convertView
					.findViewById(R.id.mystory_comment);
			TextView mystory_time = (TextView) convertView
					.findViewById(R.id.mystory_time);

			mystory_content.setText(StoryItemArray.get(position).getTitle());
			// Any ischeck value other than 1 is shown as pending, in red.
			if(StoryItemArray.get(position).getIscheck()==1){//1-审核通过
				mystory_click.setText("已审核");
				mystory_click.setTextColor(Color.GREEN);
			}
			else {
				mystory_click.setText("待审核");
				mystory_click.setTextColor(Color.RED);
			}
			// Html.fromHtml renders the hit count in red before the read label; for example, hit
			// 12 shows a red 12 followed by the label.
			mystory_look.setText(Html.fromHtml("<font color='red'>"
					+ StoryItemArray.get(position).getHit() + "</font>次阅读"));
			mystory_comment.setText(Html
					.fromHtml("<font color='red'>"
							+ StoryItemArray.get(position).getComment()
							+ "</font>评论"));
			mystory_time.setText(StoryItemArray.get(position).getIssuedate());
			return convertView;
		}

	}

}
