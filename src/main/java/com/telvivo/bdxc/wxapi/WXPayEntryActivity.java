package com.telvivo.bdxc.wxapi;

import android.os.Bundle;

import com.telvivo.bdxc.activity.OrderPay2Activity;
import com.telvivo.bdxc.activity.OrderPayActivity;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调: 支付成功时置支付界面的 WEIXIN_PAY_SUCCESS, 支付界面在 onResume 中处理
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == 0) {
			// 只置正在等待支付结果的界面, 免得另一个支付界面下次打开时误报成功
			MyApplication app = (MyApplication) getApplication();
			if (app.isActivityOpen(OrderPayActivity.class)) {
				OrderPayActivity.WEIXIN_PAY_SUCCESS = true;
			}
			if (app.isActivityOpen(OrderPay2Activity.class)) {
				OrderPay2Activity.WEIXIN_PAY_SUCCESS = true;
			}
		}
	}
}
