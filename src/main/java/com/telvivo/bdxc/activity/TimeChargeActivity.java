/*
 * A screen that lists students with a timed-charge lesson, and lets the coach start or pause the
 * timer and end a lesson from each row. getList fetches pages of the list, and showList either
 * replaces or appends them in datas, which is the list the adapter reads. Row buttons call
 * startCoach and finishCoach; these update the bound row in place instead of reloading the list.
 * finishCoach opens a summary dialog whose button calls notificationStudent. Pull-to-refresh goes
 * through onRefresh, and paging goes through onLoadMore. Every request shows the shared load
 * dialog, and every callback closes it.
 */
package com.telvivo.bdxc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.CoachCourseVO;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.mydialog.DialogListener;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.PullToRefreshSwipeMenuListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TimeChargeActivity extends BaseActivity implements
		PullToRefreshSwipeMenuListView.IXListViewListener, View.OnClickListener {

	/**
	 * The adapter is built on this same list instance, so it must be changed with clear and addAll
	 * rather than replaced.
	 */
	private List<CoachCourseVO> datas = new ArrayList<CoachCourseVO>();
	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter adapter;
	/**
	 * pageNum is 1-based and is sent as "page". pageSize is never sent; showList uses it only to
	 * decide whether another page may exist.
	 */
	private int pageNum = 1, pageSize = 20;
	/**
	 * Snapshot time in seconds, sent as "time". It stays the same across the page requests of one
	 * refresh and is renewed only by restData.
	 */
	private long refreshDate = new Date().getTime() / 1000;
	private int pageCount = 0;
	/**
	 * Hourly price taken from the latest list response; caculateMoney uses it when startCoach
	 * reports elapsed time.
	 */
	private float unitPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_charge);
		inintView();
		// Tag 1 means the first load replaces datas and creates the adapter.
		getList(1);
	}

	private void inintView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("计时收费");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);

		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Loading more starts disabled and is switched on only by showList, after a page has
		// arrived.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		listView.setBackgroundColor(getResources().getColor(R.color.biu_background_gray));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is offset by one, so list row 0 is treated as a non-data
				// row and datas index 0 sits at row 1. The same index is passed on as "position"
				// so onActivityResult can find the item again.
				CoachCourseVO bean = datas.get(position - 1);
				Intent intent = new Intent(TimeChargeActivity.this,
						TimeTableActivity.class);
				intent.putExtra("position", position - 1);
				intent.putExtra("project_id", bean.getId());
				intent.putExtra("student_id", bean.getStudent_id());
				intent.putExtra("is_end", bean.getIs_end());
				startActivityForResult(intent, 27);
			}
		});
	}

	/**
	 * Tag 1 replaces the list and tag 2 appends a page. Besides the token, it sends refreshDate
	 * and pageNum, so callers set those fields before calling.
	 */
	private void getList(final int tag) {

		DialogFactory.getInstance(this).showLoadDialog("");

		HashMap<String, Object> params = new HashMap<String, Object>();
		/* 加入token验证 */
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("time", refreshDate + "");
		params.put("page", pageNum + "");
		Communications.stringPostRequest(true, params,
				"https://api.example:8779/driveSchool/app_hp_findCoachForTimeList.action",
				getClass().getSimpleName(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						// Any "key" other than "1" is handled as a failure that carries a server
						// "message".
						if (JSONUtil.getString(result, "key").equals("1")) {
							pageCount = JSONUtil
									.getInt(result, "pageCount");
							String str = JSONUtil.getJSONArray(result, "list")
									.toString();
							List<CoachCourseVO> list = JSONUtil.fromJson(str,
									new TypeToken<List<CoachCourseVO>>() {
									}.getType());

							unitPrice = Utils.isFloat(JSONUtil.getString(result, "unitPrice"));
							if (list.size() == 0) {
								showTost("没有最新数据");
							}
							// An empty list still goes through showList, so a refresh with no data
							// clears datas and turns paging off.
							showList(list, tag);

						} else {
							String msg = JSONUtil.getString(result, "message");
							Toast.makeText(TimeChargeActivity.this
									.getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
							listView.stopRefresh();
							listView.stopLoadMore();
							// Undoes the pageNum++ in onLoadMore, so a failed page is requested
							// again next time instead of being skipped.
							if (tag == 2) pageNum--;
						}

					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						listView.stopRefresh();
						listView.stopLoadMore();
						// Same rollback as the failed-key branch, because a network error also
						// leaves the page unloaded.
						if (tag == 2) pageNum--;
						if (!Utils.isEmpty(errorInfo)) {
							Toast.makeText(TimeChargeActivity.this
									.getApplicationContext(), errorInfo,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(TimeChargeActivity.this,
								LoginActivity.class));

					}

				});
	}

	/**
	 * Toggles the timer for one student and redraws only the row bound to helper. The item in
	 * datas is not changed, so a later rebind of that row shows the item's stored values again.
	 */
	private void startCoach(final ViewHolder helper, final CoachCourseVO item) {

		DialogFactory.getInstance(this).showLoadDialog("");

		HashMap<String, Object> params = new HashMap<String, Object>();
		/* 加入token验证 */
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("student_id", item.getStudent_id());

		Communications.stringPostRequest(true, params,
				"https://api.example:8779/driveSchool/app_hp_timeRecord.action",
				getClass().getSimpleName(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						if (JSONUtil.getString(result, "key").equals("1")) {

							JSONObject info = JSONUtil.getJSONObject(result,
									"info");
							String open_time = JSONUtil.getString(info,
									"open_time");
							String end_time = JSONUtil.getString(info,
									"end_time");
							long time = JSONUtil.getLong(info, "time");
							String type = JSONUtil.getString(info, "type");

							// When time is 0 the money cell keeps its current text rather than
							// showing a computed zero.
							if (time != 0) {
								float money = caculateMoney(time);
								helper.setText(R.id.money, "¥" + money);
							}
							helper.setText(R.id.start_time, Utils.Sec2Date(open_time,
									"yyyy-MM-dd HH:mm:ss"));

							TextView endTime = helper.getView(R.id.end_time);
							// Cleared first, so a response with an empty end_time or "0" leaves
							// the cell blank instead of showing an older value.
							endTime.setText("");
							if (!Utils.isEmpty(end_time)
									&& !end_time.equals("0"))
								endTime.setText(Utils.Sec2Date(end_time,
										"yyyy-MM-dd HH:mm:ss"));

							helper.setText(R.id.start_pause_btn,
									type.equals("1") ? "暂停"
											: "开始");

						} else {
							String msg = JSONUtil.getString(result, "message");
							Toast.makeText(TimeChargeActivity.this
									.getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							Toast.makeText(TimeChargeActivity.this
									.getApplicationContext(), errorInfo,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(TimeChargeActivity.this,
								LoginActivity.class));

					}

				});
	}

	/**
	 * Turns elapsed seconds into a charge in steps of half an hour. Seconds past a whole minute
	 * are dropped. For example, with unitPrice 100: 3900 s is 65 min, so 1 h plus 5 min gives 100.
	 * 5400 s is 90 min, so 1 h plus 30 min gives 150. 3000 s is 50 min, so 0 h plus 50 min gives
	 * 100. Zero or negative time gives 0.
	 */
	public float caculateMoney(long time) {
		float totalMoney = 0;
		if (time > 0) {
			int minute = (int) (time / 60);
			int hour = minute / 60;
			// minutes past the full hours are charged as nothing, half or a whole hour
			int restMinute = minute % 60;
			// Exactly 15 leftover minutes is still free, and exactly 45 still adds only half the
			// price.
			if (restMinute <= 15) {
				totalMoney += hour * unitPrice;
			} else if (restMinute > 15 && restMinute <= 45) {
				totalMoney += hour * unitPrice
						+ unitPrice / 2;

			} else {
				totalMoney += hour * unitPrice + unitPrice;
			}
		}
		return totalMoney;
	}

	/**
	 * Ends a student's lesson. The server returns the record id, the duration in seconds and the
	 * money, which fill the row and a summary dialog.
	 */
	private void finishCoach(final ViewHolder helper, final CoachCourseVO item) {

		DialogFactory.getInstance(this).showLoadDialog("");

		HashMap<String, Object> params = new HashMap<String, Object>();
		/* 加入token验证 */
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("student_id", item.getStudent_id());

		Communications.stringPostRequest(true, params,
				"https://api.example:8779/driveSchool/app_hp_endClass.action",
				getClass().getSimpleName(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						if (JSONUtil.getString(result, "key").equals("1")) {

							// The id is kept because the dialog's button later passes it to
							// notificationStudent.
							final String id = JSONUtil.getString(result, "id");
							final long time = JSONUtil.getLong(result, "time");
							final String money = JSONUtil.getString(result,
									"money");

							helper.setText(R.id.money, "¥" + money);
							// The end time shown is the device's current date as
							// Utils.getCurrentDate2 formats it, not a time from the server.
							helper.setText(R.id.end_time, Utils.getCurrentDate2());
							helper.setText(R.id.start_pause_btn, "开始");

							DialogFactory.getInstance(TimeChargeActivity.this)
									.showDialog(R.layout.pop_course_complete,
											R.style.CustomDialog, 0,
											Gravity.CENTER, 0.65f, 0.4f,
											new DialogListener() {
												@Override
												public void OnInitViewListener(
														View v) {

													TextView name = (TextView) v
															.findViewById(R.id.name);
													name.setText(item
															.getStudent_name());

													TextView timeTv = (TextView) v
															.findViewById(R.id.time);
													// The seconds value is cast to int before
													// formatting, so it must fit in an int.
													timeTv.setText(Utils
															.secToTime((int) time));

													TextView moneyTv = (TextView) v
															.findViewById(R.id.money);
													moneyTv.setText("¥" + money);
												}

												@Override
												public void OnViewClickListener(
														final View v,
														final Dialog dialog) {
													// With cancel turned off, back and outside taps do
													// nothing, and only the btn and close views can
													// dismiss the dialog.
													dialog.setCancelable(false);
													v.findViewById(R.id.btn)
															.setOnClickListener(
																	new View.OnClickListener() {

																		@Override
																		public void onClick(
																				View v) {
																			// Sends the notification before dismissing. The
																			// request runs on its own callback, so dismissing
																			// does not cancel it.
																			notificationStudent(id);
																			dialog.dismiss();
																		}
																	});
													v.findViewById(R.id.close)
															.setOnClickListener(
																	new View.OnClickListener() {

																		@Override
																		public void onClick(
																				View v) {
																			dialog.dismiss();
																		}
																	});
												}

											});

						} else {
							String msg = JSONUtil.getString(result, "message");
							Toast.makeText(TimeChargeActivity.this
									.getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							Toast.makeText(TimeChargeActivity.this
									.getApplicationContext(), errorInfo,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(TimeChargeActivity.this,
								LoginActivity.class));

					}

				});
	}

	/**
	 * Sends the finished record's id so the server can prompt the student, and toasts the result.
	 */
	private void notificationStudent(String countId) {
		DialogFactory.getInstance(this).showLoadDialog("");

		HashMap<String, Object> params = new HashMap<String, Object>();
		/* 加入token验证 */
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("id", countId);
		Communications.stringPostRequest(true, params,
				"https://api.example:8779/driveSchool/app_hp_pushToStudent.action",
				getClass().getSimpleName(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						if (JSONUtil.getString(result, "key").equals("1")) {

							showTost("已提示学员付款...");
						} else {
							String msg = JSONUtil.getString(result, "message");
							Toast.makeText(TimeChargeActivity.this
									.getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							Toast.makeText(TimeChargeActivity.this
									.getApplicationContext(), errorInfo,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(TimeChargeActivity.this,
								LoginActivity.class));

					}

				});
	}

	private void showList(List<CoachCourseVO> result, int tag) {

		switch (tag) {
		case 1:

			// Tag 1 clears and refills the shared list instead of replacing the reference, because
			// the adapter holds this same instance.
			datas.clear();
			datas.addAll(result);
			listView.stopRefresh();
			if (adapter == null) {
				// The adapter is created only once; later refreshes go through onDateChange.
				adapter = new CommonAdapter<CoachCourseVO>(this, datas,
						R.layout.list_item_time_charge) {
					@Override
					public void convert(final ViewHolder helper,
							final CoachCourseVO item) {

						ImageView img = helper.getView(R.id.img);
						ImageUtils.displayImageUseHeaderOptions(
								item.getStudent_head(), img);

						helper.setText(R.id.name,
								item.getStudent_name());

						helper.setText(R.id.start_time, item
								.getOpen_time().equals("0") ? "" : Utils.Sec2Date(item
								.getOpen_time(), "yyyy-MM-dd HH:mm:ss"));

						TextView endTime = helper.getView(R.id.end_time);
						// Rows are recycled, so every field and listener is set on each bind;
						// otherwise values from a previously bound item would show through.
						endTime.setText("");
						String end_time = item.getEnd_time();
						if (!Utils.isEmpty(end_time)
								&& !end_time.equals("0"))
							endTime.setText(Utils.Sec2Date(item
									.getEnd_time(), "yyyy-MM-dd HH:mm:ss"));

						helper.setText(R.id.money, "¥" + item.getMoney());

						TextView finsh_btn = helper.getView(R.id.finsh_btn);

						TextView start_pause_btn = helper
								.getView(R.id.start_pause_btn);
						final String checkType = item.getCheck_type();

						// Check type "1" or "2" locks the row: the start/pause button is hidden
						// and the finish button is greyed out.
						if (checkType.equals("2") || checkType.equals("1")) {
							start_pause_btn.setVisibility(View.GONE);
							if (checkType.equals("2")) {
								finsh_btn.setText("已结束");
							} else {
								finsh_btn.setText("审核中");
							}

							finsh_btn.setTextColor(getResources().getColor(
									R.color.biu_text_gray));
							finsh_btn.setBackgroundResource(R.drawable.button_gray2);
							// Clears a listener left over from a recycled row that was still
							// active.
							finsh_btn.setOnClickListener(null);
						} else {
							start_pause_btn.setVisibility(View.VISIBLE);
							start_pause_btn.setText(item.getType()
									.equals("1") ? "开始" : "暂停");
							start_pause_btn
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// helper and item are final captures of this bind, so
											// the callback writes into whichever row this helper
											// is bound to when the response arrives.
											startCoach(helper, item);
										}
									});
							finsh_btn.setText("结束");
							finsh_btn.setTextColor(getResources().getColor(
									R.color.biu_text_orange));
							finsh_btn
									.setBackgroundResource(R.drawable.button_orange);

							finsh_btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									finishCoach(helper, item);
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

		// Appends a page. The adapter already exists here, because paging is enabled only after an
		// earlier showList.
		case 2:
			listView.stopLoadMore();
			datas.addAll(result);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

		// A full page (20 items) suggests there may be more, so paging is enabled. A shorter page,
		// for example 7 items, turns it off.
		if (result.size() < pageSize) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onRefresh() {
		listView.setRefreshTime(Utils.getCurrentDate2());
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			// Resets the snapshot time and page before the reload, so the first page is requested
			// again with a new time.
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
			// The page is advanced before the request, and getList rolls it back on failure.
			pageNum++;
			getList(2);
		}
	}

	private void restData() {
		refreshDate = new Date().getTime() / 1000;
		pageNum = 1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Matches the request code used when the row click opens TimeTableActivity.
			case 27:
				// A result without "position" gets -1 and skips the update, but the list is still
				// redrawn.
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					datas.get(position).setIs_end("1");
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
}
