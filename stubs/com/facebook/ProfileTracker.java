/*
 * Stand-in for the Facebook SDK's profile tracker: while tracking, it hears of each real change
 * of the current profile. Like the SDK's, it starts tracking when created.
 */
package com.facebook;

public abstract class ProfileTracker {
    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!Profile.sTrackers.contains(this)) {
            Profile.sTrackers.add(this);
        }
    }

    public void stopTracking() {
        Profile.sTrackers.remove(this);
    }
}
