/*
 * Stand-in for the Facebook SDK's photo content.
 */
package com.facebook.share.model;

import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private SharePhotoContent(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ShareContent.Builder<Builder> {
        /**
         * Keeps only a photo count; the SDK keeps the photos.
         */
        public Builder setPhotos(List<SharePhoto> photos) {
            return put("photo_count", String.valueOf(photos.size()));
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
