/*
 * Balance tab of the wallet. On every resume it asks the balance endpoint and shows the account
 * balance and the frozen amount from the same response. Tapping the frozen row opens
 * FrozenCapitalActivity. Unlike the withdrawal tab, it reacts to an expired session by prompting
 * and opening the login screen.
 */
package com.telvivo.bdxc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.activity.FrozenCapitalActivity;
import com.telvivo.bdxc.activity.LoginActivity;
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
 * 我的钱包：余额页，显示账户余额和冻结金额
 */
public class ExtraFragment extends BaseFragment implements View.OnClickListener {

    private TextView extraMoneyTv;
    private TextView frozenMoneyTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_extra, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        extraMoneyTv = (TextView) getView().findViewById(R.id.extra_money);
        frozenMoneyTv = (TextView) getView().findViewById(R.id.frozen_money);
        // The whole frozen row, not only the amount text, is the click target.
        getView().findViewById(R.id.frozen_layout).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from FrozenCapitalActivity reloads both figures.
        getExtra();
    }

    @Override
    public void setViewData(Object obj) {

    }

    private void getExtra() {
        // A loading dialog is shown on every reload, and each of the three callbacks closes it.
        DialogFactory.getInstance(getActivity()).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(getActivity(), "token"));
        Communications.stringPostRequest(false, params, "https://api.example:8779/driveSchool/app_hp_findBalance.action",
                getClass().getSimpleName(), new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogFactory.closeLoadDialog();
                        JSONObject result = JSONUtil.getJSONObject(response, "result");
                        // A key of 1 means success; otherwise the server message is shown and the
                        // old figures stay.
                        if (JSONUtil.getString(result, "key").equals("1")) {
                            JSONObject info = JSONUtil.getJSONObject(result, "info");
                            ExtraMoneyVO bean = JSONUtil.fromJson(info.toString(), ExtraMoneyVO.class);
                            // Both amounts are converted with Utils.isFloat and shown with two
                            // decimals, so 88.5 appears as 88.50; only the frozen amount gets the
                            // currency sign.
                            extraMoneyTv.setText(String.format("%.2f", Utils.isFloat(bean.getMoney())));
                            frozenMoneyTv.setText(String.format("¥%.2f", Utils.isFloat(bean.getProprietary_money())));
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
                        DialogFactory.closeLoadDialog();
                        showTost("登录会话过期，请重新登录!");
                        // The current screen is not finished, so it stays under the login screen.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frozen_layout:
                startActivity(new Intent(getActivity(), FrozenCapitalActivity.class));
                break;
            default:
                break;
        }
    }
}
