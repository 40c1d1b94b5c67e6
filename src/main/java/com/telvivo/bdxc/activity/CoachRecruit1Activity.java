/*
 * Opens the coach-recruitment flow: it sets up the title and back button, and its button starts
 * CoachRecruit2Activity with request code 18. When that screen returns RESULT_OK, this one passes
 * RESULT_OK on to its own caller and closes, so the two screens finish together.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;

public class CoachRecruit1Activity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_recruit);
		initView();
	}
	
	private void initView(){
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("教练招募");
		
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(resultCode == RESULT_OK){
			switch(requestCode){
			// 18 is the code used for CoachRecruit2Activity; a cancelled or failed result leaves
			// this screen open.
			case 18:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.btn:
			startActivityForResult(new Intent(this, CoachRecruit2Activity.class), 18); 
			break;
		}
	}
}
