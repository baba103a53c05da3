/*
 * Keeps the server's parameters as one JSON string in the private "parameters" preferences and
 * answers feature and mode questions from it. saveParameters also hands the delivery zones and
 * start items to LocalCache, so those are in memory once it returns. Every getter calls
 * getParameters, which reads and parses the whole JSON again, so each answer reflects the latest
 * save. With nothing saved, the getters return the defaults of a new ParametersResponse.
 */
package ru.dalnedor.otf.core.prefs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.List;

import ru.dalnedor.otf.core.LocalCache;
import ru.dalnedor.otf.core.model.PaymentType;
import ru.dalnedor.otf.settings.data.model.ParametersResponse;

/** The server's parameters, kept as one JSON value; the features on and off are read from it. */
public final class PermissionPrefs {
    public static void saveParameters(Context context, ParametersResponse parameters) {
        // parameters must not be null: the toJson call would accept it, but the next line reads
        // its fields.
        context.getSharedPreferences("parameters", Context.MODE_PRIVATE).edit().putString("json", new Gson().toJson(parameters)).apply();
        LocalCache.setDeliveryZones(parameters.deliveryZones);
        LocalCache.setStartItems(parameters.startItems);
    }

    public static ParametersResponse getParameters(Context context) {
        String json = context.getSharedPreferences("parameters", Context.MODE_PRIVATE).getString("json", null);
        // When nothing has been saved, this gives a fresh ParametersResponse, never null, so
        // callers can read its fields without a check.
        return json == null ? new ParametersResponse() : new Gson().fromJson(json, ParametersResponse.class);
    }

    public static boolean isLocationGranted(Context context) {
        // Only coarse location is checked; true means it is granted right now.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each of these re-parses the stored JSON, so reading several flags in a row parses it once
     * per flag.
     */
    public static boolean isProfileEnabled(Context context) { return getParameters(context).profileEnabled; }
    public static boolean isAuthEnabled(Context context) { return getParameters(context).authEnabled; }
    public static boolean isRegistrationRequired(Context context) { return getParameters(context).registrationRequired; }
    public static boolean isAuthorizationRequired(Context context) { return getParameters(context).authorizationRequired; }
    public static boolean isBonusesEnabled(Context context) { return getParameters(context).bonusesEnabled; }
    public static boolean isCityByLocationEnabled(Context context) { return getParameters(context).cityByLocation; }
    public static boolean isCutleryReminderEnabled(Context context) { return getParameters(context).cutleryReminder; }
    public static boolean isGiftEnabled(Context context) { return getParameters(context).giftEnabled; }
    public static boolean isOrderReminderEnabled(Context context) { return getParameters(context).orderReminder; }
    public static boolean isOrderWithoutConfirmationEnabled(Context context) { return getParameters(context).orderWithoutConfirmation; }
    public static boolean isProgressBarEnabled(Context context) { return getParameters(context).progressBar; }
    public static boolean isPromoDisabled(Context context) { return getParameters(context).promoDisabled; }
    public static boolean isStartItemsEnabled(Context context) { return getParameters(context).startItemsEnabled; }
    public static boolean isAddressCleanupEnabled(Context context) { return getParameters(context).addressCleanup; }
    /**
     * The mode values are plain ints from the server; their meanings are not defined here.
     */
    public static int getDeliveryMode(Context context) { return getParameters(context).deliveryMode; }
    public static int getDeliveryTypeMode(Context context) { return getParameters(context).deliveryTypeMode; }
    public static int getDeliveryTimeMode(Context context) { return getParameters(context).deliveryTimeMode; }
    public static int getPickupTimeMode(Context context) { return getParameters(context).pickupTimeMode; }
    public static int getMaxBonusPercent(Context context) { return getParameters(context).maxBonusPercent; }
    public static String getDeliveryMapUrl(Context context) { return getParameters(context).deliveryMapUrl; }
    public static String getPickupMapUrl(Context context) { return getParameters(context).pickupMapUrl; }
    public static String getEmptyBasketImageUrl(Context context) { return getParameters(context).emptyBasketImageUrl; }
    /**
     * Returns the stored list as parsed, or whatever a new ParametersResponse holds when nothing
     * was saved.
     */
    public static List<PaymentType> getPaymentTypes(Context context) { return getParameters(context).paymentTypes; }
}
