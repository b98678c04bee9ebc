/*
 * Stand-in for an AWS Mobile Hub content item: a path relative to the manager's prefix, its size
 * and state, and its local file once cached.
 */
package com.amazonaws.mobile.content;

import java.io.File;

public class ContentItem {
    private final String mFilePath;
    private final long mSize;
    private final ContentState mState;
    private final File mFile;

    ContentItem(String filePath, long size, ContentState state, File file) {
        mFilePath = filePath;
        mSize = size;
        mState = state;
        mFile = file;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getSize() {
        return mSize;
    }

    public ContentState getContentState() {
        return mState;
    }

    public File getFile() {
        return mFile;
    }
}
