// Stand-in for the myTarget SDK (not the real SDK): an empty bid id gets onNoAd.
package com.my.target.common;

import android.content.Context;

public class MyTargetManager {
    public static String getBidderToken(Context context) { return "mt:" + context.getPackageName(); }
    public static void initSdk(Context context) {}
    public static void setDebugMode(boolean enabled) {}
}
