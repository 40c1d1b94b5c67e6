/*
 * Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search), an outside SDK that no
 * package registry serves and whose online search cannot run here. Written from the app's calls
 * only.
 */
package com.baidu.mapapi.search.core;

/**
 * 检索结果的公共部分: 错误码。
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
