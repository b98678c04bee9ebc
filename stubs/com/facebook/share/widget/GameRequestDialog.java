/*
 * Stand-in for the Facebook SDK's game request dialog (see FacebookDialogBase).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final class Result {
    }

    public GameRequestDialog(Activity activity) {
        super(activity, FacebookSdk.GAME_REQUEST_CODE);
    }

    @Override
    protected Result createResult(Intent data) {
        // Ignores the intent; the SDK's result carries request id and recipients.
        return new Result();
    }
}
