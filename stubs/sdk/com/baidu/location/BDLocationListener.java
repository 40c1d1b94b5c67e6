/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), an outside SDK that no package
 * registry serves and that cannot run here (it reads GPS, Wi-Fi and cell data on a device).
 * Written from the app's calls only.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
