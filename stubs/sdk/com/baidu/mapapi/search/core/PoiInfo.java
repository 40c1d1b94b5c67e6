/*
 * Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search), an outside SDK that no
 * package registry serves and whose online search cannot run here. Written from the app's calls
 * only.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * 一个地点 (POI)。
 */
public class PoiInfo {

    public String name;
    public String address;
    public String city;
    public LatLng location;
}
