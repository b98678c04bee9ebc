/*
 * Connects a native game layer to Facebook login, Graph API queries, game requests, app invites
 * and sharing, and layers an AWS identity sign-in on top of the Facebook login. One lazily created
 * instance holds the activity, a shared Facebook callback manager and login manager, and keeps the
 * login flag and the player's ids, name and email in private shared preferences, many of them in
 * static fields. Public calls mostly check the current access token, move SDK work onto the UI
 * thread with runOnUiThread, and report outcomes through notify methods that post to the GL thread
 * and call a native callback. Login runs in a chain: Facebook login, then AWS sign-in, then the
 * AWS identity id, then a profile fetch, and only that last step reports success. Per-kind
 * fetching flags stop a second friend, request, profile or app-id fetch from starting while one is
 * still in flight.
 */
package com.talmedor.game.MSInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.mobile.user.IdentityProvider;
import com.amazonaws.mobile.user.signin.FacebookSignInProvider;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.talmedor.game.MSInterface.FBAdapater.GraphAPICall;
import com.talmedor.game.MSInterface.FBAdapater.GraphAPICallback;
import com.talmedor.game.MSInterface.FBAdapater.VideoUploader;
import com.talmedor.game.risingsuperchef2.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MSSNSControllerFacebook {
    /**
     * The single instance. It is set both by getInstance and by the constructor itself, so it is
     * already assigned while the constructor is still running.
     */
    private static MSSNSControllerFacebook _sInstance = null;

    public static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    public static final String PERMISSION_USER_FRIENDS = "user_friends";
    public static final String PERMISSION_EMAIL = "email";
    public static final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";

    private static final String LOGIN_STATE_KEY = "login_state";
    private static final String USER_IDENTIFIER_KEY = "user_identifier";
    private static final String MY_FACEBOOK_ID_KEY = "facebook_id";
    private static final String MY_NAME_KEY = "name";
    private static final String MY_EMAIL_KEY = "email";
    /**
     * Upper bound on request deletions in flight at once. deleteRequest queues anything beyond it.
     * For example, a 31st delete issued while 30 are pending waits in mRequestsWaitForDeleting
     * until a callback frees a slot and checkDeletingRequests launches it.
     */
    private static final int MAX_DELETE_REQUEST_COUNT = 30;
    /**
     * Data tags put on a game request only when no item object id is given; with an item id, an
     * action type is set instead.
     */
    private static final String GAME_REQUEST_TYPE_ASK_FOR = "askforitem";
    private static final String GAME_REQUEST_TYPE_SEND = "senditem";
    /**
     * Name of the private shared-preferences file that holds the login flag and the cached
     * identity fields.
     */
    private static final String SNS_PREFERENCES = "SNSPer";
    /**
     * Authority passed to FileProvider.getUriForFile when a local video file is shared through the
     * dialog. It has to match a provider declared for the app, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER_AUTH = "com.talmedor.game.risingsuperchef2.fileprovider";
    public static final String LOGTAG = "MSSNSControllerFacebook";

    /**
     * The ready and fetching flags are static, so they belong to the class rather than to the
     * instance. The fetching flags act as re-entry guards: each fetch method returns at once while
     * its flag is true, and each response or error callback clears it.
     */
    private static boolean mIsFriendListReady = false;
    private static boolean mIsRequestListReady = false;

    private static boolean mIsFetchingFriend = false;
    private static boolean mIsFetchingRequest = false;
    private static boolean mIsFetchingProfile = false;
    private static boolean mIsFetchingMultiIds = false;

    private Cocos2dxActivity mAct = null;
    private CallbackManager mCallbackManager = null;
    private LoginManager mLoginManager = null;
    /**
     * Opened once in the constructor and shared statically. The profile tracker and the login
     * callbacks read and write it directly.
     */
    private static SharedPreferences mSharePreferences = null;
    private FacebookSignInProvider mFacebookSignInProvider = null;
    /**
     * Cached identity. The constructor restores it from preferences when the token is still valid.
     * The AWS callbacks, the profile tracker and fetchProfile update it, and notifyLogout clears
     * it.
     */
    private static String mUserIdentifier = null;
    private static String mMyFacebookId = null;
    private static String mMyName = null;
    private static String mMyEmail = null;
    /**
     * Filled by fetchFriendList, one slot per entry in the response. A slot stays null if its JSON
     * entry was not an object.
     */
    private FriendInfo[] mFriendList = null;
    /**
     * Replaced whole rather than edited in place, both by fetchRequests and by the delete
     * callbacks. The replacing happens under mRequestLock.
     */
    private RequestInfo[] mRequestList = null;
    /**
     * Maps an app id to the player's user id for that app. It is built by fetchMultiAppIds and
     * read by getMySNSId4App.
     */
    private HashMap<String, String> mSNSIdsAppMap = null;

    /**
     * Monitor guarding the delete counter, the delete queue and mRequestList. new String yields a
     * private object rather than the shared interned literal, so no other code can synchronize on
     * the same monitor by accident.
     */
    private String mRequestLock = new String("RequestList_Lock");
    /**
     * True while a direct share is running. publishStory, sharePhotoData and sharePhotoFile return
     * without doing anything while it is set. Each share callback clears it.
     */
    private boolean mIsSharing = false;
    /**
     * Set just before the login dialog opens. The next activate then skips its friend and request
     * fetch once and resets the flag.
     */
    private boolean isGoOutForLogin = false;
    private boolean mIsAWSSignedIn = false;

    /**
     * Deletions started but not yet answered. Each delete callback decrements it under
     * mRequestLock.
     */
    private int mDeletingRequestsCount = 0;
    private ArrayList<deleteRequestRunnable> mRequestsWaitForDeleting = new ArrayList<deleteRequestRunnable>();
    /**
     * Carries the caller's userParam for dialog-shared videos, keyed by the content object.
     * dispatchShareResult looks the value up and removes it when the result arrives.
     */
    private HashMap<ShareVideoContent, Integer> mShareVideoParam = new HashMap<ShareVideoContent, Integer>();

    /**
     * Taken from the default AWS mobile client while the field initializers run, so that client
     * must already be set up before the first getInstance call.
     */
    private final IdentityManager mAWSIdentityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();

    /**
     * The first call creates the instance. Because the constructor casts
     * Cocos2dxActivity.getContext(), that context must already be the game activity. refreshAWS
     * then renews the AWS session if the Facebook provider still reports a signed-in user.
     * Finally, app event logging is activated for the application.
     */
    public static void init(Activity act) {
        MSSNSControllerFacebook.getInstance().refreshAWS();
        AppEventsLogger.activateApp(act.getApplication());
    }

    /**
     * Reacts to Facebook profile changes between activate and deactivate. A non-null profile
     * updates and persists the cached id and name. A null profile is taken as a logout when the
     * stored login flag is still true: notifyLogout then wipes the cached data and tells the
     * native side.
     */
    private ProfileTracker profileTracker = new ProfileTracker() {
        @Override
        protected void onCurrentProfileChanged(
                Profile oldProfile,
                final Profile currentProfile) {
            Profile.setCurrentProfile(currentProfile);
            if (currentProfile != null) {
                mMyFacebookId = currentProfile.getId();
                mMyName = currentProfile.getName();
                savePreferences();
            } else {
                if (mSharePreferences.getBoolean(LOGIN_STATE_KEY, false)) {
                    notifyLogout(true);
                }
            }
        }
    };

    /**
     * Only Facebook SDK request codes are passed to the shared callback manager, which drives the
     * login, game request, invite and share callbacks. It returns whatever the manager reports for
     * those codes, and false for any other code so the activity can handle it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            if (mCallbackManager != null) {
                return mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

        return false;
    }

    /**
     * Creates the instance lazily on first use. Every static entry point, including init, goes
     * through here.
     */
    public static MSSNSControllerFacebook getInstance() {
        if (_sInstance == null) {
            _sInstance = new MSSNSControllerFacebook();
        }
        return _sInstance;
    }

    /**
     * The order matters: preferences must be open before the login flag is read, and the AWS
     * listener is registered before any sign-out it should observe. With a valid token, the cached
     * identity comes back from preferences. Without one, a stored login flag leads to an AWS
     * sign-out. savePreferences then clears the file, because the token is invalid.
     */
    private MSSNSControllerFacebook() {
        _sInstance = this;
        mAct = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (mSharePreferences == null) {
            mSharePreferences = mAct.getSharedPreferences(SNS_PREFERENCES, Context.MODE_PRIVATE);
        }
        // One callback manager serves login and every dialog in the class. onActivityResult feeds
        // activity results into it, and without that no Facebook callback fires.
        mCallbackManager = CallbackManager.Factory.create();
        mLoginManager = LoginManager.getInstance();
        mFacebookSignInProvider = new FacebookSignInProvider(mAct);
        mAWSIdentityManager.addSignInStateChangeListener(awsSignInListener);
        boolean loggedIn = mSharePreferences.getBoolean(LOGIN_STATE_KEY, false);
        if (isAccessTokenValid()) {
            mUserIdentifier = mSharePreferences.getString(USER_IDENTIFIER_KEY, null);
            mMyFacebookId = mSharePreferences.getString(MY_FACEBOOK_ID_KEY, null);
            mMyName = mSharePreferences.getString(MY_NAME_KEY, null);
            mMyEmail = mSharePreferences.getString(MY_EMAIL_KEY, null);
        } else {
            if (loggedIn) {
                mAWSIdentityManager.signOut();
            }
            savePreferences();
        }
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    /**
     * Starts profile tracking. If the token is valid and the activity is not coming back from a
     * login this class started, it refreshes the friend list and requests. Right after a login,
     * the flag suppresses this fetch once.
     */
    public void activate() {
        profileTracker.startTracking();
        if (!isGoOutForLogin && isAccessTokenValid()) {
            fetchFriendList();
            fetchRequests();
        }
        isGoOutForLogin = false;
    }

    public void deactivate() {
        profileTracker.stopTracking();
    }

    /**
     * Depends only on the Facebook access token being present and unexpired. AWS sign-in state is
     * tracked separately by isAWSSignedIn.
     */
    public boolean isLoggedIn() {
        return isAccessTokenValid();
    }

    /**
     * Becomes true once a Facebook id is known, whether from preferences, the profile tracker or
     * fetchProfile. notifyLogout makes it false again.
     */
    public boolean isProfileReady() {
        return (mMyFacebookId != null);
    }

    public boolean isFriendListReady() {
        return mIsFriendListReady;
    }

    public boolean isRequestListReady() {
        return mIsRequestListReady;
    }

    public String getUserIdentifier() {
        return mUserIdentifier;
    }

    public String getMyName() {
        return mMyName;
    }

    /**
     * Returns an empty string rather than null when no id is cached, so callers always get a
     * string.
     */
    public String getMySNSId() {
        return (mMyFacebookId==null) ? "" : mMyFacebookId;
    }

    public String getMyEmail() {
        return mMyEmail;
    }

    /**
     * Null before fetchMultiAppIds has filled the map, after a logout, and for any app id that the
     * response did not contain.
     */
    public String getMySNSId4App(String appId) {
        if (mSNSIdsAppMap != null) {
            return mSNSIdsAppMap.get(appId);
        }
        return null;
    }

    /**
     * Sets mAWSSignInHandler as the results handler, so a successful AWS login continues to the
     * identity id and then to fetchProfile. Both calls run on the UI thread.
     */
    private void signInAWS() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAWSIdentityManager.setResultsHandler(mAWSSignInHandler);
                mAWSIdentityManager.loginWithProvider(mFacebookSignInProvider);
            }
        });
    }

    public boolean isAWSSignedIn() {
        return mIsAWSSignedIn;
    }

    /**
     * Renews the AWS session with a handler that only sets mIsAWSSignedIn. Unlike signInAWS, it
     * fetches no profile and sends no login notification. Nothing happens if the provider has no
     * signed-in user.
     */
    private void refreshAWS() {
        if (mFacebookSignInProvider.isUserSignedIn()) {
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAWSIdentityManager.setResultsHandler(
                        new IdentityManager.SignInResultsHandler() {
							@Override
							public void onSuccess(IdentityProvider identityProvider) {
								mIsAWSSignedIn = true;
							}
							@Override
							public void onError (IdentityProvider identityProvider, Exception ex) {
								mIsAWSSignedIn = false;
							}
							@Override
							public void onCancel (IdentityProvider identityProvider) {
								mIsAWSSignedIn = false;
							}
						});
                    mAWSIdentityManager.loginWithProvider(mFacebookSignInProvider);
                }
            });
        }
    }

    /**
     * With a valid token, success is reported at once, with no new AWS sign-in or profile fetch.
     * Otherwise the read-permission login opens on the UI thread. The result arrives through
     * onActivityResult into loginResultFacebookCallback.
     */
    public void login() {
        if (!isAccessTokenValid()) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    Collection<String> permissions = new ArrayList<String> (3);
                    permissions.add(PERMISSION_PUBLIC_PROFILE);
                    permissions.add(PERMISSION_USER_FRIENDS);
                    permissions.add(PERMISSION_EMAIL);
                    // Set before the login activity starts so the activate call on return skips
                    // its duplicate fetch.
                    isGoOutForLogin = true;
                    mLoginManager.registerCallback(mCallbackManager, loginResultFacebookCallback);
                    mLoginManager.logInWithReadPermissions(mAct, permissions);
                }
            });
        } else {
            notifyLogin(true);
        }
    }

    /**
     * Success stores the login flag and continues to AWS sign-in; the native side hears about
     * success only after the profile fetch. Cancel and error store false and report failure at
     * once.
     */
    private FacebookCallback<LoginResult> loginResultFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            mSharePreferences.edit().putBoolean(LOGIN_STATE_KEY, true).apply();
            signInAWS();
        }

        @Override
        public void onCancel() {
            mSharePreferences.edit().putBoolean(LOGIN_STATE_KEY, false).apply();
            notifyLogin(false);
        }

        @Override
        public void onError(FacebookException e) {
            mSharePreferences.edit().putBoolean(LOGIN_STATE_KEY, false).apply();
            notifyLogin(false);
        }
    };

    /**
     * Keeps mIsAWSSignedIn and mUserIdentifier in step with AWS sign-in state changes, including
     * the sign-out issued by logout and by the constructor.
     */
    private IdentityManager.SignInStateChangeListener awsSignInListener =
            new IdentityManager.SignInStateChangeListener() {
                @Override
                public void onUserSignedIn() {
                	mIsAWSSignedIn = true;
                    mUserIdentifier = mAWSIdentityManager.getCachedUserID();
                }

                @Override
                public void onUserSignedOut() {
                    mIsAWSSignedIn = false;
                    mUserIdentifier = null;
                }
    };

    /**
     * Gets the AWS identity id, stores it, then fetches the profile, which finishes the login
     * chain. If getUserID fails, the signed-in flag is cleared and the login is reported failed.
     */
    private class AWSSignInResultHandler implements IdentityManager.SignInResultsHandler {
        @Override
        public void onSuccess(final IdentityProvider identityProvider) {
            // The identity id arrives asynchronously. It is written to preferences before
            // fetchProfile runs, so the id survives a restart even if the profile request fails.
            mAWSIdentityManager.getUserID(new IdentityManager.IdentityHandler() {
                @Override
                public void handleIdentityID(String identityId) {
                    mIsAWSSignedIn = true;
                    mUserIdentifier = identityId;
                    mSharePreferences.edit().putString(USER_IDENTIFIER_KEY, mUserIdentifier).apply();
                    fetchProfile();
                }

                @Override
                public void handleError(Exception exception) {
                    mIsAWSSignedIn = false;
                    exception.printStackTrace();
                    Log.d(LOGTAG, "error getting AWS User ID! " + exception.toString());
                    notifyLogin(false);
                }
            });
        }

        @Override
        public void onCancel(IdentityProvider identityProvider) {
            mIsAWSSignedIn = false;
            notifyLogin(false);
        }

        @Override
        public void onError(IdentityProvider identityProvider, Exception ex) {
            mIsAWSSignedIn = false;
            notifyLogin(false);
        }
    };

    /**
     * The shared handler that signInAWS installs on the identity manager.
     */
    private AWSSignInResultHandler mAWSSignInHandler = new AWSSignInResultHandler();

    /**
     * With a valid token, only the AWS sign-out is issued here, and the listener clears the
     * identifier. Without a token, notifyLogout(true) runs at once, wiping cached data and
     * reporting to the native side.
     */
    public void logout() {
        if (isAccessTokenValid()) {
        	mAWSIdentityManager.signOut();
        } else {
        	notifyLogout(true);
        }
    }

    /**
     * Asks the Graph API for the player's id, name and email. On success it persists them and
     * starts the profile-picture, request and per-app-id fetches, clears the guard and reports
     * login success. That makes this the final step of the login chain. On error it clears the
     * guard and reports login failure.
     */
    public void fetchProfile() {
        if (isAccessTokenValid()) {
            if (!mIsFetchingProfile) {
                mIsFetchingProfile = true;
                mAct.runOnUiThread(new Runnable() {
                    public void run() {
                        GraphAPICall request = GraphAPICall.callMe(
                                "id,name,email",
                                new GraphAPICallback() {
                                    public void handleResponse(GraphResponse response) {
                                        JSONObject user = response.getJSONObject();
                                        mMyFacebookId = user.optString("id");
                                        mMyName = user.optString("name");
                                        mMyEmail = user.optString("email");
                                        savePreferences();
                                        fetchProfilePic(mMyFacebookId);
                                        fetchRequests();
                                        fetchMultiAppIds();
                                        mIsFetchingProfile = false;
                                    	notifyLogin(true);
                                    }

                                    @Override
                                    public void handleError(FacebookRequestError error) {
                                        Log.e(LOGTAG, "login failed " + error);
                                        mIsFetchingProfile = false;
                                        notifyLogin(false);
                                    }
                                }
                        );
                        request.executeAsync();
                    }
                });
            }
        }
    }

    /**
     * Null or empty ids are skipped. The download itself runs from GetProfileRunnable, posted to
     * the UI thread.
     */
    public void fetchProfilePic(String profileId) {
        if (profileId != null && !profileId.isEmpty())  {
            mAct.runOnUiThread(new GetProfileRunnable(profileId));
        }
    }

    /**
     * Fetches friends with their full and first names. Each friend triggers its own
     * profile-picture download. When the response has no data or an empty list, mFriendList keeps
     * its previous contents, but the list is still marked ready and success is reported.
     */
    public void fetchFriendList() {
        if (isAccessTokenValid()) {
            if (!mIsFetchingFriend) {
                mIsFetchingFriend = true;
                mAct.runOnUiThread(new Runnable() {
                    public void run() {
                        GraphAPICall request = GraphAPICall.callMeFriends(
                                "name,first_name",
                                new GraphAPICallback() {
                                    public void handleResponse(GraphResponse response) {
                                        JSONArray friendsData = GraphAPICall.getDataFromResponse(response);
                                        if (friendsData != null) {
                                            int count = friendsData.length();
                                            if (count > 0) {
                                                mFriendList = new FriendInfo[count];
                                                JSONObject fobj;
                                                FriendInfo finfo;
                                                for (int i = 0; i < count; ++i) {
                                                    fobj = friendsData.optJSONObject(i);
                                                    if (fobj != null) {
                                                        finfo = new FriendInfo();
                                                        finfo.userId = fobj.optString("id");
                                                        String name = fobj.optString("first_name");
                                                        // A first name shorter than three characters gives
                                                        // way to the full name. For example, first_name "Al"
                                                        // with name "Al Smith" yields "Al Smith", while
                                                        // "Alice" is kept as is.
                                                        if (name == null || name.length()<3) {
                                                            name = fobj.optString("name");
                                                        }
                                                        finfo.userName = name;
                                                        fetchProfilePic(finfo.userId);
                                                        mFriendList[i] = finfo;
                                                    }
                                                }
                                            }
                                        }
                                        mIsFriendListReady = true;
                                        mIsFetchingFriend = false;
                                        notifyFetchedFriendList(true);
                                    }

                                    @Override
                                    public void handleError(FacebookRequestError error) {
                                        mIsFetchingFriend = false;
                                        notifyFetchedFriendList(false);
                                    }
                                }
                        );
                        if (request != null) {
                            request.executeAsync();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the player's ids across the business's apps. Each entry shaped like
     * {"id":"123","app":{"id":"456"}} becomes the map entry "456" → "123". The map is rebuilt only
     * when the response has at least one entry; otherwise the previous map stays.
     */
    public void fetchMultiAppIds() {
        if (isAccessTokenValid()) {
            if (!mIsFetchingMultiIds) {
                mIsFetchingMultiIds = true;
                mAct.runOnUiThread(new Runnable() {
                    public void run() {
                        GraphAPICall request = GraphAPICall.callMeIdsForBusiness(
                                "id,app",
                                new GraphAPICallback() {
                                    public void handleResponse(GraphResponse response) {
                                        JSONArray idsData = GraphAPICall.getDataFromResponse(response);
                                        if (idsData != null) {
                                            int count = idsData.length();
                                            if (count > 0) {
                                                mSNSIdsAppMap = new HashMap<String, String>();
                                                JSONObject idObj, appObj;
                                                String userId, appId;
                                                for (int i = 0; i < count; ++i) {
                                                    idObj = idsData.optJSONObject(i);
                                                    if (idObj != null) {
                                                        userId = idObj.optString("id");
                                                        appObj = idObj.optJSONObject("app");
                                                        if (appObj != null) {
                                                            appId = appObj.optString("id");
                                                            if (appId != null) {
                                                                mSNSIdsAppMap.put(appId, userId);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        mIsFetchingMultiIds = false;
                                        notifyFetchedMultiAppIds(true);
                                    }

                                    @Override
                                    public void handleError(FacebookRequestError error) {
                                        mIsFetchingMultiIds = false;
                                        notifyFetchedMultiAppIds(false);
                                    }
                                }
                        );
                        if (request != null) {
                            request.executeAsync();
                        }
                    }
                });
            }
        }
    }

    /**
     * Does not start while deletions are in flight or queued. This stops a delete that finishes
     * later from editing a list that was just replaced. Requests lacking a sender, a message or a
     * creation time are deleted on the server instead of being listed.
     */
    public void fetchRequests() {
        if (isAccessTokenValid()) {
            if (!mIsFetchingRequest) {
                if (isDeleteRequestsComplete()) {
                    mIsFetchingRequest = true;
                    mAct.runOnUiThread(new Runnable() {
                        public void run() {
                            GraphAPICall request = GraphAPICall.callAppRequests(
                                    new GraphAPICallback() {
                                        public void handleResponse(GraphResponse response) {
                                            // The delete state is checked again under the lock. A
                                            // response that arrives while deletions are pending is
                                            // ignored, and no notification is sent for it.
                                            synchronized (mRequestLock) {
                                                if (isDeleteRequestsComplete()) {
                                                    JSONArray reqArray = GraphAPICall.getDataFromResponse(response);

                                                    if (reqArray != null) {
                                                        try {
                                                            int count = reqArray.length();
                                                            if (count > 0) {
                                                                RequestInfo rInfo;
                                                                List<RequestInfo> reqList = new ArrayList<RequestInfo>();
                                                                JSONObject fromObj, reqObj;
                                                                for (int i = 0; i < count; ++i) {
                                                                    reqObj = reqArray.optJSONObject(i);
                                                                    if (reqObj != null) {
                                                                        rInfo = new RequestInfo();
                                                                        rInfo.requestId = reqObj.optString("id");
                                                                        if (rInfo.requestId != null) {
                                                                            fromObj = reqObj.optJSONObject("from");
                                                                            if (fromObj == null) {
                                                                                // deleteRequest synchronizes on mRequestLock, which
                                                                                // this thread already holds. Java monitors are
                                                                                // reentrant, so the nested lock succeeds.
                                                                                deleteRequest(rInfo.requestId);
                                                                                continue;
                                                                            }
                                                                            rInfo.senderId = fromObj.optString("id");
                                                                            rInfo.senderName = fromObj.optString("name");
                                                                            rInfo.message = reqObj.optString("message");
                                                                            if (rInfo.message == null) {
                                                                                deleteRequest(rInfo.requestId);
                                                                                continue;
                                                                            }
                                                                            String createTime = reqObj.optString("created_time");
                                                                            if (createTime == null) {
                                                                                deleteRequest(rInfo.requestId);
                                                                                continue;
                                                                            }
                                                                            // Parses ISO-style times with a numeric zone, for
                                                                            // example 2016-01-02T03:04:05+0000. Milliseconds are
                                                                            // then cut to whole seconds: 1451703845000 ms gives
                                                                            // 1451703845. A single unparsable time throws
                                                                            // ParseException, which discards the whole list.
                                                                            long timeMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(createTime).getTime();
                                                                            rInfo.createTime = timeMillis/1000;
                                                                            reqList.add(rInfo);
                                                                        }
                                                                    }
                                                                }
                                                                // Replaced only when the response had at least one
                                                                // entry. An empty response keeps the previous list
                                                                // and ready flag, and the notification carries that
                                                                // unchanged flag.
                                                                mRequestList = reqList.toArray(new RequestInfo[0]);
                                                                mIsRequestListReady = true;
                                                            }
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                            mIsRequestListReady = false;
                                                            mRequestList = null;
                                                        }
                                                    }
                                                    mIsFetchingRequest = false;
                                                    notifyFetchedRequests(mIsRequestListReady);
                                                }
                                            }
                                        }

                                        @Override
                                        public void handleError(FacebookRequestError error) {
                                            Log.e(LOGTAG, "get app requests " + error);
                                            mIsFetchingRequest = false;
                                            mIsRequestListReady = false;
                                            notifyFetchedRequests(false);
                                        }
                                    }
                            );
                            request.executeAsync();
                        }
                    } );
                }
            }
        }
    }

    /**
     * Without a valid token, failure is reported at once. Otherwise a game request dialog opens. A
     * non-null item becomes the object id with the ASKFOR action; with no item, only the
     * askforitem data tag is set. The dialog result is reported with the original message and
     * recipients.
     */
    public void askForItem(final String item, final String message, final String[] friends) {
        if (!isAccessTokenValid()) {
            notifyRequestSent(message, false, friends);
        } else {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    GameRequestContent.Builder gameRequestContentBuilder = new GameRequestContent.Builder();
                    if (message != null) {
                        gameRequestContentBuilder.setMessage(message);
                    }
                    if (friends != null && friends.length>0) {
                        ArrayList<String> receipients = new ArrayList<String> (friends.length);
                        for (int i=0; i<friends.length; ++i) {
                            receipients.add(friends[i]);
                        }
                        gameRequestContentBuilder.setRecipients(receipients);
                    }
                    if (item != null) {
                        gameRequestContentBuilder.setObjectId(item);
                        gameRequestContentBuilder.setActionType(GameRequestContent.ActionType.ASKFOR);
                    } else {
                        gameRequestContentBuilder.setData(GAME_REQUEST_TYPE_ASK_FOR);
                    }
                    GameRequestDialog requestDialog = new GameRequestDialog(mAct);
                    requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            notifyRequestSent(message, true, friends);
                        }

                        @Override
                        public void onCancel() {
                            notifyRequestSent(message, false, friends);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            notifyRequestSent(message, false, friends);
                        }
                    });
                    requestDialog.show(gameRequestContentBuilder.build());
                }
            });
        }
    }

    /**
     * Mirrors askForItem with the SEND action and the senditem data tag, and reports through
     * notifyItemSent. Without a valid token it does nothing.
     */
    public void sendItemToFriends(final String item, final String message, final String[] friends) {
        if (isAccessTokenValid()) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    GameRequestContent.Builder gameRequestContentBuilder = new GameRequestContent.Builder();
                    if (message != null) {
                        gameRequestContentBuilder.setMessage(message);
                    }
                    if (friends != null && friends.length>0) {
                        ArrayList<String> receipients = new ArrayList<String> (friends.length);
                        for (int i=0; i<friends.length; ++i) {
                            receipients.add(friends[i]);
                        }
                        gameRequestContentBuilder.setRecipients(receipients);
                    }
                    if (item != null) {
                        gameRequestContentBuilder.setObjectId(item);
                        gameRequestContentBuilder.setActionType(GameRequestContent.ActionType.SEND);
                    } else {
                        gameRequestContentBuilder.setData(GAME_REQUEST_TYPE_SEND);
                    }
                    GameRequestDialog requestDialog = new GameRequestDialog(mAct);
                    requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            notifyItemSent(message, true, friends);
                        }

                        @Override
                        public void onCancel() {
                            notifyItemSent(message, false, friends);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            notifyItemSent(message, false, friends);
                        }
                    });
                    requestDialog.show(gameRequestContentBuilder.build());
                }
            });
        }
    }

    /**
     * True only when no deletion is in flight and none is queued. fetchRequests relies on it both
     * before starting and before applying a response.
     */
    private boolean isDeleteRequestsComplete() {
        return mDeletingRequestsCount<=0 && mRequestsWaitForDeleting.size()==0;
    }

    /**
     * Called from each delete callback while mRequestLock is held. It takes the oldest queued
     * delete, counts it as in flight, then posts it, so queued deletes start in first-in,
     * first-out order.
     */
    private void checkDeletingRequests() {
        if (mRequestsWaitForDeleting.size() > 0) {
            deleteRequestRunnable deleteProc = mRequestsWaitForDeleting.get(0);
            mRequestsWaitForDeleting.remove(0);
            mDeletingRequestsCount++;
            mAct.runOnUiThread(deleteProc);
        }
    }

    /**
     * Every deletion goes through this cap: at most MAX_DELETE_REQUEST_COUNT run at once, and the
     * rest wait in the queue.
     */
    public void deleteRequest(String requestId) {
        synchronized (mRequestLock) {
            deleteRequestRunnable deleteProc = new deleteRequestRunnable(requestId);
            if (mDeletingRequestsCount >= MAX_DELETE_REQUEST_COUNT) {
                mRequestsWaitForDeleting.add(deleteProc);
            } else {
                mDeletingRequestsCount++;
                mAct.runOnUiThread(deleteProc);
            }
        }
    }

    /**
     * Checks dialog availability on the UI thread and reports failure when the dialog cannot be
     * shown. A null or empty link falls back to a default link string read through mAct.getString.
     * The preview image URL is passed through as given.
     */
    public void inviteFriends (final String appLinkUrl, final String imageUrl) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppInviteDialog.canShow()) {
                    String linkUrl = appLinkUrl;
                    if (linkUrl == null || linkUrl.length() == 0) {
                        linkUrl = mAct.getString(R.string.invite_link);
                    }
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(linkUrl)
                            .setPreviewImageUrl(imageUrl)
                            .build();
                    AppInviteDialog inviteDialog = new AppInviteDialog(mAct);
                    inviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess (AppInviteDialog.Result result) {
                        	notifyInvationSent(true);
                        }

                        @Override
                        public void onCancel () {
                            notifyInvationSent(false);
                        }

                        @Override
                        public void onError (FacebookException error) {
                        	notifyInvationSent(false);
                        }
                    });
                    inviteDialog.show(content);
                } else {
                	notifyInvationSent(false);
                }
            }
        });
    }

    public boolean canInviteFriends() {
        return AppInviteDialog.canShow();
    }

    /**
     * Maps a share result to the matching native callback by content type: photos, videos, then
     * links. Any other content type produces no notification. For videos the stored userParam is
     * returned and removed, or 0 if none was stored, and the fixed id "share-video" stands in for
     * a video id.
     */
    private void dispatchShareResult (boolean success, ShareContent content) {
        if (content instanceof SharePhotoContent) {
            notifySharedImage(success);
        } else if (content instanceof ShareVideoContent) {
            Integer val = mShareVideoParam.get(content);
            int userParam = 0;
            if (val != null) {
                userParam = val.intValue();
                mShareVideoParam.remove(content);
            }
            notifyVideoShared(success, "share-video", userParam);
        } else if (content instanceof ShareLinkContent) {
            notifyPublish(success);
        }
    }

    /**
     * Shares directly through the Graph API with no dialog. startSharing and
     * RequestPublishPermissionCallback call it only after the publish permission is known to be
     * granted.
     */
    private void shareContent (final ShareContent content) {
        mIsSharing = true;
        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess (Sharer.Result result) {
                mIsSharing = false;
                dispatchShareResult(true, content);
            }

            @Override
            public void onCancel () {
                mIsSharing = false;
                dispatchShareResult(false, content);
            }

            @Override
            public void onError (FacebookException error) {
                Log.e(LOGTAG, "Share content failed! " + error.toString());
                mIsSharing = false;
                dispatchShareResult(false, content);
            }
        });
    }

    /**
     * Used when there is no valid token or the publish permission is refused. An AUTOMATIC-mode
     * dialog opens if it can show this content; otherwise failure is dispatched at once.
     */
    private void shareWithDialog(final ShareContent content) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareDialog shareDialog = new ShareDialog(mAct);
                if (shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC)) {
                    shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            mIsSharing = false;
                            dispatchShareResult(true, content);
                        }

                        @Override
                        public void onCancel() {
                            mIsSharing = false;
                            dispatchShareResult(false, content);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.e(LOGTAG, "Share content failed! " + e.toString());
                            mIsSharing = false;
                            dispatchShareResult(false, content);
                        }
                    });
                    shareDialog.show(content);
                } else {
                    dispatchShareResult(false, content);
                }
            }
        });
    }

    /**
     * Three routes. A valid token with publish permission shares directly. A valid token without
     * it asks for the permission, then shares directly if granted or falls back to the dialog if
     * not. No token goes straight to the dialog.
     */
    private void startSharing(ShareContent content) {
        if (isAccessTokenValid()) {
            if (!isPermissionGranted(PERMISSION_PUBLISH_ACTIONS)) {
                Collection<String> permissions = new ArrayList<String> (1);
                permissions.add(PERMISSION_PUBLISH_ACTIONS);
                mLoginManager.registerCallback(mCallbackManager, new RequestPublishPermissionCallback(content));
                mLoginManager.logInWithPublishPermissions(mAct, permissions);
            } else {
                shareContent(content);
            }
        } else {
        	shareWithDialog(content);
        }
    }

    /**
     * Ignored while a direct share is running. It builds link content: the title falls back to the
     * app name, the URL comes from a string resource, and friend ids and the image are added only
     * when present.
     */
    public void publishStory(final String title, final String description, final String[] tagFriends, final String imageUrl) {
        if (!mIsSharing) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();
                    if (title != null && title.length()>0) {
                        contentBuilder.setContentTitle(title);
                    } else {
                        contentBuilder.setContentTitle(mAct.getString(R.string.app_name));
                    }
                    if (description != null && description.length()>0) {
                        contentBuilder.setContentDescription(description);
                    }
                    contentBuilder.setContentUrl(Uri.parse(mAct.getString(R.string.share_link)));
                    if (tagFriends != null && tagFriends.length>0) {
                        ArrayList<String> friendList = new ArrayList<String>(tagFriends.length);
                        for (int i=0; i<tagFriends.length; ++i) {
                            friendList.add(tagFriends[i]);
                        }
                        contentBuilder.setPeopleIds(friendList);
                    }
                    if (imageUrl != null && imageUrl.length()>0) {
                        contentBuilder.setImageUrl(Uri.parse(imageUrl));
                    }
                    startSharing(contentBuilder.build());
                }
            });
        }
    }

    /**
     * Gathers bitmaps and optional friend tags, then builds and shares photo content when run on
     * the UI thread. With no bitmaps it shares and reports nothing.
     */
    class sharePhotoBmpsRunnable implements Runnable {
        private ArrayList<Bitmap> mBmps = null;
        private ArrayList<String> mTagFriends = null;

        public sharePhotoBmpsRunnable() {
            mBmps = new ArrayList<Bitmap>();
        }

        public void addPhoto(Bitmap photo) {
            mBmps.add(photo);
        }

        /**
         * A null or empty array clears the tags, so the content is built without people ids.
         */
        public void setTagFriends(String[] tagFriends) {
            if (tagFriends != null && tagFriends.length>0) {
                mTagFriends = new ArrayList<String>(Arrays.asList(tagFriends));
            } else {
                mTagFriends = null;
            }
        }

        public void run() {
            SharePhoto photo;
            int count = mBmps.size();
            if (count > 0) {
                ArrayList<SharePhoto> photoList = new ArrayList<SharePhoto>(count);
                for (int i = 0; i < count; ++i) {
                    photo = new SharePhoto.Builder().setBitmap(mBmps.get(i)).build();
                    photoList.add(photo);
                }
                SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
                builder.setPhotos(photoList);
                if (mTagFriends != null) {
                    builder.setPeopleIds(mTagFriends);
                }
                SharePhotoContent content = builder.build();
                startSharing(content);
            }
        }
    }

    /**
     * A null bitmap, such as a failed decode, is dropped: nothing is shared and no notification is
     * sent.
     */
    protected void sharePhotoBmp (Bitmap bmp, String[] tagFriends) {
        if (bmp != null) {
            sharePhotoBmpsRunnable sharePhoto = new sharePhotoBmpsRunnable();
            sharePhoto.addPhoto(bmp);
            sharePhoto.setTagFriends(tagFriends);
            mAct.runOnUiThread(sharePhoto);
        }
    }

    /**
     * Turns a raw pixel buffer into a bitmap. 32 bpp maps to ARGB_8888 and 16 bpp to RGB_565; any
     * other depth returns without sharing or reporting. dataBuf must hold at least
     * width*height*bpp/8 bytes; for example, 100×50 at 32 bpp needs 20000. copyPixelsFromBuffer
     * throws if the buffer is shorter.
     */
    public void sharePhotoData(int width, int height, int bpp, byte[] dataBuf, String[] tagFriends) {
        if (mIsSharing) return;
        Bitmap.Config cfg;
        if (bpp == 32) {
            cfg = Bitmap.Config.ARGB_8888;
        } else if (bpp == 16) {
            cfg = Bitmap.Config.RGB_565;
        } else {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, cfg);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(dataBuf));
        sharePhotoBmp(bmp, tagFriends);
    }

    /**
     * Paths starting with "assets/" drop those seven characters and are opened from the app's
     * assets, so "assets/img/a.png" opens "img/a.png". Other paths are decoded from the file
     * system. An IOException returns without reporting.
     */
    public void sharePhotoFile(String path, String[] tagFriends) {
        if (mIsSharing) return;
        Bitmap bmp = null;
        if (path.startsWith("assets/")) {
            path = path.substring(7);
            InputStream is;
            try {
                is = mAct.getAssets().open(path);
                bmp = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } else {
            bmp = BitmapFactory.decodeFile(path);
        }
        sharePhotoBmp(bmp, tagFriends);
    }

    /**
     * Direct route for videos, used once the publish permission is granted. The uploader callbacks
     * are forwarded to the native side; note that the progress notification takes the progress
     * value before the video id.
     */
    protected void startSharingVideo(String filePath, String title, String description, String[] tagFriends, int userParam) {
        VideoUploader uploader = new VideoUploader(mAct, filePath, title, description, tagFriends, userParam,
                new VideoUploader.UploadCallback() {
                    @Override
                    public void onUploadStarted(String videoId, int userParam) {
                        notifyVideoUploadStarted(videoId, userParam);
                    }

                    @Override
                    public void onUploadProgress(String videoId, int progress, int userParam) {
                        notifyVideoUploadProgress(progress, videoId, userParam);
                    }

                    @Override
                    public void onUploadResult(String videoId, boolean success, int userParam) {
                        notifyVideoShared(success, videoId, userParam);
                    }
                });
        uploader.startUpload();
    }

    /**
     * Dialog route for videos, run on the UI thread. Asset paths become a content URI through an
     * asset provider; other paths must exist as files and go through FileProvider. A missing file
     * or a null video reports failure with the id "share video".
     */
    protected void shareVideoContent(final String filePath, final String title, final String description, final String[] tagFriends, final int userParam) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareVideo.Builder videoBuilder = new ShareVideo.Builder();
                Uri localUrl;
                if (filePath.startsWith("assets/")) {
                    // keep the leading '/' of the asset path for the asset provider uri
                    String assetPath = filePath.substring(6);
                    localUrl = Uri.parse("content://com.talmedor.game.asset.provider.risingsuperchef2" + assetPath);
                } else {
                    File videoFile = new File(filePath);
                    if (!videoFile.exists()) {
                        notifyVideoShared(false, "share video", userParam);
                        return;
                    }
                    localUrl = FileProvider.getUriForFile(mAct, FILE_PROVIDER_AUTH, videoFile);
                }
                videoBuilder.setLocalUrl(localUrl);
                ShareVideo video = videoBuilder.build();
                if (video == null) {
                    notifyVideoShared(false, "share video", userParam);
                } else {
                    ShareVideoContent.Builder contentBuilder = new ShareVideoContent.Builder();
                    contentBuilder.setContentTitle(title);
                    contentBuilder.setContentDescription(description);
                    contentBuilder.setVideo(video);
                    ShareVideoContent content = contentBuilder.build();
                    // Stores userParam under this content object so dispatchShareResult can hand
                    // it back when the dialog result arrives.
                    mShareVideoParam.put(content, Integer.valueOf(userParam));
                    startSharing(content);
                }
            }
        });
    }

    /**
     * Follows the same three routes as startSharing, except that the direct route uploads through
     * VideoUploader rather than ShareApi. A refused or cancelled permission request falls back to
     * the dialog route.
     */
    public void shareVideo(String filePath, String title, String description, String[] tagFriends, int userParam) {
        if (isAccessTokenValid()) {
            if (!isPermissionGranted(PERMISSION_PUBLISH_ACTIONS)) {
                Collection<String> permissions = new ArrayList<String> (1);
                permissions.add(PERMISSION_PUBLISH_ACTIONS);
                mLoginManager.registerCallback(mCallbackManager,
                        new VideoPublishPermissionCallback(filePath, title, description, tagFriends, userParam));
                mLoginManager.logInWithPublishPermissions(mAct, permissions);
            } else {
                startSharingVideo(filePath, title, description, tagFriends, userParam);
            }
        } else {
            shareVideoContent(filePath, title, description, tagFriends, userParam);
        }
    }

    /**
     * Validity means only that a current token exists and has not expired; the server is not
     * asked.
     */
    public static boolean isAccessTokenValid() {
        return testAccessTokenValid(AccessToken.getCurrentAccessToken());
    }

    public static boolean isPermissionGranted(String permission) {
        return testTokenHasPermission(AccessToken.getCurrentAccessToken(), permission);
    }

    public static boolean testAccessTokenValid(AccessToken token) {
        return (token != null && !token.isExpired());
    }

    /**
     * Fails whenever the token is missing or expired, whatever permissions it would list.
     */
    public static boolean testTokenHasPermission(AccessToken token, String permission) {
        return (testAccessTokenValid(token) && token.getPermissions().contains(permission) );
    }

    /**
     * With a valid token, writes every cached field and sets the login flag to true. Without one,
     * it clears the whole file, login flag included, so the next construction has no stored login
     * to sign out of.
     */
    private void savePreferences() {
        if (isAccessTokenValid()) {
            mSharePreferences.edit()
                    .putString(USER_IDENTIFIER_KEY, mUserIdentifier)
                    .putBoolean(LOGIN_STATE_KEY, true)
                    .putString(MY_FACEBOOK_ID_KEY, mMyFacebookId)
                    .putString(MY_NAME_KEY, mMyName)
                    .putString(MY_EMAIL_KEY, mMyEmail)
                    .apply();
        } else {
            mSharePreferences.edit().clear().apply();
        }
    }

    /**
     * Deletes one app request through the Graph API. Every callback decrements the in-flight count
     * and calls checkDeletingRequests under mRequestLock, failures included, so the queue keeps
     * draining.
     */
    private class deleteRequestRunnable implements Runnable {
        private String mRequestId;
        public deleteRequestRunnable(String requestId) {
            mRequestId = requestId;
        }
        public void run() {
            GraphAPICall req = GraphAPICall.deleteRequest(
                    mRequestId,
                    new GraphAPICallback() {
                        @Override
                        public void handleResponse(GraphResponse graphResponse) {
                            synchronized (mRequestLock) {
                                mDeletingRequestsCount--;
                                if (graphResponse.getError() == null) {
                                    JSONObject responseObj = graphResponse.getJSONObject();
                                    // The id matched against the list and reported to the native
                                    // side is the graph path of the request that was sent, not
                                    // mRequestId.
                                    String reqId = graphResponse.getRequest().getGraphPath();
                                    boolean success = responseObj.optBoolean("success", false);
                                    if (success) {
                                        // A successful delete rebuilds mRequestList without the
                                        // matching entry. If the list is null, only a log line is
                                        // written, and the deletion is still reported.
                                        if (mRequestList != null && mRequestId.length()>0) {
                                            ArrayList<RequestInfo> newInfoList = new ArrayList<RequestInfo>();
                                            int len = mRequestList.length;
                                            for (int i = 0; i < len; ++i) {
                                                if (mRequestList[i].requestId.equals(reqId)) {
                                                    continue;
                                                }
                                                newInfoList.add(mRequestList[i]);
                                            }
                                            mRequestList = newInfoList.toArray(new RequestInfo[0]);
                                        } else {
                                            Log.d(LOGTAG, "request deleted, mRequestList is empty");
                                        }
                                    } else {
                                        Log.d(LOGTAG, "Filed to delete request " + mRequestId);
                                    }
                                    notifyRequestDeleted(reqId, success);
                                } else {
                                    Log.d(LOGTAG, "Filed to delete request " + mRequestId + "   error: " + graphResponse.getError());
                                }

                                checkDeletingRequests();
                            }
                        }

                        @Override
                        public void handleError(FacebookRequestError error) {
                            synchronized (mRequestLock) {
                                mDeletingRequestsCount--;
                                // HTTP 404 is treated as already deleted: the entry is removed and
                                // success is reported. Any other error reports failure and leaves
                                // the list unchanged.
                                if (error.getRequestStatusCode() == 404) {
                                    if (mRequestList != null && mRequestId.length()>0) {
                                        ArrayList<RequestInfo> newInfoList = new ArrayList<RequestInfo>();
                                        int len = mRequestList.length;
                                        for (int i = 0; i < len; ++i) {
                                            if (mRequestList[i].requestId.equals(mRequestId)) {
                                                continue;
                                            }
                                            newInfoList.add(mRequestList[i]);
                                        }
                                        mRequestList = newInfoList.toArray(new RequestInfo[0]);
                                    }
                                    notifyRequestDeleted(mRequestId, true);
                                } else {
                                    notifyRequestDeleted(mRequestId, false);
                                }

                                checkDeletingRequests();
                            }
                        }
                    }
            );
            req.executeAsync();
        }
    }

    /**
     * Resumes a pending share after the publish-permission request. A grant shares directly;
     * cancel or error falls back to the share dialog, so the share is still attempted.
     */
    private class RequestPublishPermissionCallback implements FacebookCallback<LoginResult> {
        ShareContent mSharingContent;
        RequestPublishPermissionCallback(ShareContent shareContent) {
            mSharingContent = shareContent;
        }
        @Override
        public void onSuccess(LoginResult loginResult) {
            shareContent(mSharingContent);
        }

        @Override
        public void onCancel() {
        	shareWithDialog(mSharingContent);
        }

        @Override
        public void onError(FacebookException error) {
            Log.e(LOGTAG, "Request publish permission failed! " + error.toString());
            shareWithDialog(mSharingContent);
        }
    };

    /**
     * Holds the video arguments across the publish-permission request. A grant starts the direct
     * upload; cancel or error falls back to the dialog route with the same userParam.
     */
    private class VideoPublishPermissionCallback implements FacebookCallback<LoginResult> {
        private String filePath;
        private String title;
        private String description;
        private String[] tagFriends;
        private int userParam;

        public VideoPublishPermissionCallback(String filePath_, String title_, String description_, String[] tagFriends_, int userParam_) {
            filePath = filePath_;
            title = title_;
            description = description_;
            tagFriends = tagFriends_;
            userParam = userParam_;
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            startSharingVideo(filePath, title, description, tagFriends, userParam);
        }

        @Override
        public void onCancel() {
            shareVideoContent(filePath, title, description, tagFriends, userParam);
        }

        @Override
        public void onError(FacebookException error) {
            Log.e(LOGTAG, "Request publish permission for video sharing failed! " + error.toString());
            shareVideoContent(filePath, title, description, tagFriends, userParam);
        }
    }

    /**
     * Each notify method copies its arguments into finals and runs the native callback on the GL
     * thread rather than on the caller's thread.
     */
    public void notifyLogin(boolean success) {
        final boolean _result = success;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onLogin(_result);
            }
        });
    }

    /**
     * A successful logout wipes AWS sync data and every cached identity, list and fetching flag
     * before persisting. savePreferences clears the file when the token is already gone. The
     * native side is told either way.
     */
    public void notifyLogout(boolean success) {
        if (success) {
            AWSMobileClient.defaultMobileClient().getSyncManager().wipeData();
            mUserIdentifier = null;
            mMyFacebookId = null;
            mMyName = null;
            mMyEmail = null;
            mRequestList = null;
            mFriendList = null;
            mSNSIdsAppMap = null;
            mIsFetchingFriend = false;
            mIsFetchingProfile = false;
            mIsFetchingRequest = false;
            mIsFriendListReady = false;
            mIsFetchingMultiIds = false;
            savePreferences();
        }
        final boolean _result = success;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onLogout(_result);
            }
        });
    }

    public void notifyOnFetchedProfilePic(byte[] data, String userId) {
        final byte[] _dataBytes = data;
        final String _userId = userId;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onFetchedProfilePic(_dataBytes, _userId);
            }
        });
    }

    public void notifyFetchedFriendList(boolean success) {
        final boolean _result = success;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onFetchedFriendList(_result);
            }
        });
    }

    public void notifyFetchedRequests(boolean success) {
        final boolean _result = success;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onFetchedRequests(_result);
            }
        });
    }

    public void notifyRequestSent(String message, boolean success, String[] receipients) {
        final boolean _result = success;
        final String[] _receipients = receipients;
        final String _message = message;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onRequestSent(_message, _result, _receipients);
            }
        });
    }

    public void notifyItemSent(String message, boolean success, String[] receipients) {
        final boolean _result = success;
        final String[] _receipients = receipients;
        final String _message = message;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onItemSent(_message, _result, _receipients);
            }
        });
    }

    public void notifyRequestDeleted(String requestId, boolean success) {
        final boolean _result = success;
        final String _requestId = requestId;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onRequestDeleted(_requestId, _result);
            }
        });
    }

    public void notifyPublish(boolean success) {
        final boolean _result = success;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onPublishStory(_result);
            }
        });
    }

    public void notifySharedImage(boolean success) {
        final boolean _result = success;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onSharedImage(_result);
            }
        });
    }

    public void notifyInvationSent(boolean success) {
        final boolean _result = success;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
            	onInvitationSent(_result);
            }
        });
    }

    public void notifyVideoUploadStarted(String videoId, int userParam) {
        final String _videoId = videoId;
        final int _userParam = userParam;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
            	onVideoUploadStarted(_videoId, _userParam);
            }
        });
    }

    public void notifyVideoUploadProgress(int progress, String videoId, int userParam) {
        final int _progress = progress;
        final String _videoId = videoId;
        final int _userParam = userParam;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
            	onVideoUploadProgress(_progress, _videoId, _userParam);
            }
        });
    }

    /**
     * Used by both the uploader and the dialog routes. The videoId is a real upload id from the
     * uploader, or a fixed label from the dialog path.
     */
    public void notifyVideoShared(boolean success, String videoId, int userParam) {
        final boolean _result = success;
        final String _videoId = videoId;
        final int _userParam = userParam;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
            	onVideoShared(_result, _videoId, _userParam);
            }
        });
    }

    public void notifyFetchedMultiAppIds(boolean success) {
        final boolean _result = success;
        mAct.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                onFetchedMultiAppIds(_result);
            }
        });
    }

    /**
     * Downloads a normal-size profile picture from the Graph API using the SDK's API version. An
     * empty body is ignored. Each failure schedules another attempt 30 000 ms later on a new
     * Timer.
     */
    private class GetProfileRunnable implements Runnable {
        private String mProfileId;
        public GetProfileRunnable(String profileId) {
            mProfileId = profileId;
        }
        public void run() {
            String graphApiVersion = FacebookSdk.getGraphApiVersion();
            String url = "http://graph.facebook.com/" + graphApiVersion + "/" + mProfileId + "/picture?type=normal";
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(url, new BinaryHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    if (binaryData != null && binaryData.length>0) {
                        notifyOnFetchedProfilePic(binaryData, mProfileId);
                    }
                }
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    // set timer to retry fetch the profile pic again
                    new Timer().schedule(new delayFetchProfilePic(mProfileId), 30*1000);
                }
            });
        }
    }

    /**
     * Runs on the timer's thread. fetchProfilePic then posts the download back to the UI thread.
     */
    private class delayFetchProfilePic extends TimerTask {
        private String _userIdString;
        public delayFetchProfilePic (String userId) {
            _userIdString = userId;
        }
        public void run() {
            fetchProfilePic(_userIdString);
        }
    }

    /**
     * One pending app request. createTime is in seconds since the epoch, converted from the
     * response's created_time.
     */
    protected class RequestInfo {
        public String requestId;
        public String senderId;
        public String senderName;
        public String message;
        public long createTime;
    }

    /**
     * One friend entry. userName is the first name, or the full name when the first name is
     * shorter than three characters.
     */
    protected class FriendInfo {
        public String userId;
        public String userName;
    }

    /**
     * Implemented in native code and called only from the notify methods, always on the GL thread.
     */
    protected native void onLogin(boolean success);
    protected native void onLogout(boolean success);
    protected native void onFetchedProfilePic(byte[] data, String userId);
    protected native void onFetchedFriendList(boolean success);
    protected native void onFetchedRequests(boolean success);
    protected native void onRequestSent(String message, boolean success, String[] receipients);
    protected native void onItemSent(String message, boolean success, String[] receipients);
    protected native void onRequestDeleted(String requestId, boolean success);
    protected native void onPublishStory(boolean success);
    protected native void onSharedImage(boolean success);
    protected native void onInvitationSent(boolean success);
    protected native void onFetchedMultiAppIds(boolean success);

    protected native void onVideoUploadStarted(String videoId, int userParam);
    protected native void onVideoUploadProgress(int progress, String videoId, int userParam);
    protected native void onVideoShared(boolean success, String videoId, int userParam);
}
