/*
 * Drives MSRecordManager and its MediaProjection recorder through one recording under Robolectric.
 * Shadows turn the native support and completion callbacks, and MediaRecorder's pause and resume,
 * into entries in calls. The test checks the whole sequence by index: support report, consent
 * cancelled, consent asked again, pause, resume, finished file, then the Everyplay session video.
 * RecordService is registered for binding before the manager is created, and consent is granted
 * with a fabricated projection token.
 */
package com.talmedor.game.risingsuperchef2.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.talmedor.game.GLThread;
import com.talmedor.game.risingsuperchef2.recorder.everyplay.MSEveryplayManager;
import com.talmedor.game.risingsuperchef2.recorder.mediaProjection.MSRecord_MediaProjection;
import com.talmedor.game.risingsuperchef2.recorder.mediaProjection.RecordService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MSRecordManagerTest.ShadowRecordManager.class, MSRecordManagerTest.ShadowPausingRecorder.class})
public class MSRecordManagerTest {

    // Wrapped for synchronized access; entries are read by position, in the order the shadows add
    // them.
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Implements(className = "com.talmedor.game.risingsuperchef2.recorder.MSRecordManager")
    public static class ShadowRecordManager {
        @Implementation
        protected static void JNIRecordComplete(String path) {
            calls.add("JNIRecordComplete " + path);
        }

        @Implementation
        protected static void JNISupportState(boolean supportRec, boolean supportPause, int recType) {
            calls.add("JNISupportState " + supportRec + " " + supportPause + " " + recType);
        }
    }

    // Only pause and resume are replaced; everything else stays with Robolectric's own
    // MediaRecorder shadow.
    @Implements(MediaRecorder.class)
    public static class ShadowPausingRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void pause() {
            calls.add("pause");
        }

        @Implementation
        protected void resume() {
            calls.add("resume");
        }
    }

    // The delegate below reports this compatibility change ID as off; every other change ID stays
    // on.
    private static final long MEDIA_PROJECTION_REQUIRES_CALLBACK = 269849258L;

    /** The system's side of a granted consent: the projection token that comes with the result. */
    private static Intent consentResult() throws ClassNotFoundException {
        // IMediaProjection is loaded by name because it is not in the public SDK. A proxy answers
        // its calls, and the Binder hands that proxy back from queryLocalInterface, so the
        // platform uses it as a local object with no IPC.
        Class<?> projectionType = Class.forName("android.media.projection.IMediaProjection");
        Object projection = Proxy.newProxyInstance(projectionType.getClassLoader(),
                new Class<?>[]{projectionType}, (proxy, method, args) -> defaultAnswer(method, args));
        IBinder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) projection;
            }
        };
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return data;
    }

    // Default replies for the proxy: applyVirtualDisplayFlags hands back its first argument, and
    // boolean methods return true only when named isValid or starting with can. Int and long
    // methods give 0, and everything else returns null.
    private static Object defaultAnswer(Method method, Object[] args) {
        Class<?> type = method.getReturnType();
        if (method.getName().equals("applyVirtualDisplayFlags")) return args[0];
        if (type == boolean.class) return method.getName().startsWith("can") || method.getName().equals("isValid");
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        return null;
    }

    @Test
    public void supportConsentAndRecording() throws Exception {
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // Android binds RecordService: it creates the service and hands its binder to the caller.
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, RecordService.class), service.onBind(null));

        MSRecordManager manager = MSRecordManager.getInstance();
        // Before the service is bound, start and stop do nothing.
        manager.startRecording();
        manager.stopRecording();
        // Once the main looper has run, the only recorded call is the support report true false 3;
        // the start and stop made before that added nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("JNISupportState true false 3"), calls);

        // Now that it is bound, a start asks for screen-capture consent under request code 2003.
        manager.startRecording();
        GLThread.settle();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2003, consent.requestCode);

        // A cancelled consent changes the support report to false true 0; the next start reports
        // true false 3 again and asks once more.
        MSRecord_MediaProjection.getInstance().onActivityResult(2003, Activity.RESULT_CANCELED, null);
        assertEquals("JNISupportState false true 0", calls.get(1));

        manager.startRecording();
        GLThread.settle();
        assertEquals("JNISupportState true false 3", calls.get(2));
        assertEquals(2003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // As a device does for an app that targets 25, the API 34 rule that a projection callback
        // be registered first is off.
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != MEDIA_PROJECTION_REQUIRES_CALLBACK;
            }
        });
        try {
            // A granted consent with the fabricated token starts the recording, after which the
            // service reports itself running.
            MSRecord_MediaProjection.getInstance().onActivityResult(2003, Activity.RESULT_OK, consentResult());
        } finally {
            Compatibility.clearBehaviorChangeDelegate();
        }
        assertTrue(service.isRunning());
        // Pause and resume reach MediaRecorder and land at positions 3 and 4.
        MSRecord_MediaProjection.getInstance().pauseRecording();
        MSRecord_MediaProjection.getInstance().resumeRecording();
        GLThread.settle();
        assertEquals(List.of("pause", "resume"), calls.subList(3, 5));

        // MediaRecorder under Robolectric encodes nothing: the device's encoder output is written here.
        String path = service.getRecordFilePath();
        assertEquals(new File(activity.getCacheDir(), "ScreenRecord/shareVideo.mp4").getPath(), path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{0, 0, 0, 24});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Stopping reports the finished file's path through JNIRecordComplete, at position 5.
        manager.stopRecording();
        GLThread.settle();
        assertEquals("JNIRecordComplete " + path, calls.get(5));

        // Everyplay hands on the video of the newest session.
        File sessions = new File(activity.getExternalCacheDir(), "sessions");
        // Of the two sessions, the one under the larger name, 1504781300, is the one whose video
        // must be reported.
        File older = new File(sessions, "1504781217/video_session_winch/video_session.mp4");
        File newer = new File(sessions, "1504781300/video_session_winch/video_session.mp4");
        for (File video : List.of(older, newer)) {
            // mkdirs returns false when the directory already exists, so this passes only on a
            // cache without these session folders.
            assertTrue(video.getParentFile().mkdirs() && video.createNewFile());
        }
        MSEveryplayManager everyplay = MSEveryplayManager.getInstance();
        // With the manager as delegate, the Everyplay stop event reaches the manager's completion
        // callback.
        everyplay.setDelegate(manager);
        everyplay.onEveryplayRecordingStopped();
        assertEquals("JNIRecordComplete " + newer.getAbsolutePath(), calls.get(6));
    }
}
