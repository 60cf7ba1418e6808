// Stand-in for the Google Mobile Ads SDK (not served by a registry): see FullScreenAd.java.
package com.google.android.gms.ads;

public class AdError {
    public static final int INVALID_REQUEST = 1;
    public static final int APP_NOT_FOREGROUND = 3;
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + " Message: " + message + " }";
    }
}
