/*
 * Shows a paged list of frozen amounts and lets the user request that each eligible one be
 * unfrozen. A pull-to-refresh list drives loading: onRefresh resets the page and timestamp and
 * calls getList with tag 1, while onLoadMore advances the page and calls getList with tag 2.
 * showList either replaces or appends rows in the shared datas list, which the adapter reads, and
 * enables load-more only after a full page. A row's button calls updateFrozen, which on success
 * marks that row pending in place rather than reloading the list.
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
import com.telvivo.bdxc.model.FrozenVO;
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

public class FrozenCapitalActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener, View.OnClickListener {
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<FrozenVO> datas = new ArrayList<>();
    private CommonAdapter adapter;
    /**
     * 1-based page sent to the server; restData resets it and onLoadMore increments it before each
     * request.
     */
    private int pageNum = 1;
    /**
     * Page size the server is assumed to use; a shorter page is taken as the last page.
     */
    private int pageSize = 20;
    /**
     * Seconds since the epoch, sent as "time". It changes only in restData, so every load-more
     * after a refresh carries the same value.
     */
    private long refreshDate = (new Date().getTime()) / 1000;
    private int pageCount = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frozen_capital);
        inintView();
        // The first load goes through onRefresh, so it gets the same network check and reset as a
        // pull.
        onRefresh();
    }

    private void inintView() {
        TextView titlebarLeft = (TextView) findViewById(R.id.titlebar_left);
        TextView titlebarName = (TextView) findViewById(R.id.titlebar_name);
        titlebarLeft.setOnClickListener(this);
        titlebarLeft.setVisibility(View.VISIBLE);
        titlebarName.setVisibility(View.VISIBLE);
        titlebarName.setText("冻结金额");
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
        listView.setXListViewListener(this);
        // Load-more stays off until showList sees a full page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setBackgroundColor(getResources().getColor(R.color.biu_background_gray));
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
    }

    /**
     * Tag 1 replaces the list (refresh) and tag 2 appends to it (load more). Both paths pass the
     * token, time and page parameters.
     */
    private void getList(final int tag) {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(this, "token"));
        params.put("time", "" + refreshDate);
        params.put("page", "" + pageNum);
        Communications.stringPostRequest(false, params, "https://api.example:8779/driveSchool/app_hp_findFrozenMoney.action", this.getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                DialogFactory.closeLoadDialog();
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                if (JSONUtil.getString(result, "key").equals("1")) {
                    String jsonString = JSONUtil.getJSONArray(result, "list").toString();
                    List<FrozenVO> list = JSONUtil.fromJson(jsonString, new TypeToken<List<FrozenVO>>() {
                    }.getType());
                    // An empty page still reaches showList, so a refresh with no rows clears the
                    // list and leaves load-more disabled.
                    if (list.size() == 0) {
                        showTost("没有最新数据");
                    }
                    showList(list, tag);
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // A failed load-more rolls back the page that onLoadMore added, so the next
                    // attempt asks for the same page. For example, page 3 fails and pageNum goes
                    // back to 2.
                    if (tag == 2) pageNum--;
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                DialogFactory.closeLoadDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                // Same rollback on a transport error. A refresh needs none because restData sets
                // the page to 1 anyway.
                if (tag == 2) pageNum--;
                if (!Utils.isEmpty(errorInfo)) {
                    Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUnLogin() {
                DialogFactory.closeLoadDialog();
                showTost("登录会话过期，请重新登录!");
                startActivity(new Intent(FrozenCapitalActivity.this, LoginActivity.class));
            }
        });
    }

    /**
     * Asks the server to unfreeze record id. The position is the row index captured when that row
     * was bound, and it is used to update datas on success.
     */
    private void updateFrozen(final int position, String id) {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(this, "token"));
        params.put("id", id);
        Communications.stringPostRequest(false, params, "https://api.example:8779/driveSchool/app_hp_updateFrozenMoney.action", this.getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                DialogFactory.closeLoadDialog();
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                if (JSONUtil.getString(result, "key").equals("1")) {
                    // Sets the row to type "2" so convert redraws it as pending with no click
                    // listener, which blocks a repeated request for that row.
                    datas.get(position).setType("2");
                    adapter.notifyDataSetChanged();
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                DialogFactory.closeLoadDialog();
                if (!Utils.isEmpty(errorInfo)) {
                    Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUnLogin() {
                DialogFactory.closeLoadDialog();
                showTost("登录会话过期，请重新登录!");
                startActivity(new Intent(FrozenCapitalActivity.this, LoginActivity.class));
            }
        });
    }

    /**
     * Applies a fetched page to the list and then decides whether another page may exist.
     */
    private void showList(List<FrozenVO> result, int tag) {
        switch (tag) {
            case 1:
                // Refresh replaces all rows. The adapter is created on first use and only told
                // about the new data afterwards.
                datas.clear();
                datas.addAll(result);
                listView.stopRefresh();
                if (adapter == null) {
                    adapter = new CommonAdapter<FrozenVO>(this, datas, R.layout.list_item_frozen) {
                        @Override
                        public void convert(ViewHolder helper, FrozenVO item) {
                            ImageView header = helper.getView(R.id.header);
                            ImageUtils.displayImageUseHeaderOptions(item.getAccept_head(), header);
                            helper.setText(R.id.tv1, item.getAccept_name());
                            helper.setText(R.id.tv2, Utils.Sec2Date(item.getCreate_time(),"yyyy-MM-dd "));
                            helper.setText(R.id.tv3, item.getMoney());
                            TextView btn = helper.getView(R.id.btn);
                            String type = item.getType();
                            // Button state depends on item type. "2" is pending and not clickable,
                            // "1" or "4" can request an unfreeze, and any other value is shown
                            // grey as already unfrozen.
                            if (type.equals("2")) {
                                btn.setText("申请中");
                                btn.setTextColor(getResources().getColor(R.color.actionbar_bg));
                                btn.setBackgroundResource(R.drawable.button_orange);
                                btn.setOnClickListener(null);
                            } else if (type.equals("1") || type.equals("4")) {
                                btn.setText("申请解冻");
                                btn.setTextColor(getResources().getColor(R.color.actionbar_bg));
                                btn.setBackgroundResource(R.drawable.button_orange);
                                // Listeners are rebuilt on each bind because rows are recycled,
                                // and the other branches clear them for the same reason.
                                btn.setOnClickListener(new MyOnClickListener(helper.getPosition(), item.getId()));
                            } else {
                                btn.setTextColor(getResources().getColor(R.color.biu_text_gray));
                                btn.setBackgroundResource(R.drawable.button_gray2);
                                btn.setText("已解冻");
                                btn.setOnClickListener(null);
                            }
                        }
                    };
                    listView.setAdapter(adapter);
                } else {
                    adapter.onDateChange(datas);
                }
                break;
            // Load more appends to the existing rows and relies on the adapter made by an earlier
            // refresh.
            case 2:
                listView.stopLoadMore();
                datas.addAll(result);
                adapter.notifyDataSetChanged();
                break;
        }
        // With 20 rows per page, a reply of 20 keeps load-more on, while a reply of 7 turns it
        // off.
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
            pageNum++;
            getList(2);
        }
    }

    /**
     * Starts a new paging session with a fresh timestamp and page 1.
     */
    private void restData() {
        refreshDate = (new Date().getTime()) / 1000;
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

    /**
     * Remembers the row index and record id at bind time and forwards both to updateFrozen on
     * click.
     */
    class MyOnClickListener implements View.OnClickListener {
        private int position;
        private String id;

        public MyOnClickListener(int position, String id) {
            this.position = position;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            updateFrozen(position, id);
        }
    }
}
