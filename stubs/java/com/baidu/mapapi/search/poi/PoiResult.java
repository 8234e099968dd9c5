/** Stand-in for the Baidu search SDK's PoiResult: one page of places. */
package com.baidu.mapapi.search.poi;

import java.util.List;

public class PoiResult {

    private final List<PoiInfo> pois;

    PoiResult(List<PoiInfo> pois) {
        this.pois = pois;
    }

    /** The page's places; null when nothing matched. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
