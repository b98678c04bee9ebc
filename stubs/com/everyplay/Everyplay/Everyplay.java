/*
 * Stand-in for the Everyplay SDK on a device that does not support it: nothing is recorded, and
 * both support checks answer false.
 */
package com.everyplay.Everyplay;

import android.app.Activity;

public class Everyplay {
    public static void configureEveryplay(String clientId, String clientSecret, String redirectURI) {
    }

    public static void initEveryplay(IEveryplayListener listener, Activity activity) {
    }

    public static boolean isSupported() {
        return false;
    }

    public static boolean isRecordingSupported() {
        return false;
    }

    public static void startRecording() {
    }

    public static void stopRecording() {
    }

    public static void pauseRecording() {
    }

    public static void resumeRecording() {
    }

    public static void playLastRecording() {
    }
}
