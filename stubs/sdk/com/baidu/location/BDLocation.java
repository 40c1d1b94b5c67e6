/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), an outside SDK that no package
 * registry serves and that cannot run here (it reads GPS, Wi-Fi and cell data on a device).
 * Written from the app's calls only.
 */
package com.baidu.location;

/**
 * 一次定位结果 (bd09ll 坐标)。
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;

    BDLocation(double latitude, double longitude, float radius, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 定位精度 (米) */
    public float getRadius() {
        return radius;
    }

    /** 所在城市, 只在 LocationClientOption.setIsNeedAddress(true) 时给出 */
    public String getCity() {
        return city;
    }
}
