/*
 * Shared by the MSInterface tests. start resets state that earlier tests left in the process and
 * launches RSCActivity with a graph file, logIn walks the Facebook screen until onLogin(true), and
 * field reads private fields. ShadowSNS turns every native callback of MSSNSControllerFacebook
 * into an entry in calls, and other tests' shadows add to that same list. start must come before
 * logIn, because start clears calls and resets the controller's static fields, and logIn then
 * takes the instance that getInstance returns after the reset.
 */
package com.talmedor.game.MSInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.amazonaws.mobile.AWSMobileClient;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.talmedor.game.GLThread;
import com.talmedor.game.risingsuperchef2.RSCActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the game activity with a local Facebook graph, plays the user on the Facebook screens, and
 * records the native callbacks of MSSNSControllerFacebook.
 */
public class SNSHost {
    /**
     * Public and synchronized so that shadows in other test classes, running on any thread, can
     * append to the same record.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Implements(className = "com.talmedor.game.MSInterface.MSSNSControllerFacebook")
    public static class ShadowSNS {
        @Implementation protected void onLogin(boolean success) { calls.add("onLogin " + success); }
        @Implementation protected void onLogout(boolean success) { calls.add("onLogout " + success); }
        @Implementation protected void onFetchedProfilePic(byte[] data, String userId) {
            calls.add("onFetchedProfilePic " + userId + " " + new String(data));
        }
        @Implementation protected void onFetchedFriendList(boolean success) { calls.add("onFetchedFriendList " + success); }
        @Implementation protected void onFetchedRequests(boolean success) { calls.add("onFetchedRequests " + success); }
        @Implementation protected void onRequestSent(String message, boolean success, String[] to) {
            calls.add("onRequestSent " + message + " " + success + " " + Arrays.toString(to));
        }
        @Implementation protected void onItemSent(String message, boolean success, String[] to) {
            calls.add("onItemSent " + message + " " + success + " " + Arrays.toString(to));
        }
        @Implementation protected void onRequestDeleted(String requestId, boolean success) {
            calls.add("onRequestDeleted " + requestId + " " + success);
        }
        @Implementation protected void onPublishStory(boolean success) { calls.add("onPublishStory " + success); }
        @Implementation protected void onSharedImage(boolean success) { calls.add("onSharedImage " + success); }
        @Implementation protected void onInvitationSent(boolean success) { calls.add("onInvitationSent " + success); }
        @Implementation protected void onFetchedMultiAppIds(boolean success) { calls.add("onFetchedMultiAppIds " + success); }
        @Implementation protected void onVideoUploadStarted(String videoId, int userParam) {
            calls.add("onVideoUploadStarted " + videoId + " " + userParam);
        }
        @Implementation protected void onVideoUploadProgress(int progress, String videoId, int userParam) {
            calls.add("onVideoUploadProgress " + progress + " " + videoId + " " + userParam);
        }
        @Implementation protected void onVideoShared(boolean success, String videoId, int userParam) {
            calls.add("onVideoShared " + success + " " + videoId + " " + userParam);
        }
    }

    /**
     * Starts the game activity as Android does, with the given local graph, after clearing what
     * earlier tests left in the process: the Facebook session, the AWS sign-in and the controller.
     */
    public static RSCActivity start(String graphJson) throws IOException, ReflectiveOperationException {
        // Cleared first so that wait conditions only see callbacks from the current test.
        calls.clear();
        File graph = File.createTempFile("graph", ".json");
        Files.writeString(graph.toPath(), graphJson);
        // The path of the temporary graph file is published through the facebook.graph system
        // property.
        System.setProperty("facebook.graph", graph.getPath());
        LoginManager.getInstance().logOut();
        if (AWSMobileClient.defaultMobileClient() != null) {
            AWSMobileClient.defaultMobileClient().getIdentityManager().signOut();
        }
        // Each static field whose name is not all upper case is reset, while all-caps constants
        // are left alone. A controller instance held in such a field is deactivated before it is
        // dropped.
        for (Field field : MSSNSControllerFacebook.class.getDeclaredFields()) {
            int mods = field.getModifiers();
            if (Modifier.isStatic(mods) && !field.getName().equals(field.getName().toUpperCase())) {
                field.setAccessible(true);
                if (field.get(null) instanceof MSSNSControllerFacebook) {
                    // the earlier test's game is gone and stops hearing profile changes
                    ((MSSNSControllerFacebook) field.get(null)).deactivate();
                }
                // A boolean field cannot hold null, so it gets false; every other field gets null.
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        }
        RSCActivity activity = Robolectric.buildActivity(RSCActivity.class).setup().get();
        GLThread.settle();
        // the start-up permission request is not what these tests answer
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        return activity;
    }

    /** The user answers the Facebook screen the game opened, and Android returns the result. */
    public static void answerFacebook(Activity activity, int resultCode) {
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // Fails the test unless the screen awaiting an answer is FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The result goes back with the opening intent and null data, and resultCode alone decides
        // between success and cancel.
        shadowOf(activity).receiveResult(opened.intent, resultCode, null);
    }

    /** Logs in through Facebook and AWS until the game hears onLogin(true). */
    public static MSSNSControllerFacebook logIn(Activity activity) {
        MSSNSControllerFacebook sns = MSSNSControllerFacebook.getInstance();
        sns.login();
        answerFacebook(activity, Activity.RESULT_OK);
        GLThread.settleUntil(() -> calls.contains("onLogin true"));
        return sns;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class of owner, so fields declared in a
        // superclass throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong expected type surfaces as a ClassCastException where
        // the caller uses the value.
        return (T) field.get(owner);
    }
}
