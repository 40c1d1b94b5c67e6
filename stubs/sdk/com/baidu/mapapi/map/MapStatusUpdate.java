/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), an outside SDK that no package registry
 * serves and that cannot run here. Written from the app's calls only.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图状态的一次变化: 移到新的中心点, 或放大/缩小若干级。
 */
public class MapStatusUpdate {

    final LatLng target;
    final float zoomBy;

    MapStatusUpdate(LatLng target, float zoomBy) {
        this.target = target;
        this.zoomBy = zoomBy;
    }
}
