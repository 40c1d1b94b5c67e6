/*
 * Collects free-text feedback and posts it, with the saved login token, to the server's feedback
 * action. onClick reads the text box into the content field and calls feedback only when that text
 * is non-empty. feedback shows a loading dialog and sends the request, and its callback closes the
 * dialog. A result key of "1" thanks the user and closes the screen, any other key shows the
 * server's message, and an expired session shows a notice and opens LoginActivity.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Last text read from the input box, set in onClick just before feedback runs; feedback sends
     * this value and does not read the box again.
     */
    private String content;
    private EditText feedback_content;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }
    
    private void initView() {
        TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setVisibility(View.VISIBLE);
        titlebar_name.setText("意见反馈");
        
        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        
        TextView right = (TextView) findViewById(R.id.titlebar_right);
        right.setText("发送");
        
        feedback_content = (EditText) findViewById(R.id.feedback_content);
        
        left.setOnClickListener(this);
        // The send tap is taken on the surrounding right_layout rather than on the right TextView,
        // so a tap anywhere in that area sends.
        findViewById(R.id.right_layout).setOnClickListener(this);
    }
    
    /**
     * 意见反馈
     */
    private void feedback(){
        DialogFactory.getInstance(FeedBackActivity.this).showLoadDialog("");
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The token is the value LoginActivity saved under "token" after a successful login.
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        params.put("content", content);
        
        String url = "https://app.example:8779/driveSchool/app_hp_feedBack.action";
        Communications.stringRequestData(params, url, getClass().getSimpleName().toString(), new RequestCallBack() {
            
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The dialog is closed before parsing so that a JSONException below does not
                    // leave it showing.
                    DialogFactory.closeLoadDialog();
                    JSONObject result = JSONUtil.getJSONObject(response, "result");
                    // getString throws JSONException when "key" is absent; that lands in the
                    // catch, which only prints the trace.
                    String key = result.getString("key");
                    if (key.equals("1")) {
                        showTost("您的反馈我们已收到,非常感谢!");
                        finish();
                    } else {
                        String msg = result.getString("message");
                        showTost(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
	            showTost("登录会话过期，请重新登录!");
	            startActivity(new Intent(FeedBackActivity.this, LoginActivity.class));
			}
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
    
            case R.id.right_layout:
                content = feedback_content.getText().toString();
                // An empty box shows a prompt and returns here, so no request or loading dialog is
                // started.
                if (Utils.isEmpty(content)) {
                    showTost("请输入内容");
                    return ;
                }
                feedback();
                break;
        }
    }
}
