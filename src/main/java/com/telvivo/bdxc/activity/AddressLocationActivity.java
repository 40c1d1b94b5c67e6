/*
 * Lets the user pick a place near their position or in their city and returns it to the caller. On
 * start it zooms the map and starts a location client. The first fix centres the map, records the
 * city, creates the POI search and runs a nearby search for the default keyword, then stops
 * locating. Results arrive in poiListener and are appended to datas by showList, and load-more
 * requests the next page in the same mode. Submitting text switches to a city-wide search,
 * clearing the box returns to the nearby default, and tapping a row returns its name, city and
 * coordinates with RESULT_OK.
 */
package com.telvivo.bdxc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.util.LogUtil;
import com.telvivo.bdxc.widget.SearchEditText;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索
 * 
 */
public class AddressLocationActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {

	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<PoiInfo> adapter;

	private SearchEditText searchEditText;
	// 地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MapStatusUpdate mapStatusUpdate;
	/**
	 * Set by the first location fix and null until then, so nearby searches use it only after
	 * mPoiSearch exists.
	 */
	private LatLng locaLatLng;
	/**
	 * Passed to zoomBy, so the map zooms in five levels relative to its current zoom rather than
	 * to an absolute level.
	 */
	private static final float MAP_ZOOM = 5f;
	private static final int radius = 5000;
	private ImageView requestLocButton;
	/**
	 * Chooses which search onLoadMore repeats: true after a keyboard search in locaCity, false for
	 * the nearby default.
	 */
	private boolean isCitySearch = false;
	private PoiSearch mPoiSearch;
	private String poiKeyWord = "小区";
	private String locaCity = "";
	/**
	 * Zero-based page requested from the POI search; reset to 0 for each new query and
	 * pre-incremented on load-more.
	 */
	private int pageNum = 0;
	/**
	 * Rows behind the adapter; showList may replace this reference with a result list instead of
	 * copying into it.
	 */
	private List<PoiInfo> datas = new ArrayList<PoiInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_loca);
		initView();
	}

	private void initView() {
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		searchEditText = (SearchEditText) findViewById(R.id.titlebar_name);
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
		initBaiduMap();
		left.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				Bundle extras = new Bundle();
				// position - 1 maps the clicked row to datas, treating row 0 as not a data entry;
				// latitude and longitude are sent as strings by concatenating with an empty
				// string.
				extras.putString("address",
						datas.get(position - 1).name);
				extras.putString("city", datas.get(position - 1).city);
				extras.putString("latitude", datas.get(position - 1).location.latitude
						+ "");
				extras.putString("longitude", datas.get(position - 1).location.longitude
						+ "");
				data.putExtras(extras);
				AddressLocationActivity.this.setResult(RESULT_OK,
						data);
				finish();
			}

		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtil.LogD("count:" + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				LogUtil.LogD("beforeTextChanged:" + count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an emptied box restarts the default nearby search from page 0; ordinary
				// edits just log and do not search.
				if (s.length() == 0) {
					poiKeyWord = "小区";
					pageNum = 0;
					datas.clear();
					isCitySearch = false;
					poiSearchNearBy(locaLatLng, poiKeyWord, radius, pageNum);
				}
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard search action runs a city search on locaCity with the typed
				// text; other actions return false so the editor handles them.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					datas.clear();
					poiKeyWord = searchEditText.getText().toString();
					pageNum = 0;
					isCitySearch = true;
					poiSearchInCity(locaCity, poiKeyWord, pageNum);
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * 初始化地图
	 */
	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();
		// 不显示缩放控件
		mMapView.showZoomControls(false);
		// 不显示比例尺
		mMapView.showScaleControl(false);
		// 地图放大Z级
		mapStatusUpdate = MapStatusUpdateFactory.zoomBy(MAP_ZOOM);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms scan interval would repeat fixes, but the listener stops the client after the
		// first one.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void showList(List<PoiInfo> result) {
		listView.stopRefresh();
		listView.stopLoadMore();
		// An empty page disables pull-to-load-more so the user cannot request further pages; any
		// non-empty page enables it.
		if (result.size() == 0) {
			listView.setPullLoadEnable(false);
			showTost("没有更多数据了~");
		} else
			listView.setPullLoadEnable(true);
		// The first result creates the adapter over that list; later results are appended, or
		// replace datas when it was cleared, so paging from 0 to 1 shows page 0 rows followed by
		// page 1 rows.
		if (adapter == null) {
			this.datas = result;
			adapter = new CommonAdapter<PoiInfo>(this, datas,
					R.layout.list_item_address) {

				@Override
				public void convert(ViewHolder helper, final PoiInfo item) {
					TextView name = helper.getView(R.id.name);
					name.setText(item.name);
					TextView address = helper.getView(R.id.address);
					address.setText(item.address);
				}
			};
			listView.setAdapter(adapter);
		} else {
			if (datas == null || datas.size() == 0)
				datas = result;
			else {
				for (int i = 0; i < result.size(); i++) {
					datas.add(result.get(i));
				}
			}
			adapter.onDateChange(datas);
		}
	}

	/**
	 * 定位监听
	 */
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// After onDestroy sets mMapView to null, late location callbacks are ignored here.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// The city is kept in locaCity for city searches and also in the static
			// MyApplication.currCity.
			locaCity = location.getCity();
			MyApplication.currCity = locaCity;
			mBaiduMap.setMyLocationData(locData);
			locaLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(locaLatLng);
			mBaiduMap.animateMapStatus(u);
			// The POI search is created only here, so both search helpers do nothing before the
			// first fix; the first nearby search uses the default keyword and page 0.
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
			poiSearchNearBy(locaLatLng, poiKeyWord, radius, pageNum);
			// 定位成功后，关闭定位监听
			mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * 搜索周边地点
	 * 
	 * @param ll 经纬度
	 * @param poiKeyWord 查询关键字
	 * @param radius 查询半径
	 * @param pageNum 查询页数
	 */
	private void poiSearchNearBy(LatLng ll, String poiKeyWord, int radius,
			int pageNum) {
		if (mPoiSearch == null) return; // 首次定位后才创建检索
		mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(poiKeyWord)
				.location(ll).radius(radius).pageNum(pageNum));
	}

	/**
	 * 搜索本地市地点
	 * 
	 * @param city
	 * @param poiKeyWord
	 * @param pageNum
	 */
	private void poiSearchInCity(String city, String poiKeyWord, int pageNum) {
		if (mPoiSearch == null) return;
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
				.keyword(poiKeyWord).pageNum(pageNum));
	}

	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult result) {
			// 获取POI检索结果
			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				showTost("未检测出数据");
				return;
			}
			List<PoiInfo> poiList = result.getAllPoi();
			if (null != poiList)
				showList(poiList);
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			// 获取Place详情页检索结果
			result.getAddress();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is stopped again here because the activity can close before a first fix
		// arrives.
		mLocClient.stop();
		if (mPoiSearch != null) mPoiSearch.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// pageNum is incremented before the call, so after page 0 the first load-more asks for
		// page 1 in the same search mode.
		if (isCitySearch)
			poiSearchInCity(locaCity, poiKeyWord, ++pageNum);
		else 
			poiSearchNearBy(locaLatLng, poiKeyWord, radius, ++pageNum);
	}
}
