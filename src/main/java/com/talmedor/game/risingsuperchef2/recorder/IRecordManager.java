/*
 * Callbacks a screen recorder uses to get a cache directory, report a finished recording, and
 * report its capabilities.
 */
package com.talmedor.game.risingsuperchef2.recorder;

public interface IRecordManager {
    public String getDiskCachePath();
    public void onRecordCompelte(String path);
    public void onRecordState(boolean supportRec,boolean supportPause,int recType);
}
