/*
 * Registers a new account by phone number. Tapping the verification button checks the number,
 * requests an SMS code and starts a 60-second countdown on that button. Tapping the submit button
 * copies all inputs into fields, validates them and posts the registration, then opens
 * LoginActivity on success. The agreement checkbox switches the submit button between clickable
 * and not.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.util.AppTypeUtil;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.LogUtil;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegistAcivity extends BaseActivity implements View.OnClickListener {
	private EditText mobileEditText;
	private EditText verifiEditText;//验证码
	private EditText codeEditText;//邀请码
	private EditText pwdEditText;//密码
	private TextView sendVerfiBtn;
	private CheckBox agree_law;
	/**
	 * Input fields are filled from the EditTexts only at click time, just before validation and
	 * the request that use them.
	 */
	private String mobile = "";
	private String verify;
	private String pwd;
	/**邀请码**/
	private String invitationCode = "";
	private TextView btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		initView();
	}

	private void initView() {
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("注册");
		mobileEditText = (EditText)findViewById(R.id.phone);
		verifiEditText = (EditText)findViewById(R.id.verification);
		sendVerfiBtn = (TextView)findViewById(R.id.verif_btn);
		pwdEditText = (EditText)findViewById(R.id.pwd);
		codeEditText = (EditText)findViewById(R.id.yaoqing);
		agree_law = (CheckBox)findViewById(R.id.agree_law);
		findViewById(R.id.law_info).setOnClickListener(this);
		btn = (TextView) findViewById(R.id.btn);
		// Runs only when the box changes, so the button's starting clickability and background
		// come from the layout.
		agree_law.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					btn.setClickable(false);
					btn.setBackgroundResource(R.drawable.rr_gray_5);
				}else{
					btn.setClickable(true);
					btn.setBackgroundResource(R.drawable.rr_green_5_bg_rest);
				}
				
			}
		});
		sendVerfiBtn.setOnClickListener(this);
		btn.setOnClickListener(this);
	}
	/**
	 * Holds the latest countdown so onDestroy can cancel it; each new countdown replaces the
	 * reference.
	 */
	private TimeCount time;
	private void startTimeCount(){
		// Counts down 60000 ms in 1000 ms ticks.
		time = new TimeCount(60000, 1000);
		time.start();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from writing to sendVerfiBtn after the activity is destroyed.
		if (time != null) time.cancel();
		super.onDestroy();
	}

	 class TimeCount extends CountDownTimer {
		  
	        public TimeCount(long millisInFuture, long countDownInterval) {

	            super(millisInFuture, countDownInterval);
	        }

	        @Override
	        public void onFinish() {
	            // Makes the button usable again once the full minute has passed.
	            sendVerfiBtn.setText("重新发送");
	            sendVerfiBtn.setClickable(true);
	        }

	        @Override
	        public void onTick(long millisUntilFinished) {
	        	// Re-disabled on every tick; for example, 59000 ms left shows "59秒".
	        	sendVerfiBtn.setClickable(false);
	        	sendVerfiBtn.setText(millisUntilFinished / 1000 + "秒");
	        }
	    }
	/**
	 * 获取验证码接口
	 */
	private void sendVerification(){
		DialogFactory.getInstance(RegistAcivity.this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("type", AppTypeUtil.VERIFICATION_TYPE.REGIST.getValue());
		Communications.stringRequestData(params, "https://api.example:8779/driveSchool/app_sendMobile.action", getClass().getSimpleName().toString(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				DialogFactory.closeLoadDialog();
				LogUtil.LogD("【发送验证码:】"+response.toString());
				JSONObject result = JSONUtil.getJSONObject(response, "result");

				// Key "1" means the code was sent, and nothing is shown; any other key shows the
				// server's message.
				if (!JSONUtil.getString(result, "key").equals("1")) {
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
			}

			@Override
			public void onUnLogin() {

			}

			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(errorInfo)) {
					showTost(errorInfo);
				}
			}
		});
	
	}
	private void doRegist(){
		DialogFactory.getInstance(RegistAcivity.this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", pwd);
		params.put("check_number", verify);
		params.put("invite_number", invitationCode);
		Communications.stringRequestData(params, "https://api.example:8779/driveSchool/app_register.action", getClass().getSimpleName().toString(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				
				JSONObject result = JSONUtil.getJSONObject(response, "result");
				// On success, shows a toast, opens the login screen and closes this one; otherwise
				// shows the server's message.
				if(JSONUtil.getString(result, "key").equals("1")){
					showTost("注册成功");
					startActivity(new Intent(RegistAcivity.this, LoginActivity.class));
					finish();
				}else{
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
				// The loading dialog closes only after the result has been handled.
				DialogFactory.closeLoadDialog();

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

			}
		});
	
	
	}
	/*
	 * 验证手机号
	 */
	private boolean checkPhone()
	{
		// Empty and malformed numbers each show their own toast and return focus to the phone
		// field.
		if (Utils.isEmpty(mobile)) {
			showTost("手机号不能为空!");
			mobileEditText.requestFocus();
			return false;
		} else if (!Utils.isMobileNO(mobile)) {
			showTost("请输入正确的手机号!");
			mobileEditText.requestFocus();
			return false;
			
		}
		return true;
	}
	/**
	 * 验证注册
	 */
	private boolean registCheck()
	{
		// Repeats the phone checks, then requires the code and the password; the invitation code
		// may be empty.
		if (Utils.isEmpty(mobile)) {
			showTost("手机号不能为空!");
			mobileEditText.requestFocus();
			return false;
		} else if (!Utils.isMobileNO(mobile)) {
			showTost("请输入正确的手机号!");
			mobileEditText.requestFocus();
			return false;
			
		}else if(Utils.isEmpty(verify)){
			showTost("验证码不能为空!");
			verifiEditText.requestFocus();
			return false;
		}else if(Utils.isEmpty(pwd)){
			showTost("密码不能为空!");
			pwdEditText.requestFocus();
			return false;
		}
		return true; 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.btn:
			// Takes a fresh copy of every input, because doRegist reads these fields and not the
			// views.
			mobile = mobileEditText.getText().toString();
			verify = verifiEditText.getText().toString();
			pwd = pwdEditText.getText().toString();
			invitationCode = codeEditText.getText().toString();
			if(registCheck()){
				doRegist();
			}
			
			break;
		case R.id.verif_btn:
			mobile = mobileEditText.getText().toString();
			if(checkPhone()){
				// The countdown starts at once, whatever the server later answers.
				sendVerification();
				startTimeCount();
				
			}
			break;
		case R.id.law_info:
			startActivity(new Intent(RegistAcivity.this,LegalInformationActivity.class));
			break;
		default:
			break;
		}
	}

}
