/*
 * Stand-in for Facebook's Graph API server (a sign-in service, not rebuilt): a local graph read
 * from the JSON file that the system property "facebook.graph" names, with the members "me" (id,
 * name, email), "friends", "apprequests" and "ids_for_business" (arrays of Graph API objects).
 * It lists them, deletes app requests, takes posts and resumable video uploads on me/videos, and
 * answers an error without a valid token. A new file name loads a new graph.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalGraph {
    /** Bytes a transfer phase asks for at a time. */
    static final int CHUNK_SIZE = 1024 * 1024;

    private static LocalGraph sInstance;
    private static String sLoadedFrom;

    private final JSONObject mGraph;
    private final Map<String, int[]> mUploads = new HashMap<>();
    private final Map<String, String> mUploadVideos = new HashMap<>();
    private int mNextId = 1;

    private LocalGraph(String file) {
        JSONObject graph = new JSONObject();
        if (file != null) {
            try {
                graph = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.w("LocalGraph", "graph not read from " + file, e);
            }
        }
        mGraph = graph;
    }

    static synchronized LocalGraph get() {
        String file = System.getProperty("facebook.graph");
        if (sInstance == null || !Objects.equals(file, sLoadedFrom)) {
            sInstance = new LocalGraph(file);
            sLoadedFrom = file;
        }
        return sInstance;
    }

    JSONObject me() {
        JSONObject me = mGraph.optJSONObject("me");
        return me == null ? new JSONObject() : me;
    }

    synchronized GraphResponse answer(GraphRequest request) {
        AccessToken token = request.getAccessToken();
        if (token == null || token.isExpired()) {
            return error(request, 400, "An active access token must be used to query information about the current user.");
        }
        String path = request.getGraphPath().startsWith("/") ? request.getGraphPath().substring(1) : request.getGraphPath();
        try {
            switch (request.getHttpMethod()) {
                case GET:
                    if (path.equals("me")) {
                        // Returns the whole "me" object and ignores any fields parameter, unlike
                        // Graph API, which returns only id and name unless fields are asked for.
                        return ok(request, me());
                    }
                    if (path.startsWith("me/") && mGraph.has(path.substring(3))) {
                        // Answers just the data array; Graph API list answers can also carry a
                        // paging member.
                        return ok(request, new JSONObject().put("data", mGraph.getJSONArray(path.substring(3))));
                    }
                    break;
                case DELETE:
                    JSONArray requests = mGraph.optJSONArray("apprequests");
                    for (int i = 0; requests != null && i < requests.length(); i++) {
                        if (path.equals(requests.getJSONObject(i).optString("id"))) {
                            requests.remove(i);
                            return ok(request, new JSONObject().put("success", true));
                        }
                    }
                    break;
                case POST:
                    if (path.startsWith("me/") && !token.getPermissions().contains("publish_actions")) {
                        return error(request, 403, "(#200) Requires extended permission: publish_actions");
                    }
                    if (path.equals("me/videos")) {
                        return upload(request, request.getParameters());
                    }
                    if (path.equals("me/feed") || path.equals("me/photos") || mUploadVideos.containsValue(path)) {
                        // Post ids here are the path plus a counter, such as me/feed_1, not Graph
                        // API's numeric ids, and a success member is added.
                        return ok(request, new JSONObject().put("id", path + "_" + mNextId++).put("success", true));
                    }
                    break;
            }
        } catch (JSONException e) {
            return error(request, 500, e.getMessage());
        }
        return error(request, 404, "Unsupported request: " + request.getHttpMethod() + " " + path);
    }

    /** The three phases of a resumable upload: start, transfer (one chunk a call), finish. */
    private GraphResponse upload(GraphRequest request, Bundle params) throws JSONException {
        String phase = params.getString("upload_phase");
        String session = params.getString("upload_session_id");
        if ("start".equals(phase)) {
            int size = params.getInt("file_size");
            if (size <= 0) {
                return error(request, 400, "file_size must be positive");
            }
            session = "session_" + mNextId;
            String videoId = "video_" + mNextId++;
            mUploads.put(session, new int[]{size, 0});
            mUploadVideos.put(session, videoId);
            return ok(request, new JSONObject().put("upload_session_id", session).put("video_id", videoId)
                    .put("start_offset", "0").put("end_offset", String.valueOf(Math.min(size, CHUNK_SIZE))));
        }
        int[] upload = mUploads.get(session);
        if (upload == null) {
            return error(request, 400, "Unknown upload session");
        }
        if ("transfer".equals(phase)) {
            byte[] chunk = params.getByteArray("video_file_chunk");
            if (params.getInt("start_offset") != upload[1] || chunk == null || chunk.length == 0) {
                return error(request, 400, "Chunk does not continue the upload");
            }
            upload[1] += chunk.length;
            return ok(request, new JSONObject().put("start_offset", String.valueOf(upload[1]))
                    .put("end_offset", String.valueOf(Math.min(upload[0], upload[1] + CHUNK_SIZE))));
        }
        if ("finish".equals(phase) && upload[1] == upload[0]) {
            mUploads.remove(session);
            return ok(request, new JSONObject().put("success", true));
        }
        return error(request, 400, "Upload is not complete");
    }

    private static GraphResponse ok(GraphRequest request, JSONObject json) {
        return new GraphResponse(request, json, null);
    }

    private static GraphResponse error(GraphRequest request, int status, String message) {
        return new GraphResponse(request, null, new FacebookRequestError(status, message));
    }
}
