/*
 * Lets native game code get an image from the gallery or the camera and receive back a file path
 * to a JPEG that is upright and no larger than 1920 pixels on its longer side. init must run
 * first, because every method reads the static activity field. openPhoto and openCamera either
 * launch a picker intent or request the missing permission. onRequestPermissionsResult retries
 * after a grant, or reports cancellation through onCanclePicker after a denial. onActivityResult
 * resolves the picked or captured file, passes it through rotatePhoto, and reports the resulting
 * path through onImageSaved.
 */
package com.talmedor.game.risingsuperchef2.photoIntent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.talmedor.game.RequestCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImagePicker {
    /**
     * Subdirectory of the app's private files directory that holds the camera output and any
     * rewritten image.
     */
    private static final String imageDir = "capture";
    /**
     * One fixed file name, so a camera capture and a rewritten gallery image share the same file
     * and replace each other.
     */
    private static final String imagepath = "cc_camera.jpg";

    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static ImagePicker instance = null;
    /**
     * Static even though init is an instance method, so the static open methods can reach it; it
     * stays null until init is called.
     */
    private static Activity activity = null;
    /**
     * FileProvider.getUriForFile throws if no provider with this authority covers the capture
     * directory.
     */
    private static final String CAPTURE_IMAGE_FILE_PROVIDER = "com.talmedor.game.risingsuperchef2.fileprovider";

    public static final String IMAGE_UNSPECIFIED = "image/*";

    public static ImagePicker getInstance(){
        if(instance == null){
            instance = new ImagePicker();
        }
        return instance;
    }

    public void init(Activity a){
        activity = a;
    }

    public static final int NONE = 0;

    /**
     * Implemented in native code and given the final image path after any rotation or scaling.
     */
    static public native void onImageSaved(String path);
    static public native void onCanclePicker();

    public static void openPhoto()
    {
        //check permission
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The gallery result comes back with REQUEST_ALBUM_CODE, handled in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK,null);
            // Restricting the data to the external images URI with an image MIME type keeps the
            // picker to images in MediaStore.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            activity.startActivityForResult(intent,RequestCodes.REQUEST_ALBUM_CODE);
        } else {
            // PERMISSION_ALBUM_STATE is handled in onRequestPermissionsResult, which calls
            // openPhoto again once permission is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RequestCodes.PERMISSION_ALBUM_STATE);
        }
    }

    public static void openCamera()
    {
        // The camera writes to files/capture/cc_camera.jpg. onActivityResult(REQUEST_CAMERA_CODE)
        // reads this same path, and each capture overwrites the last one.
        File fPath = new File(activity.getFilesDir(), imageDir);
        // The directory must exist before the camera app can write into it.
        if (!fPath.exists()) {
            fPath.mkdirs();
        }
        File file = new File(fPath, imagepath);
        // Built before the permission check, so getUriForFile runs even when the call ends up only
        // requesting permission.
        Uri imageUri = FileProvider.getUriForFile(activity, CAPTURE_IMAGE_FILE_PROVIDER, file);

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Every activity that can handle the capture intent is found, because the user may
            // choose any of them and each needs access to the private file.
            List<ResolveInfo> resInfoList =
                    activity.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                // The file sits in private storage, so each candidate camera app is granted both
                // write access to save the photo and read access on the content URI.
                activity.grantUriPermission(packageName, imageUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // With EXTRA_OUTPUT the camera writes the full-size image to the file rather than
            // returning it in the result data, which is why onActivityResult reads the file
            // instead of data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
            activity.startActivityForResult(intent, RequestCodes.REQUEST_CAMERA_CODE);
        } else {
            // PERMISSION_CAMERA_STATE is handled in onRequestPermissionsResult, which retries
            // openCamera once permission is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, RequestCodes.PERMISSION_CAMERA_STATE);
        }
    }

    /**
     * Each request asks for a single permission, so only grantResults[0] is checked; an empty
     * array counts as a denial, and other request codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults){
        switch (requestCode)
        {
            case RequestCodes.PERMISSION_CAMERA_STATE:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.i("Request Permission", "Permission granted!");
                    openCamera();
                }
                else
                {
                    Log.i("Request Permission", "Permission denied!");
                    onCanclePicker();
                }
                return;
            }
            case RequestCodes.PERMISSION_ALBUM_STATE:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.i("Request Coarse", "Permission granted!");
                    openPhoto();
                }
                else
                {
                    Log.i("Request Coarse", "Permission denied!");
                    onCanclePicker();
                }
                return;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any result code other than RESULT_CANCELED counts as success.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            onCanclePicker();
        }
        else
        {
            if(requestCode == RequestCodes.REQUEST_CAMERA_CODE)
            {
                // The directory and file name are rebuilt the same way as in openCamera, so this
                // points at the file the camera just wrote.
                File fPath = new File(activity.getFilesDir(), imageDir);
                if (!fPath.exists()) {
                    fPath.mkdirs();
                }
                File file = new File(fPath, imagepath);

                // rotatePhoto returns null when the file is missing, EXIF cannot be read, or
                // decoding fails; in that case neither onImageSaved nor onCanclePicker is called
                // here.
                String path = rotatePhoto(file.getPath());
                if(path != null) {
                    onImageSaved(path);
                }
            }

            // The gallery returns a content URI, and the DATA column turns it into a file path. If
            // the query returns no cursor, the URI path is used instead. If an exception is
            // thrown, it is logged and the picker counts as cancelled.
            if(data != null && requestCode == RequestCodes.REQUEST_ALBUM_CODE)
            {
                try {
                    Uri selectedImage = data.getData();
                    // The DATA column holds the file-system path that the MediaStore row refers
                    // to.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    String path = "";
                    if(cursor != null) {
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            path = cursor.getString(columnIndex);
                        } finally {
                            // The cursor is closed before rotatePhoto runs, so it is released even
                            // when reading the column throws.
                            cursor.close();
                        }

                        path = rotatePhoto(path);
                        if (path != null) {
                            onImageSaved(path);
                        }
                    }
                    else
                    {
                        // Without a cursor the URI's own path is used, which gives a real file
                        // path only for file URIs.
                        path = selectedImage.getPath();
                        path = rotatePhoto(path);
                        if (path != null) {
                            onImageSaved(path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onCanclePicker();
                }
            }
        }
    }

    /**
     * Returns the path the native side should load: the input path unchanged when no rotation or
     * scaling is needed, otherwise the shared capture file after the adjusted bitmap is written
     * there. For example, a 4000x3000 photo tagged ROTATE_90 gets scale 1920/4000 = 0.48 and is
     * rotated into a 1440x1920 image. Because the scale is uniform, the order of rotation and
     * scaling in the matrix does not change the result.
     */
    private String rotatePhoto(String filepath)
    {
        String newFilePath = filepath;

        int rotation = 0;
        float scale = 1.0f;
        Matrix matrix = new Matrix();
        File file= new File(filepath);
        if (!file.exists())
        {
            return null;
        }

        try
        {
            Uri imageFileUri = Uri.fromFile(file);
            activity.getContentResolver().notifyChange(imageFileUri, null);

            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // A missing orientation tag defaults to NORMAL, which leaves rotation at 0.
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are handled; mirrored or transposed orientations fall
            // to default and are left unrotated.
            switch (ori)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
            Log.v("RotatePhoto", "Exif orientation:" + ori);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        if (rotation != 0)
        {
            matrix.postRotate(rotation);
        }

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The whole image is decoded at full resolution and only shrunk afterwards by the matrix.
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, bmOptions);
        if (bitmap == null)
        {
            return null;
        }
        int shrinkLimit = 1920;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longSize = width > height ? width : height;
        // Example: a 3000x2000 image has a long side of 3000, so scale = 1920/3000 = 0.64 and the
        // result is 1920x1280; an image whose long side is 1920 or less keeps scale 1.0.
        if (longSize > shrinkLimit) {
            scale = (float)shrinkLimit / longSize;
            matrix.postScale(scale, scale);
        }

        // When nothing changes, the file is not rewritten and the caller gets the original path.
        if (rotation != 0 || scale != 1.0f)
        {
            // The matrix applies rotation and scaling in one pass; the filter flag smooths the
            // scaled pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            FileOutputStream out = null;
            try
            {
                File fPath = new File(activity.getFilesDir(), imageDir);
                if (!fPath.exists()) {
                    fPath.mkdirs();
                }
                // Writes into the same file the camera uses, so the rewrite replaces a camera
                // capture in place.
                File file2 = new File(fPath, imagepath);
                newFilePath = file2.getPath();
                out = new FileOutputStream(newFilePath);
                // Bitmap.compress writes no EXIF data, so the saved file carries its rotation in
                // the pixels and not in an orientation tag.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return newFilePath;
    }
}
