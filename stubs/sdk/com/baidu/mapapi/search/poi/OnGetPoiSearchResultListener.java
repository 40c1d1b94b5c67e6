/*
 * Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search), an outside SDK that no
 * package registry serves and whose online search cannot run here. Written from the app's calls
 * only.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
