/*
 * Shows the user's messages as a paged list with two gestures. Pulling down reloads page 1 and
 * replaces the list; pulling up requests the next page and appends it. isRefresh records which
 * gesture started the request, and mHandler reads it to decide whether to clear or append. If a
 * load-more fails, currentPage is rolled back so the same page is requested again. Tapping a
 * message marks it read locally, tells the server, and opens its redirect URL in FuruiWebActivity.
 */
package com.galriza.doctor.activities.moreui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.data.model.Msg;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView mTitleView;
	private PullToRefreshListView mListView;
	/**
	 * Page last requested. Pull-up increments it before the request, and pull-down resets it to 1.
	 */
	public int currentPage = 1;
	public static final String PAGE_SIZE = "10";
	
	private List<Msg> mDataList = new ArrayList<Msg>();
	private MsgAdapter mAdapter;
	private SharedPreferences spf = null;
	/**
	 * False for the first load and for pull-up, so those replies append. Only a pull-down reply
	 * clears the list first.
	 */
	private boolean isRefresh = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list_layout);
		initViews();
		initEvents();
		initDatas();
	}
	
	
	private void initViews() {
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
	}
	
	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	private void  initDatas(){
		mTitleView.setText("我的消息");
		spf = getSharedPreferences("doctor_user", MODE_PRIVATE);
		mAdapter = new MsgAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(refreshListener);
		// The first load runs with isRefresh false. If it fails, currentPage drops to 0, so the
		// next pull-up asks for page 1 again.
		HttpRequestAPI.queryMsgList(spf.getString("auth", ""), String.valueOf(currentPage), PAGE_SIZE, mHandler);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//position是从1开始的
		Msg msg = (Msg) mAdapter.getItem(position-1);
		// Set locally before the server replies, so the row turns gray at once whatever the update
		// returns.
		msg.setIsRead("1");
		mAdapter.notifyDataSetChanged();
		HttpRequestAPI.updateMsgStatus(msg.getId(), mUpdateHandler);
		
		Intent intent = new Intent(this,FuruiWebActivity.class);
		intent.putExtra("contentType", 0);
		intent.putExtra("loadURL", HttpManager.eYishengHtmlApi + msg.getUrl());
		intent.putExtra("title", "消息详情");
		startActivity(intent);
	}
	
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			// Stops the pull indicator before parsing, so it stops even if the JSON throws.
			mListView.onRefreshComplete();
			try {
				if (response.getString("status").equals("ok")) {
					if(isRefresh){
						mDataList.clear();
					}
					// Here the messages are a direct array under "data", unlike the nested
					// data.data shape the member search reads.
					JSONArray arr = response.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						Msg msg = new Msg();
						msg.setDate(obj.getString("createtime"));
						msg.setIsRead(obj.getString("is_read"));
						msg.setContent(obj.getString("content"));
						msg.setId(obj.getString("id"));
						msg.setUrl(obj.getString("redirect_url"));
						mDataList.add(msg);
					}
				} else if (!isRefresh) {// 加载更多失败，下次仍取这一页
					currentPage--;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Called after the catch, so rows parsed before an exception are still shown.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Throwable error) {
			// Refresh failures leave currentPage at 1, which a pull-down resets anyway.
			mListView.onRefreshComplete();
			if (!isRefresh) {// 加载更多失败，下次仍取这一页
				currentPage--;
			}
		}
	};
	
	/**
	 * Overrides no callbacks, so this class does nothing with the result of the read-status
	 * update.
	 */
	private JsonHttpResponseHandler mUpdateHandler = new JsonHttpResponseHandler() {
		
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefresh = true;
			// Reset before the request so the reply to this pull-down replaces the list with page
			// 1.
			currentPage = 1;
			HttpRequestAPI.queryMsgList(spf.getString("auth", ""), String.valueOf(currentPage), PAGE_SIZE, mHandler);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefresh = false;
			// For example, after pages 1 and 2 have loaded, this asks for page 3. A failed reply
			// sets it back to 2, so the next pull retries page 3.
			currentPage++;
			HttpRequestAPI.queryMsgList(spf.getString("auth", ""), String.valueOf(currentPage), PAGE_SIZE, mHandler);
		}
	};
	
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
	
	private class MsgAdapter extends BaseAdapter{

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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MessageListActivity.this).inflate(
						R.layout.listitem_msg_layout, parent, false);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.date.setText(mDataList.get(position).getDate());
			holder.content.setText(mDataList.get(position).getContent());
			// Messages whose is_read is "1" are drawn gray; any other value is drawn black.
			if(mDataList.get(position).getIsRead().equals("1")){
				holder.content.setTextColor(Color.GRAY);
			} else{
				holder.content.setTextColor(Color.BLACK);
			}
			return convertView;
		}
		
		private class ViewHolder{
			TextView date;
			TextView content;
		}
	}
	
}
