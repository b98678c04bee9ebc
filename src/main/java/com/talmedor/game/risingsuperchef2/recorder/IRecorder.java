/*
 * Screen recorder controls: start, stop, pause, resume, play the last video, and set the callback
 * delegate.
 */
package com.talmedor.game.risingsuperchef2.recorder;

public interface IRecorder {
    public void startRecording();
    public void stopRecording();
    public void pauseRecording();
    public void resumeRecording();
    public void playLastVideo();
    public void setDelegate(IRecordManager deleg);
}
