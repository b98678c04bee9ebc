/*
 * Stand-in for the Facebook SDK's Graph API response.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest mRequest;
    private final JSONObject mJson;
    private final FacebookRequestError mError;

    GraphResponse(GraphRequest request, JSONObject json, FacebookRequestError error) {
        mRequest = request;
        mJson = json;
        mError = error;
    }

    public GraphRequest getRequest() {
        return mRequest;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
