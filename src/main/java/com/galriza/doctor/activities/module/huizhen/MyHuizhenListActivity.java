/*
 * Shows a paged list of consultations fetched from the server, filtered by the patient, specialist
 * doctor and status passed in the launching Intent. initData requests page pageNo with 12 rows.
 * The shared mResponseHandler parses the reply into listDatas through handleData, and MyAdapter
 * renders listDatas. The refresh listener sets pageNo and the handler reads it when the reply
 * arrives, so pageNo is the state that ties them together. Tapping a row opens either a report
 * screen for a result or a detail screen, and a successful report result marks that row read in
 * place.
 */
package com.galriza.doctor.activities.module.huizhen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.DateUtils;
import com.galriza.module.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHuizhenListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Backing rows for MyAdapter. Rows are appended page by page and cleared only when a
	 * successful page 1 reply arrives.
	 */
	private List<ConsatationItem> listDatas = new ArrayList<ConsatationItem>();
	private MyAdapter adapter;
	private PullToRefreshListView listview;
	private DisplayImageOptions options;
	/**
	 * The row view and list position of the last tap are kept so onActivityResult can update that
	 * row when the report screen returns.
	 */
	private View clickItem;
	private int clickPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_huizhen_list);
		// Avatar options use the default man photo as stub, for an empty URI and on failure, cache
		// in memory and on disk, and fade in over 100 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.doctor_default_man_photo)
		.showImageOnFail(R.drawable.doctor_default_man_photo)
		.showStubImage(R.drawable.doctor_default_man_photo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
		initView();
		initData();
	}
	
	/**
	 * Both values are sent as strings. pageNo is 1-based, set by refreshListener2, and stepped
	 * back by onFailure.
	 */
	private String pageSize = "12";
	private int pageNo = 1; 
	private void initData() {
		// Filters come from the launching Intent, and doctor_id is always sent empty. Every
		// request reuses mResponseHandler, so the pageNo current at reply time decides whether the
		// list is replaced or extended.
		String patient_id = getIntent().getStringExtra("patient_id");
		String doctor_id = "";
		String spec_doctor_id = getIntent().getStringExtra("spec_doctor_id");
		String status = getIntent().getStringExtra("status");
		HttpRequestAPI.getConsultationList(getAuth(), patient_id, doctor_id, spec_doctor_id, status, pageSize, pageNo+"", mResponseHandler);
	}
	
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的会诊");
		ImageView iv_back = (ImageView) findViewById(R.id.btn_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View emptyView = findViewById(R.id.empty);
		listview = (PullToRefreshListView) findViewById(R.id.list);
		listview.setEmptyView(emptyView);
		// BOTH turns on the pull-down and pull-up gestures, which refreshListener2 handles.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(refreshListener2);
		listview.setShowIndicator(false);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新
			pageNo = 1;
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 加载更多
			++pageNo;
			initData();
		}
	};
	
	
	/**
	 * Adapter over listDatas that recycles row views, caching their child views in a ViewHolder
	 * tag.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listDatas.size();
		}
		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listview_consatation_item, null);
				holder = new ViewHolder();
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
				holder.tv_name_gender_old = (TextView) convertView.findViewById(R.id.tv_name_gender_old);
				holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ConsatationItem consatationItem = listDatas.get(position);
			// A real image URL is loaded with the shared options. The literal "null" or an
			// all-digit value falls back to a placeholder: the man picture for gender "1",
			// otherwise the woman picture.
			if (!"null".equals(consatationItem.getAvatar()) && !TextUtils.isDigitsOnly(consatationItem.getAvatar())) {
				ImageLoader.getInstance().displayImage(consatationItem.getAvatar(), holder.iv_avatar,options);
			}else {
				if ("1".equals(consatationItem.getGender())) {
					holder.iv_avatar.setImageResource(R.drawable.patient_square_man);
				} else {
					holder.iv_avatar.setImageResource(R.drawable.patient_square_woman);
				}
			}
			String name = consatationItem.getName();
			String age = consatationItem.getAge();
			// A JSON null read through getString arrives as the text "null" and is shown as age 0.
			if ("null".equals(age)) {
				age = "0";
			}
			if ("1".equals(consatationItem.getGender())) {
				holder.tv_name_gender_old.setText(name+"  男     "+age+"岁");
			} else {
				holder.tv_name_gender_old.setText(name+"  女     "+age+"岁");
			}
			holder.tv_reason.setText(consatationItem.getReason());
			// create_time is in seconds. Multiplying by 1000 gives the milliseconds DateUtils
			// expects, and only the date part is shown.
			String timeStr = DateUtils.convertToDateString("yyyy-MM-dd", Long.parseLong(consatationItem.getCreateTime())*1000);
			holder.tv_time.setText(timeStr);
			
			String status = consatationItem.getStatus();//会诊状态 4报告 7已读
			// Statuses 5 and 6 share one icon. A value outside 1–7 sets no icon here.
			if ("1".equals(status)) {
				holder.iv_status.setImageResource(R.drawable.icon_consultation_1);
			} else if ("2".equals(status)) {
				holder.iv_status.setImageResource(R.drawable.icon_consultation_2);
			} else if ("3".equals(status)) {
				holder.iv_status.setImageResource(R.drawable.icon_consultation_3);
			} else if ("4".equals(status)) {
				holder.iv_status.setImageResource(R.drawable.icon_consultation_4);
			} else if ("5".equals(status)) {
				holder.iv_status.setImageResource(R.drawable.icon_consultation_5_6);
			} else if ("6".equals(status)) {
				holder.iv_status.setImageResource(R.drawable.icon_consultation_5_6);
			} else if ("7".equals(status)) {
				holder.iv_status.setImageResource(R.drawable.icon_consultation_7);
			}
			return convertView;
		}
		
	}
	
	class ViewHolder {
		ImageView iv_avatar;
		ImageView iv_status;
		TextView tv_name_gender_old;
		TextView tv_reason;
		TextView tv_time;
	}
	
	/**
	 * Shared by every page request. It shows a loading dialog on start, and on either outcome it
	 * dismisses the dialog and ends the pull-to-refresh animation.
	 */
	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
		private Dialog dialog;
		@Override
		public void onStart() {
			 dialog = ToastUtils.showToastDialogNoClose(MyHuizhenListActivity.this, "加载中...", Toast.LENGTH_LONG, true);
		}
		@Override
		public void onSuccess(JSONObject response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			listview.onRefreshComplete();
			try {
				// A reply with status "ok" carries the rows in "data". Any other reply shows its
				// "message" text.
				if (response != null && response.getString("status").equals("ok")) {
					// 下拉刷新的新数据到达后再清空旧列表
					if (pageNo == 1) {
						listDatas.clear();
					}
					handleData(response.getJSONArray("data"));
				}else {
					ToastUtil.showToast(MyHuizhenListActivity.this,response != null ? response.getString("message") : "加载数据出错");
				}
			} catch (JSONException e) {
				// A reply missing "status", "data" or "message" ends up here.
				ToastUtil.showToast(MyHuizhenListActivity.this,"加载数据出错");
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			if (dialog != null) {
				dialog.dismiss();
			}
			listview.onRefreshComplete();
			if (pageNo > 1) {// 加载更多失败，下次仍取这一页
				pageNo--;
			}
			ToastUtil.showToast(MyHuizhenListActivity.this,"加载数据出错");
		}
	};

	/**
	 * Appends one ConsatationItem per array entry, reading reason from patient, profile fields
	 * from patient.info, and time, status and id from consultation. If an entry lacks a key,
	 * parsing stops there, but the items already added stay and the list still redraws.
	 */
	protected void handleData(JSONArray list) {
		try {
			int len = list.length();
			for (int i = 0; i < len; i++) {
				ConsatationItem item = new ConsatationItem();
				JSONObject obj = list.getJSONObject(i);
				JSONObject patient = obj.getJSONObject("patient");
				JSONObject infoObj = patient.getJSONObject("info");
				item.setReason(patient.getString("reason"));
				item.setAvatar(infoObj.getString("avatar"));
				item.setAge(infoObj.getString("age"));
				item.setGender(infoObj.getString("gender"));
				item.setName(infoObj.getString("realname"));
				JSONObject consultation = obj.getJSONObject("consultation");
				item.setCreateTime(consultation.getString("create_time"));
				item.setStatus(consultation.getString("status"));
				item.setConsultationId(consultation.getString("id"));
				
				listDatas.add(item);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 100, the report screen, changes anything. The visible row's
		// icon is set directly rather than redrawing the list. Setting the stored status to 7
		// means recycled views draw the same icon.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (clickItem != null) {
					ImageView iv_status = (ImageView) clickItem.findViewById(R.id.iv_status);
					iv_status.setImageResource(R.drawable.icon_consultation_7);
					listDatas.get(clickPosition - 1).setStatus("7");//listview位置含头item，需减1
				}
			break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickItem = view;
		clickPosition = position;
		// position counts the pull-to-refresh header row, so position 1 maps to listDatas index 0.
		String consatationId = listDatas.get(position - 1).getConsultationId();//第一行头item
		if ("4".equals(listDatas.get(position - 1).getStatus())) {//报告，进入报告界面
			// Only status 4 opens the report for a result, which lets onActivityResult mark the
			// row read. Other statuses open the detail screen without waiting for a result.
			Intent intent = new Intent(this,ConsultationReadActivity.class);
			intent.putExtra("id", consatationId);
			startActivityForResult(intent, 100);
		}else {
			Intent intent = new Intent(this,ConsatationDetailActivity.class);
			intent.putExtra("id", consatationId);
			startActivity(intent);
		}
		
	}
}
