/*
 * Stand-in for the DataEye SDK's online parameters. Instead of a server, update() reads them from
 * the key=value file that the system property "dataeye.params" names, then tells the listener.
 */
package com.dataeye;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DCConfigParams {
    private static final Properties sParams = new Properties();
    private static ConfigParamsUpdateListener sListener;

    public static void setConfigParamsUpdateListener(ConfigParamsUpdateListener listener) {
        sListener = listener;
    }

    public static void update() {
        String file = System.getProperty("dataeye.params");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                Properties loaded = new Properties();
                loaded.load(in);
                synchronized (sParams) {
                    sParams.clear();
                    sParams.putAll(loaded);
                }
            } catch (IOException e) {
                Log.w("DataEye", "online parameters not loaded from " + file, e);
                return;
            }
        }
        if (sListener != null) {
            sListener.callback();
        }
    }

    public static String getParameterString(String key, String defaultValue) {
        synchronized (sParams) {
            return sParams.getProperty(key, defaultValue);
        }
    }
}
