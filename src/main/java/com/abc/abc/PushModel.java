package com.abc.abc;

/**
 * Identifies one push message for the feedback sent to the push service.
 */
public class PushModel {
    private final String mTaskid;
    private final String mMessageid;

    public PushModel(String taskid, String messageid) {
        mTaskid = taskid;
        mMessageid = messageid;
    }

    public String getTaskid() {
        return mTaskid;
    }

    public String getMessageid() {
        return mMessageid;
    }
}
