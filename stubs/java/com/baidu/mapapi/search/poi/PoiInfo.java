/** Stand-in for the Baidu search SDK's PoiInfo: one place of a PoiResult. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public LatLng location;
}
