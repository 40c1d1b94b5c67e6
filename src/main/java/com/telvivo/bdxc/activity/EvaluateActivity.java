/*
 * Lets a user rate a coach with stars and a text comment and posts both to the server. The coach
 * id comes from the launching Intent. The button reads the star rating and text into fields,
 * checks them, and then calls evaluate, which sends the request only when a stored login token
 * exists.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RatingBar;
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

public class EvaluateActivity extends BaseActivity implements OnClickListener {

	/**
	 * Passed in by the caller; identifies the coach being rated.
	 */
	private String coach_id;
	private RatingBar ratingBar1;
	private EditText contentEditText;
	/**
	 * Whole-star rating read from the bar when the button is pressed.
	 */
	private int star_count;
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		getIntentData();
		initView();
	}

	private void getIntentData() {
		coach_id = getIntent().getExtras().getString("coach_id");
	}

	private void initView() {
		TextView titlebar_name = (TextView) this
				.findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("教练评价");

		TextView left = (TextView) this.findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);

		ratingBar1 = (RatingBar) this.findViewById(R.id.ratingBar1);
		contentEditText = (EditText) this.findViewById(R.id.content);

		this.findViewById(R.id.titlebar_left).setOnClickListener(this);
		this.findViewById(R.id.btn).setOnClickListener(this);
	}

	/**
	 * Without a saved token it opens login instead of sending; otherwise it posts the rating and
	 * returns RESULT_OK on key "1".
	 */
	private void evaluate() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String token = PreferencesUtils.getString(getApplicationContext(),
				"token");
		if (Utils.isEmpty(token)) {
			showTost("请先登录");
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			params.put("token", token);
			params.put("coach_id", coach_id);
			params.put("star_count", String.valueOf(star_count));
			params.put("comment", content);
			DialogFactory.getInstance(this).showLoadDialog("");
			Communications
					.stringRequestData(
							params,
							"https://app.example:8779/driveSchool/app_hp_evaluateCoach.action",
							getClass().getSimpleName().toString(),
							new RequestCallBack() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										// The dialog is closed before parsing, so a malformed
										// response still clears it before the catch shows its
										// message.
										DialogFactory.closeLoadDialog();
										JSONObject result = JSONUtil
												.getJSONObject(response,
														"result");
										String key = result.getString("key");
										if (key.equals("1")) {
											showTost("评价成功!");
											setResult(RESULT_OK);
											finish();
										} else {
											String msg = result
													.getString("message");
											showTost(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										showTost("服务器数据异常，请稍后再试");
									}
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
									showTost("登录会话过期，请重新登录!");
									startActivity(new Intent(
											EvaluateActivity.this,
											LoginActivity.class));
								}
							});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.btn:
			// The rating is truncated to an int, e.g. 3.5 becomes 3, and 0.5 becomes 0, which
			// counts as no rating.
			star_count = (int) ratingBar1.getRating();
			content = contentEditText.getText().toString();
			if (star_count == 0) {
				showTost("请选择评论星级");
			} else if (Utils.isEmpty(content)) {
				showTost("请输入评价内容");
			} else {
				evaluate();
			}
			break;
		}
	}

}
