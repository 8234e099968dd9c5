/** Stand-in for the Baidu search SDK's PoiIndoorResult: the stand-in offers no indoor search, so none is ever made. */
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {

    private PoiIndoorResult() {
    }
}
