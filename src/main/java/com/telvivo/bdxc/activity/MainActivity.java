/*
 * Hosts the personal center fragment in the main content area and starts the headline message
 * service each time the screen is created.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.fragment.PersonCenterFragment;
import com.telvivo.bdxc.service.GetTopLineService;

/**
 * 主界面：承载个人中心，并启动头条消息服务
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, new PersonCenterFragment())
                    .commit();
        }
        startService(new Intent(this, GetTopLineService.class));
    }
}
