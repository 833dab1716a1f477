/*
 * Shows a paged list of consultation records for the user whose id arrives in the launching
 * Intent's "userId" extra. onCreate wires the views and then requests page 1 through
 * HttpRequestAPI.getAskList. Pulling down resets currentPage to 1 and pulling up advances it, and
 * every request reports to the one shared mHandler. mHandler turns each returned item into an Ask,
 * replaces the list on page 1 or appends to it otherwise, sorts the whole list with Compator and
 * refreshes AskAdapter. Tapping a row, or a row's icon, opens FuruiWebActivity on a page built
 * from HttpManager.eYishengHtmlApi and that record's id.
 */
package com.galriza.doctor.activities.moreui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.common.model.Ask;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问诊记录
 */
public class AskListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTitleView;
	private PullToRefreshListView mListView;
	/**
	 * Backing list shared by AskAdapter, mHandler and onItemClick; only mHandler changes it, when
	 * a page arrives.
	 */
	private List<Ask> mDataList;
	private AskAdapter mAdapter;
	/**
	 * 1-based page number sent with each request; mHandler reads it to decide between clearing and
	 * appending, so it must be set before the request it describes.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ask_list_layout);

		// Order matters: initEvents and initDatas use the views that initViews looks up.
		initViews();
		initEvents();
		initDatas();
	}

	private void initViews() {
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mListView = (PullToRefreshListView) findViewById(R.id.list);
	}

	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// BOTH enables pull-down and pull-up, which reach refreshListener's two callbacks.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(refreshListener);
	}

	private void initDatas() {
		mTitleView.setText("问诊记录");

		mDataList = new ArrayList<Ask>();

		mAdapter = new AskAdapter();
		mListView.setAdapter(mAdapter);
		// The launching Intent must carry extras with "userId"; without any extras getExtras()
		// returns null and this line throws.
		HttpRequestAPI.getAskList(getIntent().getExtras().getString("userId"), currentPage
				+ "", mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}



	/**
	 * Serves the first load and both refresh directions; success and failure each end the refresh
	 * animation first.
	 */
	public JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

		public void onSuccess(JSONObject data) {
			mListView.onRefreshComplete();
			try {
				// Any status other than "ok" leaves the list as it was and shows no message.
				if (data.getString("status").equals("ok")) {
					
					// Page 1 replaces the list and later pages append to it, so a pull-down
					// refresh drops every page loaded before.
					if (currentPage == 1) {
						mDataList.clear();
					}
					JSONArray arr = data.getJSONArray("data");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject _obj = arr.getJSONObject(i);
							Ask _ask = new Ask();
							// getString throws JSONException when a key is absent, so one
							// incomplete item ends the loop; items added before it stay in the
							// list, but the sort and notify below are skipped for this response.
							String id = _obj.getString("id");
							_ask.setId(id);
							String addtime = _obj.getString("addtime");
							// addtime, content, titile and username are stored only when
							// non-empty; id, sid, user_id and type are stored as received.
							if (!TextUtils.isEmpty(addtime)) {
								_ask.setAddtime(addtime);
							}
							String sid = _obj.getString("sid");
							_ask.setSid(sid);
							String user_id = _obj.getString("user_id");
							_ask.setUser_id(user_id);
							String type = _obj.getString("type");
							_ask.setType(type);
							String content = _obj.getString("content");
							if (!TextUtils.isEmpty(content)) {
								_ask.setContent(content);
							}
							String titile = _obj.getString("titile");
							if (!TextUtils.isEmpty(titile)) {
								_ask.setTitile(titile);
							}
							String username = _obj.getString("username");
							if (!TextUtils.isEmpty(username)) {
								_ask.setUsername(username);
							}
							mDataList.add(_ask);
						}
					}
					// Sorts the whole list, earlier pages included, so newly appended items can
					// land among rows already shown.
					Collections.sort(mDataList, new Compator());
					Log.d("AskListActivity", mDataList.toString());
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		};

		public void onFailure(Throwable error) {
			mListView.onRefreshComplete();
			if (currentPage > 1) {// 加载更多失败，下次仍取这一页
				// Undoes the increment made in onPullUpToRefresh; page 1 is never decremented.
				// Example: pull-up moves 2 to 3, the request fails, and the page goes back to 2.
				currentPage--;
			}
			ToastUtil.showToast(AskListActivity.this, "网络错误或系统异常");
		}

	};

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reset before the request so mHandler clears the list when page 1 arrives.
			currentPage = 1;
			HttpRequestAPI.getAskList(getIntent().getExtras().getString("userId"), currentPage
					+ "", mHandler);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Incremented before the request goes out, so mHandler appends the result; onFailure
			// rolls it back.
			currentPage++;
			HttpRequestAPI.getAskList(getIntent().getExtras().getString("userId"), currentPage
					+ "", mHandler);
		}
	};

	/**
	 * Reads mDataList directly and uses the row position as the item id.
	 */
	private class AskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// A recycled row reuses the views stored in its tag instead of looking them up again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AskListActivity.this).inflate(
						R.layout.listitem_ask_list_layout, parent, false);
				viewHolder.update = (ImageView) convertView
						.findViewById(R.id.update);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.date = (TextView) convertView.findViewById(R.id.date);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String time = mDataList.get(position).getAddtime();
			String title = mDataList.get(position).getTitile();
			String name = mDataList.get(position).getUsername();
			String content = mDataList.get(position).getContent();
			// Captured as final so the icon's click listener opens the id of this row as bound,
			// not whatever the position holds later.
			final String id = mDataList.get(position).getId();
			// Set on both branches so a recycled row never keeps the previous row's date.
			if (!TextUtils.isEmpty(time)) {
				viewHolder.date.setText(time);
			} else {
				viewHolder.date.setText("");

			}
			// Example: name "A" with title "B" gives "A  B"; with only a title it gives "  B".
			String nameStr = "";
			if (!TextUtils.isEmpty(name)) {
				nameStr = nameStr + name;
			}
			if (!TextUtils.isEmpty(title)) {
				nameStr = nameStr + "  " + title;
			}
			viewHolder.name.setText(nameStr);
			String contentStr = "就医指南：";
			// The text always starts with the fixed prefix; the icon is the edit drawable when
			// content exists and the add drawable otherwise.
			if (!TextUtils.isEmpty(content)) {
				contentStr = contentStr + content;
				viewHolder.update.setImageResource(R.drawable.edit_icon2);
			} else {
				viewHolder.update.setImageResource(R.drawable.add_icon2);
			}
			// A new listener is set on every bind, replacing the one from the row's previous use.
			viewHolder.update.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AskListActivity.this,
							FuruiWebActivity.class);
					intent.putExtra("title", "就诊记录");
					intent.putExtra("contentType", 1);
					intent.putExtra(
							"loadURL",
							HttpManager.eYishengHtmlApi
									+ "/index.php/interrogation_member/Appointment/id/"
									+ id); 
					startActivity(intent);
				}
			});
			
			
			viewHolder.content.setText(contentStr);

			return convertView;
		}

		private class ViewHolder {
			ImageView update;
			TextView name;
			TextView date;
			TextView content;
		}
	}

	/**
	 * Ordering is delegated to DateUtils.compareDate using the "yyyy-MM-dd HH:mm" pattern, so
	 * addtime values are expected in that format.
	 */
	private class Compator implements Comparator<Ask> {

		@Override
		public int compare(Ask lhs, Ask rhs) {
			String time1 = lhs.getAddtime();
			String time2 = rhs.getAddtime();
			return DateUtils.compareDate(time1, time2, "yyyy-MM-dd HH:mm");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter position is shifted by one before indexing mDataList. Example: position 1
		// reads mDataList.get(0).
		String askId = mDataList.get(position-1).getId();
		Intent intent = new Intent(this,FuruiWebActivity.class);
		intent.putExtra("title", "智能问诊纪录");
		intent.putExtra("contentType", 1);
		intent.putExtra("loadURL", HttpManager.eYishengHtmlApi+"/index.php/interrogation_member/views/id/"+askId);
		startActivity(intent);
	}
}
