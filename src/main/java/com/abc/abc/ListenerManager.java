package com.abc.abc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners that PushDemoReceiver tells of each push message.
 */
public class ListenerManager {
    public static final List<PushDemoReceiver.NotificationListener> notificationListener =
            new CopyOnWriteArrayList<PushDemoReceiver.NotificationListener>();
}
