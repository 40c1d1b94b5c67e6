/*
 * Signs a user in with a phone number and password, then loads the personal-centre profile before
 * moving to the main screen. When checkLoginParams passes, doLogin posts both fields; on a result
 * key of "1" it takes the returned token and accountId, stores them with the phone and a logged-in
 * flag, and calls getCenterInfo. getCenterInfo reads the token back from preferences, so
 * saveLoginInfo has to run first. On success it caches the profile in MyApplication and in
 * preferences, resets the session flags and opens MainActivity, and failures show the server's
 * message or the error text.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.MainCenterInfoVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
    
    private EditText mobileEditText;
    private EditText pwdEditText;
    
    private JSONObject info;
    /**
     * Starts as "" and is refreshed from the text box on every login press.
     */
    private String mobile = "";
    private String pwd;
    private String accountId;
    /**
     * Filled from the login response and written to preferences by saveLoginInfo.
     */
    private String token = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }
    
    private void initView() {
        mobileEditText = (EditText) findViewById(R.id.phone);
        mobileEditText.requestFocus();
        pwdEditText = (EditText) findViewById(R.id.pwd);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.regist).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
    }
    
    /**
     * 判断登录参数是否合法
     * @return
     */
    private boolean checkLoginParams(){
        // Checks run in order and stop at the first failure, showing its message and focusing the
        // field to fix. For example, a valid phone with an empty password reaches the "密码不能为空!"
        // branch; returns true only when all checks pass.
        if(Utils.isEmpty(mobile) && Utils.isEmpty(pwd)){
            showTost("手机号和密码不能为空!");
            mobileEditText.requestFocus();
        }else if(Utils.isEmpty(mobile)){
            showTost("手机号不能为空!");
            mobileEditText.requestFocus();
        }else if(!Utils.isMobileNO(mobile)){
            showTost("请输入正确的手机号!");
            mobileEditText.requestFocus();
        }else if(Utils.isEmpty(pwd)){
            showTost("密码不能为空!");
            pwdEditText.requestFocus();
        }else{
            return true;
        }
        return false;
    }
    
    /**
     * 保存登录信息
     */
    private void saveLoginInfo(){
        PreferencesUtils.putString(getApplicationContext(), "accountId", accountId);
        PreferencesUtils.putString(getApplicationContext(), "token", token);
        PreferencesUtils.putString(getApplicationContext(), "mobile", mobile);
        // isLogin is written as true here, and nothing on this screen sets it back.
        PreferencesUtils.putBoolean(getApplicationContext(), "isLogin", true);
    }
    
    /**
     * 登录
     */
    private void doLogin(){
        DialogFactory.getInstance(LoginActivity.this).showLoadDialog("");
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("password", pwd);
        
        String url = "https://app.example:8779/driveSchool/app_login.action";
        Communications.stringRequestData(params, url, getClass().getSimpleName().toString(), new RequestCallBack() {
            
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                String key = JSONUtil.getString(result, "key");
                if (key.equals("1")) {
                    // token and accountId are assigned before saveLoginInfo, which stores whatever
                    // the fields hold at that moment.
                    token = JSONUtil.getString(result, "token");
                    accountId = JSONUtil.getString(result, "accountId");
                    saveLoginInfo();
                    // Called after saving because getCenterInfo reads the token from preferences
                    // rather than from this field.
                    getCenterInfo();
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
            public void onUnLogin(){
            }
        });
    }
    
    /**
     * 获取个人中心详细信息
     */
    private void getCenterInfo(){
        DialogFactory.getInstance(LoginActivity.this).showLoadDialog("");
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        
        String url = "https://app.example:8779/driveSchool/app_hp_peopleInfo.action";
        Communications.stringRequestData(params, url, getClass().getSimpleName().toString(), new RequestCallBack() {
            
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                String key = JSONUtil.getString(result, "key");
                if (key.equals("1")) {
                    JSONObject info = JSONUtil.getJSONObject(result, "info");
                    // The info object is mapped to MainCenterInfoVO for the in-memory cache and
                    // also kept as raw JSON under "userInfo".
                    MainCenterInfoVO centerInfo = JSONUtil.fromJson(info.toString(), MainCenterInfoVO.class);
                    MyApplication.centerInfo = centerInfo;
                    PreferencesUtils.putString(getApplicationContext(), "userInfo", info.toString());
                    // Clears the in-memory userInfo and sets token_invalid and
                    // needRefreshCenterInfo to false for the new session.
                    MyApplication.userInfo = null;
                    MyApplication.token_invalid = false;
                    MyApplication.needRefreshCenterInfo = false;
                    // This screen is finished before MainActivity starts, so pressing back from
                    // the main screen does not return to login.
                    finish();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                DialogFactory.closeLoadDialog();
            }
            
            @Override
            public void onErrorResponse(String errorInfo) {
                DialogFactory.closeLoadDialog();
                if(!Utils.isEmpty(errorInfo)){
                    Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_SHORT).show();
                }
            }

			@Override
			public void onUnLogin() {
			}
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            
            case R.id.login:
                mobile = mobileEditText.getText().toString();
                pwd = pwdEditText.getText().toString();
                if(checkLoginParams()){
                    doLogin();
                }
                break;
                
            case R.id.regist:
                // Registration opens on top of this screen, which stays open underneath.
                startActivity(new Intent(this, RegistAcivity.class));
                break;
                
            case R.id.forget:
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                // ForgetPwdActivity requires this "type" extra, and "forget" selects its
                // forgotten-password title.
                intent.putExtra("type", "forget");
                startActivity(intent);
                break;
        }
    }
}
