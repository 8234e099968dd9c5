package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry class. Sharing goes through Android's own share chooser
 * (see OnekeyShare), so there is nothing to initialise.
 */
public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
