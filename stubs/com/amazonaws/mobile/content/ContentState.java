/*
 * Stand-in for the AWS Mobile Hub content states.
 */
package com.amazonaws.mobile.content;

public enum ContentState {
    REMOTE, CACHED, REMOTE_DIRECTORY
}
