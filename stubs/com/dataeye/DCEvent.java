/*
 * Stand-in for the DataEye SDK's custom events: it logs what it is given (see DCLog).
 */
package com.dataeye;

import java.util.Map;
import java.util.TreeMap;

public class DCEvent {
    public static void onEvent(String eventId) {
        DCLog.call("DCEvent.onEvent", eventId);
    }

    public static void onEvent(String eventId, Map<String, String> map) {
        DCLog.call("DCEvent.onEvent", eventId, new TreeMap<>(map));
    }
}
