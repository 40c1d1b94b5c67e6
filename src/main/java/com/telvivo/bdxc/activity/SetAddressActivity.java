/*
 * Edits a resident address. The user picks a location in AddressLocationActivity (request code
 * 14), whose result fills location, city and coordinates, then types a building or room detail.
 * Save joins the two parts and, by the launching tag, either sends them to the server (tag 8),
 * storing the address in MyApplication.userInfo and returning RESULT_OK, or returns address and
 * coordinates to the caller (tag 7).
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

public class SetAddressActivity extends BaseActivity implements View.OnClickListener {

	private EditText LouEditText;
	private TextView addressTextView;
	private String address = "";
	private String location = "";
	private String lou = "";
	private String city;//城市
	private String latitude;//纬度
	private String longitude;//经度
	/**
	 * Chooses what save does: 8 uploads, 7 returns the data, and any other value makes save do
	 * nothing after validation.
	 */
	private int tag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setaddress);
		// The launching intent must carry extras; a missing "tag" key reads as 0.
		tag =  this.getIntent().getExtras().getInt("tag");
		initView();
		
	}
	private void initView() {
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("常驻地址");
		
		TextView titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText("保存");
		
		addressTextView = (TextView)findViewById(R.id.address);
		LouEditText = (EditText) findViewById(R.id.lou);
		titlebar_left.setOnClickListener(this);
		findViewById(R.id.address_layout).setOnClickListener(this);
		findViewById(R.id.right_layout).setOnClickListener(this);
	}
	
	private void changeInfo(){
		DialogFactory.getInstance(SetAddressActivity.this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		// The request also sends the joined address, the picked city and both coordinates.
		params.put("type", "1");
		params.put("address", address);
		params.put("city", city);
		params.put("longitude",longitude);
		params.put("latitude",latitude);
		
		Communications.stringRequestData(params, "https://api.example:8779/driveSchool/app_hp_modifyInfo.action", getClass().getSimpleName().toString(),new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					DialogFactory.closeLoadDialog();
					JSONObject result = JSONUtil.getJSONObject(response, "result");
					// On key "1", the joined address is cached in userInfo and RESULT_OK is
					// returned with no data intent.
					if(result.getString("key").equals("1")){
						MyApplication.userInfo.setAddress(address);
						setResult(RESULT_OK);
						finish();
					}else {
						// getString throws if "message" is absent; the catch below only logs it,
						// and the dialog was already closed first.
						String msg = result.getString("message");
						showTost(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onUnLogin() {
				// Opens the login screen but leaves this activity open.
				showTost("登录会话过期，请重新登录!");
				startActivity(new Intent(SetAddressActivity.this, LoginActivity.class));
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				if(!Utils.isEmpty(errorInfo)){
					showTost(errorInfo);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with request code 14 updates the stored location, city and
		// coordinates that save later sends.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			
			case 14: 
				location = data.getExtras().getString("address");
				city = data.getExtras().getString("city");
				latitude = data.getExtras().getString("latitude");
				longitude = data.getExtras().getString("longitude");
				addressTextView.setText(location);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.address_layout:
			startActivityForResult(new Intent(SetAddressActivity.this, AddressLocationActivity.class), 14);
			break;
		case R.id.right_layout:
			lou = LouEditText.getText().toString();
			// Built before the check below; for example, location "X Road" and lou "3-201" give "X
			// Road 3-201", and an empty lou leaves a trailing space.
			address = location+" "+lou;
			// location starts empty, so save is refused until a pick has returned.
			if(Utils.isEmpty(location)){
				showTost("请选择定位地址");
				break;
			}
			if(tag == 8){
				changeInfo();
				break;
			}
			// Returns address, longitude and latitude, but not city.
			if(tag == 7){
				Intent intent = new Intent();
				intent.putExtra("address",address);
				intent.putExtra("longitude",longitude);
				intent.putExtra("latitude",latitude);
				setResult(RESULT_OK,intent);
				finish();
				break;
			}
			break;
		default:
			break;
		}
	}
}
