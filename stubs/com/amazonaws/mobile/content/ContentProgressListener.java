/*
 * Stand-in for the AWS Mobile Hub transfer listener.
 */
package com.amazonaws.mobile.content;

public interface ContentProgressListener {
    void onSuccess(ContentItem contentItem);

    void onProgressUpdate(String fileName, boolean isWaiting, long bytesCurrent, long bytesTotal);

    void onError(String filePath, Exception ex);
}
