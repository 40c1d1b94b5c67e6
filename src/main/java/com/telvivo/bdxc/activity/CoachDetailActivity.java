/*
 * Shows a coach's profile header and a pageable list of evaluations of that coach. onCreate reads
 * the coach_id and distance extras, builds the views, and then starts two independent requests:
 * one fills `bean` and the header, and the other loads evaluation page 1. Paging state (pageNum,
 * pageSize, refreshDate, pageCount) is shared by pull-to-refresh, load-more and the return from
 * EvaluateActivity. A refresh resets to page 1 with a new timestamp, while load-more advances
 * pageNum and rolls it back on failure. The call button needs a stored token; it dials the coach's
 * mobile and then reports the consultation to the server.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.CoachInfoVO;
import com.telvivo.bdxc.model.EvaluateVO;
import com.telvivo.bdxc.util.DoubleUtil;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 教练详情
public class CoachDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener
{
 
	private TextView titlebar_name;
	private ImageView user_icon;
	
	private RatingBar ratingBar;
	private TextView school;
	private TextView jiaolian_num;
	private TextView juli;
	private TextView good_rate;
	private TextView age;
	private TextView rush_num;
	private String distance;
	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<EvaluateVO> adapter;
	/**
	 * Backing list handed to the adapter; page-1 responses replace its contents and load-more
	 * responses append to it.
	 */
	private ArrayList<EvaluateVO> datas = new ArrayList<EvaluateVO>();
	
	private String coach_id;
	private CoachInfoVO bean;
	
	// 分页参数
	private int pageNum = 1;
	/**
	 * Sent as "list_count" with every page request.
	 */
	private int pageSize = 20;
	/**
	 * Seconds since the epoch, set in onCreate and restData and sent as "time", so every page of
	 * one list passes the same value until the next refresh.
	 */
	private long refreshDate;
	/**
	 * Taken from "pagecount" on each successful evaluation response; while it is 0, load-more
	 * stays off.
	 */
	private int pageCount = 0;
	
	/**
	 * Filled only when the call button is tapped, and sent by tellCall.
	 */
	private String token = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_detail);
		// Integer division drops the milliseconds.
		refreshDate = new Date().getTime()/1000;
		getIntentData();
		initView();
		getCoachInfo();
		// Tag 1 means the response replaces the list.
		getCoachEvaluateInfo(1);
	}
	
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		coach_id = bundle.getString("coach_id");
		distance = bundle.getString("distance");
	}
	
	private void initView(){
		titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		TextView titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText("评价");
		
		user_icon = (ImageView) findViewById(R.id.user_icon);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		school = (TextView) findViewById(R.id.school);
		jiaolian_num = (TextView) findViewById(R.id.jiaolian_num);
		juli = (TextView) findViewById(R.id.juli);
		good_rate = (TextView) findViewById(R.id.good_rate);
		age = (TextView) findViewById(R.id.age);
		rush_num = (TextView) findViewById(R.id.rush_num);
		
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more starts off and is enabled by refreshListView only when more pages remain.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		
		titlebar_left.setOnClickListener(this);
		findViewById(R.id.right_layout).setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
		
	}
	
	
	
	private void getCoachInfo(){
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("coach_id", coach_id);
		Communications.stringRequestData(params, "https://server.example:8779/driveSchool/app_findCoachInfo.action", getClass().getSimpleName().toString(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				JSONObject result = JSONUtil.getJSONObject(response, "result");
				if(JSONUtil.getString(result, "key").equals("1")){
					JSONObject  info= JSONUtil.getJSONObject(result,"info");
					// `bean` is set only on a successful response; the call button does nothing
					// while it is still null.
					bean = JSONUtil.fromJson(info.toString(), CoachInfoVO.class);
					setViewData();
				}else{
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
				DialogFactory.closeLoadDialog();
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				if(!Utils.isEmpty(errorInfo)){
					showTost(errorInfo);
				}
			}
			
			@Override
			public void onUnLogin() {
				startActivity(new Intent(CoachDetailActivity.this,LoginActivity.class));
			}
		});
	}
	
	/**
	 * Tag 1 loads page 1 and replaces the list; tag 2 appends the page in pageNum. The numeric
	 * parameters are sent as strings.
	 */
	private void getCoachEvaluateInfo(final int tag){
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("coach_id", coach_id);
		params.put("page", pageNum+"");
		params.put("list_count", pageSize+"");
		params.put("time", refreshDate+"");
		Communications.stringRequestData(params, "https://server.example:8779/driveSchool/app_findCoachEvaluateList.action", getClass().getSimpleName().toString(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				JSONObject result = JSONUtil.getJSONObject(response, "result");
				if(JSONUtil.getString(result, "key").equals("1")){
					pageCount = JSONUtil.getInt(result, "pagecount");
					// The clear waits for the response, so the old rows stay visible while the
					// request runs.
					if(tag == 1){
						datas.clear();
					}
					
					
					JSONArray list = JSONUtil.getJSONArray(result, "list");
					for(int i = 0;i<list.length();i++){
						EvaluateVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(), EvaluateVO.class);
						datas.add(bean);
					}
					refreshListView(tag);
				}else{
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
					listView.stopRefresh();
					listView.stopLoadMore();
					// Undoes the increment made in onLoadMore, so the next attempt asks for the
					// same page; for example, 2 becomes 3 on load-more and returns to 2 on
					// failure.
					if (tag == 2) pageNum--;
				}
				DialogFactory.closeLoadDialog();
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				listView.stopRefresh();
				listView.stopLoadMore();
				// Same rollback on a network error as on a server-side failure.
				if (tag == 2) pageNum--;
				if(!Utils.isEmpty(errorInfo)){
					showTost(errorInfo);
				}
			}
			
			@Override
			public void onUnLogin() {
				startActivity(new Intent(CoachDetailActivity.this,LoginActivity.class));
			}
		});
	}
	
	private void tellCall(){
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("coach_id", coach_id);
		// The token comes from onClick, and the account id from the shared
		// MyApplication.centerInfo.
		params.put("account_id", MyApplication.centerInfo.getAccountId());
		
		Communications.stringRequestData(params, "https://server.example:8779/driveSchool/app_phoneConsult.action", getClass().getSimpleName().toString(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				try{
				DialogFactory.closeLoadDialog();
				JSONObject result = JSONUtil.getJSONObject(response, "result");
				
				if(result.getString("key").equals("1")){
				}else{
					String msg = result.getString("message");
					showTost(msg);
				}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				if(!Utils.isEmpty(errorInfo)){
					showTost(errorInfo);
				}
			}
			
			@Override
			public void onUnLogin() {
				showTost("登录会话过期，请重新登录!");
				startActivity(new Intent(CoachDetailActivity.this,LoginActivity.class));
			}
		});
	}
	
	// 配置adapter 刷新ui
	protected void refreshListView(int tag) {
		// Tag 2 comes only from onLoadMore, which is reachable only after this method has enabled
		// it following a tag-1 response that created the adapter.
		switch(tag){
		case 1:
			listView.stopRefresh();
			// The adapter is built once over `datas`; later page-1 loads only notify it because
			// the same list object was refilled.
			if(adapter == null){
				adapter = new CommonAdapter<EvaluateVO>(this,datas,R.layout.list_evaluate_item) {
					
					@Override
					public void convert(ViewHolder helper, EvaluateVO item) {
						// The reviewer's mobile is shown masked, and the evaluation time, given in
						// seconds, is formatted with the pattern.
						helper.setText(R.id.name,Utils.replacePhoneWithAsterisk(item.getBind_mobile()));
						helper.setText(R.id.time,Utils.Sec2Date(item.getEvaluate_time(), "yyyy-MM-dd HH:mm:ss"));
						RatingBar ratingBar = helper.getView(R.id.ratingBar);
						float rating = Utils.isFloat(item.getEvaluate_score());
						ratingBar.setRating(rating);
						helper.setText(R.id.content,item.getEvaluate_content());
					}
				};
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			listView.stopLoadMore();
			adapter.notifyDataSetChanged();
			break;
		}
		
		// With pageCount 3, pageNum 3 disables load-more and pageNum 2 enables it; a pageCount of
		// 0 disables it as well.
		if(pageNum == pageCount || pageCount == 0){
			listView.setPullLoadEnable(false);
		}else {
			listView.setPullLoadEnable(true);
		}
		
	}
	
	
	// 数据重新加载
	private void restData(){
		// Resets paging only; old rows stay until the tag-1 response clears `datas`.
		refreshDate = new Date().getTime() / 1000;
		pageNum = 1;
	}
	
	// 设置数据
	protected void setViewData() {
		titlebar_name.setText(bean.getCoach_name());
		ImageUtils.displayImageUseHeaderOptions(Utils.getString(bean.getCoach_url()), user_icon);
		// Turns the percentage into stars by dividing by 20, so a good rate of 90 gives a rating
		// of 4.5.
		float rating = Utils.isFloat(bean.getGood_rate())/20;
		ratingBar.setRating(rating);
		school.setText(Utils.getString(bean.getSchool_name()));
		jiaolian_num.setText(Utils.getString(bean.getCard_number()));
		// The distance is treated as metres: 2500 is shown as kilometres via div with scale 2,
		// while 800 stays in metres and prints as "800.0米" because dis is a double.
		double dis = Utils.isDouble(distance);
		if(dis>1000){
			juli.setText(DoubleUtil.div(dis, 1000.0, 2) +"公里");
		}else{
			juli.setText(dis+"米");
		}
		good_rate.setText(Utils.getString(bean.getGood_rate())+"%");
		String driveAge = Utils.getString(bean.getDrive_age());
		// A missing drive age is shown as 0.
		age.setText((Utils.isEmpty(driveAge)?0:driveAge)+"年");
		rush_num.setText(Utils.getString(bean.getServer_number())+"人");
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 19 is EvaluateActivity; on RESULT_OK, evaluations reload from page 1 with a new
		// timestamp so the new entry shows.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 19:
				restData();
				getCoachEvaluateInfo(1);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.right_layout:
			Intent intent = new Intent(this,EvaluateActivity.class);
			intent.putExtra("coach_id", coach_id);
			startActivityForResult(intent, 19);
			break;
		case R.id.btn:
			// The token is re-read on every tap, so a login made after this screen opened is
			// picked up.
			token = PreferencesUtils.getString(getApplicationContext(), "token");
			if(Utils.isEmpty(token)){
				showTost("请先登录");
				startActivity(new Intent(this,LoginActivity.class));
			}else if(bean != null){
				//用intent启动拨打电话  
				String uri = "tel:" + bean.getCoach_contactMobile() ;  
				// ACTION_CALL dials at once rather than opening the dialer, which requires the
				// CALL_PHONE permission.
				Intent tellIntent = new Intent(Intent.ACTION_CALL);  
				tellIntent.setData(Uri.parse(uri));  
				startActivity(tellIntent);
				
				// The consultation is reported right after the call intent starts, using the token
				// read above.
				tellCall();
			}
			break;
		}
		
	}



	@Override
	public void onRefresh() {
		// The refresh time label is updated even when offline.
		listView.setRefreshTime(Utils.getCurrentDate2());
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			restData();
			getCoachEvaluateInfo(1);
		}
	}



	@Override
	public void onLoadMore() {
		if(!Utils.isNetworkConnected(getApplicationContext())){
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		}else{
			// 加载更多
			pageNum++;
			// pageNum was already advanced; both failure paths in getCoachEvaluateInfo step it
			// back.
			getCoachEvaluateInfo(2);
		}
	}

}
