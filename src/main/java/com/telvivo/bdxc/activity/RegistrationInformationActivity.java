/*
 * Shows the registration notice menu, a title bar with a back button and two rows that each open a
 * further info screen, ApplicationDriverLicenseActivity and StudyExperienceActivity.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;

/**
 * 报名须知
 */
public class RegistrationInformationActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_information);
		
		initView();
	}
	
	private void initView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("报名须知");
		
		TextView left = (TextView)findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		
		ViewGroup application_driverLicense = (ViewGroup)findViewById(R.id.layout_application_driverLicense);
		application_driverLicense.setOnClickListener(this);
		
		ViewGroup study_experience = (ViewGroup)findViewById(R.id.layout_study_experience);
		study_experience.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Views are told apart by id; back finishes this screen, and each row starts its own
		// activity without closing this one.
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.layout_application_driverLicense:
			Intent intent = new Intent(RegistrationInformationActivity.this, ApplicationDriverLicenseActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_study_experience:
			Intent intent1 = new Intent(RegistrationInformationActivity.this,StudyExperienceActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
}
