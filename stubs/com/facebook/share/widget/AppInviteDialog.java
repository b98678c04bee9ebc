/*
 * Stand-in for the Facebook SDK's app invite dialog (see FacebookDialogBase); it can always show.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
        super(activity, FacebookSdk.APP_INVITE_REQUEST_CODE);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected Result createResult(Intent data) {
        return new Result();
    }
}
