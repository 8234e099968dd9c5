/**
 * Stand-in for the Baidu map SDK's MapPoi, the labelled spot handed to onMapPoiClick. The stand-in
 * map draws no such labels, so a tap always reports onMapClick and no MapPoi is ever made.
 */
package com.baidu.mapapi.map;

public class MapPoi {

    private MapPoi() {
    }
}
