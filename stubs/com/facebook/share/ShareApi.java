/*
 * Stand-in for the Facebook SDK's ShareApi: it posts the content to the local graph (a link to
 * me/feed, photos to me/photos) as the current token, which needs publish_actions.
 */
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {
    public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        String edge = content instanceof SharePhotoContent ? "me/photos" : "me/feed";
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), edge, content.toParameters(), HttpMethod.POST);
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onError(new FacebookException(response.getError().getErrorMessage()));
                } else {
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
        request.executeAsync();
    }
}
