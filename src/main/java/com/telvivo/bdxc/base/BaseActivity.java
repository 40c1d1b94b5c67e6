/*
 * Mirrors each subclass instance's lifetime in MyApplication's open-activity list, added in
 * onCreate and removed in onDestroy, which is what finishAllActivity and isActivityOpen read.
 */
package com.telvivo.bdxc.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.datastructs.MyApplication;

/**
 * 所有界面的基类：登记到 MyApplication（用于 finishAllActivity），并提供提示、标题和尺寸换算。
 * onCreate 不调用 setContentView，子类自己设置布局。
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the application object is not MyApplication, so the activity still runs,
        // just unregistered.
        if (getApplication() instanceof MyApplication) {
            ((MyApplication) getApplication()).addActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (getApplication() instanceof MyApplication) {
            ((MyApplication) getApplication()).removeActivity(this);
        }
        super.onDestroy();
    }

    /**
     * 短时间提示
     */
    public void showTost(String msg) {
        // The application context keeps the toast from holding this activity.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示标题栏中间的标题
     */
    public void setTitleByStr(String title) {
        TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        // Layouts without this view are left unchanged.
        if (titlebar_name != null) {
            titlebar_name.setVisibility(View.VISIBLE);
            titlebar_name.setText(title);
        }
    }

    /**
     * dp 转 px
     */
    public int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
