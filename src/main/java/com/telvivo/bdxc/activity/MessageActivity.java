/*
 * Shows the user's message notifications in a paged, pull-to-refresh list and lets them delete one
 * message by swiping or all of them from the title bar. getMessageList posts the page number, page
 * size, a fixed timestamp and the stored token. Its callback either replaces datas (tag 1) or
 * appends to it (tag 2), and refreshListView then updates the adapter and the load-more switch.
 * onRefresh resets the paging state through restData, while onLoadMore advances pageNum and the
 * failure paths roll it back. Both delete calls remove entries from the same datas list the
 * adapter displays.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.MessageVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.PullToRefreshSwipeMenuListView;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.SwipeMenu;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.SwipeMenuCreator;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息通知
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshSwipeMenuListView.IXListViewListener {
	private PullToRefreshSwipeMenuListView listView;
	private ArrayList<MessageVO> datas = new ArrayList<MessageVO>();
	private CommonAdapter<MessageVO> adapter;

	private TextView titlebar_right;
	private RelativeLayout right_layout;

	/**
	 * pageNum is one-based: restData resets it to 1, and refreshListView compares it with the
	 * server's pagecount.
	 */
	private int pageNum=1, pageSize = 20;// 默认20条
	/**
	 * Unix time in seconds, sent as time with each page request. It changes only in restData, so
	 * every page fetched after a refresh carries the same value.
	 */
	private long refreshDate = new Date().getTime()/1000;// 默认当前时间
	/**
	 * Total page count from the last successful list response. It is 0 until then, which keeps
	 * load-more disabled in refreshListView.
	 */
	private int pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
		getMessageList(1);
	}

	private void initView() {
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);

		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("消息通知");

		titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText("清空");
		right_layout = (RelativeLayout) findViewById(R.id.right_layout);
		// The clear button starts inert and becomes clickable through checkClearBtnClcikable once
		// messages are loaded.
		right_layout.setClickable(false);
		right_layout.setFocusable(false);
		right_layout.setOnClickListener(this);

		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		// 设置滑动菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// listener item click event
		listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the only item the creator adds, the delete button.
				switch (index) {
				case 0:
					// delete
					deleteOneMessage(position);
					break;
				default:
					break;
				}
			}
		});

		// set SwipeListener
		listView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		// test item long click
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getApplicationContext(),
						position + " long click", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unconsumed, so all it does is show a toast
				// with the row position.
				return false;
			}
		});
	}

	/**
	 * 获取消息记录
	 * 
	 * @param tag 1 刷新, 2 加载更多
	 */
	private void getMessageList(final int tag) {
		DialogFactory.getInstance(this).showLoadDialog("");
		// Page number, page size and refreshDate are sent as strings, and the token is read from
		// preferences under token.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", pageNum + "");
		params.put("list_count", pageSize + "");
		params.put("time", refreshDate + "");
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));

		Communications.stringRequestData(params,
				"https://app.example:8779/driveSchool/app_hp_messageList.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						String key = JSONUtil.getString(result, "key");
						// Only a key of 1 counts as success; any other key shows the server's
						// message instead.
						if (key.equals("1")) {
							pageCount = JSONUtil.getInt(result, "pagecount");
							if (tag == 1) {
								// With tag 1 the earlier pages are discarded before the new list
								// is appended, so a refresh replaces the rows rather than merging
								// them.
								datas.clear();// 清空原有数据
							}
							JSONArray list = JSONUtil.getJSONArray(result,
									"list");
							for (int i = 0; i < list.length(); i++) {
								MessageVO bean = JSONUtil.fromJson(
										JSONUtil.getJSONObject(list, i)
												.toString(), MessageVO.class);
								datas.add(bean);
							}
							// The clear button is enabled before refreshListView runs, so it is
							// clickable as soon as rows appear.
							checkClearBtnClcikable();
							refreshListView(tag);
						} else {
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
							listView.stopRefresh();
							listView.stopLoadMore();
							// This undoes the increment made in onLoadMore: a failed load of page
							// 3 leaves pageNum at 2, so the next pull asks for page 3 again.
							if (tag == 2) pageNum--;
						}
						DialogFactory.closeLoadDialog();
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						listView.stopRefresh();
						listView.stopLoadMore();
						if (tag == 2) pageNum--;
						if (!Utils.isEmpty(errorInfo))
							showTost(errorInfo);
					}

					@Override
					public void onUnLogin() {
						showTost("登录会话过期，请重新登录!");
						// Opens the login screen without finishing this activity.
						Intent it = new Intent(MessageActivity.this,
								LoginActivity.class);
						startActivity(it);
					}
				});

	}

	/**
	 * 删除一条消息
	 * 
	 * @param position
	 */
	private void deleteOneMessage(final int position) {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// position comes straight from the swipe menu and indexes datas without an offset; the
		// same index is removed once the server confirms.
		params.put("message_id", datas.get(position).getMessage_id());
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));

		Communications.stringRequestData(params,
				"https://app.example:8779/driveSchool/app_hp_deleteMessage.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						String key = JSONUtil.getString(result, "key");
						if (key.equals("1")) {
							// 删除该条消息
							datas.remove(position);
							checkClearBtnClcikable();
							adapter.notifyDataSetChanged();
						} else {
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
						DialogFactory.closeLoadDialog();
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo))
							showTost(errorInfo);
					}

					@Override
					public void onUnLogin() {
						Intent it = new Intent(MessageActivity.this,
								LoginActivity.class);
						startActivity(it);
					}
				});
	}

	/**
	 * 删除所有消息记录
	 */
	private void deleteAllMessage() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends the current time in seconds, which is independent of refreshDate.
		params.put("time", (new Date().getTime()) / 1000+ "");
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));

		Communications.stringRequestData(params,
				"https://app.example:8779/driveSchool/app_hp_deleteAllMessage.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						String key = JSONUtil.getString(result, "key");
						if (key.equals("1")) {
							// 清空所有消息
							datas.clear();
							adapter.notifyDataSetChanged();
							checkClearBtnClcikable();
						} else {
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
						DialogFactory.closeLoadDialog();
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo))
							showTost(errorInfo);
					}

					@Override
					public void onUnLogin() {
						Intent it = new Intent(MessageActivity.this,
								LoginActivity.class);
						startActivity(it);
					}
				});

	}

	/**
	 * tag 1 stops the refresh header and builds the adapter on first use; tag 2 stops the
	 * load-more footer and only notifies. Load-more stays on while pageNum differs from a non-zero
	 * pageCount. With pageCount 3, pages 1 and 2 keep it on and page 3 turns it off.
	 */
	protected void refreshListView(int tag) {

		switch (tag) {
		case 1:
			listView.stopRefresh();

			if (adapter == null) {
				adapter = new CommonAdapter<MessageVO>(getApplicationContext(),
						datas, R.layout.list_item_message) {

					@Override
					public void convert(ViewHolder helper, MessageVO item) {
						TextView content = helper.getView(R.id.content);
						TextView time = helper.getView(R.id.time);
						content.setText(item.getMessage_content());
						time.setText(item.getMessage_time());
					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			listView.stopLoadMore();
			// The adapter already exists here because only this method enables load-more, and it
			// can first run only after a tag 1 response has built the adapter.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		if (pageNum != pageCount && pageCount != 0 ) {//如果当前页码不等于总页数，则可以加载更多
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
	}

	private void restData() {
		// Takes a new timestamp and returns to page 1, so the next tag 1 request starts a fresh
		// page sequence.
		refreshDate = (new Date().getTime()) / 1000;
		pageNum = 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.right_layout:
			// An empty list gets a toast instead of a clear request.
			if (datas.size()==0) {
				showTost("没有消息记录...");
				return;
			}
			deleteAllMessage();// 删除所有消息记录
			break;
		}
	}

	/**
	 * 检查清空按钮是否可以点击
	 */
	private void checkClearBtnClcikable() {
		// This only turns clickability on: emptying the list leaves the button clickable, and the
		// empty check in onClick covers that case.
		if (datas.size() > 0) {
			right_layout.setClickable(true);
			right_layout.setFocusable(true);
		}
	}

	@Override
	public void onRefresh() {
		listView.setRefreshTime(Utils.getCurrentDate2());// 更新刷新时间
		// Without a network the refresh header is stopped at once, and the paging state is left as
		// it was.
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			restData();
			getMessageList(1);
		}
	}

	@Override
	public void onLoadMore() {
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			// pageNum advances before the request, and getMessageList decrements it again on
			// failure.
			pageNum += 1;
			getMessageList(2);
		}
	}
}
