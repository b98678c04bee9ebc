/*
 * Stand-in for the AWS Mobile Hub user file manager (S3 is not reached from here): the bucket is
 * a local folder, and the files under the manager's prefix are cached in a local content folder.
 * Listing reports files and folders, upload reports progress then success, getContent downloads
 * into the cache, and deleteRemoteContent and removeLocal delete.
 */
package com.amazonaws.mobile.content;

import com.amazonaws.AmazonClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Works on the caller's thread, where the real manager transfers through S3 in the background;
 * listing answers in a single call with hasMore false and ignores the handler's return value.
 */
public class UserFileManager {
    private static final int TRANSFER_CHUNK = 64 * 1024;

    public interface BuilderResultHandler {
        void onComplete(UserFileManager userFileManager);
    }

    public interface ResponseHandler {
        void onSuccess();

        void onError(AmazonClientException exception);
    }

    private final File mRemoteRoot;
    private final File mLocalRoot;

    public UserFileManager(File bucketFolder, File contentFolder, String prefix) {
        mRemoteRoot = new File(bucketFolder, prefix);
        mLocalRoot = new File(contentFolder, prefix);
        mLocalRoot.mkdirs();
    }

    public String getLocalContentPath() {
        return mLocalRoot.getPath();
    }

    public void listAvailableContent(String path, ContentListHandler handler) {
        File[] entries = new File(mRemoteRoot, path).listFiles();
        List<ContentItem> items = new ArrayList<>();
        if (entries != null) {
            for (File entry : entries) {
                String itemPath = path + entry.getName();
                if (entry.isDirectory()) {
                    items.add(new ContentItem(itemPath + "/", 0, ContentState.REMOTE_DIRECTORY, null));
                } else {
                    File local = new File(mLocalRoot, itemPath);
                    items.add(new ContentItem(itemPath, entry.length(),
                            local.exists() ? ContentState.CACHED : ContentState.REMOTE, local));
                }
            }
        }
        handler.onContentReceived(0, items, false);
    }

    public void uploadContent(File file, String filePath, ContentProgressListener listener) {
        File remote = new File(mRemoteRoot, filePath);
        remote.getParentFile().mkdirs();
        long total = file.length();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(remote)) {
            byte[] buffer = new byte[TRANSFER_CHUNK];
            long done = 0;
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
                done += read;
                listener.onProgressUpdate(filePath, false, done, total);
            }
        } catch (IOException e) {
            listener.onError(filePath, e);
            return;
        }
        listener.onSuccess(new ContentItem(filePath, total, ContentState.REMOTE, null));
    }

    /**
     * The size and pinOnCompletion arguments are ignored, so no file gets pinned in the cache,
     * unlike the real manager.
     */
    public void getContent(String filePath, long size, ContentDownloadPolicy policy, boolean pinOnCompletion,
                           ContentProgressListener listener) {
        File remote = new File(mRemoteRoot, filePath);
        File local = new File(mLocalRoot, filePath);
        boolean cached = local.exists();
        boolean download = policy == ContentDownloadPolicy.DOWNLOAD_IF_NOT_CACHED ? !cached
                : !cached || remote.lastModified() > local.lastModified();
        if (download) {
            if (!remote.isFile()) {
                listener.onError(filePath, new AmazonClientException("No such content: " + filePath));
                return;
            }
            try {
                local.getParentFile().mkdirs();
                Files.copy(remote.toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                listener.onError(filePath, e);
                return;
            }
            listener.onProgressUpdate(filePath, false, local.length(), local.length());
        }
        listener.onSuccess(new ContentItem(filePath, local.length(), ContentState.CACHED, local));
    }

    public void deleteRemoteContent(String filePath, ResponseHandler handler) {
        if (new File(mRemoteRoot, filePath).delete()) {
            handler.onSuccess();
        } else {
            handler.onError(new AmazonClientException("No such content: " + filePath));
        }
    }

    public void removeLocal(String filePath) {
        new File(mLocalRoot, filePath).delete();
    }
}
