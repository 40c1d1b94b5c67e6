/*
 * Shows the user's driving-lesson coupons in a pull-to-refresh list and can act as a picker that
 * returns one coupon to the caller. onCreate reads requestCode, builds the views in inintView,
 * then calls onRefresh, which checks the network and has getList post the saved token. A
 * successful response is parsed into CouponVO objects and passed to showList, which refills the
 * shared datas list and builds the adapter on first use. With requestCode 25, tapping a coupon
 * that passes the date check returns it as "bean". Any requestCode other than -1 also shows a
 * button that returns RESULT_OK with no data.
 */
package com.telvivo.bdxc.activity;

import android.app.Activity;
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
import com.telvivo.bdxc.model.CouponVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.PullToRefreshSwipeMenuListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：卡券列表
 */
public class TicketsActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<CouponVO> adapter;

    /**
     * Backing list shared by reference with the adapter and the item click handler, so it is
     * refilled in place rather than replaced.
     */
    private List<CouponVO> datas = new ArrayList<>();

    /**
     * Stays -1 when the starting intent has no "requestCode" extra, which means browse-only mode.
     */
    private int requestCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);
        requestCode = getIntent().getIntExtra("requestCode", -1);
        inintView();
        // Must run after inintView because onRefresh and getList use listView.
        onRefresh();
    }

    private void inintView() {
        final TextView titlebar_name = (TextView) this.findViewById(R.id.titlebar_name);
        final TextView titlebar_left = (TextView) this.findViewById(R.id.titlebar_left);
        titlebar_left.setVisibility(View.VISIBLE);
        titlebar_name.setVisibility(View.VISIBLE);
        titlebar_name.setText("学车券");
        titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView not_use = (TextView) this.findViewById(R.id.not_use);
        // In browse mode the button that returns without a coupon is hidden.
        if (requestCode == -1) {
            not_use.setVisibility(View.GONE);
        } else {
            not_use.setVisibility(View.VISIBLE);
            not_use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns no intent, so the caller can tell this apart from a chosen coupon by
                    // the missing "bean" extra.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
        listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.listView);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setXListViewListener(this);
        // Only pull-to-refresh is enabled, so data arrives through onRefresh and not through
        // paging.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.view_margin_10dp));
        listView.setBackgroundColor(getResources().getColor(R.color.biu_background_gray));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Offsets by one so that list position 1 maps to datas index 0, which keeps the
                // row above the coupons from being read as a coupon.
                CouponVO bean = datas.get(position - 1);
                // 25: opened to pick a coupon
                if (requestCode == 25) {
                    // The end time is formatted as "yyyy-MM-dd HH:mm:ss" and checked against the
                    // current date; if the check fails the coupon is treated as expired and the
                    // picker stays open.
                    if (Utils.dateComparator2(Utils.getCurrentDate2(), Utils.Sec2Date(bean.getEnd_time(), "yyyy-MM-dd HH:mm:ss"))) {
                        Intent intent = new Intent();
                        intent.putExtra("bean", bean);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        showTost("该券已过期，请选择其他学车券...");
                    }
                }
            }
        });
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
    }

    private void getList(final int tag) {
        // Each of the three callbacks below closes this loading dialog.
        DialogFactory.getInstance(this).showLoadDialog("");
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // The stored login token is the only request parameter; the server answers with onUnLogin
        // when the session is no longer valid.
        params.put("token", PreferencesUtils.getString(TicketsActivity.this, "token"));
        Communications.stringPostRequest(true, params, "https://app.example:8779/driveSchool/app_hp_findCouponById.action", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                // A "key" of "1" marks success; any other value shows the server's "message" and
                // stops the refresh spinner.
                if (JSONUtil.getString(result, "key").equals("1")) {
                    JSONArray array = JSONUtil.getJSONArray(result, "list");
                    List<CouponVO> list = JSONUtil.fromJson(array.toString(), new TypeToken<List<CouponVO>>() {
                    }.getType());
                    // An empty list is still passed on, so the old rows are cleared and not left
                    // on screen.
                    if (list.size() == 0) showTost("没有最新数据");
                    showList(list, 1);
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    listView.stopRefresh();
                }
                DialogFactory.closeLoadDialog();
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                DialogFactory.closeLoadDialog();
                listView.stopRefresh();
                // An empty error text produces no toast, although the dialog and spinner are still
                // stopped.
                if (!Utils.isEmpty(errorInfo)) {
                    Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUnLogin() {
                DialogFactory.closeLoadDialog();
                showTost("登录会话过期，请重新登录!");
                // Opens the login screen without finishing this activity.
                startActivity(new Intent(TicketsActivity.this, LoginActivity.class));
            }
        });
    }

    private void showList(List<CouponVO> result, int tag) {
        switch (tag) {
            case 1:
                // Clearing and refilling the same list object lets the adapter, which holds this
                // reference, see the new rows.
                datas.clear();
                datas.addAll(result);
                listView.stopRefresh();
                // The adapter is created on the first load only; later loads hand the refilled
                // list to the existing adapter.
                if (adapter == null) {
                    adapter = new CommonAdapter<CouponVO>(TicketsActivity.this, datas, R.layout.item_tickets) {
                        @Override
                        public void convert(ViewHolder helper, CouponVO item) {
                            helper.setText(R.id.money, "" + item.getMoney());
                            helper.setText(R.id.title, item.getType_title());
                            helper.setText(R.id.content, item.getType_content());
                            helper.setText(R.id.time, "有效期至" + Utils.Sec2Date(item.getEnd_time(), "yyyy.MM.dd"));
                            // Uses the same date check as the click handler, so rows marked with
                            // the "over" view are the ones that cannot be picked.
                            if (Utils.dateComparator2(Utils.getCurrentDate2(), Utils.Sec2Date(item.getEnd_time(), "yyyy-MM-dd HH:mm:ss"))) {
                                helper.getView(R.id.over).setVisibility(View.GONE);
                            } else {
                                helper.getView(R.id.over).setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    listView.setAdapter(adapter);
                } else {
                    adapter.onDateChange(datas);
                }
                break;
            // Tag 2 appends the new rows instead of replacing them and assumes the adapter already
            // exists.
            case 2:
                listView.stopLoadMore();
                datas.addAll(result);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The refresh time is stamped before the network check, so it changes even when no request
        // is sent.
        listView.setRefreshTime(Utils.getCurrentDate2());
        if (!Utils.isNetworkConnected(getApplicationContext())) {
            showTost("无网络连接，请检查网络");
            // Without a network the spinner is stopped here, because no callback will arrive to
            // stop it.
            listView.stopRefresh();
            return;
        }
        getList(1);
    }

    @Override
    public void onLoadMore() {

    }
}
