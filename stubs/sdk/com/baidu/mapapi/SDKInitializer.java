/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), an outside SDK that no package registry
 * serves and whose native map engine cannot run here. Written from the app's calls only.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    /**
     * The real SDK loads its native engine and checks the app key here; the stand-in has neither,
     * so there is nothing to initialise.
     */
    public static void initialize(Context context) {
    }
}
