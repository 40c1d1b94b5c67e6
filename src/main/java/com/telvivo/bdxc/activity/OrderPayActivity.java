/*
 * Shows the order title and amount from the launching Intent, asks the server for the user's
 * balance, and pays the order with the balance and/or one of two payment channels. The fields
 * money, remian_money and is_remain feed countExtraMoney, which sets extraPayMoney; onClick reads
 * extraPayMoney to decide whether a channel must be chosen. OrderPay posts the order number,
 * pay_type and is_remain, then hands the returned payinfo to aliPay when pay_type is "1" and to
 * wxPay otherwise, or, on key "11", goes straight to paysuccess. Alipay reports back through its
 * callback, while a WeChat result is picked up in onResume from the static WEIXIN_PAY_SUCCESS
 * flag.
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
import com.telvivo.bdxc.model.ExtraMoneyVO;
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

import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

	private CheckBox wxCheckBox,zfbCheckBox;
	private ExtraMoneyVO extraMoneyVO;
	private String orderTitle;
	private float money;
	private String orderNumber;
	private TextView submitText;
	/**
	 * Public and static, so code outside this instance can raise it. onResume clears it and treats
	 * it as a completed payment.
	 */
	public static boolean	WEIXIN_PAY_SUCCESS = false;
	/**
	 * "1" deducts the balance and "2" does not. It starts at "2", so nothing is deducted until the
	 * extra_checkbox listener sets "1". It is sent to the server as is_remain.
	 */
	private String is_remain="2";
	private TextView extraMoneyTextView;
	private TextView extraPayMoneyTv;
	private float extraPayMoney;
	/**
	 * Usable balance: total money minus proprietary money from the balance response. It stays 0
	 * until getExtra succeeds.
	 */
	private float remian_money;
	/**
	 * "1" when zfbCheckBox is checked, "2" for wxCheckBox. It is null until a box is checked,
	 * unless onClick forces "1" for a zero amount.
	 */
	private String pay_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		money = 0.00f;
		
		// The order matters: getIntentData fills money and orderTitle before initView shows them,
		// and initView binds extraPayMoneyTv before countExtraMoney writes to it.
		getIntentData();
		initView();
		getExtra();
		// getExtra answers asynchronously, so remian_money is still 0 here and extraPayMoney
		// equals money. Its response does not recompute the amount; only toggling extra_checkbox
		// does.
		countExtraMoney();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		orderTitle = intent.getStringExtra("title");
		money = Utils.isFloat(intent.getStringExtra("money"));
		orderNumber = intent.getStringExtra("orderNumber");
	}

	private void initView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("订单支付");
		
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		
		TextView run_title = (TextView) findViewById(R.id.run_title);
		run_title.setText(orderTitle);
		
		TextView pay_money = (TextView) findViewById(R.id.pay_money);
		pay_money.setText("¥" + money);
		
		extraMoneyTextView = (TextView) findViewById(R.id.extra_money);
		
		extraPayMoneyTv = (TextView) findViewById(R.id.extra_pay_money);
		extraPayMoneyTv.setText("¥" + money);
		
		CheckBox extra_checkbox = (CheckBox) findViewById(R.id.extra_checkbox);
		// Each toggle switches is_remain and recomputes the amount due, with or without the
		// balance.
		extra_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					 is_remain="1";
					 countExtraMoney();
					
				}else {
					 is_remain="2";
					 countExtraMoney();
				}
				
			}
		});
		
		
		wxCheckBox=(CheckBox) findViewById(R.id.wxCheckBox);
		zfbCheckBox=(CheckBox) findViewById(R.id.zfbCheckBox);
		submitText=(TextView) findViewById(R.id.signUp);
		submitText.setOnClickListener(this);
		
		// This listener and the one below keep the two boxes exclusive. Checking one records its
		// pay_type and unchecks the other. Unchecking a box leaves pay_type at its last value.
		wxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pay_type="2";
					zfbCheckBox.setChecked(false);
				}

			}
		});
		
		zfbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pay_type="1";
					wxCheckBox.setChecked(false);
				}
				
			}
		});

	}

	/**
	 * The amount is clamped at zero. With money 50 and remian_money 30 and the balance on, it
	 * gives 20. With a balance of 80 it gives -30, clamped to 0, which onClick treats as needing
	 * no channel.
	 */
	private void countExtraMoney(){
		float pay_money=money-(is_remain.equals("1")?remian_money:0);
		extraPayMoney=pay_money>0?pay_money:0;
		extraPayMoneyTv.setText("¥"+extraPayMoney);
	}
	
	/**
	 * Every callback path closes the loading dialog opened here. A non-"1" key only toasts the
	 * server message.
	 */
	private void getExtra() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(this, "token"));
		Communications.stringPostRequest(false, params,"https://api.example:8779/driveSchool/app_hp_findBalance.action",
				getClass().getSimpleName(),new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						if(key.equals("1")){
							JSONObject info=JSONUtil.getJSONObject(result, "info");
							extraMoneyVO = JSONUtil.fromJson(info.toString(), ExtraMoneyVO.class);
							// Example: money "100" and proprietary money "40" give 60, shown as
							// the usable balance.
							remian_money=
									Utils.isFloat(extraMoneyVO.getMoney())-Utils.isFloat(extraMoneyVO.getProprietary_money());
							extraMoneyTextView.setText("(可使用余额"+remian_money+"元)");
						}else{
							String msg = JSONUtil.getString(result, "message");
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
						DialogFactory.closeLoadDialog();	
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if(!Utils.isEmpty(errorInfo)){
							Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(OrderPayActivity.this, LoginActivity.class));
					}
				});
	}
	/**
	 * Sends the current pay_type and is_remain, so the checkbox state at click time decides the
	 * request. This call passes true as the first argument, while getExtra passes false.
	 */
	private void OrderPay() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("orderNumber", orderNumber);
		params.put("payType", pay_type);
		params.put("is_remain", is_remain);
		Communications.stringPostRequest(true, params,"https://api.example:8779/driveSchool/app_hp_payOrder.action",
				getClass().getSimpleName(),new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						if(key.equals("1")){
							// For pay_type "1" payinfo is read as a string for Alipay. Any other
							// value reads it as a JSON object of WeChat fields.
							if (pay_type.equals("1")) {
								String payinfo=JSONUtil.getString(result, "payinfo");
								aliPay(payinfo);
							}else {
								JSONObject payinfo=JSONUtil.getJSONObject(result, "payinfo");
								wxPay(payinfo);
							}
						}else if (key.equals("11")) {
							paysuccess();
						}else{
							String msg = JSONUtil.getString(result, "message");
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if(!Utils.isEmpty(errorInfo)){
							Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(OrderPayActivity.this, LoginActivity.class));
					}
				});
		
	}
	/**
	 * 支付成功后的操作 弹出框作出相应提示
	 */
	public void paysuccess() {
		// The empty Intent only carries RESULT_OK back to the caller, which is then told the order
		// is paid.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		showTost("支付成功");
		finish();
	}

	/**
	 * 支付宝支付
	 * @param payInfo
	 */
	protected void aliPay(String payInfo){
		
		// The Alipay SDK drives the outcome. Success ends the activity through paysuccess, an
		// error shows the memo, and a missing client only prompts a download.
		new AliPayUtil(OrderPayActivity.this, new AliPayUtil.AliPaySDKCallBack() {
			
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
			
			@Override
			public void checkSDK(boolean exist) {
				if(!exist){
					showTost("请先下载最新版支付宝客户端");
				}
				
			}
		}).pay(payInfo);
	}
	/**
	 * 微信支付
	 * @param params
	 */
	protected void wxPay(JSONObject params){
		IWXAPI wxapi =WXAPIFactory.createWXAPI(this,JSONUtil.getString(params, "appid"));
		wxapi.registerApp(JSONUtil.getString(params, "appid"));
		// 微信客户端支持支付所需的最低 API 版本
		boolean isPaySupported = wxapi.getWXAppSupportAPI() >= 570425345;
		if(isPaySupported){
			// A retcode field in payinfo counts as an error: retmsg is logged and shown, and no
			// request is sent.
			if(params==null||params.has("retcode")){
				LogUtil.LogE("返回错误"+JSONUtil.getString(params, "retmsg"));
				showTost("返回错误"+JSONUtil.getString(params, "retmsg"));
				return;
			}
			PayReq req = new PayReq();
			req.appId			= JSONUtil.getString(params, "appid");
			req.partnerId		= JSONUtil.getString(params, "partnerid");
			req.prepayId		= JSONUtil.getString(params, "prepayid");
			req.nonceStr		= JSONUtil.getString(params, "noncestr");
			req.timeStamp		= JSONUtil.getString(params, "timestamp");
			req.packageValue	= JSONUtil.getString(params, "package");
			req.sign			= JSONUtil.getString(params, "sign");
			req.extData			= "app data"; // optional
			// Completion is not reported here. It arrives later through WEIXIN_PAY_SUCCESS when
			// this activity resumes.
			wxapi.sendReq(req);
			
		}else{
			showTost("请下载最新微信客户端");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		/**
		 * 在页面返回 结果 之后 再判断 微信回调flag 防止提示信息 延迟
		 */
		if (WEIXIN_PAY_SUCCESS) {
			// The flag is cleared before paysuccess so that a later resume cannot report the same
			// payment twice.
			WEIXIN_PAY_SUCCESS=false;
			paysuccess();
		}
		super.onResume();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.signUp:
			// The exact comparison works because countExtraMoney stores a literal 0 when clamping.
			// With nothing due, pay_type is forced to "1" so the server gets a value even if no
			// box is checked.
			if (extraPayMoney==0) {
				pay_type = "1";
				OrderPay();
			}else {
				if (zfbCheckBox.isChecked()||wxCheckBox.isChecked()) {
					OrderPay();
				}else {
					showTost("请选择支付方式...");
				}
			}
			
			break;
			
		}		
	}

}
