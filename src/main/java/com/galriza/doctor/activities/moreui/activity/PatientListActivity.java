/*
 * Shows a doctor's members in one pull-to-refresh list with two tabs: members under management and
 * members whose application is pending. Tapping a row opens that member's web page. flag_frist
 * records the active tab, and the single PatientAdapter reads it to choose between mDataList and
 * mCheckingMembers, so switching tabs flips the flag and notifies the adapter. Each tab has its
 * own one-based page counter; its JSON handler clears its list on page 1, appends on later pages,
 * and updates both tab labels with the server's counts. onCreate must call initViews, initEvent
 * and initDatas in that order, because listeners need the views and every request reads spf, which
 * initDatas loads.
 */
package com.galriza.doctor.activities.moreui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.data.model.MyPatient;
import com.galriza.doctor.data.model.Ncd;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back button, both tabs and the search icons, and
 * its own item listener for list rows.
 */
public class PatientListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private PullToRefreshListView mListView;
    private EditText mSearchView;
    private ImageView mSearchIcon;
    private TextView mTextTitle;
    /**
     * Rows of the managed tab, filled by mHandler. Page 1 replaces them and later pages append.
     */
    private List<MyPatient> mDataList;//管理中
    private PatientAdapter mAdapter;
    /**
     * One-based page of the managed list that was last requested. Pulling up raises it before the
     * request, and a failed request lowers it again.
     */
    private int currentPage = 1;
    /**
     * Kept as a string because it is passed straight into the request parameters.
     */
    private String pageSize = "20";
    /**
     * Holds the "auth" token sent with every request. It stays null until initDatas runs, so no
     * request can be made before then.
     */
    private SharedPreferences spf;

    private TextView tv_left;//管理中
    private TextView tv_right;
    private PullToRefreshListView list_2;
    /**
     * Rows of the applying tab, filled by mCheckingHandler and shown through the same mListView as
     * mDataList.
     */
    private ArrayList<MyPatient> mCheckingMembers;//申请中
    /**
     * One-based page counter for the applying tab, handled the same way as currentPage but by
     * mCheckingHandler.
     */
    private int current_2 = 1;
    private SimpleDateFormat sdf;
    /**
     * True while the managed tab is shown. The pull handlers, the adapter and mCheckingHandler's
     * empty-result branch all branch on it.
     */
    private boolean flag_frist = true;

    /**
     * The options used by the last avatar load in getView. It is set to ptionsMan or ptions
     * according to the row's gender.
     */
    private DisplayImageOptions options;//imageLoader
    /**
     * Options for female or unknown-gender rows. The default women photo is shown while loading,
     * on failure and for an empty URI.
     */
    private DisplayImageOptions ptions;//imageLoader
    /**
     * Same as ptions but with the default men photo, used when gender is "1".
     */
    private DisplayImageOptions ptionsMan;//imageLoader

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list_layout);
        sdf = new SimpleDateFormat("yyyy-MM-dd");

        // 异步初始化的配置
        ptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.patient_default_women_photo)
                .showImageOnFail(R.drawable.patient_default_women_photo)
                .showStubImage(R.drawable.patient_default_women_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        ptionsMan = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.petient_default_man_photo)
                .showImageOnFail(R.drawable.petient_default_man_photo)
                .showStubImage(R.drawable.petient_default_man_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        // initViews must run first: initEvent registers listeners on the views it finds, and
        // initDatas sets the title and the adapter on them.
        initViews();
        initEvent();
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从第一页重新取，以免已加载的页再次追加
        currentPage = 1;
        current_2 = 1;
        // Because Android calls onResume after onCreate, spf has already been loaded by initDatas
        // here. On first start, page 1 of the managed list is requested twice, but each page-1
        // response clears the list first, so rows are not doubled.
        HttpRequestAPI.getPatientList(spf.getString("auth", ""), current_2 + "", pageSize,"", mCheckingHandler);
        //从新获取数据
        HttpRequestAPI.getMyPatient(mHandler, spf.getString("auth", ""), currentPage+"", pageSize,"");

    }

    private void initDatas() {
        // "from" is null when the caller sets no extra, and TextUtils.isEmpty handles that below.
        String from=getIntent().getStringExtra("from");

        mTextTitle.setText("我的会员");
        // Must come before the request on the next line, which reads the token from it.
        spf = getSharedPreferences("doctor_user", Context.MODE_PRIVATE);
        // The handler fills mDataList, which is created a few lines below. Those lines run before
        // the response arrives on the main thread.
        HttpRequestAPI.getMyPatient(mHandler, spf.getString("auth", ""), currentPage+"", pageSize,"");
        mDataList = new ArrayList<MyPatient>();
        mCheckingMembers = new ArrayList<>();
        mAdapter = new PatientAdapter();
        mListView.setAdapter(mAdapter);

        //判断其他activity
        if(!TextUtils.isEmpty(from)){
            // Coming from "h5" opens the applying tab. The tab styles set here match those in
            // onClick's tv_right case, and page 1 of pending members is fetched.
            if("h5".equals(from)){
                flag_frist=false;
                tv_right.setBackgroundResource(R.drawable.green_tab_right_btn);
                tv_left.setBackgroundResource(R.drawable.white_tab_left_btn);
                tv_right.setTextColor(Color.WHITE);
                tv_left.setTextColor(Color.BLACK);
                HttpRequestAPI.getPatientList(spf.getString("auth", ""), current_2 + "", pageSize,"", mCheckingHandler);
            }
        }

    }

    private void initEvent() {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        mSearchIcon.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // Only mListView gets the refresh listener. The applying tab is paged through the same
        // list via flag_frist.
        mListView.setOnRefreshListener(refreshListener);
    }

    private void initViews() {

        View empty = findViewById(R.id.empty);
        mTextTitle = (TextView) findViewById(R.id.tv_title);
        mSearchIcon = (ImageView) findViewById(R.id.searchicon);
        mSearchView = (EditText) findViewById(R.id.name);

        mListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        // BOTH enables pull-down for a page-1 refresh and pull-up for the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setShowIndicator(false);
        // The empty view shows whenever the adapter reports zero rows for the current tab.
        mListView.setEmptyView(empty);
        // The watcher calls spf from onTextChanged, and spf is only set later in initDatas.
        mSearchView.addTextChangedListener(textWatcher);


        tv_left=(TextView)findViewById(R.id.tv_left);
        tv_right=(TextView)findViewById(R.id.tv_right);
        list_2=(PullToRefreshListView)findViewById(R.id.list_2);

        ImageView iv_search=(ImageView)findViewById(R.id.iv_right);
        iv_search.setOnClickListener(this);
    }

    /**
     * Pull-down restarts the active tab at page 1. Pull-up asks for the next page of that tab
     * only.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // Managed tab: the trimmed search text is sent as the query, so a refresh keeps the
            // current filter.
            if(flag_frist){
                currentPage = 1;
                HttpRequestAPI.getMyPatient(mHandler, spf.getString("auth", ""), currentPage+"", pageSize,mSearchView.getText().toString().trim().trim());
            }else{
                // Applying tab: both lists are reloaded from page 1, so the managed counts and
                // rows also stay current. Pending members are requested without a query.
                current_2=1;
                HttpRequestAPI.getPatientList(spf.getString("auth", ""), current_2 + "", pageSize+"","", mCheckingHandler);

                //刷新获取数据，管理中的列表从第一页重新取
                currentPage = 1;
                HttpRequestAPI.getMyPatient(mHandler, spf.getString("auth", ""), currentPage+"", pageSize,mSearchView.getText().toString().trim().trim());
            }
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            if(flag_frist){
                // For example, with page 2 loaded this requests page 3. If that request fails,
                // onFailure drops the counter back to 2.
                currentPage++;
                HttpRequestAPI.getMyPatient(mHandler, spf.getString("auth", ""), currentPage+"", pageSize,mSearchView.getText().toString().trim().trim());
            }else{
                // If this fails, mCheckingHandler.onFailure moves the counter back by one.
                current_2++;
                HttpRequestAPI.getPatientList(spf.getString("auth", ""), current_2 + "", pageSize+"","", mCheckingHandler);
            }
        }
    };

    /**
     * search callback
     * */
    private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler(){

        // Runs for every managed-list response. The refresh spinner stops before parsing, so it
        // ends even when the status is not "ok" or parsing throws.
        public void onSuccess(JSONObject response) {
            mListView.onRefreshComplete();
            if (currentPage == 1) {//首页清空
                mDataList.clear();
                // The list is cleared before the status is checked, so a page-1 response that is
                // not "ok" still empties the managed tab.
                mAdapter.notifyDataSetChanged();
            }
            try {
                if (response.getString("status").equals("ok")) {

                    JSONObject data=response.getJSONObject("data");
                    // Counts arrive only when "patientCount" is present. In that case
                    // "allowPatientNum" and "applyPatientCount" are read with getString and must
                    // also be present.
                    if(data.has("patientCount")){
                        String patientCount = data.getString("patientCount");
                        String maxCount = data.getString("allowPatientNum");
                        // For example, patientCount "5" and allowPatientNum "20" give the left
                        // label "管理中(5/20)", and applyPatientCount "3" gives the right label
                        // "申请中(3)".
                        tv_left.setText("管理中(" + patientCount + "/" + maxCount + ")");

                        String applyPatientCount=data.getString("applyPatientCount");
                        tv_right.setText("申请中("+applyPatientCount+")");
                    }

                    JSONArray arr = response.getJSONObject("data").getJSONArray("data");

                    // An empty page shows a different toast on page 1 and on later pages. In both
                    // cases currentPage keeps its value.
                    if (arr == null || arr.length()== 0) {
                        if (currentPage == 1) {
                            ToastUtil.showToast(PatientListActivity.this, "没有会员");
                        } else {
                            ToastUtil.showToast(PatientListActivity.this, "没有更多会员");
                        }
                    } else {
                        // Every key read with getString here must exist on each row, or
                        // JSONException ends the loop. Rows already added stay in mDataList.
                        for(int i=0; i<arr.length(); i++){
                            MyPatient _patient = new MyPatient();
                            JSONObject obj = arr.getJSONObject(i);
                            _patient.setAvatar(obj.getString("avatar"));//头像
                            _patient.setEnd_time(obj.getString("end_time"));
                            _patient.setGender(obj.getString("gender"));
                            _patient.setRealname(obj.getString("realname"));
                            _patient.setUser_id(obj.getString("user_id"));
                            _patient.setBirth(obj.getString("age"));//年龄
                            _patient.setMemberUrl(obj.getString("memberUrl"));//跳转地址
                            _patient.setCommunicate_status(obj.getString("communicate_status"));
                            // hasTang is true only when "case_nid" is a non-empty array. Both a
                            // missing key and an empty array give false.
                            if(obj.has("case_nid")){
                                JSONArray array=obj.getJSONArray("case_nid");
                                if(array==null){
                                    _patient.setHasTang(false);
                                }else{
                                    if(array.length()>0){
                                        _patient.setHasTang(true);
                                    }else{
                                        _patient.setHasTang(false);
                                    }
                                }

                            }else{
                                _patient.setHasTang(false);
                            }
                            // Rows without "ncd_data" keep whatever Ncd list MyPatient starts
                            // with. getView treats null and empty alike.
                            if(obj.has("ncd_data")){
                                JSONArray ncd_data = obj.getJSONArray("ncd_data");
                                List<Ncd> _list = new ArrayList<Ncd>();
                                for (int j = 0; j < ncd_data.length(); j++) {
                                    JSONObject _obj = ncd_data.getJSONObject(j);
                                    Ncd _ncd = new Ncd();
                                    _ncd.setName(_obj.getString("name"));
                                    _ncd.setNcd_id(_obj.getString("ncd_id"));
                                    _ncd.setSymptom_info(_obj.getString("symptom_info"));
                                    _list.add(_ncd);
                                }
                                _patient.setNcd_data(_list);
                            }
                            mDataList.add(_patient);
                        }
                        // The adapter is notified once per page, after all rows are added.
                        mAdapter.notifyDataSetChanged();
                    }


                }
            } catch (JSONException e) {
                // Parse errors are only printed. The list keeps whatever was added before the
                // exception.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Failure also stops the refresh spinner, so a pull gesture never stays open.
            mListView.onRefreshComplete();
            if (currentPage > 1) {// 加载更多失败，下次仍取这一页
                currentPage--;
            }
            // Shown for any network or server failure, whatever the page.
            ToastUtil.showToast(PatientListActivity.this, "服务器异常");
        }

    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // The search screen receives flag_frist, so it knows which tab was active.
            case R.id.iv_right:
                Intent i = new Intent(PatientListActivity.this, MemberSearchActivity.class);
                i.putExtra("flag", flag_frist);
                startActivity(i);
                break;
            // Switching to the managed tab makes no request: it shows the mDataList rows already
            // loaded.
            case R.id.tv_left:
                //管理中
                flag_frist=true;
                tv_left.setBackgroundResource(R.drawable.green_tab_left_btn);
                tv_left.setTextColor(Color.WHITE);
                tv_right.setTextColor(Color.BLACK);
                tv_right.setBackgroundResource(R.drawable.white_tab_right_btn);
                // getCount and getItem now read mDataList, so notifying redraws the list with the
                // managed rows.
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_right:
                //申请中
                flag_frist=false;
                tv_right.setBackgroundResource(R.drawable.green_tab_right_btn);
                tv_left.setBackgroundResource(R.drawable.white_tab_left_btn);
                tv_right.setTextColor(Color.WHITE);
                tv_left.setTextColor(Color.BLACK);

                // The applying tab is always reloaded from page 1 when chosen, and
                // mCheckingHandler clears mCheckingMembers when that response arrives.
                current_2 = 1;
                HttpRequestAPI.getPatientList(spf.getString("auth", ""), current_2 + "", pageSize,"", mCheckingHandler);
                // Redraws right away with whatever mCheckingMembers holds, before the new page
                // arrives.
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is shifted down by one before indexing the adapter, so the first data
        // row is at position 1 here. The row comes from whichever tab is active.
        MyPatient patient=(MyPatient) mAdapter.getItem(position-1);
        String url=patient.getMemberUrl();
        // A missing URL can arrive as the literal text "null", so that is skipped along with empty
        // values. Tapping such a row does nothing.
        if(!TextUtils.isEmpty(url)&&!url.equals("null")){
            // memberUrl is relative; it is appended to HttpManager.eYishengHtmlApi before being
            // loaded in the web activity.
            url= HttpManager.eYishengHtmlApi+url;
            Intent intent=new Intent(this, FuruiWebActivity.class);
            intent.putExtra("title","我的会员");
            intent.putExtra("loadURL", url);
            startActivity(intent);
        }

    }

    /**
     * One adapter serves both tabs. Every method reads flag_frist at call time, so the flag and
     * the backing list must change together before notifyDataSetChanged.
     */
    private class PatientAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, with 20 managed rows and 4 pending rows, this returns 20 on the managed
            // tab and 4 after switching to applying.
            return flag_frist?mDataList.size():mCheckingMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return flag_frist?mDataList.get(position):mCheckingMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so every field below must be set on every
            // pass, or values from the previous row would remain.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PatientListActivity.this).inflate(
                        R.layout.listitem_my_patient_layout, parent, false);
                holder.img_photo = (ImageView) convertView
                        .findViewById(R.id.photo);
                holder.iv_tang = (ImageView) convertView.findViewById(R.id.iv_tang);
                holder.tv_name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_gender = (TextView) convertView.findViewById(R.id.gender);
                holder.tv_ncd = (TextView) convertView.findViewById(R.id.ncd);
                holder.iv_not_communicate=(ImageView)convertView.findViewById(R.id.iv_not_communicate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MyPatient patient;
            if(flag_frist){
                patient=mDataList.get(position);
            }else{
                patient=mCheckingMembers.get(position);
            }

            // The tang icon is shown or hidden explicitly in both branches, so recycled rows never
            // keep the earlier state.
            if(patient.isHasTang()){
                holder.iv_tang.setVisibility(View.VISIBLE);
            }else{
                holder.iv_tang.setVisibility(View.GONE);
            }

            String name=patient.getRealname();
            String gender=patient.getGender();
            String avatar=patient.getAvatar();
            String birth=patient.getBirth();
            String communicate_status=patient.getCommunicate_status();//沟通状态

            // The not-communicated icon shows only for status "0". Empty or any other status hides
            // it. mCheckingHandler never sets this field.
            if(!TextUtils.isEmpty(communicate_status)){//沟通状态

                if("0".equals(communicate_status)){
                    holder.iv_not_communicate.setVisibility(View.VISIBLE);
                }else{
                    holder.iv_not_communicate.setVisibility(View.GONE);
                }

            }else{
                holder.iv_not_communicate.setVisibility(View.GONE);
            }


            List<Ncd> ncdList=patient.getNcd_data();
            // 姓名
            if(!TextUtils.isEmpty(name)&&!name.equals("null")){
                holder.tv_name.setText(name);
            }else{
                holder.tv_name.setText("");
            }
            // 性别
            String _genderStr="";
            // Builds "gender  age". For example, gender "1" with age "35" gives "男  35". Gender
            // "3" with age "null" gives an empty string.
            if("1".equals(gender)){
                _genderStr+="男  ";
            }else if("2".equals(gender)){
                _genderStr+="女  ";
            }
            //年龄
            if(!TextUtils.isEmpty(birth)&&!birth.equals("null")){
                Log.d("PatientListActivity", "birth:" + birth);
                _genderStr+=birth;
            }

            holder.tv_gender.setText(_genderStr);
            //ncd
            String ncdStr="";
            // An empty or missing Ncd list leaves ncdStr empty, which clears any text left on a
            // recycled row.
            if(ncdList==null||ncdList.size()==0){

            }else{
                for(int i=0;i<ncdList.size();i++){
                    // At most three entries are shown. The loop stops when it reaches index 3.
                    if(i!=3){
                        ncdStr+=ncdList.get(i).getName();
                        //有症状
                        if(!TextUtils.isEmpty(ncdList.get(i).getSymptom_info())){
                            // A symptom, when present, is added in parentheses after the name. For
                            // example, a name "X" with symptom "Y" becomes "X(Y)".
                            ncdStr+="("+ncdList.get(i).getSymptom_info()+")";
                        }

                        // A newline follows the first and second entries only. With five entries
                        // the text is three lines and does not end in a newline.
                        if(i!=2){
                            ncdStr+="\n";
                        }
                    }else{
                        break;
                    }
                }
            }

            holder.tv_ncd.setText(ncdStr);

            // An avatar is loaded only for a real URL. Empty values and "null" go to the
            // default-photo branch below.
            if (!TextUtils.isEmpty(avatar)&&!avatar.equals("null")) {
                // For any gender other than "1" or "2", options keeps what an earlier row set.
                if("1".equals(gender)){
                    options=ptionsMan;
                }else if("2".equals(gender)){
                    options=ptions;
                }

                ImageLoader.getInstance().displayImage(avatar, holder.img_photo, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // The bitmap is scaled to a square of photo_height on each side. It is
                        // then rounded with a white border, using half its width as the radius, so
                        // the photo becomes a circle.
                        if (loadedImage != null) {
                            Bitmap btm = Bitmap.createScaledBitmap(
                                    loadedImage,
                                    (int) getResources().getDimension(
                                            R.dimen.photo_height),
                                    (int) getResources().getDimension(
                                            R.dimen.photo_height), false);
                            Bitmap btm1 = ImageUtil
                                    .toRoundBitmapWithBorder(
                                            btm,
                                            btm.getWidth() / 2,
                                            Color.WHITE);
                            // createScaledBitmap returns the source bitmap when the size already
                            // matches. The intermediate copy is recycled only when it is a new
                            // bitmap, so the loaded image, which may still be in the memory cache,
                            // is left alone.
                            if (btm != loadedImage) {
                                btm.recycle();
                            }
                            ((ImageView) view).setImageBitmap(null);
                            ((ImageView) view).setImageBitmap(btm1);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                                   View view) {

                    }
                });
            } else {// 没有头像时显示默认头像，不沿用复用行的图片
                // A null URI makes the loader show the options' empty-URI image. Gender "1" gets
                // the men default and every other value gets the women default.
                ImageLoader.getInstance().displayImage(null, holder.img_photo, "1".equals(gender) ? ptionsMan : ptions);
            }
            return convertView;
        }

        /**
         * Caches the row's child views, so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {

            ImageView img_photo;
            ImageView iv_tang;
            TextView tv_name,tv_gender,tv_ncd;
            ImageView iv_not_communicate;
        }
    }

    /**
     * Only clearing the search box triggers a request. Typing text sends nothing from here;
     * refresh and pull-up send the current text.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // When the text becomes empty, the managed list reloads from page 1 with an empty
            // query, which undoes an earlier filtered load.
            if(TextUtils.isEmpty(s)){
                currentPage=1;
                HttpRequestAPI.getMyPatient(mHandler, spf.getString("auth", ""), currentPage+"", pageSize,mSearchView.getText().toString().trim().trim());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Parses applying-tab responses in the same way as mHandler. It stops mListView's spinner too,
     * because both tabs share that list.
     */
    private JsonHttpResponseHandler mCheckingHandler = new JsonHttpResponseHandler() {

        public void onSuccess(JSONObject response) {
            mListView.onRefreshComplete();
            // Clearing happens before the status check, exactly as in mHandler, so a failed page-1
            // status empties the applying tab.
            if (current_2 == 1) {
                mCheckingMembers.clear();
                mAdapter.notifyDataSetChanged();
            }
            try {
                if (response.getString("status").equals("ok")) {
                    JSONObject data=response.getJSONObject("data");
                    // The tab labels are updated from this response as well, so counts stay
                    // current whichever list loaded last.
                    if(data.has("patientCount")){
                        String patientCount = data.getString("patientCount");
                        String maxCount = data.getString("allowPatientNum");
                        tv_left.setText("管理中(" + patientCount + "/" + maxCount + ")");

                        String applyPatientCount=data.getString("applyPatientCount");
                        tv_right.setText("申请中("+applyPatientCount+")");
                    }
                    JSONArray arr = response.getJSONObject("data").getJSONArray("data");
                    if (arr == null || arr.length() == 0) {
                        // When the managed tab is showing, an empty pending list gives no toast,
                        // since the user is not looking at it.
                        if(flag_frist)return;
                        ToastUtil.showToast(PatientListActivity.this, "没有申请中的会员");
                    } else {
                        for(int i=0; i<arr.length(); i++){
                            MyPatient _patient = new MyPatient();
                            JSONObject obj = arr.getJSONObject(i);
                            // Each key is optional here. A missing key leaves that MyPatient field
                            // unset instead of ending the loop with an exception.
                            if(obj.has("avatar")){
                                _patient.setAvatar(obj.getString("avatar"));//头像
                            }
                            if(obj.has("end_time")){
                                _patient.setEnd_time(obj.getString("end_time"));
                            }
                            if(obj.has("gender")){
                                _patient.setGender(obj.getString("gender"));
                            }
                            if(obj.has("realname")){
                                _patient.setRealname(obj.getString("realname"));
                            }
                            if(obj.has("user_id")){
                                _patient.setUser_id(obj.getString("user_id"));
                            }
                            if(obj.has("age")){
                                _patient.setBirth(obj.getString("age"));//年龄
                            }
                            if(obj.has("memberUrl")){
                                _patient.setMemberUrl(obj.getString("memberUrl"));//跳转地址
                            }
                            // The same rule as for managed rows: hasTang is true only for a
                            // non-empty "case_nid" array.
                            if(obj.has("case_nid")){
                                JSONArray array=obj.getJSONArray("case_nid");
                                if(array==null){
                                    _patient.setHasTang(false);
                                }else{
                                    if(array.length()>0){
                                        _patient.setHasTang(true);
                                    }else{
                                        _patient.setHasTang(false);
                                    }
                                }

                            }else{
                                _patient.setHasTang(false);
                            }

                            // Keys inside "ncd_data" entries are still read with getString, so a
                            // missing one throws and ends parsing of this page.
                            if(obj.has("ncd_data")){
                                JSONArray ncd_data = obj.getJSONArray("ncd_data");
                                List<Ncd> _list = new ArrayList<Ncd>();
                                for (int j = 0; j < ncd_data.length(); j++) {
                                    JSONObject _obj = ncd_data.getJSONObject(j);
                                    Ncd _ncd = new Ncd();
                                    _ncd.setName(_obj.getString("name"));
                                    _ncd.setNcd_id(_obj.getString("ncd_id"));
                                    _ncd.setSymptom_info(_obj.getString("symptom_info"));
                                    _list.add(_ncd);
                                }
                                _patient.setNcd_data(_list);
                            }
                            mCheckingMembers.add(_patient);
                        }
                        // Notifying matters only while the applying tab is shown. Otherwise the
                        // adapter keeps reading mDataList.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A failed load of a later pending page moves current_2 back, so the next pull-up asks
            // for the same page again.
            mListView.onRefreshComplete();
            if (current_2 > 1) {// 加载更多失败，下次仍取这一页
                current_2--;
            }
            ToastUtil.showToast(PatientListActivity.this, "服务器异常");
        }

    };
}
