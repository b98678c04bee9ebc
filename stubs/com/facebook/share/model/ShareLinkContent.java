/*
 * Stand-in for the Facebook SDK's link content.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * A null uri throws here; the Facebook SDK stores it.
 */
public final class ShareLinkContent extends ShareContent {
    private ShareLinkContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<Builder> {
        public Builder setContentUrl(Uri url) {
            return put("link", url.toString());
        }

        public Builder setImageUrl(Uri url) {
            return put("picture", url.toString());
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
