/*
 * Shows the class records of one student, given by the student_id extra, as a paged
 * pull-to-refresh list, and can end every class of a project. onCreate reads the position, is_end,
 * project_id and student_id extras, initView builds the title bar and list, and getList(1) loads
 * the first page. Refresh resets paging and reloads with tag 1, and load-more appends with tag 2
 * through showList and the shared datas list. When is_end is "2", the right title button calls
 * finishAllCouse. On success it returns the caller's position with RESULT_OK and closes this
 * screen.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.CoachCourseTableVO;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.PullToRefreshSwipeMenuListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TimeTableActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshSwipeMenuListView.IXListViewListener {

	/**
	 * Created on the first successful tag-1 response in showList and reused by later reloads.
	 */
	private CommonAdapter adapter;
	private List<CoachCourseTableVO> datas = new ArrayList<>();
	private PullToRefreshSwipeMenuListView listView;
	/**
	 * One-based page sent as "page"; raised by onLoadMore and lowered again by failed tag-2
	 * requests.
	 */
	private int pageNum = 1;
	/**
	 * A page with fewer rows than this disables pull-up loading; a full page of 20 enables it.
	 */
	private int pageSize = 20;
	/**
	 * Seconds since the epoch, sent as "time"; only restData changes it.
	 */
	private long refreshDate = new Date().getTime() / 1000;
	private int pageCount = 0;

	/**
	 * Copied from the launching Intent in onCreate. student_id filters the list, project_id is
	 * sent when ending classes, and is_end decides whether the end button appears.
	 */
	private String is_end, project_id, student_id;
	/**
	 * The caller's row index, returned unchanged in the result after classes end; it defaults to
	 * -1 when the extra is absent.
	 */
	private int position;
	private TextView titlebar_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_table);
		Intent intent = getIntent();
		position = intent.getIntExtra("position", -1);
		is_end = intent.getStringExtra("is_end");
		project_id = intent.getStringExtra("project_id");
		student_id = intent.getStringExtra("student_id");

		// Must run after the extras are read, because initView checks is_end.
		initView();

		getList(1);
	}

	private void initView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setText("课程表");
		titlebar_name.setVisibility(View.VISIBLE);
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		// Only an is_end of "2" shows and wires the end-classes button; any other value leaves the
		// button in its layout default state.
		if (is_end.equals("2")) {
			
			titlebar_right.setVisibility(View.VISIBLE);
			titlebar_right.setText("结束课程");
			titlebar_right.setOnClickListener(this);
		}
		

		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setDividerHeight(0);
		// Enabled by showList once a full page arrives, which is after the adapter exists.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setBackgroundColor(getResources().getColor(
				R.color.biu_background_gray));
	}

	@Override
	public void onRefresh() {
		listView.setRefreshTime(Utils.getCurrentDate2());
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			restData();
			getList(1);
		}

	}

	/**
	 * Tag 1 replaces the list and tag 2 appends to it. The request sends token, time, page and
	 * student_id. A key of "1" leads to parsing result.list into CoachCourseTableVO rows for
	 * showList. Other keys and transport errors stop both list indicators, show the message, and
	 * roll pageNum back for tag 2.
	 */
	private void getList(final int tag) {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("time", refreshDate + "");
		params.put("page", pageNum + "");
		params.put("student_id", student_id);
		Communications
				.stringPostRequest(
						true,
						params,
						"https://school-api.example:8779/driveSchool/app_hp_findCoachClassList.action",
						getClass().getSimpleName(), new RequestCallBack() {

							@Override
							public void onResponse(JSONObject response) {
								DialogFactory.closeLoadDialog();
								JSONObject result = JSONUtil.getJSONObject(
										response, "result");
								String key = JSONUtil.getString(result, "key");
								if (key.equals("1")) {
									pageCount = JSONUtil.getInt(result,
											"pageCount");
									String jsonString = JSONUtil.getJSONArray(
											result, "list").toString();
									List<CoachCourseTableVO> list = JSONUtil
											.fromJson(
													jsonString,
													new TypeToken<List<CoachCourseTableVO>>() {
													}.getType());
									// An empty page still goes to showList, so a refresh clears
									// stale rows.
									if (list.size() == 0) {
										showTost("没有最新数据");
									}
									showList(list, tag);
								} else {
									String msg = JSONUtil.getString(result,
											"message");
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
									listView.stopRefresh();
									listView.stopLoadMore();
									// Restores pageNum so the same page is requested on the next
									// load-more.
									if (tag == 2) pageNum--;
								}
							}

							@Override
							public void onErrorResponse(String errorInfo) {
								DialogFactory.closeLoadDialog();
								listView.stopRefresh();
								listView.stopLoadMore();
								if (tag == 2) pageNum--;
								if (!Utils.isEmpty(errorInfo)) {
									Toast.makeText(getApplicationContext(),
											errorInfo, Toast.LENGTH_LONG)
											.show();
								}
							}

							@Override
							public void onUnLogin() {
								DialogFactory.closeLoadDialog();
								showTost("登录会话过期，请重新登录!");
								startActivity(new Intent(TimeTableActivity.this,
										LoginActivity.class));
							}
						});
	}

	/**
	 * Ends all classes of project_id on the server. A key of "1" hides the button, returns
	 * position with RESULT_OK and finishes this screen. Other keys and errors only show a message
	 * and leave the screen open, so the user can try again.
	 */
	private void finishAllCouse() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("project_id", project_id);
		Communications
				.stringPostRequest(
						true,
						params,
						"https://school-api.example:8779/driveSchool/app_hp_endAllClass.action",
						getClass().getSimpleName(), new RequestCallBack() {

							@Override
							public void onResponse(JSONObject response) {
								DialogFactory.closeLoadDialog();
								JSONObject result = JSONUtil.getJSONObject(
										response, "result");
								String key = JSONUtil.getString(result, "key");
								if (key.equals("1")) {
									// The button is hidden before finishing, so it cannot be
									// pressed again while this screen closes.
									titlebar_right.setVisibility(View.GONE);
									Intent intent = new Intent();
									intent.putExtra("position", position);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									String msg = JSONUtil.getString(result,
											"message");
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onErrorResponse(String errorInfo) {
								DialogFactory.closeLoadDialog();
								if (!Utils.isEmpty(errorInfo)) {
									Toast.makeText(getApplicationContext(),
											errorInfo, Toast.LENGTH_LONG)
											.show();
								}
							}

							@Override
							public void onUnLogin() {
								DialogFactory.closeLoadDialog();
								showTost("登录会话过期，请重新登录!");
								startActivity(new Intent(TimeTableActivity.this,
										LoginActivity.class));
							}
						});
	}

	/**
	 * Updates datas for the tag, then sets pull-up loading from the size of the received page.
	 */
	@SuppressWarnings("unchecked")
	private void showList(List<CoachCourseTableVO> result, int tag) {
		switch (tag) {
		case 1:
			datas.clear();
			datas.addAll(result);
			listView.stopRefresh();
			if (adapter == null) {
				adapter = new CommonAdapter<CoachCourseTableVO>(this,
						datas, R.layout.list_item_time_talbe) {

					@Override
					public void convert(ViewHolder helper,
							final CoachCourseTableVO item) {

						// Shows the student's head image with the header display options from
						// ImageUtils.
						ImageView img = helper.getView(R.id.img);

						ImageUtils.displayImageUseHeaderOptions(
								item.getStudent_head(), img);
						

						helper.setText(
								R.id.start_time,
								Utils.Sec2Date(item.getOpen_time(),
										"yyyy-MM-dd HH:mm:ss"));

						TextView endTime = helper
								.getView(R.id.end_time);
						// Cleared first, so a reused row view never shows an end time left from
						// another item.
						endTime.setText("");
						String end_time = item.getEnd_time();
						// An empty end time or "0" leaves the field blank; any other value is
						// formatted as yyyy-MM-dd HH:mm:ss.
						if (!Utils.isEmpty(end_time) && !end_time.equals("0")) {
							endTime.setText(Utils.Sec2Date(item.getEnd_time(),
									"yyyy-MM-dd HH:mm:ss"));
						}
						TextView status = helper
								.getView(R.id.status);
						TextView money = helper.getView(R.id.money);
						money.setText("¥"+item.getMoney());
						// A type of "2" shows the class as in progress, with status and money in
						// red; any other type shows it as ended, in gray.
						if (item.getType().equals("2")) {
							status.setText("进行中");
							money.setTextColor(getResources().getColor(R.color.biu_text_red));
							status.setTextColor(getResources()
									.getColor(R.color.biu_text_red));
						} else {
							status.setText("已结束");
							status.setTextColor(getResources().getColor(
									R.color.biu_text_gray));
							money.setTextColor(getResources().getColor(
									R.color.biu_text_gray));
						}
					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.onDateChange(datas);
			}
			break;

		// Appends to the adapter created by the tag-1 branch, which always runs before load-more
		// is enabled.
		case 2:
			listView.stopLoadMore();
			datas.addAll(result);
			adapter.notifyDataSetChanged();
			break;
		}

		// For example, a page of 20 rows keeps pull-up loading on, while a page of 5 turns it off.
		if (result.size() < pageSize) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	/**
	 * With no network the load-more indicator is stopped and pageNum is left unchanged.
	 */
	@Override
	public void onLoadMore() {
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			pageNum++;
			getList(2);
		}
	}

	/**
	 * Starts a new listing with a fresh time value and page 1.
	 */
	private void restData() {
		refreshDate = new Date().getTime() / 1000;
		pageNum = 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		// This branch is reachable only when initView attached the listener, which requires is_end
		// to be "2".
		case R.id.titlebar_right:
			finishAllCouse();;
			break;
		}
	}

}
