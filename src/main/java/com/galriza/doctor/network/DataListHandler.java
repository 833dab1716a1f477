/*
 * A shared response handler for list endpoints. When status is "ok" it replaces the caller's list
 * with one string map per element of "data", keeping only the field names given to the
 * constructor, then notifies the adapter. Any other status shows the server's message and leaves
 * the list as it was. The list and adapter belong to the caller and are changed in place, and
 * subclasses can override item to convert values.
 */
package com.galriza.doctor.network;

import android.content.Context;
import android.widget.BaseAdapter;

import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表接口的回调：status 为 ok 时把 data 数组的各项（所列字段）读入列表并刷新，否则提示 message
 */
public class DataListHandler extends JsonHttpResponseHandler {
    private final Context mContext;
    private final List<Map<String, String>> mData;
    private final BaseAdapter mAdapter;
    private final String[] mFields;

    public DataListHandler(Context context, List<Map<String, String>> data, BaseAdapter adapter, String... fields) {
        mContext = context;
        mData = data;
        mAdapter = adapter;
        mFields = fields;
    }

    /** 一项的字段；需要换算的列表可覆盖 */
    protected Map<String, String> item(JSONObject obj) throws JSONException {
        Map<String, String> item = new HashMap<>();
        for (String field : mFields) {
            item.put(field, obj.getString(field));
        }
        return item;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            if (!"ok".equals(response.getString("status"))) {
                ToastUtil.showToast(mContext, response.getString("message"));
                return;
            }
            // The list is cleared before parsing, so a parse error partway through leaves it empty
            // or only partly filled.
            mData.clear();
            JSONArray arr = response.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                mData.add(item(arr.getJSONObject(i)));
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // The adapter is refreshed even on error, so the view matches the cleared or partial
            // list before the error toast appears.
            mAdapter.notifyDataSetChanged();
            ToastUtil.showToast(mContext, "加载数据出错");
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        ToastUtil.showToast(mContext, "网络错误,请检查网络设置");
    }
}
