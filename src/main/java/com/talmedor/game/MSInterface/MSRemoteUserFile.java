/*
 * Gives the native game side per-user remote file storage: listing a directory, uploading,
 * deleting and reading files under a per-user key prefix. Most public calls start a worker thread.
 * That thread usually waits for sign-in through waitForLogin, gets a UserFileManager for the
 * prefix through createUserFileManager, and runs the storage operation. Results go back through
 * notify methods that post native callbacks onto the GL thread. Managers are cached per prefix,
 * and successful listings per prefix plus directory, in static maps shared by all instances.
 * isCached and readCache do their work on a thread too, but block until it ends and return the
 * result directly.
 */
package com.talmedor.game.MSInterface;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.AWSConfiguration;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.content.ContentDownloadPolicy;
import com.amazonaws.mobile.content.ContentItem;
import com.amazonaws.mobile.content.ContentListHandler;
import com.amazonaws.mobile.content.ContentProgressListener;
import com.amazonaws.mobile.content.ContentState;
import com.amazonaws.mobile.content.UserFileManager;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSRemoteUserFile {
    private static final String LOGTAG = "MSRemoteUserFile";

    /**
     * Holds one manager per key prefix, shared by all instances. The builder handler in
     * createUserFileManager fills it, and later calls read it back so the builder is skipped for a
     * known prefix.
     */
    private static final Map<String, UserFileManager> mFileManagerMap = Collections.synchronizedMap(new HashMap<String, UserFileManager>());
    /**
     * Successful listings keyed by prefix plus dir. Entries are added only in listContentsForUser,
     * and a later request for the same key is answered from here without going remote. Failed
     * listings are not stored, so they are tried again next time.
     */
    private static final Map<String, FileContent[]> mContentListMap = Collections.synchronizedMap(new HashMap<String, FileContent[]>());

    /**
     * Receives the manager looked up for a prefix, which may be null, so every caller checks for
     * null before use.
     */
    private abstract class GetUserFileManagerResult {
        public abstract void onComplete(UserFileManager fileMgr);
    }

    /**
     * Told once per listing: true after the last page arrives, false on a list error.
     */
    private abstract class ListMoreContentsCallback {
        public abstract void onComplete(boolean success);
    }

    /**
     * One listed entry as handed to the native onContentsList. path is the item's file path as the
     * manager reports it, and isDirectory is true only for items in the REMOTE_DIRECTORY state.
     */
    private class FileContent {
        public String path;
        public boolean isDirectory = false;
        public long size = 0;
    }

    /**
     * Activity taken from the global context; every notify method uses it to run native callbacks
     * on the GL thread.
     */
    private Cocos2dxActivity mAct;


    public MSRemoteUserFile() {
        mAct = (Cocos2dxActivity) Cocos2dxActivity.getContext();
    }

    /**
     * Builds the storage key prefix for a user: snsId "123" gives "public/fb123/". A null or empty
     * id gives null, and string concatenation in listContentsForUser then turns the key into
     * "null" followed by dir.
     */
    private String getPrefixBySNSId(String snsId) {
        String prefix = null;
        if (snsId != null && snsId.length() > 0) {
            prefix = "public/fb" + snsId + "/";
        }

        return prefix;
    }

    /**
     * Polls the sign-in flag once a second. It returns true at once if already signed in.
     * Otherwise, after the 61st sleep waitTime is 61, which passes 60, and it returns false, so a
     * caller waits about a minute at most. An interrupted sleep still counts as one second.
     */
    private boolean waitForLogin() {
        int waitTime = 0;

        while (!MSSNSControllerFacebook.getInstance().isAWSSignedIn()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            waitTime += 1;
            if (waitTime > 60) {
                return false;
            }
        }

        return true;
    }

    /**
     * Hands resultCallback the manager for prefix, always on the calling worker thread. A new one
     * arrives in the builder's handler, which caches it; the caller waits for that first.
     */
    private void createUserFileManager(final String prefix, final GetUserFileManagerResult resultCallback) {
        // A cached manager for this prefix skips the builder entirely.
        UserFileManager fileMgr = mFileManagerMap.get(prefix);
        if (fileMgr == null) {
            String s3Bucket = "YOUR_S3_BUCKET_NAME";
            Regions s3Region = AWSConfiguration.AMAZON_COGNITO_REGION;
            // The builder replies through a handler. The latch holds this thread until that
            // handler has stored the manager, so the map read below sees it.
            final CountDownLatch built = new CountDownLatch(1);
            AWSMobileClient.defaultMobileClient()
                    .createUserFileManager(s3Bucket, prefix, s3Region,
                            new UserFileManager.BuilderResultHandler() {
                                @Override
                                public void onComplete(UserFileManager userFileManager) {
                                    mFileManagerMap.put(prefix, userFileManager);
                                    built.countDown();
                                }
                            });
            try {
                // If the wait is interrupted it ends early, and the map read below may return
                // null, which is passed on to resultCallback.
                built.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            fileMgr = mFileManagerMap.get(prefix);
        }
        resultCallback.onComplete(fileMgr);

    }

    /**
     * Lists the entries directly under dir, page by page, appending each to contentList, then
     * tells callback exactly once. The directory's own entry, whose path equals dir plus "/", is
     * skipped, so listing "saves" yields only items inside "saves/".
     */
    private void listMoreContents(final UserFileManager fileMgr,
                                  final String prefix,
                                  final String dir,
                                  final List<FileContent> contentList,
                                  final ListMoreContentsCallback callback) {
        Log.d(LOGTAG, "going to list contents for " + prefix + dir);

        // The manager lists by a path ending in a slash, so dir "saves" becomes "saves/".
        final String dirPath = dir + "/";
        fileMgr.listAvailableContent(dirPath, new ContentListHandler() {
            @Override
            public boolean onContentReceived(int i, List<ContentItem> partialResults, boolean hasMore) {
                Log.d(LOGTAG, String.format("found %d contents in folder %s", partialResults.size(), prefix + dirPath));
                for (ContentItem item : partialResults) {
                    String filePath = item.getFilePath();
                    if (!filePath.equals(dirPath)) {
                        FileContent content = new FileContent();
                        content.path = filePath;
                        content.size = item.getSize();
                        content.isDirectory = item.getContentState().equals(ContentState.REMOTE_DIRECTORY);
                        contentList.add(content);
                    }
                }

                if (!hasMore) { // we got everything, callback now
                    callback.onComplete(true);
                }

                // Returning hasMore asks the manager for the next page. callback fires only on the
                // final page, after every item is already in contentList.
                return hasMore;
            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
                Log.e(LOGTAG, "list content error for " + prefix + dirPath);
                callback.onComplete(false);
            }
        });
    }

    /**
     * Answers from mContentListMap when the key is already known. Otherwise a worker signs in,
     * lists the directory, caches the array and notifies. A sign-in timeout or a list error
     * notifies null, and nothing is cached in that case.
     */
    public void listContentsForUser(final String snsId, final String dir) {
        final String prefix = getPrefixBySNSId(snsId);
        // Cache key for this listing, for example "public/fb123/" plus "saves" gives
        // "public/fb123/saves".
        final String key = prefix + dir;

        final FileContent[] contents = mContentListMap.get(key);
        if (contents == null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = waitForLogin();
                    if (!ok) {
                        notifyContentList(snsId, dir, null);
                        return;
                    }

                    createUserFileManager(prefix, new GetUserFileManagerResult() {
                        @Override
                        public void onComplete(UserFileManager fileMgr) {
                            if (fileMgr != null) {
                                final ArrayList<FileContent> contents = new ArrayList<FileContent>();
                                listMoreContents(fileMgr, prefix, dir, contents, new ListMoreContentsCallback() {
                                    @Override
                                    public void onComplete(boolean success) {
                                        if (success) {
                                            // The same array goes to the cache and to the native
                                            // callback.
                                            FileContent[] l = contents.toArray(new FileContent[0]);
                                            mContentListMap.put(key, l);

                                            notifyContentList(snsId, dir, l);
                                        } else {
                                            notifyContentList(snsId, dir, null);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });

            t.start();
        } else {
            notifyContentList(snsId, dir, contents);
        }
    }

    /**
     * Uploads localPath to remotePath under the user's prefix on a worker thread. The result comes
     * through notifyFileUploadResult: false on a sign-in timeout, a missing local file or an
     * upload error, and true on success. Progress percentages arrive through
     * notifyFileUploadProgress while the upload runs.
     */
    public void uploadFile(final String snsId, final String remotePath, final String localPath) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = waitForLogin();
                if (!ok) {
                    notifyFileUploadResult(snsId, remotePath, false);
                    return;
                }

                final String prefix = getPrefixBySNSId(snsId);

                createUserFileManager(prefix, new GetUserFileManagerResult() {
                    @Override
                    public void onComplete(UserFileManager fileMgr) {
                        if (fileMgr != null) {
                            File f = new File(localPath);
                            if (f.exists()) {
                                fileMgr.uploadContent(f, remotePath, new ContentProgressListener() {
                                    @Override
                                    public void onSuccess(final ContentItem contentItem) {
                                        notifyFileUploadResult(snsId, remotePath, true);
                                    }

                                    @Override
                                    public void onProgressUpdate(
                                            final String fileName, final boolean isWaiting,
                                            final long bytesCurrent, final long bytesTotal
                                    ) {
                                        // Multiplying before dividing keeps integer precision: 512
                                        // of 2048 bytes gives 51200 / 2048 = 25. The long
                                        // arithmetic keeps bytesCurrent * 100 from overflowing int
                                        // on large files. A total of 0 bytes reports 0.
                                        final int progress = bytesTotal > 0 ? (int) ((bytesCurrent * 100) / bytesTotal) : 0;
                                        notifyFileUploadProgress(snsId, remotePath, progress);
                                    }

                                    @Override
                                    public void onError(String filePath, Exception ex) {
                                        Log.e(LOGTAG, "uploadFile failed!");
                                        ex.printStackTrace();

                                        notifyFileUploadResult(snsId, remotePath, false);
                                    }
                                });
                            } else {
                                notifyFileUploadResult(snsId, remotePath, false);
                            }
                        }
                    }
                });
            }
        });

        t.start();
    }

    /**
     * Deletes resourcePath remotely on a worker thread, then drops the local copy the manager
     * keeps and reports true. A sign-in timeout or a delete error reports false.
     */
    public void deleteResource(final String snsId, final String resourcePath) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = waitForLogin();
                if (!ok) {
                    notifyResourceDeleteResult(snsId, resourcePath, false);
                    return;
                }

                final String prefix = getPrefixBySNSId(snsId);

                createUserFileManager(prefix, new GetUserFileManagerResult() {
                    @Override
                    public void onComplete(final UserFileManager fileMgr) {
                        if (fileMgr != null) {
                            fileMgr.deleteRemoteContent(resourcePath, new UserFileManager.ResponseHandler() {
                                @Override
                                public void onSuccess() {
                                    // The local copy is removed only after the remote delete
                                    // succeeds, so a failed delete leaves the cached file readable
                                    // through readCache.
                                    fileMgr.removeLocal(resourcePath);

                                    notifyResourceDeleteResult(snsId, resourcePath, true);
                                }

                                @Override
                                public void onError(AmazonClientException exception) {
                                    Log.e(LOGTAG, "Delete remove content failed!");
                                    exception.printStackTrace();

                                    notifyResourceDeleteResult(snsId, resourcePath, false);
                                }
                            });
                        }
                    }
                });
            }
        });

        t.start();
    }

    /**
     * Delivers a file's bytes through notifyGetFileContent. With getCache true, a non-empty local
     * copy is read and returned at once, before any sign-in wait. Otherwise, or when that copy is
     * absent or empty, it waits for sign-in and has the manager fetch the file by policy: only if
     * not cached when getCache is true, or only if a newer version exists when it is false.
     */
    public void getFileContent(final String snsId, final String filePath, final boolean getCache)
    {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final String prefix = getPrefixBySNSId(snsId);

                createUserFileManager(prefix, new GetUserFileManagerResult() {
                    @Override
                    public void onComplete(final UserFileManager fileMgr) {
                        if (fileMgr != null) {
                            ContentDownloadPolicy downloadPolicy = ContentDownloadPolicy.DOWNLOAD_IF_NEWER_EXIST;
                            if (getCache) {
                                downloadPolicy = ContentDownloadPolicy.DOWNLOAD_IF_NOT_CACHED;
                            }

                            // Only the not-cached policy may answer from disk. With the
                            // newer-exists policy the request always goes to the manager, so a
                            // changed remote file is picked up.
                            if (downloadPolicy == ContentDownloadPolicy.DOWNLOAD_IF_NOT_CACHED) {
                                // Local copies sit under the manager's content path: filePath
                                // "saves/a.dat" maps to that path plus "/saves/a.dat".
                                String localPath = fileMgr.getLocalContentPath() + "/" + filePath;
                                File fd = new File(localPath);
                                if (fd.exists()) {
                                    try {
                                        InputStream input = new FileInputStream(fd);
                                        int len = input.available();
                                        // An empty cached file is not reported; it falls through
                                        // to the remote fetch below.
                                        if (len > 0) {
                                            byte[] buffer = new byte[len];
                                            input.read(buffer);

                                            input.close();

                                            Log.d(LOGTAG, "getFileContent from local successfully for " + prefix + filePath);
                                            notifyGetFileContent(snsId, filePath, buffer);
                                            // Leaves onComplete, which skips both the sign-in wait
                                            // and the download.
                                            return;
                                        }
                                        input.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Sign-in is needed only for the remote fetch, so it is awaited after
                            // the cache check.
                            final boolean ok = waitForLogin();
                            if (!ok) {
                                return;
                            }

                            fileMgr.getContent(filePath, 0, downloadPolicy, false, new ContentProgressListener() {
                                @Override
                                public void onSuccess(final ContentItem contentItem) {
                                    // The manager hands back the downloaded or still-current local
                                    // file. Its available bytes are sent to the native side, and
                                    // an empty file sends nothing.
                                    File contentFile = contentItem.getFile();
                                    try {
                                        InputStream input = new FileInputStream(contentFile);
                                        int len = input.available();
                                        if (len > 0) {
                                            byte[] buffer = new byte[len];
                                            input.read(buffer);

                                            Log.d(LOGTAG, "getFileContent successfully for " + prefix + filePath);
                                            notifyGetFileContent(snsId, filePath, buffer);
                                        }
                                        input.close();
                                    } catch (FileNotFoundException e) {
                                        Log.e(LOGTAG, "getFileContent " + prefix + filePath + " error");
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        Log.e(LOGTAG, "getFileContent " + prefix + filePath + " error");
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onProgressUpdate(String fileName, boolean isWaiting, long bytesCurrent, long bytesTotal) {

                                }

                                @Override
                                public void onError(String filePath, Exception ex) {
                                    Log.e(LOGTAG, "get file content " + prefix + filePath + " error");
                                    ex.printStackTrace();
                                }
                            });
                        }
                    }
                });
            }
        });

        t.start();
    }

    /**
     * Reports whether a local copy of filePath exists under the user's manager. The caller is
     * blocked until a worker thread has built or looked up the manager and checked the disk.
     * Returns false when no manager is available.
     */
    public boolean isCached(final String snsId, final String filePath)
    {
        // Mutable holder is needed because the anonymous callback can capture only final locals.
        // The worker writes isCached, and the caller reads it after join.
        class CacheRet {
            public boolean isCached = false;
        }

        final CacheRet ret = new CacheRet();

        final Thread readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String prefix = getPrefixBySNSId(snsId);

                createUserFileManager(prefix, new GetUserFileManagerResult() {
                    @Override
                    public void onComplete(final UserFileManager fileMgr) {
                        if (fileMgr != null) {

                            String localPath = fileMgr.getLocalContentPath() + "/" + filePath;
                            File fd = new File(localPath);
                            if (fd.exists()) {
                                ret.isCached = true;
                            }
                        }
                    }
                });
            }
        });

        readThread.start();
        try {
            // join waits for the whole worker, including createUserFileManager's wait on the
            // builder, and makes the worker's write to ret visible here. If the wait is
            // interrupted, the current value is returned, which may still be false.
            readThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return ret.isCached;
    }

    /**
     * Blocking read of the local copy of filePath, returned as bytes. Returns null when there is
     * no manager, no file, an empty file or a read error.
     */
    public byte[] readCache(final String snsId, final String filePath)
    {
        class CacheBytes {
            public byte[] contentBytes = null;
        }

        // The worker fills this holder inside the callback, and the caller reads it only after
        // join returns.
        final CacheBytes retBytes = new CacheBytes();

        final Thread readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String prefix = getPrefixBySNSId(snsId);

                createUserFileManager(prefix, new GetUserFileManagerResult() {
                    @Override
                    public void onComplete(final UserFileManager fileMgr) {
                        if (fileMgr != null) {

                            String localPath = fileMgr.getLocalContentPath() + "/" + filePath;
                            File fd = new File(localPath);
                            if (fd.exists()) {
                                try {
                                    InputStream input = new FileInputStream(fd);
                                    int len = input.available();
                                    if (len > 0) {
                                        retBytes.contentBytes = new byte[len];
                                        input.read(retBytes.contentBytes);
                                    }
                                    input.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });

        readThread.start();
        try {
            readThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return retBytes.contentBytes;
    }

    /**
     * Every notify method wraps its native call in a Runnable for the GL thread, so native
     * callbacks never run on the worker or SDK callback threads.
     */
    private void notifyContentList(final String snsId, final String dir, final FileContent[] contents) {
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onContentsList(snsId, dir, contents);
            }
        });
    }

    /**
     * contents is null on failure; otherwise it holds the listed entries.
     */
    private native void onContentsList(String snsId, String dir, FileContent[] contents);

    private void notifyFileUploadResult(final String snsId, final String filePath, final boolean success) {
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onFileUploadResult(snsId, filePath, success);
            }
        });
    }

    private native void onFileUploadResult(String snsId, String filePath, boolean success);

    private void notifyFileUploadProgress(final String snsId, final String filePath, final int progress) {
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onFileUploadProgress(snsId, filePath, progress);
            }
        });
    }

    /**
     * progress is the whole percentage computed in onProgressUpdate.
     */
    private native void onFileUploadProgress(String snsId, String filePath, int progress);

    private void notifyResourceDeleteResult(final String snsId, final String filePath, final boolean success) {
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onResourceDeleteResult(snsId, filePath, success);
            }
        });
    }

    private native void onResourceDeleteResult(String snsId, String filePath, boolean success);

    private void notifyGetFileContent(final String snsId, final String filePath, final byte[] data) {
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onGetFileContent(snsId, filePath, data);
            }
        });
    }

    /**
     * data holds the whole file. It is never null or empty here, because both callers skip empty
     * files.
     */
    private native void onGetFileContent(String snsId, String filePath, byte[] data);

}
