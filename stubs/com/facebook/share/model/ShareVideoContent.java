/*
 * Stand-in for the Facebook SDK's video content.
 */
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    private ShareVideoContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<Builder> {
        /**
         * Ignores the video, which the Facebook SDK keeps.
         */
        public Builder setVideo(ShareVideo video) {
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
