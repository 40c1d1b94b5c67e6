/*
 * Shows the details of one order. On creation it reads the order id and an image address from the
 * launching Intent, posts the id and the stored token to the order-info endpoint, and fills the
 * layout from the parsed OrderDetailVO. The pay and delete buttons are wired only after a
 * successful load, so both act on a loaded order. Paying opens OrderPayActivity with the order's
 * amount, title and number. Deleting posts the same id and token, and on success returns RESULT_OK
 * to the caller. An expired session opens LoginActivity.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.OrderDetailVO;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Order id from the "id" extra, sent with both the detail request and the delete request.
	 */
	private String id;
	/**
	 * Parsed order, which stays null until the detail request returns key "1"; the pay branch of
	 * onClick reads it.
	 */
	private OrderDetailVO bean;
	/**
	 * Image address from the "img" extra, shown in img_vip; it does not come from the server
	 * response.
	 */
	private String img_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_info);
		img_url = this.getIntent().getStringExtra("img");
		inintView();
	}

	/**
	 * Sets up the title bar, then starts the detail request; the rest of the screen is filled in
	 * asynchronously by the callback.
	 */
	private void inintView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("订单详情");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		id = this.getIntent().getStringExtra("id");

		// The loading dialog stays open until one of the three callbacks closes it.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("id", id);
		Communications.stringPostRequest(true, params,
				"https://school-api.example:8779/driveSchool/app_hp_findOrderInfo.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						// Only key "1" counts as success; any other key shows a failure toast and
						// leaves the pay and delete buttons without listeners.
						if (JSONUtil.getString(result, "key").equals("1")) {
							bean = JSONUtil.fromJson(JSONUtil.getJSONObject(
									result, "info").toString(),
									OrderDetailVO.class);
							TextView name_tv = (TextView) findViewById(R.id.name);
							ImageView img_vip = (ImageView) findViewById(R.id.img_vip);
							TextView phone_tv = (TextView) findViewById(R.id.phone);
							TextView drive_type_tv = (TextView) findViewById(R.id.drive_type);
							TextView address_tv = (TextView) findViewById(R.id.address);
							TextView remark_tv = (TextView) findViewById(R.id.remark);
							TextView order_number_tv = (TextView) findViewById(R.id.order_number);
							TextView title_tv = (TextView) findViewById(R.id.title);
							TextView all_money_tv = (TextView) findViewById(R.id.all_money);
							TextView content_tv = (TextView) findViewById(R.id.content);
							TextView discount_money_tv = (TextView) findViewById(R.id.discount_money);
							TextView money_tv = (TextView) findViewById(R.id.money);
							ImageUtils.displayImageUseHeaderOptions(img_url, img_vip);
							name_tv.setText(bean.getName());

							phone_tv.setText(bean.getPhone());
							drive_type_tv
									.setText(getDriverTypeById(bean.getDriver_type()));
							address_tv.setText(bean.getAddress());
							remark_tv.setText(bean.getRemark());
							order_number_tv.setText(bean.getOrder_number());
							title_tv.setText(bean.getTitle());
							all_money_tv.setText("¥" + bean.getAll_money());
							// The discount row is hidden when the value is empty or exactly "0".
							// For example, "5" shows "-¥5", while "0.00" is not equal to "0" and
							// is still shown.
							if(!Utils.isEmpty(bean.getDiscount_money())&&!bean.getDiscount_money().equals("0")){
								discount_money_tv.setText("-¥"+ bean.getDiscount_money());
							}
							else{
								findViewById(R.id.discount_money_layout).setVisibility(View.GONE);
							}
							content_tv.setText(bean.getContent());
							money_tv.setText("¥" + bean.getMoney());

							// Listeners are attached only here, after bean is set, so clicking pay
							// cannot read a null bean.
							findViewById(R.id.btn_pay).setOnClickListener(OrderDetailActivity.this);
							findViewById(R.id.btn_delete).setOnClickListener(OrderDetailActivity.this);

						} else {
							showTost("获取订单详情失败");
						}
						// Closes the dialog on both the success and the failure branch.
						DialogFactory.closeLoadDialog();
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						// An empty error text only closes the dialog and shows no toast.
						if (!Utils.isEmpty(errorInfo)) {
							Toast.makeText(OrderDetailActivity.this,
									errorInfo, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(OrderDetailActivity.this,
								LoginActivity.class));
					}
				});
	}

	/**
	 * Maps the result of Utils.isInteger(id) to a licence class: 1→A1, 2→B2, 3→C1, 4→C2, 5→B1,
	 * 6→A2, 7→A3. Any other result returns an empty string, so the field shows blank.
	 */
	private String getDriverTypeById(String id) {
		String driverType = "";
		switch (Utils.isInteger(id)) {
		case 1:
			driverType = "A1";
			break;
		case 2:
			driverType = "B2";
			break;
		case 3:
			driverType = "C1";
			break;
		case 4:
			driverType = "C2";
			break;
		case 5:
			driverType = "B1";
			break;
		case 6:
			driverType = "A2";
			break;
		case 7:
			driverType = "A3";
			break;
		}
		return driverType;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.btn_pay:
			Intent intent=new Intent(OrderDetailActivity.this,OrderPayActivity.class);
			// Sends money, the amount after discount, rather than all_money.
			intent.putExtra("money",bean.getMoney());
			intent.putExtra("title",bean.getTitle());
			intent.putExtra("orderNumber",bean.getOrder_number());
			startActivity(intent);
			break;
		case R.id.btn_delete:
			DialogFactory.getInstance(this).showLoadDialog("");
			HashMap<String, Object> params = new HashMap<>();
			params.put("token", PreferencesUtils.getString(this, "token"));
			// Deletes by the same id the details were loaded with.
			params.put("id", id);
			Communications.stringPostRequest(true, params,
					"https://school-api.example:8779/driveSchool//app_hp_deleteOrder.action",
					getClass().getSimpleName().toString(), new RequestCallBack() {

						@Override
						public void onUnLogin() {
							DialogFactory.closeLoadDialog();
							showTost("登录会话过期，请重新登录!");
							startActivity(new Intent(OrderDetailActivity.this,
									LoginActivity.class));
						}

						@Override
						public void onResponse(JSONObject response) {
							DialogFactory.closeLoadDialog();
							JSONObject result = JSONUtil.getJSONObject(response,
									"result");
							if (JSONUtil.getString(result, "key").equals("1")) {
								showTost("删除订单成功");
								// The result is set before finish() so that it reaches the
								// activity that started this one.
								setResult(RESULT_OK);
								finish();
							}
							else{
								showTost("删除失败");
							}
						}

						@Override
						public void onErrorResponse(String errorInfo) {
							DialogFactory.closeLoadDialog();
							if (!Utils.isEmpty(errorInfo)) {
								Toast.makeText(OrderDetailActivity.this,
										errorInfo, Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
		}
	}
}
