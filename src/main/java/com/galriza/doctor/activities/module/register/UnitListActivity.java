/*
 * Shows a list of unit names passed in by the caller, with a fixed "其他单位" entry appended at the
 * end, and returns the tapped choice. onCreate copies the "data" string-list extra, adds the entry
 * and binds AddressAdapter. A tap puts the unit name and its position into the result intent with
 * RESULT_OK and finishes. The back button finishes without setting a result.
 */
package com.galriza.doctor.activities.module.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class UnitListActivity extends Activity implements AdapterView.OnItemClickListener{

    private List<String> mList;
    private ListView listView;
    private ImageView btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取单位列表，末尾追加“其他单位”
        mList = new ArrayList<String>(getIntent().getStringArrayListExtra("data"));
        mList.add("其他单位");
        setContentView(R.layout.activity_unit_list);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new AddressAdapter());
        listView.setOnItemClickListener(this);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("完善资料");
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               UnitListActivity.this.finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String unit=mList.get(position);
        Intent data=new Intent();
        // The last position is always the appended entry. With three units passed in, tapping
        // position 3 returns "其他单位" and position 3, so the caller can recognise it by a position
        // equal to its own list size.
        if(position==mList.size() - 1){
            data.putExtra("unit","其他单位");
            data.putExtra("position", position);
        }else{
            data.putExtra("unit", unit);
            data.putExtra("position", position);
        }
        setResult(RESULT_OK, data);
        UnitListActivity.this.finish();
    }

    /**
     * Adapter over mList; getItemId is the position, and each row shows the string at that index.
     */
    private class AddressAdapter extends BaseAdapter {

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
            ViewHolder holder = null;
            // Inflates against parent with attachToRoot false, so the row gets the list's layout
            // params without being added to it. Recycled rows reuse the holder stored in the
            // view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(UnitListActivity.this).inflate(R.layout.listitem_address_layout, parent, false);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(mList.get(position));
            return convertView;
        }

        private class ViewHolder {
            TextView tv_name;
        }
    }

}
