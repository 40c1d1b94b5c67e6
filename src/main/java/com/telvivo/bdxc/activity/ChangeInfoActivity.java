/*
 * Lets the user edit one profile field, either the nickname or the contact number, chosen by the
 * integer "tag" extra read in onCreate. Tapping the save area reads the text, stops on empty
 * input, and posts it with the stored token to the modify-info endpoint. The same tag decides
 * which request parameter carries the text and which field of the shared MyApplication.userInfo is
 * updated. That update happens once the server answers with key "1", after which the screen
 * returns RESULT_OK and closes.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 只实现 昵称和联系号码修改
public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 11 means nickname and 13 means contact number; any other value leaves the title unset and
	 * sends no field value.
	 */
	private int tag;
	private EditText nameEdit;
	/**
	 * Captured when save is tapped and read again in the response callback, so the value written
	 * to userInfo is the one that was sent.
	 */
	private String editString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_info);
		// getExtras() must return a bundle here, so the launching intent has to carry "tag".
		tag = getIntent().getExtras().getInt("tag");
		initView();
	}
	
	private void initView(){
		switch(tag){
		case 11:
			setTitleByStr("昵称");
			break;
		case 13:
			setTitleByStr("联系号码");
			break;
		}
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		TextView titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText("保存");
		
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		
		findViewById(R.id.right_layout).setOnClickListener(this);
	}

	private void changeInfo(){
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("type", "1");
		
		switch(tag){
		case 11:
			params.put("name", editString);
			break;
		case 13:
			params.put("contact_mobile", editString);
			break;
		}
		
		Communications.stringRequestData(params, "https://server.example:8779/driveSchool/app_hp_modifyInfo.action", getClass().getSimpleName().toString(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				JSONObject result;
				try {
					// The dialog is closed before parsing, so a JSONException caught below cannot
					// leave it on screen.
					DialogFactory.closeLoadDialog();
					result = JSONUtil.getJSONObject(response, "result");
			
					// Only key "1" counts as success; userInfo changes only then, and RESULT_OK
					// lets the caller refresh its display.
					if(result.getString("key").equals("1")){
						
						switch(tag){
						case 11:
							MyApplication.userInfo.setNick_name(editString);
							break;
						case 13:
							MyApplication.userInfo.setContact_mobile(editString);
							break;
						}
						setResult(RESULT_OK);
						finish();
					}else{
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
				// An empty error string closes the dialog without a toast.
				if(!Utils.isEmpty(errorInfo)){
					showTost(errorInfo);
				}
			}
			
			@Override
			public void onUnLogin() {
				showTost("登录会话过期，请重新登录!");
				startActivity(new Intent(ChangeInfoActivity.this,LoginActivity.class));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.right_layout:
			editString = nameEdit.getText().toString();
			// Empty input returns before any dialog or request starts.
			if(Utils.isEmpty(editString)){
				showTost("请输入名字");
				return ;
			}
			changeInfo();
			break;
		}
	}

	
}
