/*
 * Lets a coach view and change their price quote, made up of a training fee, an application fee
 * and a discount. On creation the current values are fetched and written into the three fields.
 * The total is shown as training plus application fee, and the points label is set to ten times
 * the discount. Editing the discount field recomputes the points as the user types, while the
 * total is recalculated only when the values are reloaded. Saving posts all three amounts as whole
 * numbers and on success fetches the quote again; key "9121" marks a user who is not a coach.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改报价
 */
public class ChangeQuoteActivity extends BaseActivity implements
        OnClickListener {
    private EditText train_money;// 培训费
    private EditText apply_money;// 报名费
    private EditText preferential_money;// 优惠价
    private TextView total_price;// 总价
    private TextView jifenTv;// 积分
    /**
     * These three hold the field text captured at the moment save() runs.
     */
    private String editStringTrain = null;
    private String editStringApply = null;
    private String editStringPreferential = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_quote);
        inintView();
    }

    private void inintView() {
        TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setVisibility(View.VISIBLE);
        titlebar_name.setText("修改报价");

        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);

        TextView right = (TextView) findViewById(R.id.titlebar_right);
        right.setVisibility(View.VISIBLE);
        right.setText("保存");
        right.setOnClickListener(this);

        train_money = (EditText) findViewById(R.id.peixun_tv);
        apply_money = (EditText) findViewById(R.id.baoming_tv);
        preferential_money = (EditText) findViewById(R.id.youhui_tv);
        // Keeps the points label in step with the discount field; the setText in loadMoney also
        // fires this watcher.
        preferential_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Points are ten times the discount's integer value, e.g. typing 25 shows 250.
                setJifen(Utils.isInteger(s.toString()) * 10);
            }
        });
        total_price = (TextView) findViewById(R.id.total_price);

        jifenTv = (TextView) findViewById(R.id.jifen);
        // Gives the label a value before the request below returns; jifenTv must already be
        // assigned when this runs.
        setJifen(0);

        loadMoney();
    }

    private void setJifen(int jf) {
        // R.string.jifen is a format string that takes the points as its argument and may hold
        // HTML markup, which fromHtml turns into styled text.
        Spanned jifen = Html.fromHtml(getString(R.string.jifen, jf));
        jifenTv.setText(jifen);
    }

    private void loadMoney() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(this, "token"));
        // Unlike save, this request shows no loading dialog of its own.
        Communications.stringPostRequest(true, params,
                "https://app.example:8779/driveSchool/app_hp_findPriceInfo.action", this.getClass()
                        .getSimpleName(), new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject result = JSONUtil.getJSONObject(response,
                                "result");
                        String key = JSONUtil.getString(result, "key");
                        // A non-coach gets a long toast, but the screen stays open and the fields
                        // are not filled; save handles the same key by closing the screen.
                        if (key.equals("9121")) {
                            Toast.makeText(ChangeQuoteActivity.this, "您不是教练,只有教练才能修改报价", Toast.LENGTH_LONG).show();
                        }
                        // "1" means success; the returned info object carries the three amounts as
                        // strings.
                        if (key.equals("1")) {
                            JSONObject info = JSONUtil.getJSONObject(result,
                                    "info");
                            String trainMoney = JSONUtil.getString(info,
                                    "train_money");
                            String applyMoney = JSONUtil.getString(info,
                                    "apply_money");
                            String discount_money = JSONUtil.getString(info,
                                    "discount_money");
                            train_money.setText(trainMoney);
                            apply_money.setText(applyMoney);
                            preferential_money.setText(discount_money);
                            int trainMoneyValue = Utils.isInteger(trainMoney);
                            int applyMoneyValue = Utils.isInteger(applyMoney);
                            // The total leaves the discount out: a training fee of 3000 and an
                            // application fee of 200 show 3200.
                            total_price.setText((trainMoneyValue + applyMoneyValue) + "");
                            setJifen(Utils.isInteger(discount_money) * 10);
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        if (!Utils.isEmpty(errorInfo)) {
                            Toast.makeText(getApplicationContext(), errorInfo,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onUnLogin() {
                        showTost("登录会话过期，请重新登录!");
                        startActivity(new Intent(ChangeQuoteActivity.this,
                                LoginActivity.class));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * 保存修改
     */
    private void save() {
        editStringTrain = train_money.getText().toString();
        editStringApply = apply_money.getText().toString();
        editStringPreferential = preferential_money.getText().toString();
        // Only the training fee is required; empty application or discount text is still converted
        // by Utils.isInteger and sent.
        if (Utils.isEmpty(editStringTrain)) {
            showTost("请输入报价");
        } else {
            DialogFactory.getInstance(this).showLoadDialog("");

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token",
                    PreferencesUtils.getString(getApplicationContext(), "token"));
            // Amounts go out in the integer form from Utils.isInteger, turned back into strings
            // for the request.
            params.put("train_money", Utils.isInteger(editStringTrain) + "");
            params.put("apply_money", Utils.isInteger(editStringApply) + "");
            params.put("discount_money",
                    Utils.isInteger(editStringPreferential) + "");
            Communications.stringPostRequest(true, params,
                    "https://app.example:8779/driveSchool/app_hp_updatePrice.action", getClass()
                            .getSimpleName().toString(), new RequestCallBack() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogFactory.closeLoadDialog();
                            JSONObject result = JSONUtil.getJSONObject(response,
                                    "result");
                            String key = JSONUtil.getString(result, "key");
                            if (key.equals("1")) {
                                showTost("修改成功!");
                                // Reloading after success refreshes the fields, the total and the
                                // points from the server's copy.
                                loadMoney();
                            } else if (key.equals("0")) {
                                showTost("修改未成功");
                            } else if (key.equals("9121")) {
                                showTost("您不是教练");
                                // A non-coach cannot save, so the screen closes after the message.
                                finish();
                            }
                        }

                        @Override
                        public void onErrorResponse(String errorInfo) {
                            // The loading dialog is closed on both response and error; a response
                            // key other than 1, 0 or 9121 closes it with no message.
                            DialogFactory.closeLoadDialog();
                            if (!Utils.isEmpty(errorInfo)) {
                                showTost(errorInfo);
                            }
                        }

                        @Override
                        public void onUnLogin() {
                            showTost("登录会话过期，请重新登录!");
                            startActivity(new Intent(ChangeQuoteActivity.this,
                                    LoginActivity.class));
                        }
                    });
        }
    }
}
