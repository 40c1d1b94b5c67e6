/*
 * Shows the legal-terms menu: the back arrow closes the screen, and two rows open the
 * privacy-protection and service-policy pages.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;

public class LegalInformationActivity extends BaseActivity implements View.OnClickListener {
	
	private ViewGroup mPrivacyProtect;//隐私保护
	private ViewGroup mServicePolicy;//服务条款

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lagal_information);
		initView();
	}

	private void initView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("法律条款");
		
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		
		mPrivacyProtect = (ViewGroup)findViewById(R.id.layout_privacyProtect);
		// Both rows and the back arrow share this activity as their listener, and onClick tells
		// them apart by view id.
		mPrivacyProtect.setOnClickListener(this);
		
		mServicePolicy = (ViewGroup)findViewById(R.id.layout_servicePolicy);
		mServicePolicy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_left:
				finish();
				break;
			case R.id.layout_privacyProtect:
				// Each row starts a new screen on top without finishing this one, so pressing back
				// returns here.
				startActivity(new Intent(this, PrivacyProtectActivity.class));
				break;
			case R.id.layout_servicePolicy:
				startActivity(new Intent(this, ServicePolicyActivity.class));
				break;
			// Any other id is ignored.
			default:
				break;
		}
	}
}
