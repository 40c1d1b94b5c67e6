/*
 * Holds process-wide state. onCreate initializes the map SDK and push agent and restores the
 * center info, and the static fields carry login and profile data between screens. The instance
 * list records open activities; BaseActivity adds and removes each one, and finishAllActivity and
 * isActivityOpen rely on that. centerInfo and userInfo are parsed from the same userInfo
 * preference JSON into different model types.
 */
package com.telvivo.bdxc.datastructs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.JsonObject;
import com.telvivo.bdxc.model.MainCenterInfoVO;
import com.telvivo.bdxc.model.UserInfoVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化第三方 SDK，保存全局状态，并记录打开的界面以便一次全部关闭。
 */
public class MyApplication extends Application {

    /** 用户资料缓存 */
    public static UserInfoVO userInfo;
    /** 个人中心信息（登录后获取） */
    public static MainCenterInfoVO centerInfo;
    /** 当前定位城市 */
    public static String currCity;
    /** 登录是否已失效 */
    public static boolean token_invalid;
    /** 个人中心信息是否需要刷新 */
    public static boolean needRefreshCenterInfo;
    /** 用户资料是否需要刷新 */
    public static boolean needRefreshInfo;
    /** 用户已允许在移动网络下播放视频 */
    public static boolean isInMobileConnectPlayVideo;
    /** 友盟推送 */
    public static PushAgent mPushAgent;

    /**
     * Every registered BaseActivity, in creation order.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // 百度地图须在加载含 MapView 的布局之前初始化
        SDKInitializer.initialize(getApplicationContext());
        mPushAgent = PushAgent.getInstance(this);
        // Push is enabled only when the allow_push preference is set; otherwise the agent is
        // created and left unchanged.
        if (PreferencesUtils.getBoolean2(this, "allow_push")) {
            mPushAgent.enable();
        }
        // 登录信息在重启后仍保留：从偏好设置 "userInfo" 恢复个人中心信息
        String json = PreferencesUtils.getString(this, "userInfo");
        if (!Utils.isEmpty(json)) {
            centerInfo = JSONUtil.fromJson(json, MainCenterInfoVO.class);
        }
    }

    /**
     * 用户资料：内存中没有时从偏好设置 "userInfo"（JSON）恢复，都没有时返回 null；
     * 资料改过（needRefreshInfo）时把昵称、头像写回偏好设置
     */
    public static UserInfoVO getUserInfo(Context context) {
        String json = PreferencesUtils.getString(context, "userInfo");
        // Write-back needs a loaded profile, so it never runs in the same call as the restore
        // below. Only nick_name and url are merged into the stored JSON; other stored fields stay
        // as saved.
        if (needRefreshInfo && userInfo != null && !Utils.isEmpty(json)) {
            JsonObject stored = JSONUtil.fromJson(json, JsonObject.class);
            stored.addProperty("nick_name", userInfo.getNick_name());
            stored.addProperty("url", userInfo.getUrl());
            PreferencesUtils.putString(context, "userInfo", stored.toString());
            // Cleared after the write so later calls do not rewrite the preference.
            needRefreshInfo = false;
        }
        if (userInfo == null && !Utils.isEmpty(json)) {
            userInfo = JSONUtil.fromJson(json, UserInfoVO.class);
        }
        return userInfo;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 该类的界面是否打开着（未关闭）
     */
    public boolean isActivityOpen(Class<? extends Activity> type) {
        for (Activity activity : activities) {
            // isInstance also matches subclasses, so asking about TextPageActivity returns true
            // while any of its text pages is open.
            if (type.isInstance(activity) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭所有已打开的界面
     */
    public void finishAllActivity() {
        // Loops over a copy so the list can be cleared right after; the removeActivity calls that
        // onDestroy makes later then find nothing to remove.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
