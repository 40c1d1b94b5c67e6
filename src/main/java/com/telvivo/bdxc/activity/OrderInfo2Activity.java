/*
 * Lets the user pick a payment method for a course order and submit it. The order arrives as a
 * serialized StudentCourseVO. Two checkboxes act as a radio pair: checking one unchecks the other,
 * records pay_type and enables the submit button, and unchecking the last checked box disables it.
 * Submitting posts the token, the course id and pay_type. On success the returned payinfo is shown
 * as a toast; otherwise the server's message is shown. An expired session opens LoginActivity.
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
import com.telvivo.bdxc.model.DriverTypeAndMoneyVO;
import com.telvivo.bdxc.model.StudentCourseVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *  订单信息
 */
public class OrderInfo2Activity extends BaseActivity implements View.OnClickListener {
	private TextView submitText;
    /**
     * "2" for wxCheckBox and "1" for zfbCheckBox. It is null until a box is checked, and onClick
     * calls commitOrder only when one is checked.
     */
    private String pay_type;
    private CheckBox wxCheckBox, zfbCheckBox, agreeCheckBox;
    /**
     * Course from the "bean" extra; commitOrder sends its id.
     */
    private StudentCourseVO bean;
    private List<DriverTypeAndMoneyVO> typeMoneyList;
    private String[] typeMoneyarray;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info2);
		bean = (StudentCourseVO) getIntent().getSerializableExtra("bean");
		initView();
	}

	private void initView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("订单信息");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		wxCheckBox = (CheckBox) findViewById(R.id.wxCheckBox);
		zfbCheckBox = (CheckBox) findViewById(R.id.zfbCheckBox);
		submitText = (TextView) findViewById(R.id.btn);
		submitText.setOnClickListener(this);
		wxCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							submitText.setEnabled(true);
                            pay_type = "2";
							// Unchecking zfb fires its listener with false, but wx is already
							// checked there, so submit stays enabled. Example: with zfb checked,
							// tapping wx sets pay_type to "2" and leaves one box checked.
							zfbCheckBox.setChecked(false);
						} else if (!zfbCheckBox.isChecked()) {
						    // Reached only when neither box is checked, which leaves nothing to
						    // pay with.
						    submitText.setEnabled(false);
						}
					}
				});
		zfbCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
						    submitText.setEnabled(true);
						    pay_type = "1";
							wxCheckBox.setChecked(false);
						} else if (!wxCheckBox.isChecked()) {
						    submitText.setEnabled(false);
						}
					}
				});
	}

	private void commitOrder() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("id", bean.getId());

		// Holds the value set by the most recently checked box.
		params.put("pay_type", pay_type);

		Communications.stringPostRequest(true, params,
				"https://school-api.example:8779/driveSchool/app_hp_payStuProject.action", getClass().getSimpleName(),
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						if (JSONUtil.getString(result, "key").equals("1")) {
							// On success the payinfo string is shown as a toast and nothing else
							// is done with it.
							String payinfo = JSONUtil.getString(result, "payinfo");
							showTost(payinfo);
						} else {
							String msg = JSONUtil.getString(result, "message");
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							Toast.makeText(getApplicationContext(), errorInfo,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(OrderInfo2Activity.this,
								LoginActivity.class));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.btn:
		case R.id.signUp:
			// Guards submission even if the button is enabled, because pay_type would otherwise be
			// missing.
			if (!wxCheckBox.isChecked() && !zfbCheckBox.isChecked()) {
				showTost("请选择支付方式...");
			} else {
				commitOrder();
			}
			break;
		default:
			break;
		}
	}
}
