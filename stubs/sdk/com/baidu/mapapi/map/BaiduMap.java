/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), an outside SDK that no package registry
 * serves and whose native map renderer cannot run here. Written from the app's calls only: it
 * keeps the map state it is given (centre, zoom, my-location layer) and draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    private LatLng target;
    private float zoom = 12f;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;

    BaiduMap() {
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = Math.max(3f, Math.min(21f, zoom + update.zoomBy));
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }
}
