/*
 * Stand-in for the DataEye SDK's listener that hears of updated online parameters.
 */
package com.dataeye;

public interface ConfigParamsUpdateListener {
    void callback();
}
