/*
 * Shows a doctor's patients whose memberships expire in a given month, in two tabs: an accordion
 * of the current and next two months (left) and a month-stepped pull-to-refresh list (right).
 * Every request goes through HttpRequestAPI.getExpiredPatient with a month string in the "yyyy-M"
 * shape, and expiredHandler parses the reply into shared lists. The "expired" array always refills
 * the right list, while "nonExpired" fills a left group's child list only when the handler was
 * built for that group. onCreate must run initViews, initEvents and initDatas in that order,
 * because later steps use the views and adapters the earlier ones set up.
 */
package com.galriza.doctor.activities.moreui.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.data.model.MyPatient;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.DateUtils;
import com.galriza.module.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;

import io.rong.imkit.RongIM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 会员到期界面
 */
public class RenewActivity extends BaseActivity implements View.OnClickListener{

	private TextView mLeftView;
	private TextView mRightView;
	private TextView mDateView;
	private ExpandableListView mLeftListView;
	/**
	 * The left tab's accordion and the right tab's pull-to-refresh list; only one is visible at a
	 * time, switched in onClick.
	 */
	private PullToRefreshListView mRightListView;
	private View mSelectDateView;
	private SharedPreferences spf;
	/**
	 * sdf formats the month title, requestFormat the "yyyy-M" request parameter, birthFormat
	 * today's date for age, and endFormat the expiry date shown in rows.
	 */
	private SimpleDateFormat sdf,birthFormat,endFormat,requestFormat;
	private Calendar mCalendar;
	/**
	 * mCalendar is the month shown on the right tab and moves with the up/down buttons;
	 * currentMonth is the zero-based month at startup and anchors the allowed range.
	 */
	private int currentMonth;
	private MyAdapter mLeftAdapter;
	private RenewAdapter mRightAdapter;
	private List<MyPatient> mLeftDataList = new ArrayList<MyPatient>();
	/**
	 * mRightDataList is the same list object RenewAdapter reads, so clearing or adding here
	 * changes what the right list shows once notified.
	 */
	private List<MyPatient> mRightDataList = new ArrayList<MyPatient>();

	private List<String> mGroupList = new ArrayList<String>();
	/**
	 * Keyed by group position 0 to 2; each entry is created empty in initDate and filled by
	 * expiredHandler for that group.
	 */
	private Map<Integer, List<MyPatient>> groupChildList = new HashMap<Integer, List<MyPatient>>();
	/**
	 * Expanded state per group, read by getGroupView to pick the arrow icon.
	 */
	private Map<Integer,Boolean> statusMap = new HashMap<Integer, Boolean>();

	/**
	 * Records the selected tab, 1 for left and 2 for right, as set in onClick.
	 */
	private int flag = 1;
	/**
	 * Page number shared by the right list's pull actions and the left group requests; pull-up
	 * increments it, other right-side requests reset it to 1.
	 */
	private int currentPage = 1;
	private String pageSize = "1000";
	/**
	 * Position of the most recently expanded group; 0 at startup, so the first request fills group
	 * 0.
	 */
	private int currentIndex = 0;
	/**
	 * 到期会员的回调；group 为这次请求所属的左侧分组，-1 表示右侧按月的请求，不改动左侧分组
	 */
	private JsonHttpResponseHandler expiredHandler(final int group) {
		// Built fresh for each request so the group number travels with that request's reply.
		return new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {  
			// Ends the pull animation whatever the reply holds.
			mRightListView.onRefreshComplete();
			// The right list is emptied and redrawn before parsing, so a reply that is not "ok" or
			// has no "expired" array leaves it blank.
			mRightDataList.clear();
			mRightAdapter.notifyDataSetChanged();
			mLeftDataList.clear();
			try {
				// Only a "status" of "ok" is parsed; any JSONException from a missing key ends
				// parsing and is only printed.
				if (response.getString("status").equals("ok") && response.getJSONObject("data")!=null) {
					JSONArray arr = null;
					JSONArray Leftarr = null;
					// A value that is present but not an array, such as an empty object, leaves
					// arr null, so that section is skipped.
					if ( response.getJSONObject("data").get("expired")  instanceof JSONArray) {
						arr =  response.getJSONObject("data").getJSONArray("expired");
					}
					if ( response.getJSONObject("data").get("nonExpired")  instanceof JSONArray) {
						Leftarr =  response.getJSONObject("data").getJSONArray("nonExpired");
					}
				
					// Each entry needs all six string keys; the first one missing throws and stops
					// the loop, keeping the entries added before it.
					if (arr != null  && arr.length()!=0) {
							for (int i = 0; i < arr.length(); i++) {
								MyPatient _patient = new MyPatient();
								JSONObject obj = arr.getJSONObject(i);
								_patient.setAvatar(obj.getString("avatar"));
								_patient.setEnd_time(obj.getString("end_time"));
								_patient.setGender(obj.getString("gender"));
								_patient.setRealname(obj.getString("realname"));
								_patient.setUser_id(obj.getString("user_id"));
								_patient.setBirth(obj.getString("birth"));
								mRightDataList.add(_patient);
							}
							mRightAdapter.notifyDataSetChanged();
						}
					// For right-side requests (group -1) the nonExpired entries are ignored and
					// the left groups keep their contents.
					if (group >= 0 && Leftarr != null  && Leftarr.length()!=0) {
						for (int i = 0; i < Leftarr.length(); i++) {
							MyPatient _patient = new MyPatient();
							JSONObject obj = Leftarr.getJSONObject(i);
							_patient.setAvatar(obj.getString("avatar"));
							_patient.setEnd_time(obj.getString("end_time"));
							_patient.setGender(obj.getString("gender"));
							_patient.setRealname(obj.getString("realname"));
							_patient.setUser_id(obj.getString("user_id"));
							_patient.setBirth(obj.getString("birth"));
							mLeftDataList.add(_patient);
							
							
							// The group's list is replaced with everything gathered so far on each
							// pass, so after the loop it holds all nonExpired entries of this
							// reply.
							groupChildList.get(group).clear();
							groupChildList.get(group).addAll(mLeftDataList);
						}
						mLeftAdapter.notifyDataSetChanged();
						// Returns once the left list is redrawn; with no nonExpired entries the
						// group's list keeps its previous contents.
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
		
		// Network or server failure only stops the pull animation and shows a toast; the lists
		// keep what they had.
		public void onFailure(Throwable error) {
	    	mRightListView.onRefreshComplete();
			ToastUtil.showToast(RenewActivity.this, "网络错误或服务器异常");
		};
		};
	}

	/**
	 * Shared by both adapters to turn each loaded avatar into a round, white-bordered square sized
	 * by the photo_height dimension.
	 */
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener(){

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			L.d("mAvatar.getMeasuredHeight():"+view.getMeasuredHeight());
			// Skips the styling when nothing loaded or the view has not been measured yet, leaving
			// the loader's own image in place.
			if(loadedImage != null && view.getMeasuredHeight() > 0){
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage, (int)getResources().getDimension(R.dimen.photo_height),
						(int)getResources().getDimension(R.dimen.photo_height), false);
				// The corner radius is half the scaled width, which makes the square bitmap a
				// circle.
				Bitmap btm1 = ImageUtil.toRoundBitmapWithBorder(btm, btm.getWidth()/2, 0xFFFFFFFF);
				// createScaledBitmap can return the same object when no scaling is needed, so the
				// intermediate is recycled only when it is a separate bitmap.
				if (btm != loadedImage) {
					btm.recycle();
				}
				((ImageView) view).setImageBitmap(null);
				((ImageView) view).setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
			Log.e("RenewActivity", "失败了");
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

	};

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renew_layout);
		// The "auth" value from these preferences is sent with every request.
		spf = getSharedPreferences("doctor_user", 0);
		sdf = new SimpleDateFormat("yyyy年M月");
		requestFormat = new SimpleDateFormat("yyyy-M");
		birthFormat = new SimpleDateFormat("yyyy-MM-dd");
		endFormat = new SimpleDateFormat("yyyy年M月dd日");
		mCalendar = Calendar.getInstance();
		// Taken before any button press, so it stays the lower bound for the up button.
		currentMonth = mCalendar.get(Calendar.MONTH);
		// initViews must come first because initEvents and initDatas use the views it finds;
		// initDatas creates the adapters the listeners and handler rely on.
		initViews();
		initEvents();
		initDatas();
	}

	private void initDatas() {
		/**
		 * 左侧group数据
		 */
		initDate();
		mDateView.setText(sdf.format(mCalendar.getTime()));
		mLeftAdapter = new MyAdapter();
		// Passing mRightDataList makes the handler's changes to that list visible through this
		// adapter.
		mRightAdapter = new RenewAdapter(mRightDataList);
		mLeftListView.setAdapter(mLeftAdapter);
		mRightListView.setAdapter(mRightAdapter);
		// The left tab is shown first, matching flag's initial value of 1.
		mRightListView.setVisibility(View.GONE);
		
		currentPage = 1;
		// The startup request uses the current month and is tied to group 0, whose label is also
		// the current month.
		String expiredTime = requestFormat.format(mCalendar.getTime());
		HttpRequestAPI.getExpiredPatient(spf.getString("auth",""), currentPage+"", pageSize,
				expiredTime, expiredHandler(currentIndex));
		// Expanding runs onGroupExpand, which marks group 0 open and requests it again if its list
		// is still empty.
		mLeftListView.expandGroup(currentIndex);
	}

	private void initDate() {

		// Builds three labels: this month and the next two, in the same "yyyy年M月" pattern that
		// getGroup parses back.
		Calendar calendar = Calendar.getInstance();
		mGroupList.add(DateUtils.convertToDateString("yyyy年M月", calendar.getTimeInMillis()));
		// Day is reset to 1 before the time is read, so from the 31st of January the next label is
		// February rather than a March date; month 12 rolls into January of the next year.
		calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)+1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		mGroupList.add(DateUtils.convertToDateString("yyyy年M月", calendar.getTimeInMillis()));
		calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)+1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		mGroupList.add(DateUtils.convertToDateString("yyyy年M月", calendar.getTimeInMillis()));

		// Every group gets an empty child list and a collapsed state, so the adapter's lookups
		// never miss a key.
		for(int i=0;i<mGroupList.size();i++){
			groupChildList.put(i,new ArrayList<MyPatient>());
			statusMap.put(i,false);
		}

	}



	private void initEvents() {
		mLeftView.setOnClickListener(this);
		mRightView.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.up).setOnClickListener(this);
		findViewById(R.id.down).setOnClickListener(this);
	}

	private void initViews() {
		mLeftView = (TextView) findViewById(R.id.left);
		mRightView = (TextView) findViewById(R.id.right);
		mDateView = (TextView) findViewById(R.id.date);
		mLeftListView = (ExpandableListView) findViewById(R.id.left_list);
		mRightListView = (PullToRefreshListView) findViewById(R.id.right_list);
		mRightListView.setOnRefreshListener(refreshListener);
		mSelectDateView = findViewById(R.id.date_selected);
		mLeftListView=(ExpandableListView) findViewById(R.id.left_list);
		mRightListView=(PullToRefreshListView) findViewById(R.id.right_list);

		// Makes the list an accordion: opening one group collapses the others and loads its
		// patients the first time.
		mLeftListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				statusMap.put(groupPosition,true);
				// Recorded so the startup request and later logic know which group is open.
				currentIndex = groupPosition;
				  //收起其他group
				for(int i=0;i<mGroupList.size();i++){
					// Collapsing the others also runs the collapse listener, which marks them
					// closed and redraws.
					if(i!=groupPosition){
						mLeftListView.collapseGroup(i);
						statusMap.put(i,false);
					}
				}
				mLeftAdapter.notifyDataSetChanged();

				// Only an empty group triggers a request, so reopening a filled group uses the
				// cached list; getGroup turns the label into the "yyyy-M" request string.
				if(groupChildList.get(groupPosition)==null ||groupChildList.get(groupPosition).size()==0) {
					HttpRequestAPI.getExpiredPatient(spf.getString("auth",""), currentPage+"", pageSize,
							mLeftAdapter.getGroup(groupPosition)+"", expiredHandler(groupPosition));
				}
			}
		});

		// Keeps the arrow icon in step when a group is closed by the user or by the accordion.
		mLeftListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

				statusMap.put(groupPosition,false);
				mLeftAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Both pulls reload the month in mCalendar with handler -1, so only the right list changes.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			String expiredTime = requestFormat.format(mCalendar.getTime());
			HttpRequestAPI.getExpiredPatient(spf.getString("auth",""), currentPage+"", pageSize,
					expiredTime, expiredHandler(-1));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next page's reply replaces the list rather than appending, because the handler
			// clears mRightDataList first.
			currentPage ++ ;
			String expiredTime = requestFormat.format(mCalendar.getTime());
			HttpRequestAPI.getExpiredPatient(spf.getString("auth",""), currentPage+"", pageSize,
					expiredTime,  expiredHandler(-1));
		}
	};

	@Override
	public void onClick(View view) {
		// Tab buttons swap which list is visible and their colours; up and down step the right
		// tab's month.
		switch (view.getId()) {
		case R.id.left:
			// Selecting the left tab: white text on the green left background, black text on the
			// white right one.
			flag =1;
			mLeftView.setBackgroundResource(R.drawable.green_tab_left_btn);
			mLeftView.setTextColor(0xffffffff);
			mRightView.setTextColor(0xff000000);
			mRightView.setBackgroundResource(R.drawable.white_tab_right_btn);
			mLeftListView.setVisibility(View.VISIBLE);
			mRightListView.setVisibility(View.GONE);
			break;
		case R.id.right:
			// Mirror of the left case with the colours reversed.
			flag =2;
			mRightView.setBackgroundResource(R.drawable.green_tab_right_btn);
			mLeftView.setBackgroundResource(R.drawable.white_tab_left_btn);
			mRightView.setTextColor(0xffffffff);
			mLeftView.setTextColor(0xff000000);
			mRightListView.setVisibility(View.VISIBLE);
			mLeftListView.setVisibility(View.GONE);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.up:
			
			// Stops at the month the screen opened on; with currentMonth 4, up is refused once
			// mCalendar's month is back at 4.
			if(mCalendar.get(Calendar.MONTH) == currentMonth){
				ToastUtil.showToast(RenewActivity.this, "只能查看本本月和未来三个月内的会员到期状况");
				break;
			}
			mCalendar.add(Calendar.MONTH, -1);
			mDateView.setText(sdf.format(mCalendar.getTime()));
			currentPage = 1;
			String expiredTimep = requestFormat.format(mCalendar.getTime());
			HttpRequestAPI.getExpiredPatient(spf.getString("auth",""), currentPage+"", pageSize,
					expiredTimep,  expiredHandler(-1));
			break;
		case R.id.down:
			// With currentMonth 4 the check refuses a step when the month is already 7, so the
			// furthest month reachable is currentMonth + 3.
			if((mCalendar.get(Calendar.MONTH) + 1) > (currentMonth + 3)){
				ToastUtil.showToast(RenewActivity.this, "只能查看本本月和未来三个月内的会员到期状况");
				break;
			}
			mCalendar.add(Calendar.MONTH, 1);
			mDateView.setText(sdf.format(mCalendar.getTime()));

			currentPage = 1;
			String expiredTime = requestFormat.format(mCalendar.getTime());
			HttpRequestAPI.getExpiredPatient(spf.getString("auth",""), currentPage+"", pageSize,
					expiredTime,  expiredHandler(-1));
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter for the left accordion; groups are the month labels and children come from
	 * groupChildList for that position.
	 */
	private class MyAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Assumes the group key exists, which initDate ensures for positions 0 to 2.
			return groupChildList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(RenewActivity.this).inflate(
						R.layout.listitem_child_layout, parent, false);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				holder.chat = (ImageView) convertView.findViewById(R.id.chat);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.gender = (TextView) convertView.findViewById(R.id.gender);
				holder.date = (TextView) convertView.findViewById(R.id.end_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads straight from groupChildList, so rows show whatever the handler last put into
			// that group.
			MyPatient _patient = groupChildList.get(groupPosition).get(childPosition);
			final String name = _patient.getRealname();
			String gender = _patient.getGender();
			String birth = _patient.getBirth();
			String end_time = _patient.getEnd_time();
			final String userId = _patient.getUser_id();
			String avatar = _patient.getAvatar();
			
			if (!TextUtils.isEmpty(name) && !name.equals("null")) {
				holder.name.setText(name);
			} else {
				holder.name.setText("");
			}

			String _genderStr = "";
			// Gender "1" is shown as male, "2" as female, and any other value adds nothing; a null
			// gender throws here.
			if(gender.equals("1")){
				_genderStr +="男  ";
			}else if(gender.equals("2")){
				_genderStr +="女  ";
			}
			// Birth strings that are empty, the text "null" or start with "0" show no age.
			if(!TextUtils.isEmpty(birth) && !birth.equals("null") && !birth.startsWith("0")){
				Log.d("RenewActivity", "birth:"+birth);
				// Age is the current four-digit year minus the first four characters of birth,
				// comparing only years.
				int  _birthStr = Integer.valueOf(birthFormat.format(new Date(System.currentTimeMillis())).substring(0, 4))
						- Integer.valueOf(birth.substring(0, 4));
				_genderStr += _birthStr+"岁";
			}
			holder.gender.setText(_genderStr);
			
			if (!TextUtils.isEmpty(avatar) && !avatar.equals("null")) {
				// Without an avatar URL the recycled row keeps whatever image its ImageView
				// already had.
				ImageLoader.getInstance().displayImage(avatar, holder.photo, imgLoaderListener);
			}
			
			if (!TextUtils.isEmpty(end_time) && !end_time.equals("null")) {
				// end_time is a count of seconds, multiplied by 1000 to get the milliseconds Date
				// expects.
				String time = endFormat.format(new Date(Long.valueOf(end_time)*1000));
				holder.date.setText(time);
			}else{
				holder.date.setText("");
			}

			// A new listener is set on every bind so a recycled row chats with the patient it now
			// shows; nothing happens if RongIM has no instance.
			holder.chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(RongIM.getInstance()!=null) {
						RongIM.getInstance().startPrivateChat(RenewActivity.this, userId, name);
					}
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupChildList.get(groupPosition).size();
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public Object getGroup(int groupPosition) {
			// Converts the display label to the "yyyy-M" request string; if parsing fails the
			// label is returned unchanged.
			String dateStr = mGroupList.get(groupPosition);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
			try {
				Date date = sdf.parse(dateStr);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M");
				dateStr = sdf1.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return dateStr;
		}

		@Override
		public int getGroupCount() {
			return mGroupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			// Inflated fresh each time without reusing convertView, so the arrow always reflects
			// statusMap.
			View view = LayoutInflater.from(RenewActivity.this).inflate(R.layout.listitem_group_layout, parent, false);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(mGroupList.get(groupPosition));
			ImageView img = (ImageView) view.findViewById(R.id.arrows);
			// Unboxes the stored Boolean; initDate gives every group position a value.
			if(statusMap.get(groupPosition)){
				img.setImageResource(R.drawable.up_arrow);
			}else{
				img.setImageResource(R.drawable.down_arrow);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions; this works because the groups are fixed after initDate.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		private class ViewHolder {
			ImageView photo;
			ImageView chat;
			TextView name;
			TextView gender;
			TextView date;
		}
	}

	/**
	 * Adapter for the right list, reading the list reference passed in rather than a copy.
	 */
	private class RenewAdapter extends BaseAdapter{

		private List<MyPatient> mList;

		public RenewAdapter(List<MyPatient> list){
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(RenewActivity.this).inflate(
						R.layout.listitem_renew_layout, parent, false);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				holder.chat = (ImageView) convertView.findViewById(R.id.chat);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.gender = (TextView) convertView.findViewById(R.id.gender);
				holder.date = (TextView) convertView.findViewById(R.id.end_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are filled the same way as MyAdapter's children, including the age, expiry date
			// and chat button rules.
			MyPatient _patient = mList.get(position);
			final String name = _patient.getRealname();
			String gender = _patient.getGender();
			String birth = _patient.getBirth();
			String end_time = _patient.getEnd_time();
			final String userId = _patient.getUser_id();
			String avatar = _patient.getAvatar();
			
			if (!TextUtils.isEmpty(name) && !name.equals("null")) {
				holder.name.setText(name);
			} else {
				holder.name.setText("");
			}
			
			String _genderStr = "";
			if(gender.equals("1")){
				_genderStr +="男  ";
			}else if(gender.equals("2")){
				_genderStr +="女  ";
			}
			// Same year-only age rule as the left list, showing nothing for empty, "null" or
			// leading-zero birth values.
			if(!TextUtils.isEmpty(birth) && !birth.equals("null") && !birth.startsWith("0")){
				Log.d("RenewActivity", "birth:"+birth);
				int  _birthStr = Integer.valueOf(birthFormat.format(new Date(System.currentTimeMillis())).substring(0, 4))
						- Integer.valueOf(birth.substring(0, 4));
				_genderStr += _birthStr+"岁";
			}
			holder.gender.setText(_genderStr);
			
			if (!TextUtils.isEmpty(avatar) && !avatar.equals("null")) {
				ImageLoader.getInstance().displayImage(avatar, holder.photo, imgLoaderListener);
			}
			
			if (!TextUtils.isEmpty(end_time) && !end_time.equals("null")) {
				String time = endFormat.format(new Date(Long.valueOf(end_time)*1000));
				holder.date.setText(time);
			}else{
				holder.date.setText("");
			}
			// Reset on each bind for the same reason as in MyAdapter, so the button targets the
			// row's current patient.
			holder.chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(RongIM.getInstance()!=null) {
						RongIM.getInstance().startPrivateChat(RenewActivity.this, userId, name);
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView photo;
			ImageView chat;
			TextView name;
			TextView gender;
			TextView date;
		}
	}
}
