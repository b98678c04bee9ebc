/*
 * Stand-in for the Facebook SDK's profile. Setting a profile that differs from the current one
 * tells every tracking ProfileTracker.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Profile {
    private static Profile sCurrent;
    static final List<ProfileTracker> sTrackers = new ArrayList<>();

    private final String mId;
    private final String mName;

    Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = sCurrent;
        if (Objects.equals(old, profile)) {
            return;
        }
        sCurrent = profile;
        // Trackers are called here, at once; the SDK caches the profile and tells trackers through
        // a local broadcast.
        for (ProfileTracker tracker : new ArrayList<>(sTrackers)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Profile && Objects.equals(mId, ((Profile) other).mId)
                && Objects.equals(mName, ((Profile) other).mName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mName);
    }
}
