/*
 * Builds the settings screen: it shows the signed-in mobile number, the combined size of two cache
 * folders, the app version and a push-notification switch, and sends taps on every row through one
 * onClick switch. The push switch keeps the shared push agent and the "allow_push" preference in
 * step, so the checkbox reads the same key when the screen opens again. Logging out goes through
 * the server: doExit posts the stored token, and only a "1" result key or the onUnLogin callback
 * leads to clearLoginInfo, closing all activities and opening LoginActivity.
 */
package com.telvivo.bdxc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.Constant;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.util.DataCleanManager;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.LogUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.mydialog.DialogListener;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept as a field so the clear-cache dialog can reset the shown size to "0KB" after cleaning.
	 */
	private TextView data_size;
	/**
	 * Held as a field and seeded from "allow_push" before its listener is attached.
	 */
	private CheckBox msg_checked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("设置");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		
		TextView account = (TextView) findViewById(R.id.account);
		// centerInfo can be null, for example before user info is loaded; the label then keeps its
		// layout text.
		if (MyApplication.centerInfo != null) {
			account.setText(MyApplication.centerInfo.getMobile());
		}
		data_size = (TextView) findViewById(R.id.data_size);
		// Sums the app's internal cache directory and the folder at Constant.QHR_CACHE_PATH, which
		// is the same path later handed to cleanApplicationData; any exception only leaves the
		// size label unchanged.
		try {
			// 获取当前缓存大小，格式为KB或者MB
			double totalSize = DataCleanManager
					.getFolderSize(getCacheDir())
					+ DataCleanManager.getFolderSize(new File(
							Constant.QHR_CACHE_PATH));
			data_size.setText(DataCleanManager.getFormatSize(totalSize));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TextView version_code = (TextView) findViewById(R.id.version_code);
		version_code.setText("v"+Utils.getAppVersion(this));
		msg_checked = (CheckBox) findViewById(R.id.msg_checked);
		// The initial state is set before the listener exists, so opening the screen does not
		// toggle the push agent or show a toast.
		msg_checked.setChecked(PreferencesUtils.getBoolean2(this, "allow_push"));
		msg_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each change both switches the push agent and saves the new state, so the stored
				// preference matches what the agent was last told.
				if (isChecked) {
					// 推送打开
					MyApplication.mPushAgent.enable();
					PreferencesUtils.putBoolean(getApplicationContext(),
							"allow_push", true);
					Toast.makeText(getApplicationContext(), "消息推送已开启",
							Toast.LENGTH_SHORT).show();
				} else {
					// 推送关闭
					MyApplication.mPushAgent.disable();
					PreferencesUtils.putBoolean(getApplicationContext(),
							"allow_push", false);
					Toast.makeText(getApplicationContext(), "消息推送已关闭",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The back arrow and all rows share this activity as listener; onClick tells them apart by
		// view id.
		left.setOnClickListener(this);
		
		// Listeners
		findViewById(R.id.clean_layout).setOnClickListener(this);
		findViewById(R.id.feedback_layout).setOnClickListener(this);
		findViewById(R.id.chang_pwd_layout).setOnClickListener(this);
		findViewById(R.id.about_layout).setOnClickListener(this);
		findViewById(R.id.exit_btn).setOnClickListener(this);
		findViewById(R.id.falv_layout).setOnClickListener(this);
		findViewById(R.id.user_layout).setOnClickListener(this);
	}

	/**
	 * 清除用户数据
	 */
	private void clearLoginInfo() {
		// Blanks the stored credentials and the login flag in place rather than removing the keys;
		// both the logout success path and onUnLogin rely on this before returning to login.
		PreferencesUtils.putString(getApplicationContext(), "mobile", "");
		PreferencesUtils.putString(getApplicationContext(), "password", "");
		PreferencesUtils.putString(getApplicationContext(), "token", "");
		PreferencesUtils.putBoolean(getApplicationContext(), "isLogin", false);
		PreferencesUtils.putString(getApplicationContext(), "userInfo", "");
	}
	
	/**
	 * 用户退出
	 */
	private void doExit() {
		// The loading dialog stays up until onResponse or onErrorResponse closes it.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The saved token identifies which session the server should end; the class's simple name
		// is passed as the request tag.
		params.put("token",PreferencesUtils.getString(getApplicationContext(), "token"));
		Communications.stringRequestData(params, "https://app.example:8779/driveSchool/app_hp_logout.action",
				getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【退出信息:】"+response.toString());
						JSONObject result = JSONUtil
								.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						// Only key "1" counts as a successful logout: the app-wide token_invalid
						// flag is raised, local credentials are cleared, every activity is closed
						// and the login screen is started.
						if (key.equals("1")) {
							MyApplication.token_invalid=true;
							clearLoginInfo();
							((MyApplication) getApplication()).finishAllActivity();
							startActivity(new Intent(SettingActivity.this,LoginActivity.class));
							finish();
						} else {
							// Any other key shows the server's message and leaves the user signed
							// in with credentials intact.
							String msg = JSONUtil.getString(result,"message");
							showTost(msg);
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						// An empty error string closes the dialog silently.
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}

					@Override
					public void onUnLogin() {
						clearLoginInfo();
						((MyApplication) getApplication()).finishAllActivity();
						startActivity(new Intent(SettingActivity.this,LoginActivity.class));
						finish();
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.clean_layout:
			// Opens a confirmation dialog; cancel only dismisses it, while OK dismisses, cleans
			// the data and sets the label to "0KB" directly instead of measuring the folders
			// again.
			DialogFactory.getInstance(this).showDialog(R.layout.clear_data_dialog, R.style.dialog,
					0, 16, 0.75f, 0.5f, new DialogListener() {
						
						@Override
						public void OnInitViewListener(View v) {
							
						}
						
						@Override
						public void OnViewClickListener(View view,
								final Dialog dialog) {
							view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									//清除现有数据
									DataCleanManager.cleanApplicationData(SettingActivity.this, Constant.QHR_CACHE_PATH);
									showTost("清除缓存成功");
									data_size.setText("0KB");
								}
							});
						}
					});
			break;
		case R.id.chang_pwd_layout:
			// ForgetPwdActivity is reused for changing the password, told which mode to use by the
			// "type" extra set to "change".
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			intent.putExtra("type", "change");
			startActivity(intent);
			break;
		case R.id.falv_layout:
			// 法律信息
			Intent legal = new Intent(this, LegalInformationActivity.class);
			startActivity(legal);
			break;
		case R.id.user_layout:
			// 用户指南
			Intent guide = new Intent(this, UserGuideActivity.class);
			startActivity(guide);
			break;
		case R.id.feedback_layout:
			// 意见反馈
			Intent feedback = new Intent(this, FeedBackActivity.class);
			startActivity(feedback);
			break;
		case R.id.about_layout:
			// 关于我们
			Intent about = new Intent(this, AboutActivity.class);
			startActivity(about);
			break;
		case R.id.exit_btn:
			// Exit is not local: it waits for the server's logout answer before clearing anything.
			doExit();
			break;
		default:
			break;
		}
	}

}
