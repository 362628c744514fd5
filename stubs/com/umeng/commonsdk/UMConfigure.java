package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng common SDK, whose classes the JVM rejects here and whose analytics
 * service is a server. It keeps whether logging is on and, while it is, logs each call it gets.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static final String TAG = "UMConfigure";
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appkey, String channel) {
        if (logEnabled) {
            Log.i(TAG, "preInit appkey=" + appkey + " channel=" + channel);
        }
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) {
            Log.i(TAG, "init appkey=" + appkey + " channel=" + channel + " deviceType=" + deviceType);
        }
    }
}
