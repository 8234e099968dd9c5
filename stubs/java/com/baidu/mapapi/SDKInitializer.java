/**
 * Stand-in for the Baidu map SDK's SDKInitializer. The stand-in map needs no native library or
 * key, so there is nothing to load; a MapView made before this call works as well.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
