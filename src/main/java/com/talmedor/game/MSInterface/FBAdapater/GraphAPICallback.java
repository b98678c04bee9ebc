package com.talmedor.game.MSInterface.FBAdapater;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

/**
 * The answer to a GraphAPICall: a response with an error goes to handleError, any other to
 * handleResponse. Both run on the UI thread.
 */
public interface GraphAPICallback {
    void handleResponse(GraphResponse response);

    void handleError(FacebookRequestError error);
}
