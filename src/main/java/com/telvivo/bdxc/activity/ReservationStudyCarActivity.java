/*
 * Lets a user book a free trial lesson: on creation it fetches the rule text from the server and
 * shows it in rule_layout, then the user enters a phone number, requests a verification code and
 * submits both. Both buttons copy the phone field into the shared mobile field, and a request is
 * sent only if checkPhone passes. A successful code request starts a 60-second countdown that
 * locks the send button, and a successful booking closes the screen. Each request opens the load
 * dialog, and its response and error callbacks close it.
 */
package com.telvivo.bdxc.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.ActivityRuleVO;
import com.telvivo.bdxc.util.AppTypeUtil;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.LogUtil;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class ReservationStudyCarActivity extends BaseActivity implements View.OnClickListener  {
	/**
	 * Starts empty and is overwritten from the phone field on every send or confirm click, so
	 * checkPhone and both request methods see the latest input.
	 */
	private String mobile = "";
	private LinearLayout rule_layout;
	/**
	 * Set only by the confirm click and sent as check_number in the booking request.
	 */
	private String verify;
	/**
	 * Same view as verif_btn; the countdown changes its text and clickability.
	 */
	private TextView sendVerfiBtn;
	private EditText mobileEditText;
	private EditText verifiEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_study_car);
		initView();
		// Called after initView because the response fills rule_layout, which must already be
		// found.
		getRules();
	}
	
	private void initView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("预约免费试学");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		mobileEditText = (EditText) findViewById(R.id.phone);
		verifiEditText = (EditText) findViewById(R.id.verif);
		sendVerfiBtn = ((TextView)findViewById(R.id.verif_btn));
		findViewById(R.id.verif_btn).setOnClickListener(this);
		findViewById(R.id.sure).setOnClickListener(this);
		rule_layout = (LinearLayout) findViewById(R.id.rule_layout);
	}

	/**
	 * 获取试学规则
	 */
	private void getRules() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<>();
		Communications.stringPostRequest(false, params, "https://driving-school.example:8779/driveSchool/app_findActivityRule.action", getClass().getSimpleName(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				DialogFactory.closeLoadDialog();
				// Follows response, then "result", then "info", and maps that object onto
				// ActivityRuleVO before rendering it.
				ActivityRuleVO rule = JSONUtil.fromJson(JSONUtil.getJSONObject(JSONUtil.getJSONObject(response, "result"), "info").toString(), ActivityRuleVO.class);
				showRules(rule);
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
			}
		});		
	}

	/**
	 * 预约试学
	 */
	private void reservationStudyFree() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", mobile);
		params.put("check_number", verify);
		Communications.stringPostRequest(false, params, "https://driving-school.example:8779/driveSchool/app_insertBespoke.action", getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject result = JSONUtil.getJSONObject(response, "result");
				String key = JSONUtil.getString(result, "key");
				// A key of "1" means the booking was accepted; any other key shows the server's
				// message and keeps the screen open.
				if (key.equals("1")) {
					showTost("预约成功");
					finish();
				} else {
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
				DialogFactory.closeLoadDialog();
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				if(!Utils.isEmpty(errorInfo)){
					showTost(errorInfo);
				}
			}
			
			@Override
			public void onUnLogin() {
			}
		});		
	}
	
	/**
	 * 发送验证码
	 */
	private void sendVerification() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("mobile", mobile);
		// The type value tells the server which kind of verification code to send for this number.
		params.put("type", AppTypeUtil.VERIFICATION_TYPE.STUDY_FREE.getValue()); // 验证码类型
		Communications.stringPostRequest(false, params, "https://driving-school.example:8779/driveSchool/app_sendMobile.action", getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				DialogFactory.closeLoadDialog();
				LogUtil.LogD("【发送验证码:】" + response.toString());
				JSONObject result = JSONUtil.getJSONObject(response, "result");
				String key = JSONUtil.getString(result, "key");
				// The countdown starts only on a key of "1", so a failed send leaves the button
				// clickable for a retry.
				if (key.equals("1")) {
					startTimeCount();
				}else{
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
				
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				if(!Utils.isEmpty(errorInfo)){
					showTost(errorInfo);
				}
				
			}
			
			@Override
			public void onUnLogin() {
			
			}
		});
	}
	
	private void showRules(ActivityRuleVO rules) {
		// Cleared first so that a repeated call replaces the rule view instead of stacking a
		// second one.
		rule_layout.removeAllViews();
		View view = View.inflate(this, R.layout.item_reservation_rule, null);
		TextView ruleTextView = (TextView) view.findViewById(R.id.rule);
		ruleTextView.setText(rules.getContent());
		rule_layout.addView(view);
	}

	/**
	 * Returns true only when mobile is non-empty and Utils.isMobileNO accepts it; otherwise it
	 * shows a message and focuses the phone field. It reads the field mobile, so callers must copy
	 * the input into it first.
	 */
	private boolean checkPhone() {
		boolean valid  = false;
		if(Utils.isEmpty(mobile)) {
			showTost("手机号不能为空!");
			mobileEditText.requestFocus();
		} else if(!Utils.isMobileNO(mobile)) {
			
			showTost("请输入正确的手机号!");
			mobileEditText.requestFocus();
		} else {
			valid = true;
		}
		return valid;
			
	}
	
		/**
		 * Holds the latest countdown so onDestroy can cancel it.
		 */
		private TimeCount time;

	//显示验证码倒计时
		private void startTimeCount() {
			// Runs for 60000 ms with a tick every 1000 ms; a tick with 42500 ms left shows 42
			// seconds, because of integer division.
			time = new TimeCount(60000, 1000);
			time.start();
		}
		
		@Override
		protected void onDestroy() {
			// Cancels before super.onDestroy so that no tick updates the button after the screen
			// is gone.
			if (time != null) time.cancel();
			super.onDestroy();
		}

		/* 倒计时 */
		class TimeCount extends CountDownTimer {

			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				// Puts the button back to a resend label and makes it clickable again once the
				// time runs out.
				sendVerfiBtn.setText("重新发送");
				sendVerfiBtn.setClickable(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Turned off on every tick so the button cannot send another code while the
				// countdown runs.
				sendVerfiBtn.setClickable(false);
				sendVerfiBtn.setText(millisUntilFinished / 1000 + "秒");
			}

		}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left: //返回
			finish();
			break;
		case R.id.verif_btn: //发送验证码
			mobile = mobileEditText.getText().toString();
			if(checkPhone()) {
				sendVerification();
			}
			break;
		case R.id.sure: //确认
			mobile = mobileEditText.getText().toString();
			// The code is read only here; checkPhone is the only check before booking.
			verify = verifiEditText.getText().toString();
			if(checkPhone()) {
				reservationStudyFree();
			}
			
			break;
		default:
			break;
		}
		
		
	}
	
}
