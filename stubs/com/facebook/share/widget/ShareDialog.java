/*
 * Stand-in for the Facebook SDK's share dialog (see FacebookDialogBase); it can show any content.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        super(activity, FacebookSdk.SHARE_REQUEST_CODE);
    }

    public boolean canShow(ShareContent content, Mode mode) {
        // Ignores mode and the content type, which the Facebook SDK checks.
        return content != null;
    }

    @Override
    protected Sharer.Result createResult(Intent data) {
        return new Sharer.Result();
    }
}
