/*
 * Shows an about screen with a back button, the app version and a phone number that can be tapped
 * to call it.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.util.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		 initView();
	}
	private void initView() {
		TextView titlebar_name=(TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("关于");
		TextView left=(TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		TextView version=(TextView) findViewById(R.id.version);
		phone=(TextView) findViewById(R.id.phone);
		// The version label is the value from Utils.getAppVersion with a leading "v", so a version
		// of 1.2 reads "v1.2".
		version.setText("v"+Utils.getAppVersion(getApplicationContext()));
		findViewById(R.id.phone).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.phone:
			// The dialled number is whatever text the phone view shows; ACTION_CALL places the
			// call directly instead of opening the dialer, which needs the CALL_PHONE permission.
			String uri = "tel:" + phone.getText().toString();
			Intent tellIntent =new Intent(Intent.ACTION_CALL);
			tellIntent.setData(Uri.parse(uri));
			startActivity(tellIntent);
			break;

		default:
			break;
		}
	}
}
