/*
 * Stand-in for the Facebook SDK's game request content (the stand-in dialog shows nothing of it).
 */
package com.facebook.share.model;

import java.util.List;

/**
 * Builder setters ignore their arguments here, unlike the Facebook SDK, which stores them.
 */
public final class GameRequestContent {
    public enum ActionType {
        SEND, ASKFOR
    }

    public static final class Builder {
        public Builder setMessage(String message) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            return this;
        }

        public Builder setObjectId(String objectId) {
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            return this;
        }

        public Builder setData(String data) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
