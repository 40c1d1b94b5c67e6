/*
 * Menu screen for the user guides: a title bar with a back arrow and two rows, one opening
 * StudentGuideActivity and one opening CoachGuideActivity. All three views register this activity
 * as click listener, and onClick picks the action by view id.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;

public class UserGuideActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_user);
		
		initView();
	}
	
	private void initView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("用户指南");
		
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		
		// Both rows are cast to ViewGroup, so the layout must declare these ids on container views
		// or the casts throw ClassCastException.
		ViewGroup guideStudent = (ViewGroup) findViewById(R.id.layout_guide_student);
		guideStudent.setOnClickListener(this);
		ViewGroup guideCoach = (ViewGroup) findViewById(R.id.layout_guide_coach);
		guideCoach.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow only finishes this screen and returns to whichever activity opened it.
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.layout_guide_student:
			// 学员指南
			Intent student = new Intent(this, StudentGuideActivity.class);
			startActivity(student);
			break;
		case R.id.layout_guide_coach:
			// 教练指南
			Intent coach = new Intent(this, CoachGuideActivity.class);
			startActivity(coach);
			break;
		default:
			break;
		}
	}

}
