/*
 * Stand-in for the Facebook SDK's shared video, given by its local uri.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
    public static final class Builder {
        private Uri mLocalUrl;

        public Builder setLocalUrl(Uri localUrl) {
            mLocalUrl = localUrl;
            return this;
        }

        /** No video without a local uri. */
        public ShareVideo build() {
            return mLocalUrl == null ? null : new ShareVideo();
        }
    }
}
