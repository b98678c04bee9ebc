package com.talmedor.game.MSInterface.FBAdapater;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Graph API call made with the current access token, whose answer goes to a GraphAPICallback.
 */
public class GraphAPICall {
    private final GraphRequest mRequest;

    private GraphAPICall(String graphPath, String fields, HttpMethod method, final GraphAPICallback callback) {
        Bundle params = new Bundle();
        if (fields != null) {
            params.putString("fields", fields);
        }
        mRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, params, method);
        mRequest.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.handleError(response.getError());
                } else {
                    callback.handleResponse(response);
                }
            }
        });
    }

    public static GraphAPICall callMe(String fields, GraphAPICallback callback) {
        return new GraphAPICall("me", fields, HttpMethod.GET, callback);
    }

    public static GraphAPICall callMeFriends(String fields, GraphAPICallback callback) {
        return new GraphAPICall("me/friends", fields, HttpMethod.GET, callback);
    }

    public static GraphAPICall callMeIdsForBusiness(String fields, GraphAPICallback callback) {
        return new GraphAPICall("me/ids_for_business", fields, HttpMethod.GET, callback);
    }

    public static GraphAPICall callAppRequests(GraphAPICallback callback) {
        return new GraphAPICall("me/apprequests", null, HttpMethod.GET, callback);
    }

    /**
     * The graph path is the request id itself, so the callback can tell which request a response
     * deleted.
     */
    public static GraphAPICall deleteRequest(String requestId, GraphAPICallback callback) {
        return new GraphAPICall(requestId, null, HttpMethod.DELETE, callback);
    }

    /** The "data" array of a response, or null when it has none. */
    public static JSONArray getDataFromResponse(GraphResponse response) {
        JSONObject json = response.getJSONObject();
        return json == null ? null : json.optJSONArray("data");
    }

    public void executeAsync() {
        mRequest.executeAsync();
    }
}
