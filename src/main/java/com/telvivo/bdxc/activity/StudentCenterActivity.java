/*
 * Shows the signed-in student's order records as a paged list with pull-to-refresh and load-more.
 * getList posts the token, page number, page size and a time snapshot, parses the returned list
 * and passes it to refreshListView with a tag: 1 replaces the data and 2 appends to it. pageNum,
 * pageCount and refreshDate are shared across calls: onRefresh resets the page and snapshot,
 * onLoadMore increments the page before requesting, and a failed load-more decrements it again.
 * After each result, load-more stays enabled only while more pages remain, and an empty refresh
 * shows a panel that opens online sign-up.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.OrderRecordVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentCenterActivity extends BaseActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {

	
	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<OrderRecordVO> adapter;
	/**
	 * The single list backing the adapter; a refresh clears it and load-more appends to it.
	 */
	private List<OrderRecordVO> datas = new ArrayList<OrderRecordVO>();
	/**
	 * One-based; onLoadMore increments it before the request is sent.
	 */
	private int pageNum = 1;//当前页数 
	private int pageSize = 20;
	/**
	 * Seconds since the epoch, sent as "time"; after a successful response it holds the server's
	 * "time" value, so later pages are requested against that snapshot.
	 */
	private long refreshDate = new Date().getTime()/1000;
	/**
	 * Stays 0 until a successful response; a value of 0 keeps load-more disabled.
	 */
	private int pageCount = 0; //列表总页数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_center);
		
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("学员中心");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more stays off until refreshListView knows the page count.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
			
		});
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// Each row turns reserveTime, in seconds, into a date string, prefixes the money with ¥
		// and fills the hint from the signup_project format with the project time.
		listView.setAdapter(new CommonAdapter<OrderRecordVO>(this, datas, R.layout.list_item_student_center) {
			
			@Override
			public void convert(ViewHolder helper, final OrderRecordVO item) {
				helper.setText(R.id.time, Utils.Sec2Date(item.getReserveTime(), "yyyy-MM-dd HH:mm:ss"));
				helper.setText(R.id.money, "¥" + item.getMoney());
				helper.setText(R.id.user_name, item.getName());
				helper.setText(R.id.phone, item.getContactMobile());
				helper.setText(R.id.address, item.getAddress());
				helper.setText(R.id.hint, String.format(getString(R.string.signup_project), item.getProjectTime()) );
				final TextView kefu = helper.getView(R.id.kefu);
				kefu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//调用拨号
						String uri = "tel:" + kefu.getText().toString();  
						// ACTION_CALL places the call to the number shown in the kefu view
						// directly instead of opening the dialer, which on Android needs the
						// CALL_PHONE permission.
						Intent tellIntent = new Intent(Intent.ACTION_CALL);
						tellIntent.setData(Uri.parse(uri));
						startActivity(tellIntent);
						
					}
				});
			}

		});
		
		// The first load uses tag 1, so its result replaces datas and sets up the empty panel or
		// the adapter.
		getList(1);
	}
	
	/**
	 * 获取列表数据
	 */
	private void getList(final int tag) {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String,Object> params = new HashMap<String,Object>();
		
		params.put("token",  PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("page",  pageNum+"");//当前第几页
		params.put("list_count", pageSize+""); //页面大小
		params.put("time", refreshDate+"");
		Communications.stringPostRequest(false, params, "https://driving-school.example:8779/driveSchool/app_hp_studentInfo.action", getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject result = JSONUtil.getJSONObject(response, "result");
				String key = JSONUtil.getString(result, "key");
				// When key is not "1" the list stays empty, but refreshListView still runs, so the
				// indicators stop and a refresh shows the empty panel.
				List<OrderRecordVO> lists = new ArrayList<OrderRecordVO>();
				if(key.equals("1")){
					pageCount = JSONUtil.getInt(result, "pagecount");
					refreshDate = JSONUtil.getInt(result, "time");
					JSONArray list = JSONUtil.getJSONArray(result, "list");
					for(int i = 0; i < list.length(); i++) {
						JSONObject item = JSONUtil.getJSONObject(list, i);
						OrderRecordVO bean = JSONUtil.fromJson(item.toString(), OrderRecordVO.class);
						lists.add(bean);
					}
				}else{
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
				refreshListView(tag, lists);
				DialogFactory.closeLoadDialog();
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				listView.stopRefresh();
				listView.stopLoadMore();
				// Undoes the increment from onLoadMore, so the next attempt asks for the same
				// page; for example 3 goes back to 2.
				if (tag == 2) pageNum--;
				if(!Utils.isEmpty(errorInfo)){
					showTost(errorInfo);
				}
				
			}
			
			@Override
			public void onUnLogin() { // 登录失效，重新登录
				// Opens the login screen while this activity stays on the back stack.
				startActivity(new Intent(StudentCenterActivity.this, LoginActivity.class));
			}
		});
	}
	
	/**
	 * 刷新listview
	 * @param tag
	 * @param lists
	 */
	protected void refreshListView(int tag, List<OrderRecordVO> lists) {
		switch (tag) {
		case 1: //刷新
			listView.stopRefresh();
			if (tag == 1) { 
				datas.clear();
			}
			// For an empty refresh the method shows the panel and returns early, so the load-more
			// toggle at the end is skipped.
			if(lists.size() == 0) { //为空提示
				
				
				FrameLayout noData = (FrameLayout) findViewById(R.id.noData);
				noData.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(StudentCenterActivity.this, OnlineSignUpActivity.class));
					}
				});
				noData.setVisibility(View.VISIBLE);
				if(adapter != null) adapter.notifyDataSetChanged();
				return;
			}
			findViewById(R.id.noData).setVisibility(View.GONE);
			datas.addAll(lists);
			// The adapter field is assigned only here, on the first non-empty refresh; later
			// refreshes only notify it.
			if(adapter == null) {
				adapter = new CommonAdapter<OrderRecordVO>(this, datas, R.layout.list_item_student_center) {
					
					@Override
					public void convert(ViewHolder helper, final OrderRecordVO item) {
						helper.setText(R.id.time, Utils.Sec2Date(item.getReserveTime(), "yyyy-MM-dd HH:mm:ss"));
						helper.setText(R.id.money, "¥" + item.getMoney());
						helper.setText(R.id.user_name, item.getName());
						helper.setText(R.id.phone, item.getContactMobile());
						helper.setText(R.id.address, item.getAddress());
						helper.setText(R.id.hint, String.format(getString(R.string.signup_project), item.getProjectTime()) );
						final TextView kefu = helper.getView(R.id.kefu);
						kefu.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//调用拨号
								String uri = "tel:" + kefu.getText().toString();  
								Intent tellIntent = new Intent(Intent.ACTION_CALL);
								tellIntent.setData(Uri.parse(uri));
								startActivity(tellIntent);
							}
						});
					}

				};
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			break;
		case 2: //加载更多
			// Appends the new page to the existing rows without clearing them.
			listView.stopLoadMore();
			datas.addAll(lists);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
		// With pageCount 3, reaching pageNum 3 disables load-more while pageNum 1 or 2 keeps it
		// enabled; a count of 0 always disables it.
		if(pageNum == pageCount || pageCount == 0) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	private void restData() {
		// Takes a fresh snapshot in seconds and goes back to page 1 before a refresh.
		refreshDate =  new Date().getTime()/1000;
		pageNum = 1;//当前页数 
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
		// The refresh time label is updated even when there is no network.
		listView.setRefreshTime(Utils.getCurrentDate2());
		if(!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			restData();
			getList(1);
		}
	}

	@Override
	public void onLoadMore() {
		if(!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			// Incremented before the request; onErrorResponse decrements it for tag 2 if the
			// request fails.
			pageNum ++;
			getList(2);
		}
	}
	
}
