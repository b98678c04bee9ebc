/*
 * Drives MSRemoteUserFile through a whole save-file cycle under Robolectric. The cycle is an
 * upload with progress, a failed upload of an absent file, listing, a download into the local
 * cache, cache reads after the manager map is emptied, and a delete. ShadowUserFile replaces the
 * four native result methods, so each callback becomes a string in calls and each downloaded byte
 * array lands in contents. The two private helpers use reflection to reach static maps of
 * MSRemoteUserFile: one reads the stored listing and the other empties the map of managers.
 */
package com.talmedor.game.MSInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmedor.game.GLThread;
import com.talmedor.game.risingsuperchef2.RSCActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SNSHost.ShadowSNS.class, MSRemoteUserFileTest.ShadowUserFile.class})
public class MSRemoteUserFileTest {

    // Both lists are synchronized so callbacks appended from threads other than the test's do not
    // race the test's reads; calls is cleared at the start of the test, and contents.get(0) is
    // expected to be the first download.
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    static final List<byte[]> contents = Collections.synchronizedList(new ArrayList<>());

    @Implements(className = "com.talmedor.game.MSInterface.MSRemoteUserFile")
    public static class ShadowUserFile {
        @Implementation protected void onFileUploadResult(String snsId, String filePath, boolean success) {
            calls.add("onFileUploadResult " + filePath + " " + success);
        }
        @Implementation protected void onFileUploadProgress(String snsId, String filePath, int progress) {
            calls.add("onFileUploadProgress " + progress);
        }
        @Implementation protected void onResourceDeleteResult(String snsId, String filePath, boolean success) {
            calls.add("onResourceDeleteResult " + filePath + " " + success);
        }
        @Implementation protected void onGetFileContent(String snsId, String filePath, byte[] data) {
            contents.add(data);
            calls.add("onGetFileContent " + filePath);
        }
    }

    /** The listing of public/fb7007/saves that MSRemoteUserFile keeps, as path:size entries. */
    private static String listed() {
        try {
            // mContentListMap is static, so get(null) reads it without an instance; the key used
            // is the one under which the listing for id 7007 and folder saves is expected.
            Field cache = MSRemoteUserFile.class.getDeclaredField("mContentListMap");
            cache.setAccessible(true);
            Object[] entries = ((Map<String, Object[]>) cache.get(null)).get("public/fb7007/saves");
            // Null means no listing has been stored yet, which makes this helper usable as a wait
            // condition.
            if (entries == null) {
                return null;
            }
            List<String> listing = new ArrayList<>();
            for (Object entry : entries) {
                // Each entry is rendered as path:size through SNSHost.field, so one 200000-byte
                // file gives saves/slot1.dat:200000, and entries are joined by single spaces in
                // array order.
                listing.add(SNSHost.field(entry, "path") + ":" + SNSHost.field(entry, "size"));
            }
            return String.join(" ", listing);
        } catch (ReflectiveOperationException e) {
            // Reflective failures become an unchecked AssertionError so the helper can be called
            // from the settleUntil lambdas, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static void forgetManagers() throws ReflectiveOperationException {
        // Emptying the static mFileManagerMap forces the next isCached or readCache to build its
        // manager again, so those calls can only succeed if the cached file outlives the in-memory
        // managers.
        Field managers = MSRemoteUserFile.class.getDeclaredField("mFileManagerMap");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
    }

    @Test
    public void uploadListDownloadAndDelete() throws Exception {
        calls.clear();
        RSCActivity activity = SNSHost.start("{\"me\":{\"id\":\"7007\",\"name\":\"Ed Cook\"}}");
        SNSHost.logIn(activity);
        // A 200000-byte payload with a marker in its first byte lets the byte comparisons detect a
        // download that returns zeros or a truncated copy.
        byte[] save = new byte[200000];
        save[0] = 42;
        File local = new File(activity.getCacheDir(), "slot1.dat");
        Files.write(local.toPath(), save);
        MSRemoteUserFile files = new MSRemoteUserFile();

        files.uploadFile("7007", "saves/slot1.dat", local.getPath());
        GLThread.settleUntil(() -> calls.contains("onFileUploadResult saves/slot1.dat true"));
        // Only the progress entries are compared, in arrival order, and the sequence must end at
        // 100 before the upload result is reported.
        assertEquals(List.of("onFileUploadProgress 32", "onFileUploadProgress 65", "onFileUploadProgress 98",
                "onFileUploadProgress 100"), calls.stream().filter(c -> c.contains("Progress")).collect(Collectors.toList()));

        // A local path that does not exist must still produce a result callback, reported as
        // false, rather than no callback at all.
        files.uploadFile("7007", "saves/missing.dat", new File(activity.getCacheDir(), "missing.dat").getPath());
        GLThread.settleUntil(() -> calls.contains("onFileUploadResult saves/missing.dat false"));

        // The listing handed to onContentsList is the one kept for later calls.
        files.listContentsForUser("7007", "saves");
        GLThread.settleUntil(() -> listed() != null);
        assertEquals("saves/slot1.dat:200000", listed());
        // After slot2 is uploaded, a second listing request leaves the stored listing unchanged,
        // so listed() still shows only slot1.
        files.uploadFile("7007", "saves/slot2.dat", local.getPath());
        GLThread.settleUntil(() -> calls.contains("onFileUploadResult saves/slot2.dat true"));
        files.listContentsForUser("7007", "saves");
        GLThread.settle();
        assertEquals("saves/slot1.dat:200000", listed());

        // Nothing is cached before the first download; getFileContent is what fills the cache.
        assertFalse(files.isCached("7007", "saves/slot1.dat"));
        files.getFileContent("7007", "saves/slot1.dat", false);
        GLThread.settleUntil(() -> calls.contains("onGetFileContent saves/slot1.dat"));
        assertArrayEquals(save, contents.get(0));
        assertTrue(files.isCached("7007", "saves/slot1.dat"));
        assertArrayEquals(save, files.readCache("7007", "saves/slot1.dat"));
        // as after a restart: the managers are built anew
        forgetManagers();
        assertTrue(files.isCached("7007", "saves/slot1.dat"));
        forgetManagers();
        assertArrayEquals(save, files.readCache("7007", "saves/slot1.dat"));
        // The second request, with the flag set to true, must still deliver the same 200000 bytes,
        // checked once contents holds two entries.
        files.getFileContent("7007", "saves/slot1.dat", true);
        GLThread.settleUntil(() -> contents.size() == 2);
        assertArrayEquals(save, contents.get(1));

        // A successful delete also drops the cached copy, so both the existence check and the read
        // report nothing afterwards.
        files.deleteResource("7007", "saves/slot1.dat");
        GLThread.settleUntil(() -> calls.contains("onResourceDeleteResult saves/slot1.dat true"));
        assertFalse(files.isCached("7007", "saves/slot1.dat"));
        assertNull(files.readCache("7007", "saves/slot1.dat"));
    }
}
