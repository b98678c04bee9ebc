/*
 * Stand-in for the Facebook SDK's Graph API request: it is answered by the local graph
 * (LocalGraph), and the callback runs on the UI thread, as the SDK's does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mMethod;
    private Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        mToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        // A null method stays null; the SDK takes GET.
        mMethod = httpMethod;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public String getGraphPath() {
        return mGraphPath;
    }

    AccessToken getAccessToken() {
        return mToken;
    }

    Bundle getParameters() {
        return mParameters;
    }

    HttpMethod getHttpMethod() {
        return mMethod;
    }

    public void executeAsync() {
        // The SDK sends off the UI thread; here the answer is built on it too.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = LocalGraph.get().answer(GraphRequest.this);
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }
}
