/*
 * Stand-in for the Everyplay SDK's listener interface, with the callbacks MSEveryplayManager
 * implements.
 */
package com.everyplay.Everyplay;

public interface IEveryplayListener {
    void onEveryplayShown();

    void onEveryplayHidden();

    void onEveryplayReadyForRecording(int status);

    void onEveryplayRecordingStarted();

    void onEveryplayRecordingStopped();

    void onEveryplayFaceCamSessionStarted();

    void onEveryplayFaceCamRecordingPermission(int permission);

    void onEveryplayFaceCamSessionStopped();

    void onEveryplayUploadDidStart(int uploadId);

    void onEveryplayUploadDidProgress(int uploadId, double progress);

    void onEveryplayUploadDidComplete(int uploadId);

    void onEveryplayThumbnailReadyAtTextureId(int thumbnailId, int textureId);

    void onEveryplayAccountDidChange();
}
