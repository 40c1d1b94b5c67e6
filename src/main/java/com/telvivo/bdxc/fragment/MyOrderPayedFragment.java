/*
 * Lists orders fetched with order_status 2 in pages, with pull-to-refresh and pull-to-load-more,
 * and opens OrderDetailActivity when a row is tapped. onRefresh resets pageNum to 1 and takes a
 * new refreshDate, then getList(1) reloads; onLoadMore increments pageNum and calls getList(2) to
 * append. The response callbacks share pageNum, refreshDate and datas with these methods, and a
 * failed load-more takes back its pageNum increment. showList turns load-more on only when the
 * page it received was full, so a short page ends paging.
 */
package com.telvivo.bdxc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.activity.LoginActivity;
import com.telvivo.bdxc.activity.MyOrderActivity;
import com.telvivo.bdxc.activity.OrderDetailActivity;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseFragment;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.MyIndentVO;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderPayedFragment extends BaseFragment implements PullToRefreshSwipeMenuListView.IXListViewListener {

    private PullToRefreshSwipeMenuListView listView;
    private MyOrderActivity context;
    /**
     * Backing list shared with the adapter and with the item-click listener, which reads from it
     * by position.
     */
    private List<MyIndentVO> datas = new ArrayList<MyIndentVO>();

    private CommonAdapter adapter;
    /**
     * Page currently being requested; restData sets it back to 1, onLoadMore raises it, and failed
     * appends lower it again.
     */
    private int pageNum = 1;
    /**
     * Only compared with the size of each returned page in showList; it is not sent with the
     * request.
     */
    private int pageSize = 20;
    /**
     * Seconds timestamp sent with every page request; every page sends the same value until
     * restData replaces it on the next refresh.
     */
    private long refreshDate = (new Date()).getTime() / 1000;
    private int pageCount = 0;
    private Button
            btn_pay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_order, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = (MyOrderActivity) getActivity();
        // Load-more starts off; showList turns it on once a full page has arrived.
        listView = (PullToRefreshSwipeMenuListView) getView().findViewById(R.id.listView);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the list view are one ahead of datas, so position 1 maps to datas
                // index 0.
                MyIndentVO bean = datas.get(position - 1);
                Intent it = new Intent(context, OrderDetailActivity.class);
                // The order id and image URL are the only values passed to the detail screen.
                it.putExtra("id", bean.getId());
                it.putExtra("img", bean.getImg_url());
                startActivity(it);

            }
        });
        // The first load goes through onRefresh, so it gets the same network check and page reset
        // as a manual pull.
        onRefresh();

    }

    @Override
    public void setViewData(Object obj) {

    }

    private void getList(final int tag) {
        DialogFactory.getInstance(context).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(context, "token"));
        // Requests orders with order_status 2, as of refreshDate, at page pageNum.
        params.put("order_status", "2");
        params.put("time", refreshDate + "");
        params.put("page", pageNum + "");
        Communications.stringPostRequest(true, params, "https://app-server.example:8779/driveSchool/app_hp_findAllMyOrder.action", getClass().getSimpleName().toString(), new RequestCallBack() {
            // An expired session closes the dialog, shows a toast and opens LoginActivity.
            @Override
            public void onUnLogin() {
                DialogFactory.closeLoadDialog();
                showTost("登录会话过期，请重新登录!");
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }

            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                // A key of "1" means success; anything else shows the server's message and stops
                // both the refresh and load-more indicators.
                if (JSONUtil.getString(result, "key").equals("1")) {
                    JSONArray temp = JSONUtil.getJSONArray(result, "list");
                    List<MyIndentVO> list = JSONUtil.fromJson(temp.toString(), new TypeToken<List<MyIndentVO>>() {
                    }.getType());
                    showList(list, tag);
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // A failed append takes back its page. For example, pageNum goes from 2 to 3
                    // in onLoadMore, falls back to 2 here, and the next pull asks for page 3
                    // again.
                    if (tag == 2) pageNum--;
                }
                DialogFactory.closeLoadDialog();
            }

            @Override
            public void onErrorResponse(String errorInfo) {

                DialogFactory.closeLoadDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                // Same rollback as the failure branch, so a network error during load-more does
                // not skip a page.
                if (tag == 2) pageNum--;
                if (!Utils.isEmpty(errorInfo)) {
                    Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showList(List<MyIndentVO> result, int tag) {
        switch (tag) {
            case 1:
                // Clear and refill in place, because the adapter holds a reference to this list.
                datas.clear();
                datas.addAll(result);
                listView.stopRefresh();
                // The adapter is created on the first successful full load only; later reloads
                // reuse it through onDateChange.
                if (adapter == null) {
                    adapter = new CommonAdapter<MyIndentVO>(context, datas, R.layout.list_item_order_payed) {
                        @Override
                        public void convert(ViewHolder helper, MyIndentVO item) {
                            helper.setText(R.id.order_number_tv, item.getOrder_number());
                            // getCreat_Time is passed to Utils.Sec2Date with a year-month-day
                            // hour:minute:second pattern.
                            helper.setText(R.id.create_time, Utils.Sec2Date(item.getCreat_Time(), "yyyy-MM-dd HH:mm:ss"));
                            helper.setText(R.id.t1, item.getTitle());
                            helper.setText(R.id.t2, item.getContent());
                            helper.setText(R.id.remark, item.getRemark());
                            helper.setText(R.id.t3, item.getMoney());
                            ImageView img = helper.getView(R.id.img);
                            // The row image is loaded through ImageUtils using its header display
                            // options.
                            ImageUtils.displayImageUseHeaderOptions(item.getImg_url(), img);
                            Button btn_pay = (Button) helper.getConvertView().findViewById(R.id.pay_btn);

                        }
                    };
                    listView.setAdapter(adapter);
                } else {
                    adapter.onDateChange(datas);

                }

                break;

            // Appends the next page. Only showList turns load-more on, so by the time a tag-2
            // result arrives, a tag-1 load has already built the adapter.
            case 2:
                listView.stopLoadMore();
                datas.addAll(result);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // With pageSize 20, a page of 20 items keeps load-more on, while 19 or fewer, including an
        // empty page, turns it off. A last page of exactly 20 therefore allows one more pull,
        // which comes back empty.
        if (result.size() < pageSize) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onRefresh() {
        // The refresh time label is updated even when the device is offline.
        listView.setRefreshTime(Utils.getCurrentDate2());
        if (!Utils.isNetworkConnected(context)) {
            Toast.makeText(context, "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
            listView.stopRefresh();
        } else {
            // The page and timestamp must be reset before getList reads them, or the reload would
            // ask for a later page.
            restData();
            getList(1);
        }
    }

    /**
     * Starts a new paging session: a fresh seconds timestamp, with pageNum back at 1.
     */
    private void restData() {
        refreshDate = (new Date()).getTime() / 1000;
        pageNum = 1;
    }

    @Override
    public void onLoadMore() {
        // When offline, the footer is stopped and pageNum is left unchanged.
        if (!Utils.isNetworkConnected(context)) {
            showTost("无网络连接，请检查网络");
            listView.stopLoadMore();
        } else {
            // Incremented before the request is sent; both failure paths in getList decrement it.
            pageNum++;
            getList(2);
        }
    }
}
