/*
 * Shows an order for a timed driving lesson, lets the student apply account balance against its
 * price, and sends the order for payment by Alipay or WeChat. onCreate reads the course bean and
 * list position from the Intent, fills the views, requests the balance and computes the amount
 * due. The balance checkbox sets is_remain, and the two channel checkboxes set pay_type and
 * control the submit button. Submitting posts the order, and the reply either finishes it at once
 * or hands it to Alipay or to WeChat, whose outcome is read in onResume through a static flag.
 * Each success path ends in paysuccess, which returns the position to the caller.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.DriverTypeAndMoneyVO;
import com.telvivo.bdxc.model.ExtraMoneyVO;
import com.telvivo.bdxc.model.StudentCourseVO;
import com.telvivo.bdxc.other.umeng.alipay.AliPayUtil;
import com.telvivo.bdxc.other.umeng.alipay.PayResult;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.LogUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OrderPay2Activity extends BaseActivity implements View.OnClickListener {



    /**
     * Static, so it is shared across instances. onResume clears it before finishing as paid, so
     * one success is handled only once.
     */
    public static boolean WEIXIN_PAY_SUCCESS = false;//微信支付成功标识

    private TextView extraMoneyTextView;
    private TextView pay_money;
    private CheckBox wxCheckBox;
    private CheckBox zfbCheckBox;
    private TextView submitText;
    private StudentCourseVO bean;
    private List<DriverTypeAndMoneyVO> typeMoneyList;

    private String[] typeMoneyarray;
    /**
     * "1" applies the balance and "2" does not, and the value is sent to the server unchanged. It
     * starts at "2", so no balance is used until the checkbox is ticked.
     */
    private String is_remain = "2";
    /**
     * Usable balance filled in by getExtra. It stays 0 until that response arrives, so any amount
     * computed before then is the full price.
     */
    private float remian_money;

    /**
     * Course price parsed from the bean.
     */
    private float money = 0f;
    /**
     * Amount due after the balance, clamped at 0. A value of 0 lets submit skip the payment
     * choice.
     */
    private float extraPayMoney;
    /**
     * "1" means Alipay and "2" means WeChat. It stays null until a channel box is ticked or a zero
     * amount forces "1".
     */
    private String pay_type;

    /**
     * Defaults to -1 when the caller passed no position, and is handed back in the result Intent.
     */
    private int position;
    private ExtraMoneyVO extraMoneyVO;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info2);

        position = getIntent().getIntExtra("position", -1);
        bean = (StudentCourseVO) getIntent().getSerializableExtra("bean");
        // The bean must be read before initView and countExtraMoney, because both use its fields.
        money = Utils.isFloat(bean.getMoney());
        initView();
        getExtra();
        // Runs before the asynchronous balance request answers, so at this point the amount due
        // equals the price.
        countExtraMoney();
    }


    private void initView() {
        TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setVisibility(View.VISIBLE);
        titlebar_name.setText("订单信息");
        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);

        TextView run_title = (TextView) findViewById(R.id.run_title);
        run_title.setText("计时学车");


        extraMoneyTextView = (TextView) findViewById(R.id.extra_money);


        TextView time = (TextView) findViewById(R.id.time);
        time.setText(Utils.secToTime(Utils.isInteger(bean.getTime())));
        TextView driver_money = (TextView) findViewById(R.id.driver_money);
        pay_money = (TextView) findViewById(R.id.pay_money);
        driver_money.setText("¥" + bean.getMoney());
        pay_money.setText("¥" + bean.getMoney());

       CheckBox extra_checkbox = (CheckBox) findViewById(R.id.extra_checkbox);
        extra_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recomputes the amount due whenever the box changes. For example, a price of 100
                // with a balance of 30 becomes 70 when ticked and returns to 100 when cleared.
                if (isChecked) {
                    is_remain = "1";
                    countExtraMoney();

                } else {
                    is_remain = "2";
                    countExtraMoney();
                }
            }
        });

        wxCheckBox = (CheckBox) findViewById(R.id.wxCheckBox);
        zfbCheckBox = (CheckBox) findViewById(R.id.zfbCheckBox);
        submitText = (TextView) findViewById(R.id.btn);
        submitText.setOnClickListener(this);

        // The two channel boxes act as a radio pair. Ticking one clears the other, whose listener
        // then fires with false and leaves submit enabled, because one box is still checked.
        // Submit is disabled only when both boxes are clear.
        wxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    submitText.setEnabled(true);
                    pay_type = "2";
                    zfbCheckBox.setChecked(false);
                } else {
                    if (!zfbCheckBox.isChecked())
                        submitText.setEnabled(false);
                }
            }
        });

        zfbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    submitText.setEnabled(true);
                    pay_type = "1";
                    wxCheckBox.setChecked(false);
                } else {
                    if (!wxCheckBox.isChecked())
                        submitText.setEnabled(false);
                }
            }
        });
    }

    private void countExtraMoney() {
        // Subtracts the balance only when is_remain is "1". For example, 100 - 30 = 70.
        float payMoney = money - (is_remain.equals("1") ? remian_money : 0);
        // Prevents a negative total when the balance exceeds the price. For example, 100 - 150 =
        // -50 becomes 0.
        payMoney = (payMoney > 0) ? payMoney : 0;
        extraPayMoney = payMoney;
        pay_money.setText("¥" + extraPayMoney);
    }

    /**
     * Posts the stored token to fetch the account balance, and shows a loading dialog until the
     * reply or an error arrives.
     */
    private void getExtra() {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(this, "token"));
        Communications.stringPostRequest(false, params, "https://driving-school.example:8779/driveSchool/app_hp_findBalance.action", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                String key = JSONUtil.getString(result, "key");
                // A key of "1" is success. Any other key shows the server's message, and the
                // balance stays 0.
                if (key.equals("1")) {
                    JSONObject info = JSONUtil.getJSONObject(result, "info");
                    extraMoneyVO = JSONUtil.fromJson(info.toString(), ExtraMoneyVO.class);
                    // Usable balance is the total money minus the proprietary part. For example,
                    // 50 - 20 = 30. The amount due is not recomputed here, so it updates on the
                    // next checkbox change.
                    remian_money = Utils.isFloat(extraMoneyVO.getMoney()) - Utils.isFloat(extraMoneyVO.getProprietary_money());
                    extraMoneyTextView.setText("(可使用余额" + remian_money + "元)");
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                // Closes the dialog on both the success and the message branch.
                DialogFactory.closeLoadDialog();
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
                // On an expired session, sends the user to log in without finishing this screen.
                OrderPay2Activity.this.startActivity(new Intent(OrderPay2Activity.this, LoginActivity.class));
            }
        });
    }


    /**
     * Sends the course id, the chosen channel and the balance flag. The loading dialog opened here
     * is closed by whichever branch handles the reply.
     */
    private void commitOrder() {

        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(this, "token"));
        params.put("id", bean.getId());
        params.put("pay_type", pay_type);
        params.put("is_remain", is_remain);

        Communications.stringPostRequest(true, params, "https://driving-school.example:8779/driveSchool/app_hp_payStuProject.action", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                String key = JSONUtil.getString(result, "key");
                if (key.equals("1")) {

                    // The Alipay path leaves the loading dialog open, and the Alipay callbacks
                    // dismiss it.
                    if (pay_type.equals("1")) {
                        String payInfo = JSONUtil.getString(result, "payinfo");
                        aliPay(payInfo);

                    } else {
                        // Closes the dialog before handing off to WeChat, because that result
                        // comes back only through onResume.
                        DialogFactory.closeLoadDialog();
                        JSONObject payInfo = JSONUtil.getJSONObject(result, "payinfo");
                        wxPay(payInfo);
                    }

                } else if (key.equals("11")) {
                    paysuccess();
                } else {
                    DialogFactory.closeLoadDialog();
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
                OrderPay2Activity.this.startActivity(new Intent(OrderPay2Activity.this, LoginActivity.class));
            }
        });
    }

    /**
     * Closes any loading dialog, then returns RESULT_OK with the original list position so the
     * launching activity can tell which order was paid.
     */
    public void paysuccess() {

        DialogFactory.closeLoadDialog();

        Intent intent = new Intent();
        intent.putExtra("position",position);
        setResult(RESULT_OK,intent);
        finish();
    }

    protected void aliPay(String payInfo) {

        // Only paySuccess finishes the screen. payError shows the memo and stays on the page so
        // the user can try again.
        AliPayUtil aliPayUtil = new AliPayUtil(this, new AliPayUtil.AliPaySDKCallBack() {
            @Override
            public void paySuccess(PayResult payResult) {
                DialogFactory.dissmissDialog();
                paysuccess();
            }

            @Override
            public void payResultConfirming(PayResult payResult) {

            }

            @Override
            public void payError(PayResult payResult) {
                showTost(payResult.getMemo());
                DialogFactory.dissmissDialog();
            }

            // Only warns when the Alipay client is absent.
            @Override
            public void checkSDK(boolean isExist) {
                if (!isExist) {
                    showTost("请先下载最新版支付宝客户端");
                }
            }
        });
        aliPayUtil.pay(payInfo);
    }


    /**
     * Builds a WeChat PayReq from the server's payinfo object. The app registers with WeChat
     * before checking what the installed client supports.
     */
    protected void wxPay(JSONObject wxObject) {
        //创建微信对象
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        //判断微信是否有这个功能
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;

        if (isPaySupported) {
            // A payinfo object without "retcode" is treated as a valid prepay order. Otherwise the
            // server's retmsg is logged and shown.
            if (wxObject != null && !wxObject.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = JSONUtil.getString(wxObject, "appid");
                req.partnerId = JSONUtil.getString(wxObject, "partnerid");
                req.prepayId = JSONUtil.getString(wxObject, "prepayid");
                req.nonceStr = JSONUtil.getString(wxObject, "noncestr");
                req.timeStamp = JSONUtil.getString(wxObject, "timestamp");
                req.packageValue = JSONUtil.getString(wxObject, "package");
                req.sign = JSONUtil.getString(wxObject, "sign");
                req.extData = "app data";
                // Only launches WeChat here. Success is detected later in onResume through
                // WEIXIN_PAY_SUCCESS.
                api.sendReq(req);
            } else {
                LogUtil.LogE("返回错误" + JSONUtil.getString(wxObject, "retmsg"));
                showTost("返回错误" + JSONUtil.getString(wxObject, "retmsg"));

            }
        } else {
            showTost("请下载最新微信客户端");
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();
                break;

            // When the balance covers the whole price, for example 150 against 100, the amount due
            // is 0, so pay_type is forced to "1" and the order is submitted without a channel
            // choice.
            case R.id.btn:
                if (extraPayMoney == 0) {
                    pay_type = "1";
                    commitOrder();
                }else {
                    if (wxCheckBox.isChecked() || zfbCheckBox.isChecked()) {
                        commitOrder();
                    } else {
                        showTost("请选择支付方式...");
                    }
                }

                break;
        }

    }

    @Override
    protected void onResume() {
        // Clears the flag before calling paysuccess, so a later resume cannot report the same
        // payment twice.
        if (WEIXIN_PAY_SUCCESS) {
            WEIXIN_PAY_SUCCESS = false;
            paysuccess();
        }
        super.onResume();
    }
}
