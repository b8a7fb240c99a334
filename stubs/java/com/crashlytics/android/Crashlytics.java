/*
 * Stand-in for the Crashlytics crash-reporting service, which is not served: it writes what it
 * is handed to the log instead of sending it.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
