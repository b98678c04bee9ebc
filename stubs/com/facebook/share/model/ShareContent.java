/*
 * Stand-in for the Facebook SDK's shareable content: it carries the Graph API fields that a post
 * of it sends.
 */
package com.facebook.share.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * Builders here keep only Graph API parameter strings, read by toParameters; the Facebook SDK
 * keeps typed fields.
 */
public abstract class ShareContent {
    private final Bundle mParameters;

    ShareContent(Builder<?> builder) {
        mParameters = new Bundle(builder.mParameters);
    }

    public Bundle toParameters() {
        return new Bundle(mParameters);
    }

    public abstract static class Builder<B extends Builder<B>> {
        final Bundle mParameters = new Bundle();

        @SuppressWarnings("unchecked")
        B put(String key, String value) {
            mParameters.putString(key, value);
            return (B) this;
        }

        public B setPeopleIds(List<String> peopleIds) {
            return put("tags", TextUtils.join(",", peopleIds));
        }

        public B setContentTitle(String title) {
            return put("name", title);
        }

        public B setContentDescription(String description) {
            return put("description", description);
        }
    }
}
