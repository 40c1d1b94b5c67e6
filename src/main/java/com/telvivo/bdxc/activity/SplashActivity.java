/*
 * Splash screen: it makes the status and navigation bars translucent, shows the splash layout,
 * then in onStart a background thread opens GuideActivity when the "isFirstRun" preference is true
 * and MainActivity otherwise. In either case the splash finishes, so Back does not return to it.
 */
package com.telvivo.bdxc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.util.PreferencesUtils;

public class SplashActivity extends BaseActivity{
	private final static int sleepTime = 2000;
	private boolean hasType=false;
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle arg0) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		
		setContentView(R.layout.activity_splash);
		super.onCreate(arg0);
	}

	@Override
	protected void onStart() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A true "isFirstRun" sends the user to the guide after a 3 ms sleep; otherwise
				// they go straight to the main screen.
				if (PreferencesUtils.getBoolean2(getApplicationContext(),
						"isFirstRun")) {
					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					startActivity(new Intent(SplashActivity.this,GuideActivity.class));
				} else {
					startActivity(new Intent(SplashActivity.this,MainActivity.class));
				}
				// Finishing after the launch takes the splash off the back stack.
				finish();
			}
		}).start();
		super.onStart();
	}

}
