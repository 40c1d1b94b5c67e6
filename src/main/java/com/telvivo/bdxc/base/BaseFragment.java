/*
 * Base for fragments: it declares a data hook for the host and offers a toast that is skipped once
 * the fragment is detached.
 */
package com.telvivo.bdxc.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 页面中 Fragment 的基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 由宿主界面向 Fragment 传入数据
     */
    public abstract void setViewData(Object obj);

    /**
     * 短时间提示，Fragment 已脱离界面时不提示
     */
    public void showTost(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
