/*
 * Resets an account password through a phone verification code, and also serves as the
 * change-password screen depending on the "type" extra it is started with. The send-code button
 * checks the phone number, requests a code and starts a 60-second countdown that keeps the button
 * disabled. The submit button reads the phone, code and new password, runs checkParams, and calls
 * findPwd only when every check passes. Both requests show a loading dialog that their callbacks
 * close; a result key of "1" means success, and any other key shows the server's message.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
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
 * 忘记密码
 *
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Screen mode from the launching Intent: "change" titles the screen for changing a password,
     * and any other value (LoginActivity passes "forget") titles it for a forgotten one.
     */
    private String type;
    private EditText mobileEditText;
    private Button sendVerfiBtn;
    private EditText verifiEditText;
    private EditText pwdEditText;
    
    /**
     * Starts as "" and is overwritten from the text box on each button press; sendVerification and
     * findPwd send the value read at that press.
     */
    private String mobile = "";
    private String verify;
    private String pwd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // The launching Intent must carry extras with a "type" string, because initView compares
        // it with equals.
        type = getIntent().getExtras().getString("type");
       
        initView();
    }
    
    private void initView() {
    	
        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setVisibility(View.VISIBLE);
		if(type.equals("change")){
			titlebar_name.setText("修改密码");
		}else{
			titlebar_name.setText("忘记密码");
		}
        mobileEditText = (EditText) findViewById(R.id.phone);
        verifiEditText = (EditText) findViewById(R.id.verif);
        pwdEditText = (EditText) findViewById(R.id.new_pwd);
        sendVerfiBtn = (Button) findViewById(R.id.verif_btn);
        sendVerfiBtn.setOnClickListener(this);
        
        findViewById(R.id.btn).setOnClickListener(this);
    }
    
    /**
     * The current countdown, replaced on each send and cancelled in onDestroy if one was started.
     */
    private TimeCount time;
    /**
     * 开始时间计时
     */
    private void startTimeCount(){
    	// 60000 ms in total with a tick every 1000 ms, so the button counts down about one second
    	// at a time for a minute.
    	time = new TimeCount(60000, 1000);
    	time.start();
    }
    
    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks no longer update the button of a destroyed screen.
        if (time != null) time.cancel();
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the minute is up, the button is relabelled for resending and made clickable
			// again.
			sendVerfiBtn.setText("重新发送");
			sendVerfiBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendVerfiBtn.setClickable(false);
			// Integer division turns milliseconds into whole seconds; for example, 45500 ms left
			// shows "45秒". The button is made unclickable on every tick so it cannot send again
			// during the countdown.
			sendVerfiBtn.setText(millisUntilFinished / 1000 + "秒");
		}
    }
    
    /**
     * 发送验证码
     */
    private void sendVerification(){
        DialogFactory.getInstance(ForgetPwdActivity.this).showLoadDialog("");
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        // Marks the code as one for password recovery, using the FIND_PWD value from AppTypeUtil.
        params.put("type", AppTypeUtil.VERIFICATION_TYPE.FIND_PWD.getValue());
        
        String url = "https://app.example:8779/driveSchool/app_sendMobile.action";
        Communications.stringRequestData(params, url, getClass().getSimpleName().toString(), new RequestCallBack() {
            
            @Override
            public void onResponse(JSONObject response) {
                DialogFactory.closeLoadDialog();
                LogUtil.LogD("【发送验证码:】"+response.toString());
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                String key = JSONUtil.getString(result, "key");
                // A successful send shows nothing, and only a non-"1" key brings up the server's
                // message.
                if (!key.equals("1")) {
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
				startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));
			}
        });
    }
    
    /**
     * 找回密码
     */
    private void findPwd(){
        DialogFactory.getInstance(ForgetPwdActivity.this).showLoadDialog("");
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("password", pwd);
        // The typed code goes out as mobile_verify, together with the phone number and the new
        // password.
        params.put("mobile_verify", verify);
        
        String url = "https://app.example:8779/driveSchool/app_findPassword.action";
        
        Communications.stringRequestData(params, url, getClass().getSimpleName().toString(), new RequestCallBack() {
            
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                String key = JSONUtil.getString(result, "key");
                if (key.equals("1")) {
                    showTost("密码修改成功");
                    finish();
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    showTost(msg);
                }
                // The dialog is closed after the result has been handled, which on success is
                // after finish.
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
            	startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));
			}
        });
    }
    
    /**
     * 判断参数
     * @return
     */
    private boolean checkParams(){
        // Checks run in a fixed order and stop at the first failure, showing its message and
        // focusing the field to fix. For example, an empty phone with a filled password reaches
        // the second branch, "手机号不能为空!". Returns true only when the phone is non-empty and valid
        // and the code and password are non-empty.
        if(Utils.isEmpty(mobile) && Utils.isEmpty(pwd)){
            showTost("手机号和密码不能为空!");
            mobileEditText.requestFocus();
        }else if(Utils.isEmpty(mobile)){
            showTost("手机号不能为空!");
            mobileEditText.requestFocus();
        }else if(!Utils.isMobileNO(mobile)){
            showTost("请输入正确的手机号!");
            mobileEditText.requestFocus();
        }else if(Utils.isEmpty(verify)){
            showTost("验证码不能为空!");
            verifiEditText.requestFocus();
        }else if(Utils.isEmpty(pwd)){
            showTost("密码不能为空!");
            pwdEditText.requestFocus();
        }else{
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
            case R.id.titlebar_left:
                finish();
                break;
    
            case R.id.btn:
                mobile = mobileEditText.getText().toString();
                verify = verifiEditText.getText().toString();
                pwd = pwdEditText.getText().toString();
                if(checkParams()){
                    findPwd();
                }
                break;
            case R.id.verif_btn:
                // Only the phone number is read here, and an invalid one stops before any request
                // is sent or countdown started.
                mobile = mobileEditText.getText().toString();
                if(!Utils.isMobileNO(mobile)){
                    showTost("请输入正确的手机号!");
                    break;
                }
                sendVerification();
                // The countdown starts as soon as the request is sent, without waiting for the
                // server's reply.
                startTimeCount();
                break;
        }
    }
}
