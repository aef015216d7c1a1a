/*
 * Shows where and when one recorded file was captured: the file arrives as a parcelable intent
 * extra, its position becomes a map marker and a reverse-geocode point, and its name and media
 * duration fill the date, time and length fields. The address lookup runs in three steps.
 * getAddress posts a query to the internal handler with a two-second delay, handleInternalMessage
 * starts the asynchronous search, and onRegeocodeSearched stores the answer in addressName and
 * shows it in the text field and the marker info window. Once addressName is non-null, no further
 * lookups are made. Lookups start from network-change broadcasts or a marker click, and the
 * receiver for those broadcasts lives from onCreate to onDestroy.
 */
package com.quameren.icdr.mobile.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.provider.WifiProvider;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.AbsActivity;

import java.io.IOException;

/**
 * The activity is its own click listener, map listener, info-window adapter and geocode listener,
 * so all these callbacks share the fields below.
 */
public class LocationDetailActivity extends AbsActivity implements View.OnClickListener
, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener
,AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, GeocodeSearch.OnGeocodeSearchListener {

	private MapView mapView;

	private VPFile vpFile;

	/**
	 * Set only when the file reports a usable position and null otherwise, so code that reads it,
	 * latLonPoint or marker first checks LLtitudeAvailable.
	 */
	private LatLng vpLocation;

	private Button location_back_btn;

	private AMap aMap;

	private Marker marker;

	private TextView locationDate;

	private TextView locationTime;

	private TextView locationTimeLength;

	private TextView locationLatLng;

	private GeocodeSearch geocoderSearch;

	/**
	 * Null until a lookup succeeds or the file turns out to have no position; any non-null value
	 * stops getAddress and onMarkerClick from asking again.
	 */
	private String addressName = null;

	/**
	 * The same coordinates as vpLocation, in the type the geocode search API expects.
	 */
	private LatLonPoint latLonPoint;

	private WifiProvider wifiProvider;

	private BroadcastReceiver netReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		vpFile = getIntent().getParcelableExtra(MainAppConstant.VP_FILE);

		// Returning before setContentView leaves mapView and netReceiver null, which is why
		// onDestroy checks both before using them.
		if (vpFile == null) {
			finish();
			return;
		}

		if (vpFile.LLtitudeAvailable()) {
			vpLocation = vpFile.getAMapGps();
			latLonPoint = new LatLonPoint(vpLocation.latitude,
					vpLocation.longitude);
		}
		LogUtils.d("LocationDetailActivity", "vpFile=" + vpFile);
		LogUtils.d("LocationDetailActivity", "vpLocation=" + vpLocation);
		setContentView(R.layout.layout_fragment_location);
		location_back_btn = (Button) findViewById(R.id.location_back_btn);
		location_back_btn.setOnClickListener(this);

		locationDate = (TextView) findViewById(R.id.location_date);
		locationTime = (TextView) findViewById(R.id.location_time);
		locationTimeLength = (TextView) findViewById(R.id.location_time_length);
		locationLatLng = (TextView) findViewById(R.id.location_latlng);
		mapView = (MapView) findViewById(R.id.location_mapview);
		// The MapView has to receive the activity lifecycle calls, here and in onResume, onPause,
		// onSaveInstanceState and onDestroy, to manage its map.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();

		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);

		if (vpFile.LLtitudeAvailable()) {
			// Centres the map on the recorded point without changing the zoom.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(vpLocation));
			marker = aMap.addMarker((new MarkerOptions())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location))
					.position(vpLocation).setInfoWindowOffset(15, 0)
					.draggable(false));
		}

		locationTimeLength.setText(getVideoLength() + "s");

		// The file name must begin with a timestamp laid out as YYYYMMDDhhmmss. Names shorter than
		// 12 characters throw StringIndexOutOfBoundsException, and everything from index 12
		// onward, including any extension, becomes the seconds text.
		String date = vpFile.getFileName();
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		String hour = date.substring(8, 10);
		String min = date.substring(10, 12);
		String second = date.substring(12);
		locationDate.setText(year + "年" + month + "月" + day + "日");
		locationTime.setText(hour + ":" + min + ":" + second);

		// The geocoder is created before the receiver is registered because a broadcast can lead
		// through getAddress to handleInternalMessage, which uses geocoderSearch.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		wifiProvider = new WifiProvider(this);
		netReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (WifiManager.NETWORK_STATE_CHANGED_ACTION
						.equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					Parcelable parcelableExtra = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (null != parcelableExtra) {
						NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
						int netType = networkInfo.getType();
						// On Wi-Fi, a lookup starts only in the CONNECTED state, and only when the
						// current network is not the one matched by wifiReg.
						if (ConnectivityManager.TYPE_WIFI == netType) {
							NetworkInfo.State state = networkInfo.getState();

							switch (state) {
							case CONNECTING:
								break;
							case CONNECTED:
								WifiInfo wifi = wifiProvider
										.getCurrentWifiInfo();
								if (wifi != null) {
									// Skip the dashcam's own hotspot, which has no internet access
									if (!WifiUtils.matcher(wifi.getSSID(),
											MainAppConstant.wifiReg)) {
										LogUtils.d("NetworkStateChangedEvent.wifi.getAddress");
										getAddress(latLonPoint);
									}
								}
								break;
							case DISCONNECTING:
							case DISCONNECTED:
							case SUSPENDED:
							case UNKNOWN:
								break;
							default:
								break;
							}
						} else if (netType == ConnectivityManager.TYPE_MOBILE) {
							// Any mobile-network broadcast starts a lookup, whatever its state;
							// getAddress itself does nothing useful for a file with no position.
							LogUtils.d("NetworkStateChangedEvent.mobile.getAddress");
							getAddress(latLonPoint);
						}
					}
				}
			}
		};

		IntentFilter netFilter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Listens for both the Wi-Fi-specific and the general connectivity action, so both network
		// types reach the handler above.
		registerReceiver(netReceiver, netFilter);

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
	}

	@Override
	protected void handleInternalMessage(Message msg) {
		// getAddress posts this RegeocodeQuery after its delay. The answer comes back through
		// onRegeocodeSearched.
		RegeocodeQuery query = (RegeocodeQuery) msg.obj;
		geocoderSearch.getFromLocationAsyn(query);
		LogUtils.d("LocationDetailActivity",
				"geocoderSearch.getFromLocationAsyn()");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_back_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {

		// Both adapter methods build the same view showing the marker title. onRegeocodeSearched
		// sets that title through insertEnter, so long addresses wrap.
		View view = LayoutInflater.from(this).inflate(
				R.layout.map_marker_infowindow, null);
		TextView mapInfoWindow = (TextView) view
				.findViewById(R.id.map_infowindow);
		mapInfoWindow.setText(marker.getTitle());
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {

		View view = LayoutInflater.from(this).inflate(
				R.layout.map_marker_infowindow, null);
		TextView mapInfoWindow = (TextView) view
				.findViewById(R.id.map_infowindow);
		mapInfoWindow.setText(marker.getTitle());
		return view;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public void onMapLoaded() {
		// With no position there is nothing to look up, so the placeholder text is shown.
		// Otherwise an address already found is re-shown on the marker.
		if (!vpFile.LLtitudeAvailable()) {
			addressName = "未知地点";
			locationLatLng.setText(addressName);
		} else if (addressName != null && !"".equals(addressName)) {
			marker.setTitle(addressName);
			marker.showInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean result = false;
		// Returning true tells the map the click was handled because a lookup was scheduled.
		// Otherwise the map's default marker-click behaviour runs.
		if (addressName == null && vpFile.LLtitudeAvailable()) {
			getAddress(latLonPoint);
			result = true;
		}
		return result;
	}

	private long getVideoLength() {
		long duration = 0;
		// Photos have no duration, so they keep 0.
		if (vpFile.getFileType().intValue() != AJConstants.FileType.PHOTO) {
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(StorageCache.getInstance()
						.getPath(vpFile));
				mediaPlayer.prepare();
				// getDuration is in milliseconds and integer division truncates, so 59999 ms gives
				// 59 s.
				duration = mediaPlayer.getDuration() / 1000;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after a failed setDataSource or prepare too, because the catch does not
			// rethrow.
			mediaPlayer.release();
		}
		return duration;
	}

	public void getLatlon(final String name) {
		// Forward geocodes a place name. The result arrives in onGeocodeSearched.
		GeocodeQuery query = new GeocodeQuery(name, "010");
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		LogUtils.d("getAddress");
		if (!vpFile.LLtitudeAvailable()) {
			addressName = "未知地点";
			locationLatLng.setText(addressName);
		} else if (addressName == null) {
			// 返回地址，200米内
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
					GeocodeSearch.AMAP);
			LogUtils.d("LocationDetailActivity", "getAddress latLonPoint-->"
					+ latLonPoint);

			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = query;
			// The query is handed to handleInternalMessage after 2000 ms instead of being started
			// directly.
			this.getInternalHandler().sendMessageDelayed(msg, 2000);

		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first match in the list is read.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);

				String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
						+ address.getFormatAddress();
			}
		}
	}

	// 自动换行
	private String insertEnter(String addressName) {

		// Breaks after the 14th character: a 20-character address becomes 14 characters, a newline
		// and the remaining 6. Names of 14 characters or fewer are returned unchanged.
		if (addressName.length() > 14) {
			StringBuilder sb = new StringBuilder(addressName);
			sb.insert(14, "\n");
			addressName = sb.toString();
		}
		return addressName;
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 with a formatted address counts as success. Each other code shows a toast,
		// with separate messages for 27 and 32.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress();
				locationLatLng.setText(addressName);
				if (null != marker) {
					// The text field gets the full address, while the marker title is wrapped for
					// the info window.
					marker.setTitle(insertEnter(addressName));
					marker.showInfoWindow();
				}
				LogUtils.d("LocationDetailActivity",
						"onRegeocodeSearched addressName-->" + addressName);
			} else {
				Toast.makeText(this, "没有查询到结果", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "无效的Key", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "查询地理位置失败", Toast.LENGTH_SHORT).show();
		}
	}
}
