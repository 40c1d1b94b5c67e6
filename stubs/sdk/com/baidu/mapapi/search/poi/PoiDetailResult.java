/*
 * Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search), an outside SDK that no
 * package registry serves and whose online search cannot run here. Written from the app's calls
 * only.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * POI 详情检索结果。
 */
public class PoiDetailResult extends SearchResult {

    private String address;

    public String getAddress() {
        return address;
    }
}
