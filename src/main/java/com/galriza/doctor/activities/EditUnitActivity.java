/*
 * Lets the user pick their work unit from a list fetched from the server and save it to their
 * profile. onCreate requests the list and seeds unitId and unitName from the cached user info.
 * unitListResponse wraps the returned JSONArray in UnitAdapter, which shows a check icon on the
 * row whose "id" matches unitId. Tapping a row replaces the selection and redraws the list. The
 * finish button sends the selection to updateUserInfo, and updateResponse writes it back into the
 * cached user info once the server confirms.
 */
package com.galriza.doctor.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUnitActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mListView;

	private UnitAdapter mAdapter;
	/**
	 * unitId is kept as a string so it can be compared with each row's "id" string; unitName
	 * travels with it so both are copied into the user info together.
	 */
	private String unitId = "-1", unitName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_unit_layout);
		initViews();
		initEvents();
		HttpRequestAPI.getUnitList(unitListResponse);
		// The integer unit becomes a string through + "", so a unit of 12 gives "12", which
		// getView can match with equals.
		unitId = DoctorApplication.doctor.getUserInfo().unit + "";
		unitName = DoctorApplication.doctor.getUserInfo().unit_name;
	}

	private void initEvents() {
		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.list);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:
			// Only a null or empty id blocks the save; the starting value "-1" passes this check.
			if (unitId != null && !unitId.equals("")) {
				SharedPreferences sp = getSharedPreferences("doctor_user",
						Context.MODE_PRIVATE);
				String auth = sp.getString("auth", "");
				// Every other profile field is resent unchanged from the cached user info, so the
				// unit is the only field the request changes.
				HttpRequestAPI.updateUserInfo(null, unitId, DoctorApplication.doctor.getUserInfo().title,
						DoctorApplication.doctor.getUserInfo().province, DoctorApplication.doctor.getUserInfo().city,
						DoctorApplication.doctor.getUserInfo().district, DoctorApplication.doctor.getUserInfo().address,
						DoctorApplication.doctor.getUserInfo().introduce, auth, DoctorApplication.doctor.getUserInfo().latitude,
						DoctorApplication.doctor.getUserInfo().longitude, DoctorApplication.doctor.getUserInfo().speciality,
						updateResponse);
			} else {
				ToastUtil.showToast(EditUnitActivity.this, "请输入您的职称!");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新用户单位信息回调
	 */
	JsonHttpResponseHandler updateResponse = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A "line" of 1 means success. Any other value shows the failure toast, and a
				// missing key throws JSONException, which ends in the same toast.
				if (response.getInt("line") == 1) {
					Toast.makeText(EditUnitActivity.this, "修改成功!", Toast.LENGTH_SHORT)
							.show();
					// The cache is changed only after the server confirms, so a failed save keeps
					// the old unit; for example "12" goes back to 12 here.
					DoctorApplication.doctor.getUserInfo().unit =  Integer.valueOf(unitId);
					DoctorApplication.doctor.getUserInfo().unit_name =  unitName;
					finish();
				} else {
					Toast.makeText(EditUnitActivity.this, "修改失败！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(EditUnitActivity.this, "修改失败！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * 获取单位列表信息回调
	 */
	JsonHttpResponseHandler unitListResponse = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONArray response) {
			// The click listener is attached only once the adapter exists, so onItemClick never
			// runs with a null mAdapter.
			mAdapter = new UnitAdapter(response);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(EditUnitActivity.this);
		};
	};

	private class UnitAdapter extends BaseAdapter {

		private JSONArray mJsonArray;

		public UnitAdapter(JSONArray arr) {
			mJsonArray = arr;
		}

		@Override
		public int getCount() {
			return mJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Gives null when the row can't be read as a JSON object.
			JSONObject jsonObject = null;
			try {
				jsonObject = mJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; selection is tracked by the JSON "id" instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag, so the child views are looked up
			// only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(EditUnitActivity.this)
						.inflate(R.layout.listitem_unit_layout, parent, false);
				holder.mImg = (ImageView) convertView.findViewById(R.id.icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject obj = mJsonArray.getJSONObject(position);
				holder.tv_name.setText(obj.getString("title"));
				// The icon visibility is set in both branches, because a recycled row may still
				// show the icon from an earlier position.
				if (unitId.equals(obj.getString("id"))) {
					holder.mImg.setVisibility(View.VISIBLE);
				} else {
					holder.mImg.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView mImg;
			TextView tv_name;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The choice stays local until finish is pressed; notifyDataSetChanged redraws every
			// row so the check icon moves to the tapped row.
			unitId = ((JSONObject)mAdapter.getItem(position)).getString("id");
			unitName = ((JSONObject)mAdapter.getItem(position)).getString("title");
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
