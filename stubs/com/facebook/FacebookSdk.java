/*
 * Stand-in for the Facebook SDK's entry point (Facebook is a sign-in service, not rebuilt here).
 * Its screens answer through activity results under the request codes below.
 */
package com.facebook;

public final class FacebookSdk {
    static final int REQUEST_CODE_OFFSET = 0xface;
    public static final int LOGIN_REQUEST_CODE = REQUEST_CODE_OFFSET;
    public static final int SHARE_REQUEST_CODE = REQUEST_CODE_OFFSET + 1;
    public static final int GAME_REQUEST_CODE = REQUEST_CODE_OFFSET + 2;
    public static final int APP_INVITE_REQUEST_CODE = REQUEST_CODE_OFFSET + 3;

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= REQUEST_CODE_OFFSET && requestCode < REQUEST_CODE_OFFSET + 100;
    }

    public static String getGraphApiVersion() {
        return "v2.10";
    }
}
