// Stand-in for the Facebook SDK's app events logger, which cannot run here: the events are
// recorded to android.util.Log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getClass().getSimpleName());
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp " + context.getClass().getSimpleName());
    }

    /**
     * Only logged locally; the SDK queues events for sending to Facebook.
     */
    public void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }
}
