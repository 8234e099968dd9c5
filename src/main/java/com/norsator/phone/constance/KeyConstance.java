package com.norsator.phone.constance;

/**
 * 地图 Web 服务的 ak。
 */
public class KeyConstance {

    public static String MAP_KEY = "norsator-map-key";
}
