/*
 * Shows the user's saved bank cards and, when opened with request code 30, lets a tap return the
 * chosen card to the caller. The list is fetched with the stored token once on creation. It is
 * fetched again after AddBankCardActivity, started from the title bar, reports RESULT_OK.
 * Responses go through showList, where tag 1 replaces the contents of datas and tag 2 appends.
 * Pull-to-refresh and load-more are turned off, so only tag 1 is used here. The adapter is built
 * on the first load and holds datas, which later loads update in place.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.CommonAdapter;
import com.telvivo.bdxc.adapter.ViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.BankCardVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview.PullToRefreshSwipeMenuListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BankListActivity extends BaseActivity implements OnClickListener {

    /**
     * Read from the launching intent, -1 when absent; only the value 30 switches taps into
     * selection mode.
     */
    private int requestCode;
    /**
     * Request code for the add-card screen, matched in onActivityResult to trigger a reload.
     */
    public static final int ADD_BANK_CARD_REQUSET = 1; // 添加

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<BankCardVO> adapter;
    /**
     * Shared by the adapter and the tap handler, so it is cleared and refilled rather than
     * replaced.
     */
    private List<BankCardVO> datas = new ArrayList<BankCardVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);

        requestCode = getIntent().getIntExtra("requestCode", -1);
        initView();

        getList(1);
    }

    private void initView() {
        TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setVisibility(View.VISIBLE);
        titlebar_name.setText("我的银行卡");

        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);

        TextView right = (TextView) findViewById(R.id.titlebar_right);
        right.setText("添加");
        right.setOnClickListener(this);

        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        // Both gestures are off, so the list only changes through getList calls.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选择银行卡模式下返回所选卡片
                if (requestCode == 30) {
                    Intent intent = new Intent();
                    // The handler maps list position p to datas index p - 1, treating the first
                    // row as sitting above the cards; position 1 gives the first card.
                    intent.putExtra("bean", datas.get(position - 1));
                    // The card goes back in the "bean" extra, so BankCardVO has to be a type an
                    // Intent extra can carry.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
    }

    /**
     * 我的银行卡列表
     *
     * @param tag
     */
    private void getList(final int tag) {
        DialogFactory.getInstance(this).showLoadDialog("");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        Communications.stringPostRequest(false, params, "https://app.example:8779/driveSchool/app_hp_findBankForMe.action",
                this.getClass().getSimpleName(), new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DialogFactory.closeLoadDialog();
                        JSONObject result = JSONUtil.getJSONObject(response, "result");
                        // The "list" array is turned back into text so Gson can read it as a List
                        // of BankCardVO through the TypeToken.
                        String jsonString = JSONUtil.getJSONArray(result, "list").toString();
                        List<BankCardVO> list = JSONUtil.fromJson(jsonString, new TypeToken<List<BankCardVO>>() {
                        }.getType());

                        // An empty result still goes to showList, so earlier rows are cleared as
                        // well as the toast being shown.
                        if (list.size() == 0) {
                            showTost("没有添加过银行卡");
                        }

                        showList(list, tag);
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) { // 请求失败
                        DialogFactory.closeLoadDialog();
                        if (!Utils.isEmpty(errorInfo)) {
                            Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onUnLogin() { // 处理token失效问题
                        // A rejected token closes the dialog, tells the user and opens
                        // LoginActivity on top of this screen.
                        DialogFactory.closeLoadDialog();
                        showTost("登录会话过期，请重新登录!");
                        startActivity(new Intent(BankListActivity.this, LoginActivity.class));
                    }
                });
    }

    private void showList(List<BankCardVO> result, int tag) {
        switch (tag) {
            case 1:
                // Clears and refills datas instead of assigning a new list, so the adapter built
                // on the first load keeps pointing at the current rows.
                datas.clear();
                datas.addAll(result);
                listView.stopRefresh();

                // The adapter is created only on the first load; later loads pass the same datas
                // to onDateChange.
                if (adapter == null) {
                    adapter = new CommonAdapter<BankCardVO>(this, datas, R.layout.list_item_my_bank_card) {
                        @Override
                        public void convert(ViewHolder helper, BankCardVO item) {
                            RelativeLayout card = helper.getView(R.id.card);
                            // Alternates the two card backgrounds by row: even positions use the
                            // first, odd positions the second.
                            if (helper.getPosition() % 2 == 0) {
                                card.setBackgroundResource(R.drawable.bg_bank_card1);
                            } else {
                                card.setBackgroundResource(R.drawable.bg_bank_card2);
                            }
                            helper.setImageUrl(R.id.img, item.getBank_img());
                            helper.setText(R.id.bank_name, item.getBank_name());
                            String cardNum = item.getCard_number();
                            // Shows only the last four characters, e.g. "1234567890" gives "7890";
                            // a number shorter than four characters makes substring throw.
                            helper.setText(R.id.num, cardNum.substring(cardNum.length() - 4, cardNum.length()));
                        }
                    };
                    listView.setAdapter(adapter);
                } else {
                    adapter.onDateChange(datas);
                }
                break;
            case 2:
                // The append branch relies on a first load having already created the adapter.
                listView.stopLoadMore();
                datas.addAll(result);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results trigger a reload, so backing out of the add screen leaves the
        // list as it is.
        if (resultCode == RESULT_OK) {
            // This requestCode is the method parameter, not the field read from the launching
            // intent.
            switch (requestCode) {
                case ADD_BANK_CARD_REQUSET:
                    getList(1);
                    break;
                default:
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
            case R.id.titlebar_right:
                // The add screen finishes with RESULT_OK after a successful save, and that result
                // lands in onActivityResult.
                startActivityForResult(new Intent(this, AddBankCardActivity.class), ADD_BANK_CARD_REQUSET);
                break;
            default:
                break;
        }
    }
}
