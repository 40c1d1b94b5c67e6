/*
 * Lists the videos of one subject type in a pull-to-refresh list and opens VideoDetailActivity for
 * a tapped row. getVideoList posts the type, a refresh timestamp in seconds and the page number.
 * Its tag argument selects the mode: 1 replaces the list and 2 appends a page. onRefresh resets
 * the timestamp and page to 1 before fetching. onLoadMore increments pageNum first, and a failed
 * request decrements it again. Load-more stays enabled only while the last reply filled a whole
 * page of pageSize rows.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.telvivo.bdxc.model.VideoVO;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.PullToRefreshSwipeMenuListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VideoListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {

    private PullToRefreshSwipeMenuListView listView;
    /**
     * Values sent as the "type" parameter. The intent's "type" extra is only compared with
     * SUBJECT_2.
     */
    public static final String SUBJECT_2 = "1";
    public static final String SUBJECT_3 = "2";
    private List<VideoVO> datas = new ArrayList<>();
    /**
     * One-based page number sent with each request. onLoadMore raises it before asking, and
     * restData resets it to 1.
     */
    private int pageNum = 1;
    /**
     * Used only on the client to decide whether more pages may exist. It is not sent to the
     * server.
     */
    private int pageSize = 20;
    private CommonAdapter<VideoVO> adapter;
    /**
     * Whole seconds (milliseconds / 1000). It stays fixed until the next pull-to-refresh, so every
     * page of one listing is requested with the same time value.
     */
    private long refreshDate = (new Date().getTime()) / 1000;
    private int pageCount = 0;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        type = getIntent().getStringExtra("type");
        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setVisibility(View.VISIBLE);
        // The intent must carry a "type" extra, since equals is called on it. Any value other than
        // SUBJECT_2 ("1") gets the 科目三 title.
        titlebar_name.setText(type.equals(SUBJECT_2) ? "科目二" : "科目三");
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setXListViewListener(this);
        // Load-more starts disabled. showList turns it on once a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VideoListActivity.this, VideoDetailActivity.class);
                // The data index is the list position minus one, so list position 1 maps to
                // datas[0].
                intent.putExtra("vedio_id", datas.get(position - 1).getId());
                startActivity(intent);
            }
        });
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        getVideoList(1);
    }

    private void getVideoList(final int tag) {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<>();
        // Any type other than SUBJECT_2 is sent as SUBJECT_3.
        params.put("type", type.equals(SUBJECT_2) ? SUBJECT_2 : SUBJECT_3);
        params.put("time", refreshDate+"");
        params.put("page", pageNum + "");
        Communications.stringPostRequest(false, params, "https://api.example:8779/driveSchool/app_findVedioList.action", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                DialogFactory.closeLoadDialog();
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                if (JSONUtil.getString(result, "key").equals("1")) {
                    String jsonString = JSONUtil.getJSONArray(result, "list").toString();
                    List<VideoVO> list = JSONUtil.fromJson(jsonString, new TypeToken<List<VideoVO>>() {
                    }.getType());
                    // An empty page still goes through showList, so the refresh or load-more
                    // indicator is stopped and load-more is disabled.
                    if (list.size() == 0) {
                        showTost("没有最新数据");
                    }
                    showList(list, tag);
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // A failed load-more undoes the increment made in onLoadMore, so the next
                    // load-more asks for the same page again.
                    if (tag == 2) pageNum--;
                }
            }

            @Override
            public void onUnLogin() {

            }

            @Override
            public void onErrorResponse(String errorInfo) {
                DialogFactory.closeLoadDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
                if (tag == 2) pageNum--;
                if (!Utils.isEmpty(errorInfo)) {
                    Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Merges one reply into datas by mode, stops the matching indicator, then sets the load-more
     * state from the reply size.
     */
    private void showList(List<VideoVO> result, int tag) {
        switch (tag) {
            case 1:
                datas.clear();
                datas.addAll(result);
                listView.stopRefresh();

                // The adapter is created on the first full load and wraps datas itself. Later
                // refreshes pass the refilled list through onDateChange.
                if (adapter == null) {
                    adapter = new CommonAdapter<VideoVO>(this, datas, R.layout.list_item_video) {
                        @Override
                        public void convert(ViewHolder helper, VideoVO item) {
                            ImageView user_icon = helper.getView(R.id.user_icon);
                            ImageUtils.displayCommon(item.getBanner_pic(), user_icon);
                            helper.setText(R.id.title, item.getName());
                            helper.setText(R.id.content, item.getContent());
                        }
                    };
                    listView.setAdapter(adapter);
                } else {
                    adapter.onDateChange(datas);
                }
                break;
            // Tag 2 uses the adapter without a null check. That holds because load-more is only
            // enabled by an earlier tag 1 load, which creates the adapter.
            case 2:
                listView.stopLoadMore();
                datas.addAll(result);
                adapter.notifyDataSetChanged();
                break;
        }

        // With pageSize 20, a reply of 20 rows enables load-more and a reply of 7 disables it. A
        // last page of exactly 20 leaves it enabled, and the next load returns 0 rows, which then
        // disables it.
        if (result.size() < pageSize) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }

    }

    @Override
    public void onRefresh() {
        listView.setRefreshTime(Utils.getCurrentDate2());
        // Without a network the refresh indicator is stopped at once and no request is made.
        if (!Utils.isNetworkConnected(getApplicationContext())) {
            showTost("无网络连接，请检查网络");
            listView.stopRefresh();
        } else {
            // restData must run before the fetch so that the new timestamp and page 1 are sent.
            restData();
            getVideoList(1);
        }
    }

    @Override
    public void onLoadMore() {
        if (!Utils.isNetworkConnected(getApplicationContext())) {
            showTost("无网络连接，请检查网络");
            listView.stopLoadMore();
        } else {
            // The page is advanced before the request. The failure paths in getVideoList step it
            // back.
            pageNum++;
            getVideoList(2);
        }
    }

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
}
