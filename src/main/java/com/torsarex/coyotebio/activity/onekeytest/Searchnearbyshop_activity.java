/*
 * Shows a map centred on the device's position and pins nearby shops on it. initView sets up the
 * title bar, the map and a marker-click listener, then getLocation starts the location client.
 * Each location fix recentres the map and calls StartNetWorkLoaction, whose successful reply flows
 * through StartAnalyJson into shoplist and then StartMarker. Each marker carries its shop's name
 * and address in a Bundle, which the click listener reads back to build an info window. Map
 * lifecycle calls are forwarded to the MapView, and locClient is stopped on destroy.
 */
package com.torsarex.coyotebio.activity.onekeytest;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.bean.ShopDrescriptionBean;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.view.Cust_Tilebar;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Searchnearbyshop_activity extends BaseActivity implements Cust_Tilebar.OnClickListener{
	
	private MapView bmapView;
	private BaiduMap mBaiduMap;
	private LocationClient locClient;
	BitmapDescriptor mCurrentMarker;
	Cust_Tilebar titlebar_searchshoptitle;
	
	LocationClientOption.LocationMode locationMode;
	MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * Shops from the latest parsed reply; refilled by StartAnalyJson and read by StartMarker.
	 */
	ArrayList<ShopDrescriptionBean> shoplist=new ArrayList<ShopDrescriptionBean>();
	BDLocation location = new BDLocation();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 在使用SDK各组件之前初始化context信息，传入ApplicationContext */
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setContentView() {
		/* 当前页面所指向的布局 */
		setContentView(R.layout.baidumapshow_activity);
	}
	@Override
	protected void initView(){
		/*自定义title*/
		titlebar_searchshoptitle=(Cust_Tilebar) $(R.id.titlebar_searchshoptitle);
		setImmerseLayout(titlebar_searchshoptitle);
		titlebar_searchshoptitle.setOnClickListener(this);
		/*获取地图控件引用*/
		bmapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = bmapView.getMap();

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			

			@Override
			public boolean onMarkerClick(Marker marker) {
				// This Bundle was attached by StartMarker, so it holds the "name" and "address"
				// entries of the clicked marker's shop.
				Bundle bundle = marker.getExtraInfo();
				LinearLayout ll_info=(LinearLayout) View.inflate(Searchnearbyshop_activity.this.getContext(), R.layout.maker_map, null);
				TextView name=(TextView) ll_info.findViewById(R.id.name);
				name.setText(bundle.getString("name"));
				TextView address=(TextView) ll_info.findViewById(R.id.address);
				address.setText(bundle.getString("address"));
				// The window is anchored at the marker's own position with a y offset of -80.
				InfoWindow mInfoWindow = new InfoWindow(ll_info,marker.getPosition(),-80);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return false;
			}
		});

		/*获取当前位置*/
		getLocation();
	}
	/**
	 * 根据经纬度请求附近的店铺
	 */
	private void StartNetWorkLoaction(double jingdu,double weidu) {
		// The loading dialog stays up for the length of the request; both callbacks dismiss it
		// before doing anything else.
		getLoadingDialog().show();
		Global.get(this, "/order!request.action", NetworkPackageUtils.Searchnearlyshop(jingdu, weidu),new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				getLoadingDialog().dismiss();
				try {
					ResultData resultData = new ResultData(response);
					if(resultData.isSuccess()){
						// Only a reply flagged as success is parsed; otherwise the server's
						// message is shown in a dialog.
						StartAnalyJson(resultData.getResult());
					} else {
						showMyDialog(resultData.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					// A login-info error is handed to the exception's excute with this context,
					// while a parse error is only printed, leaving the map without new pins.
					e.excute(getContext());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				// Retrying repeats the request with the same two coordinates rather than waiting
				// for a fresh location fix.
				retryDialog(R.string.wangluoshibai, new Runnable() {

					@Override
					public void run() {
						StartNetWorkLoaction(jingdu,weidu);
					}
				});
			}
		});
	}
	/**
	 * Parses the reply's "list" array, turning each element into a ShopDrescriptionBean with Gson.
	 * All of this, including clearing the old list, happens only when result is not null, so a
	 * null result leaves shoplist and the map untouched. An empty array leaves shoplist empty and
	 * adds no markers. A JSONException, such as one for a missing "list" key, is thrown after
	 * shoplist has already been cleared and reaches the caller.
	 */
	public void StartAnalyJson(String result) throws JSONException {
		if(result!=null){
			shoplist.clear();

		JSONArray array = new JSONObject(result).getJSONArray("list");
		Gson gson=new Gson();
		for (int i = 0; i <array.length() ; i ++) {
				shoplist.add(gson.fromJson((array.getString(i)),ShopDrescriptionBean.class));
		}
		if(!shoplist.isEmpty()){
			StartMarker();
		}
	}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locClient is only assigned in getLocation, so stopping it here relies on that having
		// run.
		locClient.stop();
		/* 退出时销毁地图 */
		bmapView.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		/* 恢复地图 */
		bmapView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		/* 暂停地图 */
		bmapView.onPause();
	}

	/**
	 * Configures the client for high-accuracy fixes with address and direction, registers the
	 * listener and then starts it. The start call comes last so that the listener is in place
	 * before any fix arrives.
	 */
	public void getLocation(){
		LocationManager lmgps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lmgps.isProviderEnabled(LocationManager.GPS_PROVIDER);
		locClient = new LocationClient(getApplicationContext());
		LocationClientOption locOption = new LocationClientOption();
		locOption.setCoorType("bd09II");//百度地图坐标
		locOption.setIsNeedAddress(true);//获取位置地址
		locOption.setNeedDeviceDirect(true);//获取方向
		locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度模式
		locClient.setLocOption(locOption);
		locClient.registerLocationListener(new BDLocationListener() {
			//BDLocationListener定位结果监听接口
			@Override
			public void onReceiveLocation(BDLocation location) {
				//获取纬度和经度  
				double lat_baidu=location.getLatitude();
				double lng_baidu=location.getLongitude();
				System.out.println("坐标打印"+lat_baidu+lng_baidu);
				// LatLng takes latitude first, while the request below is given the same two
				// numbers in longitude, latitude order.
				LatLng cenpt = new LatLng(lat_baidu, lng_baidu);
				// Each fix moves the map to the fix at zoom level 15.
				MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(15).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				//根据用户当前的经纬度请求附近已绑定的经销商
				StartNetWorkLoaction(lng_baidu, lat_baidu);

				//关闭定位图层
				mBaiduMap.setMyLocationEnabled(false);
			}
		});
		locClient.start();
	}

	/**
	 * Adds one pin per shop in shoplist, in list order. getWeidu becomes the point's latitude and
	 * getJingdu its longitude. For example, weidu "30.5" and jingdu "114.3" give LatLng(30.5,
	 * 114.3).
	 */
	public void StartMarker(){
		for(int i=0;i<shoplist.size();i++){
			//覆盖物的经纬度位置
			String jingdustr=shoplist.get(i).getJingdu();
			String weidustr=shoplist.get(i).getWeidu();
			// A shop whose coordinate is missing (NullPointerException) or not a number
			// (NumberFormatException) gets no pin; the others still do.
			double weidudou, jingdudou;
			try {
				weidudou=Double.parseDouble(weidustr);
				jingdudou=Double.parseDouble(jingdustr);
			} catch (RuntimeException e) {
				continue;
			}
			LatLng point = new LatLng(weidudou,jingdudou);
			//构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.pin);
			//构建MarkerOption，用于在地图上添加Marker
			//构建ExtraInfo，用于记住覆盖物的名称地址
			Bundle addressName_bundle=new Bundle();
			// These two keys are the ones the marker click listener reads; renaming only one side
			// would leave the info window's text empty.
			addressName_bundle.putString( "name",shoplist.get(i).getName());
			addressName_bundle.putString("address",shoplist.get(i).getAddress());
			OverlayOptions option = new MarkerOptions()
					.position(point)
					.icon(bitmap)
					.extraInfo(addressName_bundle);
			//在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);


		}
	}

	@Override
	public void onBackClicked() {
	  // The title bar's back button closes this screen; its other button does nothing.
	  finish();

	}
	@Override
	public void onOtherClicked() {


	}
}
