/*
 * Keeps app and user state in the private "app_info" preferences, one key per value. String values
 * go through get, which returns an empty string when the key is absent, and through put, which
 * applies the change in the background while memory updates at once. The user id and phone are
 * read directly, so their absence shows as null. Addresses are stored as one JSON list, and
 * clearUser removes only the signed-in user's details.
 */
package ru.dalnedor.otf.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ru.dalnedor.otf.core.model.Address;

/** The stored user, city, restaurant, addresses and cached splash URLs. */
public final class AppInfo {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getApplicationId(Context context) { return get(context, "application_id"); }

    /**
     * Creates a random UUID the first time and saves it, so later calls return the same id until
     * the app data is cleared.
     */
    public static String getDeviceId(Context context) {
        String id = get(context, "device_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            put(context, "device_id", id);
        }
        return id;
    }

    public static String getUserId(Context context) { return prefs(context).getString("user_id", null); }
    /**
     * The id counts only when it is neither null nor empty.
     */
    public static boolean hasUserId(Context context) { return getUserId(context) != null && !getUserId(context).isEmpty(); }
    public static boolean isAuthenticated(Context context) { return prefs(context).getBoolean("authenticated", false); }
    /**
     * Either the authenticated flag or a non-empty stored user id is enough, and isGuest is the
     * plain opposite of this check.
     */
    public static boolean isAuthorized(Context context) { return isAuthenticated(context) || hasUserId(context); }
    public static boolean isGuest(Context context) { return !isAuthorized(context); }

    /**
     * Only the user keys listed here are removed. The device id, name, phone, bonus balance, city,
     * restaurant, splash URLs and addresses stay in place.
     */
    public static void clearUser(Context context) {
        prefs(context).edit().remove("user_id").remove("authenticated").remove("user_name").remove("user_surname")
                .remove("user_email").remove("birthday").remove("gender").remove("discount").remove("card_number").apply();
    }

    public static void saveUserName(String value, Context context) { put(context, "user_name", value); }
    public static void saveUserSurname(String value, Context context) { put(context, "user_surname", value); }
    public static void saveUserEmail(String value, Context context) { put(context, "user_email", value); }
    public static void saveBirthday(String value, Context context) { put(context, "birthday", value); }
    public static void saveGender(String value, Context context) { put(context, "gender", value); }
    public static void saveDiscount(int value, Context context) { prefs(context).edit().putInt("discount", value).apply(); }
    public static void saveCardNumber(String value, Context context) { put(context, "card_number", value); }
    public static String getCardNumber(Context context) { return get(context, "card_number"); }

    /**
     * name and phone are keys separate from user_name, so clearUser keeps them. getPhone returns
     * null, not an empty string, when nothing was saved.
     */
    public static void saveName(String value, Context context) { put(context, "name", value); }
    public static String getName(Context context) { return get(context, "name"); }
    public static void savePhone(String value, Context context) { put(context, "phone", value); }
    public static String getPhone(Context context) { return prefs(context).getString("phone", null); }

    public static void saveBonusBalance(float value, Context context) { prefs(context).edit().putFloat("bonus_balance", value).apply(); }
    public static float getBonusBalance(Context context) { return prefs(context).getFloat("bonus_balance", 0); }
    /**
     * Rounds to a whole number with Locale.US digits, so a balance of 12.6 shows as "13 Б", and
     * with nothing stored it shows "0 Б".
     */
    public static String getBonusBalanceText(Context context) { return String.format(Locale.US, "%.0f Б", getBonusBalance(context)); }

    public static void saveCityId(int value, Context context) { prefs(context).edit().putInt("city_id", value).apply(); }
    /**
     * -1 means no city has been saved.
     */
    public static int getCityId(Context context) { return prefs(context).getInt("city_id", -1); }
    public static void saveCityName(String value, Context context) { put(context, "city_name", value); }
    public static void saveRestaurantId(int value, Context context) { prefs(context).edit().putInt("restaurant_id", value).apply(); }

    public static void saveSplashImageUrl(String value, Context context) { put(context, "splash_url", value); }
    public static String getSplashImageUrl(Context context) { return get(context, "splash_url"); }
    public static void saveTopBannerUrl(String value, Context context) { put(context, "top_url", value); }
    public static String getTopBannerUrl(Context context) { return get(context, "top_url"); }
    public static void saveBottomBannerUrl(String value, Context context) { put(context, "bottom_url", value); }
    public static String getBottomBannerUrl(Context context) { return get(context, "bottom_url"); }

    /** Minutes until the ordered time, for the order reminder. */
    public static void setMinutesToOrder(int minutes, Context context) { prefs(context).edit().putInt("minutes_to_order", minutes).apply(); }

    /**
     * Gson writes every field of each address, the selected flag included, so the selection
     * survives a restart.
     */
    public static void saveAddresses(Context context, List<Address> addresses) { put(context, "addresses", new Gson().toJson(addresses)); }

    public static List<Address> getAddresses(Context context) {
        // With nothing stored, parsing yields null, and a new empty list is returned instead. Each
        // call parses the saved JSON again and returns new objects.
        List<Address> addresses = new Gson().fromJson(get(context, "addresses"), new TypeToken<List<Address>>() {}.getType());
        return addresses == null ? new ArrayList<>() : addresses;
    }
}
