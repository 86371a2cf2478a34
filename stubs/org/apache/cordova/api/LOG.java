// Stand-in for the Cordova 2 API, which no registry serves: its log helper.
package org.apache.cordova.api;

import android.util.Log;

public class LOG {

    public static void d(String tag, String message) {
        // Always logs, unlike Cordova's LOG, which first checks its log level.
        Log.d(tag, message);
    }
}
