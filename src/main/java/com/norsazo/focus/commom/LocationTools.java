/*
 * Gets a device location, reverse-geocodes it to a province and city saved in the "digufocus"
 * shared preferences, optionally fetches and saves that city's weather, and reports the result to
 * a Handler. initLocation starts the work, using a cached fix if any provider has one and
 * otherwise registering localListener; updateLocation then handles the fix and unregisters the
 * listener, so each initLocation yields at most one handled fix. The static location field keeps
 * the latest fix for all instances.
 */
package com.norsazo.focus.commom;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.manager.CityManager;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTools {
	/**
	 * Message what-codes; updateLocation sends LOCATION_OK or LOCATION_FAIL with the Location as
	 * obj.
	 */
	public static final int LOCATION_OK = 111;
	public static final int LOCATION_FAIL = 112;
	public static final int Weather_OK = 110;
	public static final int DONE = 101;
	public static final int UPDATE = 102;

	// 触发最小时间间隔（ms):
	public final static int MIN_TIME_BW_UPDATES = 0;
	/**
	 * With both values zero the listener is called for every update a provider delivers.
	 */
	public final static int MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
	private LocationManager locationManager;
	Context context;
	private String whichWay;
	private boolean isGPSEnabled;
	private boolean isNetworkEnabled;
	private boolean isPASSIVEEnabled;
	private boolean canGetLocation;
	private String gps;
	private String passive;
	private String network;
	Handler handler;
	/**
	 * Static, so it is shared by every LocationTools instance and holds the most recent fix from
	 * any of them.
	 */
	public static android.location.Location location;
	private Address address;
	private boolean isGetWeather;

	public LocationTools(Context context, Handler handler, boolean isGetWeather) {
		this.context = context;
		this.handler = handler;
		this.isGetWeather = isGetWeather;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 获取GPS状态
		isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 获取网络状态
		isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// 获取被动定位状态
		isPASSIVEEnabled = locationManager
				.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		// 取得定位方式的优先顺序，目的取得较为精确的定位讯息
		whichWay = isGPSEnabled ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		gps = LocationManager.GPS_PROVIDER;
		passive = LocationManager.PASSIVE_PROVIDER;
		network = LocationManager.NETWORK_PROVIDER;
	}

	/**
	 * Providers are tried in getAllProviders order; the first with a last-known fix is handled at
	 * once and ends the loop, while each earlier provider without one gets localListener
	 * registered, and updateLocation then removes those registrations. Example: providers A, B, C
	 * with only B cached registers A, handles B, and never touches C.
	 */
	public void initLocation() {
		List<String> providers_list = locationManager.getAllProviders();
		for (String item : providers_list) {
			location = locationManager.getLastKnownLocation(item);
			if (location != null) {
				updateLocation(location,isGetWeather);
				break;
			} else {
				locationManager.requestLocationUpdates(item,
						MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
						localListener);
			}
		}

	}

	public void removeUpdate() {
		locationManager.removeUpdates(localListener);
	}

	LocationListener localListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		// Passes false, so weather is fetched only for a cached fix found by initLocation, not for
		// a fix from updates.
		@Override
		public void onLocationChanged(android.location.Location location) {
			updateLocation(location,false);
		}
	};

	/**
	 * Returns the geocoder's first result, or null for a null location, no result or an
	 * IOException.
	 */
	private Address getAddress(android.location.Location mLocation) {
		Address ad = null;
		Geocoder geo = new Geocoder(context, Locale.getDefault());
		if (mLocation != null) {
			try {
				List<Address> address = geo.getFromLocation(
						mLocation.getLatitude(), mLocation.getLongitude(), 1);
				if (address != null && address.size() > 0) {
					ad = address.get(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ad;
	}

	private void updateLocation(android.location.Location location,boolean isGetWeather) {
		if (location != null) {
			LocationTools.location = location;
			SharedPreferences.Editor editor = FocusApplication.getInstance().getSharedPreferences("digufocus", Context.MODE_PRIVATE).edit();
			Address ad = getAddress(location);
			// Province and city are stored when an address was found, and weather fetched only when
			// it names both.
			if (ad != null) {
				String province = ad.getAdminArea();
				String city = ad.getLocality();
				editor.putString("province", province);
				editor.putString("city", city);
				editor.commit();
				if (isGetWeather && province != null && city != null){
					updateWeather(province, city);
				}
			}

			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(LOCATION_OK, location));
			}
		} else {
			if (handler != null) {
				handler.sendMessage(handler
						.obtainMessage(LOCATION_FAIL, location));
			}
		}
		// Unregisters after every call, so later fixes are not handled until initLocation runs
		// again.
		locationManager.removeUpdates(localListener);
	}
	private void updateWeather(String province, String city){
		DataLoader dataLoader=new DataLoader();
		// Every 省 and 市 character is removed from the names before the city number lookup; that
		// number, turned into text, becomes the weather page name.
		String weatherNum=""+CityManager.getInstance(context).getCityNum(province.replace("省", ""), city.replace("市", ""));
		dataLoader.getData("http://m.weather.com.cn/data/"+weatherNum+".html", context, new DataLoader.DataListener() {

			// Failure is ignored, so previously saved weather stays in the preferences.
			@Override
			public void onFail(String msg) {
				
			}

			@Override
			public void onFinish(String source) {
				SharedPreferences preference = FocusApplication.getInstance().getSharedPreferences("digufocus", Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("province", province);
				editor.putString("city", city);
				editor.putString("weatherNum", weatherNum);
				try {
					// getJSONObject and getString throw when a key is missing, which skips commit,
					// so then none of these edits, including province, city and weatherNum, are
					// saved.
					JSONObject obj=new JSONObject(source).getJSONObject("weatherinfo");
					if (obj!= null){
						String weather = obj.getString("weather1");
						String temp=obj.getString("temp1");
						editor.putString("weather", weather);
						editor.putString("temp", temp);
						editor.putFloat("lastWeatherTime", (float)(new Date()).getTime());
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

}
