/*
 * Withdrawal tab of the wallet. On every resume it requests the balance, shows the amount that may
 * be withdrawn and keeps that figure for the withdraw button, which passes it to RechargeActivity.
 * The view lookups in onActivityCreated run before onResume, so the text view exists when the
 * response arrives. ExtraFragment calls the same balance endpoint, and each fragment sends its own
 * request.
 */
package com.telvivo.bdxc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.activity.RechargeActivity;
import com.telvivo.bdxc.base.BaseFragment;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.ExtraMoneyVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的钱包：提现页，显示可提现余额（余额减去冻结的培训费），进入提现
 */
public class ChongzhiFragment extends BaseFragment implements View.OnClickListener {

    private TextView crashMoneyTv;
    /**
     * Last computed withdrawable amount, never negative; it stays 0 until the first successful
     * response.
     */
    private float crashMoney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chongzhi, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        crashMoneyTv = (TextView) getView().findViewById(R.id.crash_money);
        getView().findViewById(R.id.crash_btn).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the amount after returning from RechargeActivity.
        getExtra();
    }

    @Override
    public void setViewData(Object obj) {

    }

    private void getExtra() {
        DialogFactory.getInstance(getActivity()).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Sent with the login token stored in preferences.
        params.put("token", PreferencesUtils.getString(getActivity(), "token"));
        Communications.stringPostRequest(false, params, "https://api.example:8779/driveSchool/app_hp_findBalance.action",
                getClass().getSimpleName(), new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogFactory.closeLoadDialog();
                        JSONObject result = JSONUtil.getJSONObject(response, "result");
                        if (JSONUtil.getString(result, "key").equals("1")) {
                            JSONObject info = JSONUtil.getJSONObject(result, "info");
                            ExtraMoneyVO bean = JSONUtil.fromJson(info.toString(), ExtraMoneyVO.class);
                            // Withdrawable equals balance minus frozen amount: a money of 100.50
                            // and a proprietary_money of 30 give 70.50.
                            float money = Utils.isFloat(bean.getMoney()) - Utils.isFloat(bean.getProprietary_money());
                            // Clamped at zero, so a frozen amount of 120 against a balance of 100
                            // shows 0.00 rather than -20.00.
                            crashMoney = money > 0 ? money : 0;
                            crashMoneyTv.setText(String.format("%.2f", crashMoney));
                        } else {
                            showTost(JSONUtil.getString(result, "message"));
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        DialogFactory.closeLoadDialog();
                        if (!Utils.isEmpty(errorInfo)) {
                            showTost(errorInfo);
                        }
                    }

                    @Override
                    public void onUnLogin() {
                        // 余额页（ExtraFragment）同时加载，由它提示并转到登录
                        DialogFactory.closeLoadDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crash_btn:
                Intent intent = new Intent(getActivity(), RechargeActivity.class);
                Bundle bundle = new Bundle();
                // Passes whatever crashMoney holds at tap time, so a tap before the response
                // arrives sends 0 or the previous figure.
                bundle.putFloat("crashMoney", crashMoney);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
