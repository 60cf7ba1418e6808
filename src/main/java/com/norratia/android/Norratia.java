package com.norratia.android;

import android.content.Context;
import android.util.Log;

/**
 * Looks up the app's own resources by name and writes the library's log.
 */
public class Norratia {
    private static Context context;

    public static void setContext(Context context) {
        Norratia.context = context;
    }

    /** The id of the app's resource of that type and name, or 0 when there is none. */
    public static int getResourceIdByName(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static class Logger {
        public static void log(String tag, String message) {
            Log.d(tag, message);
        }
    }
}
