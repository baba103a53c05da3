package ru.dalnedor.otf.core;

import android.util.Log;

/** Counts the app's starts from a notification. */
public final class NotificationTracker {
    private static int openedCount;

    public static void onNotificationOpened() {
        openedCount++;
        Log.d("otf_", "Открыто из уведомления: " + openedCount);
    }
}
