// Stand-in for the engine's message bridge (com.easyndk.AndroidNDKHelper). Messages to script are
// printed, one line "name params", and logged; dispatch is the engine's side, handing a script
// message to the receiver's public method of that name, which takes a JSONObject.
package com.easyndk;

import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNDKHelper {
    private static final String TAG = "AndroidNDKHelper";
    private static Object receiver = null;

    public static void setNDKReceiver(Object receiver) {
        AndroidNDKHelper.receiver = receiver;
    }

    public static void sendMessageWithParameters(String name, String params) {
        Log.d(TAG, "to script: " + name + " " + params);
        System.out.println(name + " " + params);
    }

    /** Hands the script message name with its JSON object text to the receiver. */
    public static void dispatch(String name, String params) throws JSONException, ReflectiveOperationException {
        Method method = receiver.getClass().getMethod(name, JSONObject.class);
        Log.d(TAG, "from script: " + name + " " + params);
        method.invoke(receiver, new JSONObject(params));
    }
}
