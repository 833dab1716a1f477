/*
 * Lets the user pick one symptom, first by choosing a body part and then a specific symptom within
 * it, and returns the choice to the calling screen. A body part can be chosen three ways: touching
 * a region of the front or back figure, tapping a row in the part list backed by the shared static
 * Const.symptomList, or pressing "other". Every path stores the part id in symptomId, marks the
 * matching row selected, and fills mDataList from the per-part cache in map or from
 * HttpRequestAPI.getSymptom2. Tapping a detail row returns its title and id with RESULT_OK.
 * onDestroy resets the shared list's selection for the next visit.
 */
package com.galriza.doctor.activities.module.wenzhen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.Const;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Description: 症状细项
 */
public class SymptomActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private TextView mTitleView;
    /**
     * Container for the body figures, shown while the left tab is active; it is swapped with
     * mRightView everywhere the tabs change.
     */
    private View mLeftView; // 图标选择
    private View mRightView; // 文字选择
    private TextView mLeftTab;  // 图标选择按钮
    private TextView mRightTab; // 文字选择按钮
    private ListView mRightList; // 右边症状列表
    private ListView mDetailListView; // 症状具体细项list
    /**
     * Shows "正" while the front figure is visible and "反" while the back figure is visible.
     */
    private TextView mTurnView; // 正反
    private View mZhengView;
    private View mFanView;
    private ImageView mTopRightView;
    
    /**
     * Front-figure highlight overlays; each is shown only while its touch region is pressed.
     */
    private ImageView mHeadView;
    private ImageView mLimbView;
    private ImageView mNeckView;
    private ImageView mShoulderView;
    private ImageView mAbdomenView;
    private ImageView mChestView;
    private ImageView mGenitalsView;
    
    
    /**
     * Back-figure highlight overlays; they are paired with the rl_back_* touch regions in
     * changeStatus.
     */
    private ImageView mBackHeadView; 
    private ImageView mBackLimbView; 
    private ImageView mBackNeckView;
    private ImageView mBackShoulderView;
    private ImageView mBackAbdomenView;
    private ImageView mBackGenitalsView;
    
    
    /**
     * Backing list of the detail adapter; it is refilled in place with clear/addAll so the adapter
     * keeps the same reference.
     */
    private List<Symptom> mDataList;
    private SymptomAdapter mAdapter;
    private Symptom2Adapter mDetailAdapter;
    private boolean isHasShow;
    private boolean isHasChild;
    /**
     * Detail symptoms cached by part id; only non-empty server results are stored, so an empty or
     * failed part is requested again on its next selection.
     */
    private Map<String, List<Symptom>> map = new HashMap<String, List<Symptom>>();
    /**
     * Currently selected part id; it starts at "1" to match the request sent in initDatas.
     */
    private String symptomId = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the two flags after recreation, but initDatas runs later and overwrites them
        // with any intent extras of the same keys.
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey("isHasNew")){
                isHasShow=savedInstanceState.getBoolean("isHasNew");
            }
            if(savedInstanceState.containsKey("isHasChild")){
                isHasChild=savedInstanceState.getBoolean("isHasChild");
            }
        }
        setContentView(R.layout.activity_sympotm_layout);
        // Order matters: initEvents and initDatas use the fields that initViews assigns.
        initViews();
        initEvents();
        initDatas();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The isHasShow flag is saved under the key "isHasNew", the same key onCreate and
        // initDatas read it from.
        outState.putBoolean("isHasNew", isHasShow);
        outState.putBoolean("isHasChild", isHasChild);
    }
    
    private void initViews(){
        mTitleView=(TextView)findViewById(R.id.tv_title);
        mLeftTab=(TextView)findViewById(R.id.left);
        mRightTab=(TextView)findViewById(R.id.right);
        mLeftView = findViewById(R.id.rl_image);
        mRightList=(ListView)findViewById(R.id.list);
        mTopRightView=(ImageView)findViewById(R.id.iv_right);
        mDetailListView = (ListView)findViewById(R.id.list2);
        mRightView = findViewById(R.id.right_view);
        mTurnView = (TextView)findViewById(R.id.turn);
        mZhengView = findViewById(R.id.zheng_people);
        mFanView = findViewById(R.id.fan_people);
        mHeadView = (ImageView) findViewById(R.id.imageView1);
        mLimbView = (ImageView) findViewById(R.id.imageView7);
        mNeckView = (ImageView) findViewById(R.id.imageView2);
        mShoulderView = (ImageView) findViewById(R.id.imageView3);
        mChestView = (ImageView) findViewById(R.id.imageView5);
        mAbdomenView = (ImageView) findViewById(R.id.imageView4);
        mGenitalsView = (ImageView) findViewById(R.id.imageView6);
        
        mBackHeadView = (ImageView) findViewById(R.id.back_img6);
        mBackLimbView = (ImageView) findViewById(R.id.back_img5);
        mBackNeckView = (ImageView) findViewById(R.id.back_img4);
        mBackShoulderView = (ImageView) findViewById(R.id.back_img3);
        mBackAbdomenView = (ImageView) findViewById(R.id.back_img7);
        mBackGenitalsView = (ImageView) findViewById(R.id.back_img1);
    }
    
    private void initEvents(){
        findViewById(R.id.btn_back).setOnClickListener(this);
        mLeftTab.setOnClickListener(this);
        mRightTab.setOnClickListener(this);
        mRightList.setOnItemClickListener(this);
        mTopRightView.setOnClickListener(this);
        findViewById(R.id.turn).setOnClickListener(this);
        // The same listener serves every front and back touch region; changeStatus tells them
        // apart by view id.
        findViewById(R.id.test_rl).setOnTouchListener(touchListener);
        findViewById(R.id.test_rl2).setOnTouchListener(touchListener);
        findViewById(R.id.test_rl3).setOnTouchListener(touchListener);
        findViewById(R.id.test_rl4).setOnTouchListener(touchListener);
        findViewById(R.id.test_rl5).setOnTouchListener(touchListener);
        findViewById(R.id.test_rl6).setOnTouchListener(touchListener);
        findViewById(R.id.test_rl7).setOnTouchListener(touchListener);
        findViewById(R.id.rl_back_abdmom).setOnTouchListener(touchListener);
        findViewById(R.id.rl_back_gential).setOnTouchListener(touchListener);
        findViewById(R.id.rl_back_head).setOnTouchListener(touchListener);
        findViewById(R.id.rl_back_limb).setOnTouchListener(touchListener);
        findViewById(R.id.rl_back_neck).setOnTouchListener(touchListener);
        findViewById(R.id.rl_back_shoulder).setOnTouchListener(touchListener);
        
        findViewById(R.id.other).setOnClickListener(this);
    }
    
    private void initDatas(){
        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("isHasNew")){
            isHasShow=getIntent().getExtras().getBoolean("isHasNew");
        }
        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("isHasChild")){
            isHasChild=getIntent().getExtras().getBoolean("isHasChild");
        }
        mTitleView.setText("选择症状");
        mDataList = new ArrayList<Symptom>();
        mAdapter = new SymptomAdapter();
        mDetailAdapter = new Symptom2Adapter();
        mRightList.setAdapter(mAdapter);
        mDetailListView.setAdapter(mDetailAdapter);
        mDetailListView.setOnItemClickListener(detailClickListener);
        // Loads the details of part "1" on start, with a handler bound to that id so the response
        // is cached under it.
        HttpRequestAPI.getSymptom2(getAuth(), "1", symptomHandler("1"));
     
    }
 

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.left:
            mLeftTab.setBackgroundResource(R.drawable.button_left_selected);
            mLeftTab.setTextColor(Color.parseColor("#FFFFFF"));
            mRightTab.setTextColor(Color.parseColor("#000000"));
            mRightTab.setBackgroundResource(R.drawable.button_right);
            mLeftView.setVisibility(View.VISIBLE);
            mRightView.setVisibility(View.GONE); 
            break;
        case R.id.right:
            mLeftTab.setBackgroundResource(R.drawable.button_left);
            mRightTab.setBackgroundResource(R.drawable.button_right_selected);
            mLeftTab.setTextColor(Color.parseColor("#000000"));
            mRightTab.setTextColor(Color.parseColor("#FFFFFF"));
            mLeftView.setVisibility(View.GONE);
            mRightView.setVisibility(View.VISIBLE); 
            break;
        case R.id.btn_back:
            finish();
            break;
        case R.id.turn:
            // Swaps the front and back figures based on the front figure's visibility before the
            // change: if the front was visible it becomes GONE and the back becomes VISIBLE, and
            // the reverse otherwise.
            int vis = mZhengView.getVisibility();
            mZhengView.setVisibility(vis == View.VISIBLE ? View.GONE : View.VISIBLE);
            mFanView.setVisibility(vis != View.VISIBLE ? View.GONE : View.VISIBLE);
            mTurnView.setText(mZhengView.getVisibility()==View.VISIBLE ? "正" : "反");
            break;
        case R.id.other:
            // "other" forces part id "6" and highlights the last row of the shared list, rather
            // than looking up a row by id.
            symptomId = "6";
            for(int i=0; i<Const.symptomList.size(); i++){
                if(i == Const.symptomList.size() - 1){
                    Const.symptomList.get(i).setSelected(true);                
                }else{
                    Const.symptomList.get(i).setSelected(false);
                }     
            }
            mAdapter.notifyDataSetChanged();
            // Uses the cached details when present; otherwise requests them, and the handler fills
            // mDataList when the response arrives.
            if(map.get(symptomId)==null || map.get(symptomId).size()==0){
                HttpRequestAPI.getSymptom2(getAuth(), symptomId, symptomHandler(symptomId));
            }else{
                mDataList.clear();
                mDataList.addAll(map.get(symptomId));
                mDetailAdapter.notifyDataSetChanged();
            }
            // Switches to the text tab so the freshly loaded detail list is visible.
            mLeftTab.setBackgroundResource(R.drawable.button_left);
            mRightTab.setBackgroundResource(R.drawable.button_right_selected);
            mLeftTab.setTextColor(Color.parseColor("#a1a1a1"));
            mRightTab.setTextColor(Color.parseColor("#FFFFFF"));
            mLeftView.setVisibility(View.GONE);
            mRightView.setVisibility(View.VISIBLE);
            break;
        }
    }

    /** 按所请求的部位缓存和显示症状 */
    private JsonHttpResponseHandler symptomHandler(final String id) {
        return new JsonHttpResponseHandler() {
        private Dialog dialog;

        @Override
        public void onStart() {
            // Shows a loading dialog that the user cannot close; onSuccess and onFailure dismiss
            // it.
            dialog= ToastUtils.showToastDialogNoClose(SymptomActivity.this,
                    "正在加载...", 1, true);
        }

        @Override
        public void onSuccess(JSONObject response) {
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                if (response.getString("status").equals("ok")) {
                    JSONArray arr = response.getJSONArray("data");
                    List<Symptom> list = new ArrayList<Symptom>();
                    // An empty data array only shows a notice and is not cached; if the id is
                    // still selected, the list below is cleared to empty.
                    if(arr==null||arr.length()==0){
                    	ToastUtil.showToast(SymptomActivity.this, "相关症状陆续开发中，敬请期待");
                    }else{
                        for(int i=0;i<arr.length();i++){
                            Symptom sym = new Symptom();
                            sym.setId(arr.getJSONObject(i).getString("id"));
                            sym.setTitle(arr.getJSONObject(i).getString("title"));
                            list.add(sym);
                        }
                        map.put(id, list);
                    }
                    // 只显示当前所选部位的症状
                    if (id.equals(symptomId)) {
                        mDataList.clear();
                        mDataList.addAll(list);
                        mDetailAdapter.notifyDataSetChanged();
                    }
                } else {
                	ToastUtil.showToast(SymptomActivity.this, "网络错误或服务器异常");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error) {
        	ToastUtil.showToast(SymptomActivity.this, "网络异常或服务器错误");
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        };
    }
    
    /**
     * Returns the tapped symptom's title as "content" and its id as "interrogationID"; position
     * indexes mDataList, which matches the adapter's rows.
     */
    private AdapterView.OnItemClickListener detailClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	String symptomid=mDataList.get(position).getId();
        	String name=mDataList.get(position).getTitle();
            Intent data=new Intent();
            Bundle bundle=new Bundle();
            bundle.putString("content", name);
            bundle.putString("interrogationID", symptomid);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**
     * Handles a row tap in the part list: the row's id becomes symptomId, only that row is marked
     * selected, and the details load from cache or the server.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        symptomId = Const.symptomList.get(position).getId();
        for(int i=0; i<Const.symptomList.size(); i++){
            if(i == position){
                Const.symptomList.get(position).setSelected(true);                
            }else{
                Const.symptomList.get(i).setSelected(false);
            }     
        }
        mAdapter.notifyDataSetChanged();
        if(map.get(symptomId)==null || map.get(symptomId).size()==0){
            HttpRequestAPI.getSymptom2(getAuth(), symptomId, symptomHandler(symptomId));
        }else{
            mDataList.clear();
            mDataList.addAll(map.get(symptomId));
            mDetailAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Renders the shared Const.symptomList. The selected row gets a white background and the
     * others grey, so notifyDataSetChanged is needed after every selection change.
     */
    private class SymptomAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return Const.symptomList.size();
        }

        @Override
        public Object getItem(int position) {
            return Const.symptomList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view and keeps its TextView in the
            // tag, so scrolling avoids repeated findViewById calls.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SymptomActivity.this).inflate(R.layout.listitem_symptom_layout, parent, false);
                holder.mTitleView = (TextView)convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.mTitleView.setText(Const.symptomList.get(position).getName());
            if(Const.symptomList.get(position).isSelected()){
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }else{
                convertView.setBackgroundColor(Color.parseColor("#DCDCDC"));
            }
            return convertView;
        }
        
        private class ViewHolder{
            TextView mTitleView;
        }
    }
    
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes ACTION_DOWN, so this view receives the ACTION_UP that
			// completes the selection. Down shows a region's overlay; up hides it, selects the
			// part and switches to the text tab.
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				changeStatus(true, v.getId());
				break;
			case MotionEvent.ACTION_UP:
				changeStatus(false, v.getId());
				mLeftTab.setBackgroundResource(R.drawable.button_left);
	            mRightTab.setBackgroundResource(R.drawable.button_right_selected);
	            mLeftTab.setTextColor(Color.parseColor("#a1a1a1"));
	            mRightTab.setTextColor(Color.parseColor("#FFFFFF"));
	            mLeftView.setVisibility(View.GONE);
	            mRightView.setVisibility(View.VISIBLE); 
				break;
			case MotionEvent.ACTION_MOVE:

				break;
			}
			return true;
		}
	};
	
	/**
	 * On press only the overlay changes inside the switch; symptomId is set only on release. The
	 * row selection and detail load after the switch run in both cases, so on press they re-apply
	 * the previous symptomId, which is usually served from the cache.
	 */
	private void changeStatus(boolean isShow, int id){
		switch (id) {
		case R.id.test_rl:
			mLimbView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId  = "3";
			break;
		case R.id.test_rl2:
			mAbdomenView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId  = "5";
			break;
		case R.id.test_rl3:
			mGenitalsView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId = "8";
			break;
		case R.id.test_rl4:
			mNeckView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId = "2";
			break;
		case R.id.test_rl5:
			mShoulderView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId = "7";
			break;
		case R.id.test_rl6:
			mChestView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId = "4";
			break;
		case R.id.test_rl7:
			mHeadView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId = "1"; 
			break;
		case R.id.rl_back_limb:
			mBackLimbView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId = "3";
			break;
		case R.id.rl_back_gential:
			mBackGenitalsView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId = "8";
			break;
		case R.id.rl_back_abdmom:
			mBackAbdomenView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			// The back abdomen region maps to "7", the same id as the shoulder regions, not to the
			// front abdomen's "5".
			if(!isShow)
			symptomId = "7";
			break;
		case R.id.rl_back_shoulder:
			mBackShoulderView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId = "7";
			break;
		case R.id.rl_back_neck:
			mBackNeckView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId = "2";
			break;
		case R.id.rl_back_head:
			mBackHeadView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!isShow)
			symptomId = "1";
			break;
		default:
			break;
		}
		
		// ids above 6 sit one position earlier in the list
		for(int i=0; i<Const.symptomList.size(); i++){
            // Worked values: id "3" selects index 2, id "7" selects index 5, id "8" selects index
            // 6. Integer.valueOf throws NumberFormatException if symptomId, which may come from a
            // list row's id, is not a decimal integer.
            if(i == (Integer.valueOf(symptomId)>6 ? Integer.valueOf(symptomId)-2 : Integer.valueOf(symptomId)-1)){
            	Const.symptomList.get(i).setSelected(true);
            }else{
                Const.symptomList.get(i).setSelected(false);
            }     
        }
		mAdapter.notifyDataSetChanged();
        if(map.get(symptomId)==null || map.get(symptomId).size()==0){
            HttpRequestAPI.getSymptom2(getAuth(), symptomId, symptomHandler(symptomId));
        }else{
            mDataList.clear();
            mDataList.addAll(map.get(symptomId));
            mDetailAdapter.notifyDataSetChanged();
        }
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Const.symptomList is static and outlives this screen, so the selection is reset with the
        // first row marked, matching the part "1" loaded on the next start; get(0) throws if the
        // list is empty.
        for(int i=0; i<Const.symptomList.size(); i++){
            Const.symptomList.get(i).setSelected(false);  
        }
        Const.symptomList.get(0).setSelected(true);
    }

    /**
     * Renders mDataList, showing each symptom's title in the same row layout the part list uses.
     */
    private class Symptom2Adapter extends BaseAdapter{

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
            ViewHolder holder;
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SymptomActivity.this).inflate(R.layout.listitem_symptom_layout, parent, false);
                holder.mTitleView = (TextView)convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.mTitleView.setText(mDataList.get(position).getTitle());
            return convertView;
        }
        
        private class ViewHolder{
            TextView mTitleView;
        }
    }
}
