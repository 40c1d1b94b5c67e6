/*
 * Lists the logged-in student's course records a page at a time from a remote endpoint and lets
 * the student pay for unpaid ones. onCreate sets up the title bar and a pull-to-refresh list, then
 * calls getList(1) for the first page. onRefresh resets the time snapshot and page and reloads
 * with tag 1, while onLoadMore advances pageNum and calls getList(2) to append. Each successful
 * response goes through showList, which replaces or extends the shared datas list behind a single
 * adapter. The pay button starts a payment screen with request code 29, and onActivityResult marks
 * that row paid when the screen returns RESULT_OK.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.StudentCourseVO;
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

/**
 * 计时收费学员
 */
public class TimeChargeStudentActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {

	/**
	 * Built once, on the first successful tag-1 response in showList; later full reloads reuse it
	 * through onDateChange.
	 */
	private CommonAdapter<StudentCourseVO> adapter;
	/**
	 * This is the list handed to the adapter, so showList clears and refills it in place rather
	 * than assigning a new list.
	 */
	private List<StudentCourseVO> datas = new ArrayList<>();
	private PullToRefreshSwipeMenuListView listView;
	/**
	 * One-based page number sent as "page"; onLoadMore raises it before requesting and the failure
	 * paths lower it again, so a retry asks for the same page.
	 */
	private int pageNum = 1;
	/**
	 * A page returning fewer rows than this turns pull-up loading off: 20 rows keeps it on, 7 rows
	 * turns it off.
	 */
	private int pageSize = 20;
	/**
	 * Seconds since the epoch, sent as "time"; only restData changes it, so all load-more requests
	 * after a refresh send the same value.
	 */
	private long refreshDate = new Date().getTime() / 1000;
	private int pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);

		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("课程表");

		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setXListViewListener(this);
		// Stays off until showList sees a full first page, which also guarantees the adapter
		// exists before any tag-2 append.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);

		getList(1);

	}

	/**
	 * Tag 1 replaces the list and tag 2 appends to it. A key of "1" leads to parsing result.list
	 * and calling showList. Any other key, or a transport error, stops both list indicators, shows
	 * the message, and for tag 2 rolls pageNum back. onUnLogin opens the login screen.
	 */
	private void getList(final int tag) {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("time", refreshDate + "");
		params.put("page", pageNum + "");
		Communications
				.stringPostRequest(
						false,
						params,
						"https://school-api.example:8779/driveSchool/app_hp_findStuProject.action",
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
									List<StudentCourseVO> list = JSONUtil
											.fromJson(
													jsonString,
													new TypeToken<List<StudentCourseVO>>() {
													}.getType());
									// An empty page still reaches showList, so a refresh clears
									// old rows and stops the refresh indicator.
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
									// Undoes the increment from onLoadMore so the failed page is
									// requested again.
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
								startActivity(new Intent(
										TimeChargeStudentActivity.this,
										LoginActivity.class));
							}
						});
	}

	/**
	 * Applies a fetched page to datas according to tag, then sets pull-up loading from the page's
	 * size.
	 */
	private void showList(List<StudentCourseVO> result, int tag) {

		switch (tag) {
		case 1:
			// Clearing before adding keeps a refresh from leaving rows of the previous listing.
			datas.clear();
			datas.addAll(result);
			listView.stopRefresh();
			if (adapter == null) {
				adapter = new CommonAdapter<StudentCourseVO>(this, datas,
						R.layout.list_item_schedule1) {

					@Override
					public void convert(final ViewHolder helper,
							final StudentCourseVO item) {
						// Both times are formatted with the pattern yyyy-MM-dd HH:mm:ss and
						// substituted into the string resource's format.
						helper.setText(
								R.id.start_time,
								String.format(getString(R.string.start_time),
										Utils.Sec2Date(item.getOpen_time(),
												"yyyy-MM-dd HH:mm:ss")));
						helper.setText(R.id.end_time,
								String.format(getString(R.string.end_time),
										Utils.Sec2Date(item.getEnd_time(),
												"yyyy-MM-dd HH:mm:ss")));
						helper.setText(R.id.money, "¥" + item.getMoney());
						helper.setText(
								R.id.time,
								"总耗时："
										+ Utils.secToTime(Utils.isInteger(item
												.getTime())));
						TextView type = helper.getView(R.id.type);
						TextView btn = helper.getView(R.id.btn);
						// A type of "1" shows the row as finished and paid; any other value shows
						// the orange pay button. Setting the listener to null removes a pay
						// handler left on this row view by an earlier unpaid item.
						if (item.getType().equals("1")) {
							type.setText("已完成");
							type.setTextColor(getResources().getColor(
									R.color.biu_text_gray));
							btn.setText("已付款");
							btn.setBackgroundResource(R.drawable.button_gray2);
							btn.setOnClickListener(null);
						} else {
							type.setText("待付款");
							type.setTextColor(getResources().getColor(
									R.color.biu_text_orange));
							btn.setText("付款");
							type.setTextColor(getResources().getColor(
									R.color.biu_text_orange));
							btn.setBackgroundResource(R.drawable.button_orange);
							btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											TimeChargeStudentActivity.this,
											OrderPay2Activity.class);
									// The row position travels to the payment screen and is
									// expected back in the result, so onActivityResult can find
									// the same entry in datas.
									intent.putExtra("position", helper.getPosition());
									datas.get(helper.getPosition());
									intent.putExtra("bean", item);
									// Request code 29 is the only code handled in
									// onActivityResult.
									startActivityForResult(intent, 29);
								}
							});
						}
					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.onDateChange(datas);
			}
			break;

		// Appends to the existing adapter, which the tag-1 branch always creates before load-more
		// can be enabled.
		case 2:
			listView.stopLoadMore();
			datas.addAll(result);
			adapter.notifyDataSetChanged();
			break;
		}

		if (result.size() < pageSize) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success the row at the returned position is set to type "1" locally, so it redraws as
		// paid without another request.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 29:
				int position = data.getIntExtra("position", -1);
				datas.get(position).setType("1");
				adapter.notifyDataSetChanged();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
		// Without a network the refresh indicator is stopped at once and no request is made.
		listView.setRefreshTime(Utils.getCurrentDate2());
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			restData();
			getList(1);
		}

	}

	@Override
	public void onLoadMore() {
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			// Advances before the request; getList's failure paths decrement it again.
			pageNum++;
			getList(2);
		}
	}

	/**
	 * Starts a new listing: a fresh time snapshot and page 1.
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
		}
	}

}
