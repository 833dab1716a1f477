/*
 * Wraps a location client in one shared instance: getInstance builds it once and sets it to
 * high-accuracy mode with address results. startLocation shows an optional dialog, stores the
 * caller's handler and starts locating. Each fix then reaches MyLocationListener, which packs it
 * into a string map and posts it to that handler as message 18. stopLocation dismisses the dialog
 * and stops the client. A separate static helper sends a city/address geocode request to a new
 * geocoder and reports back through the caller's listener.
 */
package com.galriza.doctor.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;

import java.util.HashMap;
import java.util.Map;

/**
 * LBS工具类
 */
public class LBSUtils {
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private Context mContext;
	private static LBSUtils lbsUtils = null;
	private LBSUtils(){
	}
	
	/**
	 * 创建实例，并初始化定位服务
	 * @param context
	 * @return
	 */
	public static  LBSUtils getInstance(Context context){
		// Only the first call creates and configures the client, so the context passed on any
		// later call is ignored.
		if (lbsUtils == null) {
			lbsUtils = new LBSUtils();
			lbsUtils.onCreate(context);
		}
		return lbsUtils;
	}
	public void onCreate(Context context) {
		// 定位初始化
		mLocationClient = new LocationClient(context);
		// The listener is registered before options are set and before start, so every fix
		// produced after start() goes through MyLocationListener.
		mLocationClient.registerLocationListener(myListener);
		mContext = context;
		InitLocation();
		
	}

	/**
	 * 开始定位
	 */
	public void startLocation(Dialog dialog,Handler hand) {
		// 开启对话框
		if(dialog!=null)
		dialog.show();
		// The listener reads this field, so a later call replaces the receiver and fixes go to the
		// most recent caller's handler.
		this.hand = hand;
		mLocationClient.start();
	}

	/**
	 * 停止地位
	 */
	public void stopLocation(Dialog dialog) {
		// 停止定位
		if(dialog!=null)
		dialog.dismiss();
		mLocationClient.stop();
	}

	// 初始化定位
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		// Needed for getAddrStr to be non-null in the listener; without it only the two coordinate
		// entries are filled.
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
	/**
	 * 根据地址获取经纬度坐标
	 * @param city 城市
	 * @param address 街道明细
	 */
	public static void getCodeFromAddr(String city, String address, OnGetGeoCoderResultListener listener) {
		GeoCodeOption geoCode = new GeoCodeOption();
		geoCode.address(address);
		geoCode.city(city);
		// Each call makes a new GeoCoder; the request is asynchronous, so this method returns
		// before the listener gets a result.
		GeoCoder geo = GeoCoder.newInstance();
		geo.setOnGetGeoCodeResultListener(listener);
		geo.geocode(geoCode);
		
	}
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			Map<String,String> addressMap = new HashMap<String, String>();
			// Coordinates become strings by concatenation, e.g. 39.9 gives "39.9"; readers must
			// use the keys exactly as written here, including "longitud".
			addressMap.put("latitude", location.getLatitude()+"");
			addressMap.put("longitud", location.getLongitude()+"");
			// Address entries are added only when an address string came back; "detail" joins
			// street and number with no separator, e.g. "Main St" and "12" give "Main St12".
			if (location.getAddrStr() != null) {
				
				addressMap.put("province", location.getProvince());
				addressMap.put("city", location.getCity());
				addressMap.put("district", location.getDistrict());
				addressMap.put("detail", location.getStreet()+location.getStreetNumber());
			}
			
			Message msg = new Message();
			// Receiving handlers tell this message apart by what == 18 and read the map from obj.
			msg.what=18;
			msg.obj =  addressMap;
			hand.sendMessage(msg);
		}
	}
	private Handler hand; 
}
