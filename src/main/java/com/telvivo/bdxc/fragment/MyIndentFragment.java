/*
 * Shows a pull-to-refresh list of orders fetched with order_status 2 for the stored token.
 * onActivityCreated wires up the list view and calls getList(1), and each pull-to-refresh calls
 * getList(1) again. getList shows a loading dialog, posts the request and hands the parsed orders
 * to showList. showList replaces the contents of the shared datas list, stops the refresh header,
 * and either builds the adapter over datas or tells the existing adapter that the data changed.
 * Load-more stays disabled and its callback is empty, so each request asks only for page 1 with 20
 * items.
 */
package com.telvivo.bdxc.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.activity.MyIndentActivity;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseFragment;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.MyIndentVO;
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

public class MyIndentFragment extends BaseFragment implements PullToRefreshSwipeMenuListView.IXListViewListener{
    private PullToRefreshSwipeMenuListView listView;
    private MyIndentActivity context;
    /**
     * Backing list shared with the adapter; showList changes its contents in place, so the adapter
     * built once keeps seeing the same list object.
     */
    private List<MyIndentVO> datas = new ArrayList<MyIndentVO>();

    private CommonAdapter adapter;
    private Button btn_pay;
    private Integer time;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_indent1, container, false);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a MyIndentActivity; any other host throws
        // ClassCastException here.
        context = (MyIndentActivity) getActivity();
        listView = (PullToRefreshSwipeMenuListView) getActivity().findViewById(R.id.listView);
        // Nothing in this class turns load-more back on, so it stays off for the fragment's whole
        // life.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // Tag 1, a full reload, is the only tag this class ever passes.
        getList(1);

    }

    @Override
    public void setViewData(Object obj) {

    }

    /**
     * The tag is carried unchanged into showList; only case 1 there does any work.
     */
    private void getList(final int tag) {
        DialogFactory.getInstance(context).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(context, "token"));
        params.put("order_status", "2");
        // Current time in whole seconds as a string; for example, 12,345 ms divided by 1000 gives
        // "12" after integer division.
        params.put("time", new Date().getTime() / 1000 + "");
        // The page and count are fixed, so orders past the first 20 are never requested.
        params.put("page", "1");
        params.put("list_count", "20");
        Communications.stringPostRequest(true, params, "https://app-server.example:8779/driveSchool/app_hp_findAllMyOrder.action", getClass().getSimpleName().toString(), new RequestCallBack() {


            @Override
            public void onUnLogin() {

            }

            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                // A key of "1" means success; any other key shows the server's message as a toast
                // and leaves datas as it was.
                if (JSONUtil.getString(result, "key").equals("1")) {
                    JSONArray temp = JSONUtil.getJSONArray(result, "list");
                    // The array is serialized back to text and parsed with Gson; the anonymous
                    // TypeToken keeps the generic List<MyIndentVO> type.
                    List<MyIndentVO> list = JSONUtil.fromJson(temp.toString(), new TypeToken<List<MyIndentVO>>() {
                    }.getType());
                    showList(list, tag);
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                // Runs after either branch, so on success the dialog closes only after showList
                // has rebuilt the list.
                DialogFactory.closeLoadDialog();
            }

            @Override
            public void onErrorResponse(String errorInfo) {

                DialogFactory.closeLoadDialog();
                // Empty error text closes the dialog without showing a toast.
                if (!Utils.isEmpty(errorInfo)) {
                    Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showList(List<MyIndentVO> result, int tag) {
        switch (tag) {
            case 1:

                // Clear and refill rather than reassign, because the adapter holds a reference to
                // this exact list.
                datas.clear();
                datas.addAll(result);
                Log.i("进这里", "------------------->showList()");
                listView.stopRefresh();
                // The adapter is created on the first successful load only; later loads reuse it
                // through onDateChange.
                if (adapter == null) {
                    adapter = new CommonAdapter<MyIndentVO>(context, datas, R.layout.list_item_myindent2) {
                        @Override
                        public void convert(ViewHolder helper, MyIndentVO item) {


                            helper.setText(R.id.order_number_tv, item.getOrder_number());
                            Log.i("helper", helper.toString());
                            // getCreat_Time is passed to Utils.Sec2Date with a year-month-day
                            // hour:minute:second pattern.
                            helper.setText(R.id.create_time, Utils.Sec2Date(item.getCreat_Time(), "yyyy-MM-dd HH:mm:ss"));
                            helper.setText(R.id.t1, item.getTitle());
                            helper.setText(R.id.t2, item.getContent());
                            helper.setText(R.id.remark, item.getRemark());
                            helper.setText(R.id.t3, item.getMoney());
                            helper.setImageUrl(R.id.img, item.getImg_url());

                            // The pay button is only looked up and logged; no click listener is
                            // attached to it in these rows.
                            Button btn_pay = (Button) helper.getConvertView().findViewById(R.id.pay_btn);
                            Log.i("BTN是不是空", btn_pay.toString());

                        }
                    };
                    listView.setAdapter(adapter);
                } else {
                    adapter.onDateChange(datas);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The refresh time label is updated even when the device is offline.
        listView.setRefreshTime(Utils.getCurrentDate2());
        // When offline, the refresh header is stopped at once and no request is sent.
        if (!Utils.isNetworkConnected(context)) {
            Toast.makeText(context, "无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
            listView.stopRefresh();
        } else {
            getList(1);
        }
    }

    /**
     * Empty, which matches load-more being disabled in onActivityCreated.
     */
    @Override
    public void onLoadMore() {

    }
}
