/** Stand-in for the Baidu map SDK's MapStatusUpdate: a move of the map to a new status. */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
