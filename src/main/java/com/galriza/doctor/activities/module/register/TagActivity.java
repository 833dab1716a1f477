/*
 * Lets the doctor pick up to five impression tags from a grid and save the choice. onCreate wires
 * the views, then requests the tag list; mTagsHandler fills the shared tags list and installs the
 * adapter. Each grid tap flips a tag's mark between "0" (unselected) and "1" (selected) in place.
 * Tapping the right title-bar text sends the ids marked "1" to the server, and setHandler on
 * success stores the list on the application's doctor user info and returns the selected titles to
 * the caller with result code 200.
 */
package com.galriza.doctor.activities.module.register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.data.model.Tag;
import com.galriza.doctor.network.HttpRequestAPI;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Single source of selection state: the adapter, the counter and both request builders all
	 * read the mark field of these entries, so a choice lives here and not in the cell views.
	 */
	private List<Tag> tags = new ArrayList<Tag>();
    private TextView tv_tag_num;
	private GridView gridView;
	/**
	 * Parses the tag list response and appends each entry to tags. The adapter and click listener
	 * are installed only when at least one tag arrived, so an empty list leaves the grid blank.
	 * The counter starts from whatever marks the server sent.
	 */
	JsonHttpResponseHandler mTagsHandler=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				if("ok".equals(response.getString("status"))){
					JSONArray array=response.getJSONArray("data");
					int len=array.length();
					for (int i = 0; i < len; i++) {
						JSONObject jsonObject=array.getJSONObject(i);
						Tag tag=new Tag();
						tag.set_id(jsonObject.getString("id"));
						tag.setMark(jsonObject.getString("mark"));
						tag.setTitle(jsonObject.getString("title"));
						tags.add(tag);
					}
					if(tags.size()>0){
						tv_tag_num.setText("我的 标签： "+getSelectedNum()+"/5");
						gridView.setAdapter(new MyAdapter());
						gridView.setOnItemClickListener(TagActivity.this);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Runs after the selected ids are saved. Only on status "ok" does it copy the whole list,
	 * unselected entries included, onto the user info. It then closes with the titles of selected
	 * tags, e.g. "A  B  ".
	 */
	JsonHttpResponseHandler setHandler=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				if("ok".equals(response.getString("status"))){
					DoctorApplication.doctor.getUserInfo().tags=tags;
					String selectedtags = getSelectedNames();
				    Intent data = new Intent();
				    data.putExtra("tags", selectedtags);
				    setResult(200, data);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        // initView must run first because the response handler writes to tv_tag_num and gridView.
        initView();
        initData();
    }

    private void initData() {
    	HttpRequestAPI.getDoctorImpressionTag(DoctorApplication.doctor.getAUTH(), mTagsHandler);
	}
    private void initView() {
    	tv_tag_num=(TextView)findViewById(R.id.tv_tag);
		gridView=(GridView)findViewById(R.id.gv_tag);
        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        tv_title.setText("我的标签");
        btn_back.setOnClickListener(this);
    }

   
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
          
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_right:
            	String ids=getSelectedIds();
            	HttpRequestAPI.setDoctorImpressionTag(DoctorApplication.doctor.getAUTH(), ids, setHandler);
                break;

        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Updates the tapped cell and its backing mark together, so view and list stay in step
    	// without notifying the adapter. A tag marked "0" becomes selected unless five are already
    	// marked "1", in which case the tap is ignored. Any other mark is cleared back to "0".
    	Tag tag=tags.get(position);
    	TextView tv_tag=(TextView) view.findViewById(R.id.tv_tag);
    	if("0".equals(tag.getMark())){
    		//选中
    		if(getSelectedNum()>=5){
    			return;
    		}else{
    			tv_tag.setTextColor(Color.parseColor("#FFFFFF"));
            	tv_tag.setBackgroundResource(R.drawable.bg_button_blue);
            	tags.get(position).setMark("1");
    		}
        }else{
        	tv_tag.setTextColor(Color.parseColor("#377bbd"));
        	tv_tag.setBackgroundResource(R.drawable.drawable_order_show_item_bg);
        	tags.get(position).setMark("0");
        }
    	// Refreshes the counter from the list after either branch, e.g. "3/5" after a third
    	// selection.
    	tv_tag_num.setText("我的 标签： "+getSelectedNum()+"/5");
    }
    
    /**
     * Counts tags marked "1"; this count enforces the five-tag cap in onItemClick.
     */
    private int getSelectedNum() {
    	int num=0;
		for(Tag tag:tags){
			if("1".equals(tag.getMark())){
				num++;
			}
		}
		return num;
	}
    /**
     * Appends the id of each selected tag followed by a comma. With ids 3 and 7 selected the
     * result is "3,7,", and with none selected it is empty.
     */
    private String getSelectedIds() {
		StringBuilder ids=new StringBuilder();
		for(Tag tag:tags){
			if("1".equals(tag.getMark())){
				ids.append(tag.get_id());
				ids.append(",");
			}
		}
		return ids.toString();
	}
   /**
    * Joins the titles of selected tags, each followed by two spaces, for the string returned to
    * the caller.
    */
   private  String getSelectedNames() {
		StringBuilder ids=new StringBuilder();
		for(Tag tag:tags){
			if("1".equals(tag.getMark())){
				ids.append(tag.getTitle());
				ids.append("  ");
			}
		}
		return ids.toString();
	}
    private void click(TextView tv, String tag) {
        if (tags.contains(tag)) {
            tv.setTextColor(Color.parseColor("#377bbd"));
            tv.setBackgroundResource(R.drawable.drawable_order_show_item_bg);
        } else {
            if (tags.size() >= 5) {
                return;
            }
            tv.setTextColor(Color.parseColor("#377bbd"));
            // 设置 TextView 文字颜色
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setBackgroundResource(R.drawable.bg_button_blue);
        }
        // 设置 TextView 文字内容
        tv_tag_num.setText("我的标签：" + tags.size() + "/5");
    }
    /**
     * Adapter over tags; positions map one to one onto the list, and getItemId is just the
     * position.
     */
    private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return tags.size();
		}
		@Override
		public Object getItem(int position) {
			return tags.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler viewHoler=null;
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.gridview_tag_item,null);
				viewHoler=new ViewHoler();
				viewHoler.tv_tag=(TextView)convertView.findViewById(R.id.tv_tag);
				convertView.setTag(viewHoler);
			}else{
				viewHoler=(ViewHoler)convertView.getTag();
			}
			Tag tag=tags.get(position);
			// Recycled cells keep their old look, so both branches repaint text color and
			// background from the mark on every bind.
			if("0".equals(tag.getMark())){
				viewHoler.tv_tag.setTextColor(Color.parseColor("#377bbd"));
				viewHoler.tv_tag.setBackgroundResource(R.drawable.drawable_order_show_item_bg);
			}else{
				viewHoler.tv_tag.setTextColor(Color.parseColor("#FFFFFF"));
				viewHoler.tv_tag.setBackgroundResource(R.drawable.bg_button_blue);
			}
			viewHoler.tv_tag.setText(tag.getTitle());
			return convertView;
		}
    }
   /**
    * Holds the row's text view so a recycled cell skips findViewById.
    */
   class ViewHoler{
		private TextView tv_tag;
	}
}
