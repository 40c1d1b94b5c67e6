/*
 * Runs a sign-up form: each time the screen resumes it fetches the project list and fills up to
 * twelve radio buttons from it, hiding the unused ones and disabling those whose status is 1.
 * Picking a radio stores the matching project's id in projectId. Pressing sign-up runs checkEmpty,
 * which validates the choice and copies the three text fields into member fields, and only then
 * signUp, which posts those cached values. projectList, projectId and the cached strings are the
 * state shared between these steps, and a session-expired reply in either request opens
 * LoginActivity.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.ProjectVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.MyRadioGroup;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 在线报名
 */
public class OnlineSignUpActivity extends BaseActivity implements
		OnClickListener {
	private EditText phoneEdit;
	private EditText nameEdit;
	private EditText addressEdit;
	private String phone;
	private String name;
	private String address;
	/**
	 * Replaced on every successful fetch; list index i belongs to radio i+1.
	 */
	private List<ProjectVO> projectList = new ArrayList<>();
	/**
	 * -1 means no project has been chosen; checkEmpty refuses to submit while it holds this value.
	 */
	private int projectId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_signup);
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("在线报名");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		addressEdit = (EditText) findViewById(R.id.addressEdit);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.signUp).setOnClickListener(this);

	}

	/**
	 * The token is sent only when one is stored. A key of "1" in the result means success;
	 * otherwise the server message is shown. The loading dialog is closed in both the response and
	 * the error callbacks.
	 */
	private void getProjects() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<>();
		String token = PreferencesUtils.getString(getApplicationContext(),
				"token");
		if (!Utils.isEmpty(token))
			params.put("token", token);
		Communications.stringPostRequest(false, params,
				"https://bdxc.example:8779/driveSchool/app_projectList.action", getClass().getSimpleName()
						.toString(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = JSONUtil
								.getJSONObject(response, "result");
						if (JSONUtil.getString(result, "key").equals("1")) {
							projectList = JSONUtil.fromJson(
									JSONUtil.getJSONArray(result, "list")
											.toString(),
									new TypeToken<List<ProjectVO>>() {
									}.getType());
							initProject();
						} else {
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
						DialogFactory.closeLoadDialog();
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo))
							showTost(errorInfo);
					}

					@Override
					public void onUnLogin() {
						// The session-expired path shows a message and opens the login screen
						// without finishing this one, so onResume fetches again on return.
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(OnlineSignUpActivity.this,
								LoginActivity.class));
					}
				});
	}

	private void initProject() {
		// The radio group stays hidden until a project list has arrived.
		MyRadioGroup recharge_money = (MyRadioGroup) findViewById(R.id.recharge_money);
		recharge_money.setVisibility(View.VISIBLE);
		recharge_money
				.setOnCheckedChangeListener(new MyRadioGroup.OnCheckChangeListener() {
					@Override
					public void onCheckedChanged(MyRadioGroup group,
							int checkedId) {
						// Each radio maps to list index one below its number, e.g. radio3 stores
						// projectList.get(2).getId().
						switch (checkedId) {
						case R.id.radio1:
							projectId = projectList.get(0).getId();
							break;
						case R.id.radio2:
							projectId = projectList.get(1).getId();
							break;
						case R.id.radio3:
							projectId = projectList.get(2).getId();
							break;
						case R.id.radio4:
							projectId = projectList.get(3).getId();
							break;
						case R.id.radio5:
							projectId = projectList.get(4).getId();
							break;
						case R.id.radio6:
							projectId = projectList.get(5).getId();
							break;
						case R.id.radio7:
							projectId = projectList.get(6).getId();
							break;
						case R.id.radio8:
							projectId = projectList.get(7).getId();
							break;
						case R.id.radio9:
							projectId = projectList.get(8).getId();
							break;
						case R.id.radio10:
							projectId = projectList.get(9).getId();
							break;
						case R.id.radio11:
							projectId = projectList.get(10).getId();
							break;
						case R.id.radio12:
							projectId = projectList.get(11).getId();
							break;
						}
					}
				});
		RadioButton radio1 = (RadioButton) findViewById(R.id.radio1);
		RadioButton radio2 = (RadioButton) findViewById(R.id.radio2);
		RadioButton radio3 = (RadioButton) findViewById(R.id.radio3);
		RadioButton radio4 = (RadioButton) findViewById(R.id.radio4);
		RadioButton radio5 = (RadioButton) findViewById(R.id.radio5);
		RadioButton radio6 = (RadioButton) findViewById(R.id.radio6);
		RadioButton radio7 = (RadioButton) findViewById(R.id.radio7);
		RadioButton radio8 = (RadioButton) findViewById(R.id.radio8);
		RadioButton radio9 = (RadioButton) findViewById(R.id.radio9);
		RadioButton radio10 = (RadioButton) findViewById(R.id.radio10);
		RadioButton radio11 = (RadioButton) findViewById(R.id.radio11);
		RadioButton radio12 = (RadioButton) findViewById(R.id.radio12);
		// 隐藏多余的选项
		switch (projectList.size()) {
		case 0:
			radio1.setVisibility(View.INVISIBLE);
			radio2.setVisibility(View.INVISIBLE);
			radio3.setVisibility(View.INVISIBLE);
			radio4.setVisibility(View.INVISIBLE);
			radio5.setVisibility(View.INVISIBLE);
			radio6.setVisibility(View.INVISIBLE);
			radio7.setVisibility(View.INVISIBLE);
			radio8.setVisibility(View.INVISIBLE);
			radio9.setVisibility(View.INVISIBLE);
			radio10.setVisibility(View.INVISIBLE);
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 1:
			radio2.setVisibility(View.INVISIBLE);
			radio3.setVisibility(View.INVISIBLE);
			radio4.setVisibility(View.INVISIBLE);
			radio5.setVisibility(View.INVISIBLE);
			radio6.setVisibility(View.INVISIBLE);
			radio7.setVisibility(View.INVISIBLE);
			radio8.setVisibility(View.INVISIBLE);
			radio9.setVisibility(View.INVISIBLE);
			radio10.setVisibility(View.INVISIBLE);
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 2:
			radio3.setVisibility(View.INVISIBLE);
			radio4.setVisibility(View.INVISIBLE);
			radio5.setVisibility(View.INVISIBLE);
			radio6.setVisibility(View.INVISIBLE);
			radio7.setVisibility(View.INVISIBLE);
			radio8.setVisibility(View.INVISIBLE);
			radio9.setVisibility(View.INVISIBLE);
			radio10.setVisibility(View.INVISIBLE);
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 3:
			radio4.setVisibility(View.INVISIBLE);
			radio5.setVisibility(View.INVISIBLE);
			radio6.setVisibility(View.INVISIBLE);
			radio7.setVisibility(View.INVISIBLE);
			radio8.setVisibility(View.INVISIBLE);
			radio9.setVisibility(View.INVISIBLE);
			radio10.setVisibility(View.INVISIBLE);
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 4:
			radio5.setVisibility(View.INVISIBLE);
			radio6.setVisibility(View.INVISIBLE);
			radio7.setVisibility(View.INVISIBLE);
			radio8.setVisibility(View.INVISIBLE);
			radio9.setVisibility(View.INVISIBLE);
			radio10.setVisibility(View.INVISIBLE);
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 5:
			radio6.setVisibility(View.INVISIBLE);
			radio7.setVisibility(View.INVISIBLE);
			radio8.setVisibility(View.INVISIBLE);
			radio9.setVisibility(View.INVISIBLE);
			radio10.setVisibility(View.INVISIBLE);
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 6:
			radio7.setVisibility(View.INVISIBLE);
			radio8.setVisibility(View.INVISIBLE);
			radio9.setVisibility(View.INVISIBLE);
			radio10.setVisibility(View.INVISIBLE);
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 7:
			radio8.setVisibility(View.INVISIBLE);
			radio9.setVisibility(View.INVISIBLE);
			radio10.setVisibility(View.INVISIBLE);
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 8:
			radio9.setVisibility(View.INVISIBLE);
			radio10.setVisibility(View.INVISIBLE);
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 9:
			radio10.setVisibility(View.INVISIBLE);
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 10:
			radio11.setVisibility(View.INVISIBLE);
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 11:
			radio12.setVisibility(View.INVISIBLE);
			break;
		case 12:

			break;
		}
		for (int i = 0; i < projectList.size(); i++) {
			ProjectVO bean = projectList.get(i);
			// Builds each label from the sign_up_info resource using the project's time, money and
			// number of people.
			String str = String.format(getString(R.string.sign_up_info),
					bean.getProjectTime(), bean.getMoney(),
					bean.getPeopleNumber());
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			// Enlarges the money to 40 pixels, assuming the formatted text puts it at character 6;
			// money "3000" spans characters 6 up to 11 exclusive, the money plus one following
			// character.
			style.setSpan(new AbsoluteSizeSpan(40), 6,
					6 + bean.getMoney().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			switch (i) {
			case 0:
				radio1.setText(style);
				// A status of 1 leaves the project listed but not selectable.
				if (bean.getStatus() == 1)
					radio1.setEnabled(false);
				break;
			case 1:
				radio2.setText(style);
				if (bean.getStatus() == 1)
					radio2.setEnabled(false);
				break;
			case 2:
				radio3.setText(style);
				if (bean.getStatus() == 1)
					radio3.setEnabled(false);
				break;
			case 3:
				radio4.setText(style);
				if (bean.getStatus() == 1)
					radio4.setEnabled(false);
				break;
			case 4:
				radio5.setText(style);
				if (bean.getStatus() == 1)
					radio5.setEnabled(false);
				break;
			case 5:
				radio6.setText(style);
				if (bean.getStatus() == 1)
					radio6.setEnabled(false);
				break;
			case 6:
				radio7.setText(style);
				if (bean.getStatus() == 1)
					radio7.setEnabled(false);
				break;
			case 7:
				radio8.setText(style);
				if (bean.getStatus() == 1)
					radio8.setEnabled(false);
				break;
			case 8:
				radio9.setText(style);
				if (bean.getStatus() == 1)
					radio9.setEnabled(false);
				break;
			case 9:
				radio10.setText(style);
				if (bean.getStatus() == 1)
					radio10.setEnabled(false);
				break;
			case 10:
				radio11.setText(style);
				if (bean.getStatus() == 1)
					radio11.setEnabled(false);
				break;
			case 11:
				radio12.setText(style);
				if (bean.getStatus() == 1)
					radio12.setEnabled(false);
				break;
			}
		}
	}

	/**
	 * Checks in order project, name, phone, address and shows a message for the first one missing.
	 * It also copies the field texts into phone, name and address, which signUp reads, so it must
	 * run before each signUp.
	 */
	private boolean checkEmpty() {
		boolean result = false;
		phone = phoneEdit.getText().toString();
		name = nameEdit.getText().toString();
		address = addressEdit.getText().toString();
		if (projectId == -1) {
			showTost("请选择预约项目");
		} else if (Utils.isEmpty(name)) {
			showTost("请输入姓名");
		} else if (Utils.isEmpty(phone)) {
			showTost("请输入联系方式");
		} else if (Utils.isEmpty(address)) {
			showTost("请输入地址");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Unlike getProjects, the token is put in even when empty. The project id is sent as a string.
	 */
	private void signUp() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<>();
		String token = PreferencesUtils.getString(getApplicationContext(),
				"token");
		params.put("token", token);
		params.put("name", name);
		params.put("address", address);
		params.put("contact_mobile", phone);
		params.put("project_id", projectId + "");
		Communications.stringPostRequest(true, params,
				"https://bdxc.example:8779/driveSchool/app_hp_insertReserve.action", getClass().getSimpleName()
						.toString(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = JSONUtil
								.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						// "1" means the reservation was made and the screen closes. "9002" is
						// handled like an expired session.
						if (key.equals("1")) {
							showTost("预约成功");
							finish();
						} else if (key.equals("9002")) {
							showTost("登录会话过期，请重新登录!");
							startActivity(new Intent(
									OnlineSignUpActivity.this,
									LoginActivity.class));
						} else {
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
						DialogFactory.closeLoadDialog();
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo))
							showTost(errorInfo);
					}

					@Override
					public void onUnLogin() {
						showTost("请先登录");
						startActivity(new Intent(OnlineSignUpActivity.this,
								LoginActivity.class));
					}
				});
	}

	@Override
	protected void onResume() {
		// Refetching on every resume refreshes the list after returning from login or another
		// screen.
		getProjects();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.call:
			String uri = "tel:400-000-0000";
			// ACTION_CALL places the call directly instead of opening the dialer, and needs the
			// CALL_PHONE permission.
			Intent tellIntent = new Intent(Intent.ACTION_CALL);
			tellIntent.setData(Uri.parse(uri));
			startActivity(tellIntent);
			break;
		case R.id.signUp:
			// signUp runs only after checkEmpty passes, because it posts the values checkEmpty
			// stored.
			if (checkEmpty()) {
				signUp();
			}
			break;
		}
	}
}
