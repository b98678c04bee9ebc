/*
 * Exercises the MSSNSControllerFacebook singleton inside a Robolectric activity that SNSHost
 * starts with a canned graph: item requests, invitations, story publishing, photo sharing and
 * video sharing. Each step calls a controller method. When a Facebook screen is expected, the step
 * answers it through SNSHost.answerFacebook. It then waits with GLThread until the matching
 * callback string appears in SNSHost's shared calls list. The expected strings hold the callback
 * name, the success flag and the request's own arguments, so successive requests in one test can
 * be told apart.
 */
package com.talmedor.game.MSInterface;

import static com.talmedor.game.MSInterface.SNSHost.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.talmedor.game.GLThread;
import com.talmedor.game.risingsuperchef2.RSCActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SNSHost.ShadowSNS.class)
public class FacebookSharingTest {

    /**
     * Canned graph handed to SNSHost.start; its "me" entry supplies the user id and name that the
     * tests log in as.
     */
    static final String GRAPH = "{\"me\":{\"id\":\"1001\",\"name\":\"Ann Cook\",\"email\":\"ann@example.com\"}}";

    /**
     * Answers the pending screen first and then waits. The callback fires only after the answer,
     * so waiting first would never see expectedCall.
     */
    private static void answered(Activity activity, int resultCode, String expectedCall) {
        SNSHost.answerFacebook(activity, resultCode);
        GLThread.settleUntil(() -> calls.contains(expectedCall));
    }

    /**
     * Writes size zero bytes into the activity's cache directory, so a size of 0 gives an empty
     * file for the failure case.
     */
    private static File file(Activity activity, String name, int size) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void itemsAndInvitations() throws Exception {
        RSCActivity activity = SNSHost.start(GRAPH);
        MSSNSControllerFacebook sns = MSSNSControllerFacebook.getInstance();
        // Not logged in yet, so the request reports false at once with no screen to answer; a
        // plain settle is enough.
        sns.askForItem("pan", "need a pan", new String[]{"2001"});
        GLThread.settle();
        // Whole-list equality also proves that nothing else was reported.
        assertEquals(List.of("onRequestSent need a pan false [2001]"), calls);

        SNSHost.logIn(activity);
        sns.askForItem("pan", "need a pan", new String[]{"2001"});
        // Once logged in, the same request waits for the dialog; RESULT_OK turns the flag true and
        // keeps the recipient list [2001].
        answered(activity, Activity.RESULT_OK, "onRequestSent need a pan true [2001]");
        sns.sendItemToFriends(null, "a gift", new String[]{"2001"});
        answered(activity, Activity.RESULT_OK, "onItemSent a gift true [2001]");
        sns.sendItemToFriends(null, "a gift", new String[]{"2001"});
        // The same call answered with RESULT_CANCELED reports false, so the flag follows the
        // dialog's result code.
        answered(activity, Activity.RESULT_CANCELED, "onItemSent a gift false [2001]");

        assertTrue(sns.canInviteFriends());
        // Both arguments may be null; the invitation result still follows the answer's result
        // code.
        sns.inviteFriends(null, null);
        answered(activity, Activity.RESULT_OK, "onInvitationSent true");
        sns.inviteFriends("https://example.com/app", null);
        answered(activity, Activity.RESULT_CANCELED, "onInvitationSent false");
    }

    @Test
    public void storiesAskForPublishPermissionOrFallBackToTheDialog() throws Exception {
        RSCActivity activity = SNSHost.start(GRAPH);
        MSSNSControllerFacebook sns = SNSHost.logIn(activity);
        assertFalse(MSSNSControllerFacebook.isPermissionGranted("publish_actions"));

        // Without publish_actions, the first answer is the permission request. Cancelling it leads
        // to the share dialog, whose RESULT_OK yields the first true.
        sns.publishStory("Soup!", "I made soup", null, null);
        SNSHost.answerFacebook(activity, Activity.RESULT_CANCELED);
        // refused: the share dialog takes over
        answered(activity, Activity.RESULT_OK, "onPublishStory true");

        // This time the permission request is accepted. No second answer is given, and the test
        // expects a second true plus the granted permission.
        sns.publishStory("Soup!", "I made soup", null, null);
        SNSHost.answerFacebook(activity, Activity.RESULT_OK);
        GLThread.settleUntil(() -> calls.stream().filter("onPublishStory true"::equals).count() == 2);
        assertTrue(MSSNSControllerFacebook.isPermissionGranted("publish_actions"));
    }

    @Test
    public void photosAreShared() throws Exception {
        RSCActivity activity = SNSHost.start(GRAPH);
        MSSNSControllerFacebook sns = SNSHost.logIn(activity);

        // Buffer sizes equal width × height × bits / 8: 2 × 2 × 24 / 8 = 12 and 2 × 2 × 32 / 8 =
        // 16. Only one answered "onSharedImage true" is awaited after both calls.
        sns.sharePhotoData(2, 2, 24, new byte[12], null);
        sns.sharePhotoData(2, 2, 32, new byte[16], new String[]{"2001"});
        answered(activity, Activity.RESULT_OK, "onSharedImage true");

        // A real 4 × 4 PNG, so the file path branch has a decodable image to share.
        File photo = new File(activity.getCacheDir(), "dish.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No screen is answered here; the test expects a second success and no failure for the
        // file share.
        sns.sharePhotoFile(photo.getPath(), null);
        GLThread.settleUntil(() -> calls.stream().filter("onSharedImage true"::equals).count() == 2);
        assertFalse(calls.contains("onSharedImage false"));
    }

    @Test
    public void videosGoThroughTheDialogOrAreUploaded() throws Exception {
        RSCActivity activity = SNSHost.start(GRAPH);
        MSSNSControllerFacebook sns = MSSNSControllerFacebook.getInstance();
        // 2 × 1024 × 1024 + 512 × 1024 = 2,621,440 bytes (2.5 MiB), which the progress steps below
        // are checked against.
        File clip = file(activity, "clip.mp4", 2 * 1024 * 1024 + 512 * 1024);

        // Before logging in, the video goes through the share dialog. The callback carries
        // "share-video" where an uploaded video id would be, plus the request id 7.
        sns.shareVideo(clip.getPath(), "Soup", "My soup", null, 7);
        answered(activity, Activity.RESULT_OK, "onVideoShared true share-video 7");

        // After logging in, the answer is followed by a direct upload that reports start, progress
        // and the final share for request 8.
        SNSHost.logIn(activity);
        sns.shareVideo(clip.getPath(), "Soup", "My soup", null, 8);
        SNSHost.answerFacebook(activity, Activity.RESULT_OK);
        GLThread.settleUntil(() -> calls.stream().anyMatch(c -> c.startsWith("onVideoShared") && c.endsWith(" 8")));
        // && binds tighter than ||, so this keeps every upload callback but only request 8's
        // onVideoShared, leaving out request 7's dialog result.
        List<String> upload = calls.stream().filter(c -> c.startsWith("onVideoUpload") || c.startsWith("onVideoShared") && c.endsWith(" 8"))
                .collect(Collectors.toList());
        // The first kept entry is "onVideoUploadStarted <id> 8", so token 1 is the id the server
        // assigned.
        String videoId = upload.get(0).split(" ")[1];
        // For 2.5 MiB, 40 and 80 correspond to 1 MiB and 2 MiB uploaded, and the last step reaches
        // 100.
        assertEquals(List.of("onVideoUploadStarted " + videoId + " 8", "onVideoUploadProgress 40 " + videoId + " 8",
                "onVideoUploadProgress 80 " + videoId + " 8", "onVideoUploadProgress 100 " + videoId + " 8",
                "onVideoShared true " + videoId + " 8"), upload);

        // An empty clip fails without an id, which leaves two spaces between "false" and the
        // request id 9.
        sns.shareVideo(file(activity, "empty.mp4", 0).getPath(), "Soup", "My soup", null, 9);
        GLThread.settleUntil(() -> calls.contains("onVideoShared false  9"));

        // a clip above 21 MiB still counts up to 100
        sns.shareVideo(file(activity, "long.mp4", 22 * 1024 * 1024).getPath(), "Soup", "My soup", null, 10);
        // Only the end state is checked for the 22 MiB clip: a success and a final progress of
        // 100.
        GLThread.settleUntil(() -> calls.stream().anyMatch(c -> c.startsWith("onVideoShared true ") && c.endsWith(" 10")));
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("onVideoUploadProgress 100 ") && c.endsWith(" 10")));

        // a clip removed during the upload fails it
        File gone = file(activity, "gone.mp4", 1024);
        // The file is deleted right after the call returns, while the upload still has to read it.
        sns.shareVideo(gone.getPath(), "Soup", "My soup", null, 11);
        assertTrue(gone.delete());
        GLThread.settleUntil(() -> calls.stream().anyMatch(c -> c.startsWith("onVideoShared false ") && c.endsWith(" 11")));
        // No activity was started for result, so the failure did not fall back to the dialog.
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult() == null);
    }
}
