/*
 * Stand-in for the Facebook SDK's dialogs: show() opens the Facebook screen under the dialog's
 * request code, and its result reaches the registered callback: RESULT_OK succeeds, anything else
 * cancels.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity mActivity;
    private final int mRequestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    protected abstract RESULT createResult(Intent data);

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManager.Registry) callbackManager).registerCallback(mRequestCode, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(createResult(data));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(CONTENT content) {
        FacebookActivity.start(mActivity, mRequestCode);
    }
}
