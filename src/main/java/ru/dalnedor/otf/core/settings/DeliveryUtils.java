/*
 * Reads the work hours, the closed message and the nearest delivery and pickup minutes from the
 * stored parameters. Each call parses the saved JSON anew. With nothing saved, the values are the
 * defaults of a new ParametersResponse.
 */
package ru.dalnedor.otf.core.settings;

import android.content.Context;

import ru.dalnedor.otf.core.prefs.PermissionPrefs;

/** Working hours and the nearest delivery and pickup times, from the server's parameters. */
public final class DeliveryUtils {
    public static boolean isWorkTimeCheckEnabled(Context context) { return PermissionPrefs.getParameters(context).workTimeCheck; }
    /**
     * The start and end of work are returned as stored strings; no parsing or range check is done
     * here.
     */
    public static String getWorkStart(Context context) { return PermissionPrefs.getParameters(context).workStart; }
    public static String getWorkEnd(Context context) { return PermissionPrefs.getParameters(context).workEnd; }
    public static String getClosedMessage(Context context) { return PermissionPrefs.getParameters(context).closedMessage; }
    public static int getNearestDeliveryMinutes(Context context) { return PermissionPrefs.getParameters(context).nearestDeliveryMinutes; }
    public static int getNearestPickupMinutes(Context context) { return PermissionPrefs.getParameters(context).nearestPickupMinutes; }
}
