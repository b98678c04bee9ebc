/*
 * Stand-in for the AWS Mobile Hub download policies.
 */
package com.amazonaws.mobile.content;

public enum ContentDownloadPolicy {
    DOWNLOAD_IF_NOT_CACHED, DOWNLOAD_IF_NEWER_EXIST
}
