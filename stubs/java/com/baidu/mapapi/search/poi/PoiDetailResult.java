/** Stand-in for the Baidu search SDK's PoiDetailResult: the stand-in offers no detail search, so none is ever made. */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {

    private PoiDetailResult() {
    }
}
