/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), an outside SDK that no package
 * registry serves and that cannot run here (it reads GPS, Wi-Fi and cell data on a device).
 * Written from the app's calls only.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端。这里没有定位设备, 位置取自系统属性 "baidu.location" = "纬度,经度,城市"
 * (bd09ll), 没有设置时是北京的一个固定位置。start() 之后在主线程把定位结果交给已注册的监听
 * (设置了不小于 1000ms 的定位间隔时按间隔重复), 直到 stop()。
 */
public class LocationClient {

    private static final String DEFAULT_LOCATION = "39.915119,116.403963,北京市";
    private static final float ACCURACY = 40f; // 定位精度, 米

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            // 定位间隔不小于 1000ms 时按间隔连续定位, 否则只定位一次
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private BDLocation currentLocation() {
        String[] parts = System.getProperty("baidu.location", DEFAULT_LOCATION).split(",", 3);
        double latitude = Double.parseDouble(parts[0].trim());
        double longitude = Double.parseDouble(parts[1].trim());
        String city = parts.length > 2 && option.isNeedAddress ? parts[2].trim() : null;
        return new BDLocation(latitude, longitude, ACCURACY, city);
    }
}
