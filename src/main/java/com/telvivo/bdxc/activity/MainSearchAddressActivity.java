/*
 * Lets the user pick a place from Baidu POI search results and returns its name and location to
 * the calling activity. On start it reads the city and coordinates from the intent and runs a
 * nearby search for a default keyword. Pressing the keyboard's search action switches to a
 * city-wide search for the typed text, and clearing the field switches back. Both modes share
 * pageNum, poiKeyWord and isCitySearch, so pull-to-load-more asks for the next page of whichever
 * search ran last. Results arrive asynchronously in poiListener and reach datas through showList;
 * tapping a row ends the activity with RESULT_OK.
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
import android.widget.TextView;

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
import com.telvivo.bdxc.util.LogUtil;
import com.telvivo.bdxc.widget.SearchEditText;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索
 */
public class MainSearchAddressActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {
	private PullToRefreshSwipeMenuListView listView;
	private SearchEditText searchEditText;
	private List<PoiInfo> datas = new ArrayList<PoiInfo>();
	private CommonAdapter<PoiInfo> adapter;

	private PoiSearch mPoiSearch;
	/**
	 * Selects which search onLoadMore repeats: true for the city search started from the keyboard,
	 * false for the nearby search around locaLatLng.
	 */
	private boolean isCitySearch = false;
	private String locaCity = "";
	private LatLng locaLatLng;
	/**
	 * Zero-based page index passed to the SDK; it is reset to 0 whenever a new search starts and
	 * is pre-incremented by onLoadMore.
	 */
	private int pageNum = 0;
	private static final int radius = 3000; // 半径3公里
	private String poiKeyWord = "小区";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_search);
		getIntentData();
		initView();
		poiSearchNearBy(locaLatLng, poiKeyWord, radius, pageNum);
	}

	// 获取传递过来的值
	private void getIntentData() {
		// The launching intent must carry extras holding locaCity and the LatLan coordinates,
		// since every later search uses them.
		Bundle bundle = getIntent().getExtras();
		locaCity = bundle.getString("locaCity");
		locaLatLng = bundle.getParcelable("LatLan");
	}

	private void initView() {
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		searchEditText = (SearchEditText) findViewById(R.id.titlebar_name);
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);

		left.setOnClickListener(this);

		listView.setXListViewListener(this);
		// Load-more stays off until the first result arrives in showList; pull-to-refresh is never
		// enabled here, which matches the empty onRefresh.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				Bundle extras = new Bundle();
				// The list position is reduced by one before indexing datas, so row position 1
				// returns datas.get(0).
				extras.putString("name", datas.get(position - 1).name);
				extras.putParcelable("LatLng", datas.get(position - 1).location);
				data.putExtras(extras);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// 设置检索监听器，
		// 该类可以实现在线POI检索、Place Detail检索服务，成功后返回PoiResult数据
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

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
				// Only an emptied field triggers a search; typed text waits for the search key.
				// Clearing datas first makes showList adopt the new result instead of appending to
				// the old rows.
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
				boolean isSearch = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);

					}
					// Clearing datas before the request makes the next showList call take the city
					// results as the new list rather than adding them to the nearby ones.
					datas.clear();
					poiKeyWord = searchEditText.getText().toString();
					pageNum = 0;
					isCitySearch = true;
					poiSearchInCity(locaCity, poiKeyWord, pageNum);
					isSearch = true;
				}
				// Only the search action is reported as handled; other editor actions keep their
				// default behaviour.
				return isSearch;
			}
		});
	}

	// 展示Poi列表
	private void showList(List<PoiInfo> result) {
		// Every result stops both indicators and re-enables load-more, which is turned off again
		// when a page comes back empty. The first call makes datas the result list itself and
		// builds the adapter over it. Later calls append in place, or adopt the result outright
		// when datas is empty. For example, two pages of 10 give 20 rows, and an empty third page
		// leaves 20 rows and shows the no-more-data toast.
		listView.stopRefresh();
		listView.stopLoadMore();

		listView.setPullLoadEnable(true);
		if (adapter == null) {
			datas = result;
			adapter = new CommonAdapter<PoiInfo>(this, datas,
					R.layout.list_item_address) {

				@Override
				public void convert(ViewHolder helper, PoiInfo item) {
					TextView name = helper.getView(R.id.name);
					name.setText(item.name);
					TextView address = helper.getView(R.id.address);
					address.setText(item.address);

				}
			};
			listView.setAdapter(adapter);
		} else {
			if (datas == null || datas.size()==0) {
				datas = result;
			} else {
				for (int i = 0; i < result.size(); i++) {
					datas.add(result.get(i));
				}
			}
			adapter.onDateChange(datas);
		}
		if (result.size()==0) {
			listView.setPullLoadEnable(false);
			showTost("没有更多数据了~");
		}
	}

	// 发起Poi搜索
	private void poiSearchNearBy(LatLng ll, String keyword, int radius,
			int pageNum) {
		mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword)
				.location(ll).radius(radius).pageNum(pageNum));
	}

	private void poiSearchInCity(String city, String keyword, int pageNum) {
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
				.keyword(keyword).pageNum(pageNum));
	}

	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			// A null result or RESULT_NOT_FOUND only shows a toast and leaves the list unchanged;
			// any other outcome is shown whenever getAllPoi returns a non-null list.
			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				showTost("未检测出数据");
				return;
			} else {
				List<PoiInfo> poiList = result.getAllPoi();
				if (poiList != null) {
					showList(poiList);
				}
			}
		}

		// 获取POI详情搜索结果
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			result.getAddress();
		}
	};

	@Override
	protected void onDestroy() {
		// Releases the PoiSearch instance created in initView before the activity is torn down.
		mPoiSearch.destroy();
		super.onDestroy();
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
		// pageNum is incremented before the call, so after the first page 0 the next request asks
		// for page 1 with the same keyword and mode.
		if (isCitySearch) {
			poiSearchInCity(locaCity, poiKeyWord, ++pageNum);
		} else {
			poiSearchNearBy(locaLatLng, poiKeyWord, radius, ++pageNum);
		}
	}
}
