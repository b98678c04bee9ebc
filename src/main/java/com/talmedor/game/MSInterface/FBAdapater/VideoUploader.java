/*
 * Uploads a local or bundled video to the signed-in user's Facebook videos in resumable phases,
 * then names or shares it and reports the outcome. startUpload opens the file to measure it and
 * sends a start request; the reply's session id and byte offsets drive transferVideoFromOffset,
 * which reopens the file for each chunk and chains itself through request callbacks until the
 * server returns equal offsets. finishUpload then closes the session and updateCaption either
 * shares a link tagging friends or sets the video's name and description. The session id, video id
 * and total size are shared fields written by earlier phases and read by later ones. Every
 * callback is posted to the Cocos2d-x GL thread, while the requests are built on the UI thread.
 */
package com.talmedor.game.MSInterface.FBAdapater;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.talmedor.game.risingsuperchef2.R;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploader
{
    private static String LOGTAG = "VideoUploader";

    private Cocos2dxActivity mAct;
    private String mFilePath;
    private String mTitle;
    private String mDescription;
    /**
     * Chooses the last step: a non-empty array shares a link that tags these ids, while null or
     * empty sets the caption on the video itself.
     */
    private String[] mTagFriends;
    /**
     * Opaque value handed back unchanged in every callback so the caller can match results to
     * requests.
     */
    private int mUserParam;
    private UploadCallback mCallback;

    /**
     * Stays empty until the start phase reply supplies video_id, so any callback before that
     * reports an empty id.
     */
    private String mVideoId = "";
    /**
     * Session id from the start reply; every transfer and finish request must carry it.
     */
    private String mUploadSessionId;
    /**
     * Byte count measured in startUpload, sent as file_size and used as the divisor for progress
     * percentages.
     */
    private int mTotalSize = 0;
    private boolean mIsUploading = false;

    /**
     * Each method is invoked on the GL thread through runOnGLThread, not on the thread where the
     * network reply arrived.
     */
    public interface UploadCallback
    {
        public void onUploadStarted(String videoId, int userParam);
        public void onUploadProgress(String videoId, int progress, int userParam);
        public void onUploadResult(String videoId, boolean success, int userParam);
    }
    
    /**
     * Null title or description is replaced by a default here, so later code only sees null for
     * these if the defaults change.
     */
    public VideoUploader(Cocos2dxActivity act, String filePath, String title, String description, String[] tagFriends,
        int userParam, UploadCallback callback)
    {
        mAct = act;
        mFilePath = filePath;
        mTitle = title == null ? "share video" : title;
        mDescription = description == null ? "My share game video!" : description;
        mTagFriends = tagFriends;
        mUserParam = userParam;
        mCallback = callback;
    }

    /**
     * mVideoId is read when the runnable runs on the GL thread, not when this method is called, so
     * it reports whatever id is set at that moment.
     */
    private void callUploadResult(final boolean success)
    {
        if (mCallback != null)
        {
            mAct.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mCallback.onUploadResult(mVideoId, success, mUserParam);
                }
            });
        }
    }

    /**
     * Fired once the start phase reply has been parsed, so the id it reports is the one the server
     * assigned.
     */
    private void callUploadStart()
    {
        if (mCallback != null)
        {
            mAct.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mCallback.onUploadStarted(mVideoId, mUserParam);
                }
            });
        }
    }

    /**
     * The percentage is captured as a final parameter, so each posted runnable reports its own
     * value even if later chunks finish first.
     */
    private void callUploadProgress(final int progress)
    {
        if (mCallback != null)
        {
            mAct.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mCallback.onUploadProgress(mVideoId, progress, mUserParam);
                }
            });
        }
    }

    /**
     * Accepts null so failure paths without an open stream can share it; a close error is printed
     * and swallowed.
     */
    private void endUploader(InputStream fileStream)
    {
        if (fileStream != null)
        {
            try
            {
                fileStream.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A path beginning with "assets/" is read from the APK's assets with those seven characters
     * removed, so "assets/clips/a.mp4" opens "clips/a.mp4"; anything else is opened as a file.
     * Returns null when opening fails.
     */
    private InputStream getVideoStream(String path)
    {
        InputStream fd = null;
        try
        {
            if (path.startsWith("assets/"))
            {
                String assetPath = path.substring(7);
                fd = mAct.getAssets().open(assetPath);
            } else
            {
                fd = new FileInputStream(path);
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return fd;
    }

	/**
	 * Opens the file on the UI thread to measure it, then sends the start phase request; the rest
	 * of the upload continues from that request's callback.
	 */
	public void startUpload()
	{
		//check if file exists
		mAct.runOnUiThread(new Runnable()
		{
		    public void run()
            {
		    	try
                {
                    InputStream fileStream = getVideoStream(mFilePath);
                    if (fileStream == null)
                    {
                        callUploadResult(false);
                    } else
                    {
                        // check file
                        try
                        {
                            // The count from available() on a freshly opened stream is taken as
                            // the whole file size.
                            mTotalSize = fileStream.available();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                            callUploadResult(false);
                            endUploader(fileStream);
                            return;
                        }

                        // An empty file, or a stream reporting no bytes, ends the upload at once
                        // as a failure.
                        if (mTotalSize <= 0)
                        {
                            callUploadResult(false);
                            endUploader(fileStream);
                        } else
                        {
                            // Closed before any request, because each transfer chunk opens its own
                            // stream.
                            fileStream.close();
                            // start uploading process
                            AccessToken token = AccessToken.getCurrentAccessToken();
                            Bundle params = new Bundle();
                            params.putString("upload_phase", "start");
                            params.putInt("file_size", mTotalSize);
                            // Start phase: the server replies with a session id, a video id and
                            // the first byte range it wants.
                            GraphRequest req = new GraphRequest(token, "me/videos", params, HttpMethod.POST);
                            req.setCallback(new GraphRequest.Callback()
                            {
                                @Override
                                public void onCompleted(GraphResponse response)
                                {
                                    FacebookRequestError error = response.getError();
                                    if (error != null)
                                    {
                                        Log.e(LOGTAG, "Start uploading video failed! " + error.toString());
                                        callUploadResult(false);
                                        endUploader(null);
                                    } else if (response != null)
                                    {
                                        JSONObject resultObj = response.getJSONObject();
                                        if (resultObj != null)
                                        {
                                            try
                                            {
                                                mVideoId = "";
                                                mUploadSessionId = null;
                                                // A missing upload_session_id throws JSONException
                                                // and fails the upload. The other keys are read with
                                                // optString, which gives an empty string when the
                                                // key is absent.
                                                mUploadSessionId = resultObj.getString("upload_session_id");
                                                mVideoId = resultObj.optString("video_id");
                                                String start_offset = resultObj.optString("start_offset");
                                                String end_offset = resultObj.optString("end_offset");
                                                // Offsets arrive as strings and are parsed to int
                                                // before use.
                                                int startOffset = Integer.parseInt(start_offset);
                                                int endOffset = Integer.parseInt(end_offset);
                                                // Reported before the first chunk is sent, so the
                                                // caller already has the video id while progress
                                                // events arrive.
                                                callUploadStart();
                                                transferVideoFromOffset(startOffset, endOffset);
                                            } catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                                callUploadResult(false);
                                                endUploader(null);
                                            }
                                        }
                                    } else
                                    {
                                        callUploadResult(false);
                                        endUploader(null);
                                    }
                                }
                            });

                            //upload
                            req.executeAsync();
                        }
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
		});
	}

    /**
     * Sends one chunk covering startOffset up to endOffset, and that request's callback calls this
     * method again with the next range from the server. Equal offsets mean the server needs no
     * more bytes, so the upload moves on to the finish phase.
     */
    private void transferVideoFromOffset(final int startOffset, final int endOffset)
    {
        if (startOffset != endOffset)
        {
            mAct.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    try
                    {
                        // get to the offset
                        InputStream fileStream = getVideoStream(mFilePath);
                        if (fileStream == null)
                            throw new FileNotFoundException(mFilePath);
                        Log.v("UpdateVideo", "fileStream.available() is " + String.valueOf(fileStream.available()));

                        String videoName = "video_" + mUploadSessionId + ".mp4";

                        // The server decides the chunk size; for example offsets 0 and 1048576
                        // give a 1 MiB chunk.
                        int len = (endOffset - startOffset);

                        Log.v("UpdateVideo", "startOffset = " + startOffset + ", endOffset = " + endOffset + ", len = " + len);

                        // The whole chunk is held in memory before sending.
                        byte[] uploadData = new byte[len];
                        // The stream is fresh and starts at byte 0, so skipping startOffset lines
                        // it up with the requested range. A file that has become shorter fails the
                        // upload.
                        DataInputStream dataStream = new DataInputStream(fileStream);
                        if (dataStream.skipBytes(startOffset) < startOffset)
                            throw new EOFException(mFilePath);
                        // readFully throws EOFException if the file ends before endOffset; the
                        // IOException handler below turns that into a failed upload.
                        dataStream.readFully(uploadData);
                        fileStream.close();

                        Bundle params = new Bundle();
                        params.putString("upload_phase", "transfer");
                        params.putInt("start_offset", startOffset);
                        params.putString("upload_session_id", mUploadSessionId);
                        // The raw chunk bytes go into the request as the video_file_chunk field.
                        params.putByteArray("video_file_chunk", uploadData);

                        AccessToken token = AccessToken.getCurrentAccessToken();
                        GraphRequest req = new GraphRequest(token, "me/videos", params, HttpMethod.POST);
                        req.setCallback(new GraphRequest.Callback()
                        {
                            @Override
                            public void onCompleted(GraphResponse response)
                            {
                                // Stays false unless the reply gives a next range, so an error,
                                // missing keys or unreadable JSON all end in a failure callback.
                                boolean ok = false;
                                FacebookRequestError error = response.getError();
                                if (error != null)
                                {
                                    Log.e(LOGTAG, "Transfer video failed! " + error.toString());
                                } else if (response != null)
                                {
                                    JSONObject resultObj = response.getJSONObject();
                                    Log.v("UpdateVideo", "resultObj : " + resultObj);
                                    if (resultObj != null)
                                    {
                                        String start_offset = null;
                                        String end_offset = null;
                                        try
                                        {
                                            // getString throws JSONException when a key is absent,
                                            // which skips progress and leaves ok false.
                                            start_offset = resultObj.getString("start_offset");
                                            end_offset = resultObj.getString("end_offset");
                                            if (start_offset != null && end_offset != null)
                                            {
                                                int so = Integer.parseInt(start_offset);
                                                int eo = Integer.parseInt(end_offset);
                                                // The start offset the server wants next is the
                                                // count of bytes it has received. The product is
                                                // widened to long so large files don't overflow int;
                                                // for example 3,000,000 of 10,000,000 bytes gives
                                                // 30.
                                                int progress = (int) ((long) so * 100 / mTotalSize);
                                                callUploadProgress(progress);
                                                // Each chunk's reply starts the next one, so chunks
                                                // go out strictly one after another.
                                                transferVideoFromOffset(so, eo);
                                                ok = true;
                                            }
                                        } catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Any failure ends the chain here; no further chunks are sent.
                                if (!ok)
                                    callUploadResult(false);

                            }
                        });

                        // excute
                        req.executeAsync();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        callUploadResult(false);
                    }
                }
            });
        } else
        {
            finishUpload();
        }
    }

    /**
     * Closes the upload session. Only a reply the code treats as success moves on to captioning,
     * and anything else reports failure.
     */
    private void finishUpload()
    {
        mAct.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle params = new Bundle();
                params.putString("upload_phase", "finish");
                params.putString("upload_session_id", mUploadSessionId);

                AccessToken token = AccessToken.getCurrentAccessToken();
                GraphRequest req = new GraphRequest(token, "me/videos", params, HttpMethod.POST);
                req.setCallback(new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        FacebookRequestError error = response.getError();
                        boolean ok = false;
                        if (error != null)
                        {
                            Log.e(LOGTAG, "Finsh uploading video failed! " + error.toString());
                        } else if (response != null)
                        {
                            JSONObject resultObj = response.getJSONObject();
                            // The success flag is accepted as the boolean true or, failing that,
                            // as any number above zero.
                            boolean success = resultObj.optBoolean("success", false);
                            if(success)
                            {
                                ok = true;
                            }
                            else 
                            {
                                int successNum = resultObj.optInt("success", 0);
                                if (successNum > 0)
                                {
                                    ok = true;
                                }
                            }
                        }

                        if(ok)
                            updateCaption();
                        else
                            callUploadResult(false);

                    }
                });

                // upload
                req.executeAsync();

            }
        });
    }

    /**
     * Runs after the video is stored, which is why each branch reports success even when its own
     * request fails.
     */
    private void updateCaption()
    {
        mAct.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // With friends to tag, the video is shared as a link post naming those people
                // instead of being captioned directly.
                if(mTagFriends != null && mTagFriends.length > 0)
                {
                    
                    ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();
                    
                    // The constructor replaces a null title, so the app name is used here only for
                    // an empty title.
                    if (mTitle != null && mTitle.length() > 0)
                        contentBuilder.setContentTitle(mTitle);
                    else
                        contentBuilder.setContentTitle(mAct.getString(R.string.app_name));
                    if (mDescription != null && mDescription.length() > 0)
                        contentBuilder.setContentDescription(mDescription);
                    
                    // The link points at facebook.com followed by the video id from the start
                    // phase.
                    contentBuilder.setContentUrl(Uri.parse("http://www.facebook.com/" + mVideoId));
                    contentBuilder.setPeopleIds(new ArrayList<String>(Arrays.asList(mTagFriends)));
                    
                    
                    // Success, cancel and error all report true, because the video itself is
                    // already uploaded.
                    ShareApi.share(contentBuilder.build(), new FacebookCallback<Sharer.Result>() {
                      @Override
                      public void onSuccess(Sharer.Result result) {
                        callUploadResult(true);
                      }

                      @Override
                      public void onCancel() {
                        callUploadResult(true);
                      }

                      @Override
                      public void onError(FacebookException error) {
                        callUploadResult(true);
                      }
                    });
                }
                else
                {
                    // Without tags, the title and description are written to the video as its name
                    // and description, with the content category set to VIDEO_GAMING.
                    Bundle params = new Bundle();
                    params.putString("content_category", "VIDEO_GAMING");

                    // caption
                    params.putString("name", mTitle);

                    // description
                    params.putString("description", mDescription);

                    AccessToken token = AccessToken.getCurrentAccessToken();
                    // Posts straight to the video's own Graph node, addressed by the id from the
                    // start phase.
                    GraphRequest req = new GraphRequest(token, "/" + mVideoId, params, HttpMethod.POST);
                    req.setCallback(new GraphRequest.Callback()
                    {
                        @Override
                        public void onCompleted(GraphResponse response)
                        {
                            FacebookRequestError error = response.getError();
                            // A caption error is only logged, and the upload is still reported as
                            // successful.
                            if (error != null)
                            {
                                Log.e(LOGTAG, "Update video caption failed! " + error.toString());
                            }
                            
                            callUploadResult(true);
                        }
                    });
                    req.executeAsync();
                }
            }
        });
    }
	
}
