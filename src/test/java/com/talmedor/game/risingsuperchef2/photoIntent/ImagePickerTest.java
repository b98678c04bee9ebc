/*
 * Tests ImagePicker on a plain Cocos2dxActivity. It covers permission requests under 1004 for the
 * camera and 1005 for the album, the launches under 2001 and 2002 that follow a grant, and what a
 * result does to the photo. The shadow swaps the two static native callbacks for recorders into
 * calls, which is public so RSCActivityTest can read it too. Native graphics mode makes Bitmap
 * encode and decode real JPEGs, which the size checks depend on.
 */
package com.talmedor.game.risingsuperchef2.photoIntent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImagePickerTest.ShadowImagePicker.class)
public class ImagePickerTest {

    /**
     * Emptied in setUp here and by RSCActivityTest.
     */
    public static final List<String> calls = new ArrayList<>();

    @Implements(className = "com.talmedor.game.risingsuperchef2.photoIntent.ImagePicker")
    public static class ShadowImagePicker {
        @Implementation
        protected static void onImageSaved(String path) {
            calls.add("onImageSaved " + path);
        }

        @Implementation
        protected static void onCanclePicker() {
            calls.add("onCanclePicker");
        }
    }

    private Cocos2dxActivity activity;
    private ImagePicker picker;

    @Before
    public void setUp() {
        calls.clear();
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // The picker is a singleton, so init is called in each setUp to point it at that test's
        // new activity.
        picker = ImagePicker.getInstance();
        picker.init(activity);
    }

    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * Writes a JPEG of the given size and then stores the given EXIF orientation in the same file.
     */
    private File writeJpeg(File file, int width, int height, String orientation) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return file;
    }

    @Test
    public void permissionsAreAskedForAndAnswered() {
        // Each open asks for its permission first: CAMERA under 1004, then the album under 1005.
        ImagePicker.openCamera();
        ShadowActivity.PermissionsRequest camera = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1004, camera.requestCode);
        assertEquals(Manifest.permission.CAMERA, camera.requestedPermissions[0]);
        ImagePicker.openPhoto();
        assertEquals(1005, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denied camera result reports the pick as cancelled.
        picker.onRequestPermissionsResult(1004, camera.requestedPermissions, DENIED);
        assertEquals(List.of("onCanclePicker"), calls);

        // Once granted, a 1004 result starts ACTION_IMAGE_CAPTURE under 2001, with its output
        // pointed through the app's file provider at capture/cc_camera.jpg.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        picker.onRequestPermissionsResult(1004, camera.requestedPermissions, GRANTED);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2001, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals("content://com.talmedor.game.risingsuperchef2.fileprovider/capture/cc_camera.jpg",
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        picker.onRequestPermissionsResult(1005, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GRANTED);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2002, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    }

    @Test
    public void cameraPhotoIsTurnedUprightAndShrunk() throws IOException {
        // This is the same path the capture intent asked the camera to write to.
        File camera = new File(activity.getFilesDir(), "capture/cc_camera.jpg");
        writeJpeg(camera, 4000, 3000, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));

        picker.onActivityResult(2001, Activity.RESULT_OK, null);

        assertEquals(List.of("onImageSaved " + camera.getPath()), calls);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(camera.getPath(), bounds);
        // The result is written back over the camera file. Turned upright, the image is 3000 by
        // 4000, and it comes back as 1440 by 1920, both sides scaled by 0.48.
        assertEquals(1440, bounds.outWidth);
        assertEquals(1920, bounds.outHeight);
        assertEquals("image/jpeg", bounds.outMimeType);
    }

    @Test
    public void smallUprightAlbumPhotoKeepsItsPathAndCancelIsReported() throws IOException {
        // A 300 by 200 upright album photo is reported under its own path and left in place, and
        // no further activity is started for it. The cancelled result that follows reports
        // onCanclePicker.
        File small = writeJpeg(new File(activity.getCacheDir(), "album/dish.jpg"), 300, 200,
                String.valueOf(ExifInterface.ORIENTATION_NORMAL));

        picker.onActivityResult(2002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(small)));
        picker.onActivityResult(2002, Activity.RESULT_CANCELED, null);

        assertEquals(List.of("onImageSaved " + small.getPath(), "onCanclePicker"), calls);
        assertTrue(small.exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
