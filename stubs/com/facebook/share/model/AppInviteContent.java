/*
 * Stand-in for the Facebook SDK's app invite content (the stand-in dialog shows nothing of it).
 */
package com.facebook.share.model;

public final class AppInviteContent {
    public static final class Builder {
        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
