/*
 * Stores the server's locale in the private "locale" preferences and reads it back with built-in
 * fallbacks. saveLocale writes the phone settings, the welcome screens as one JSON array, and each
 * text under a key with the "text." prefix. The getters return the stored value or a default, so
 * they work before any locale has been saved. The phone getters use App.getInstance() as their
 * context, while the other getters take one from the caller.
 */
package ru.dalnedor.otf.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.model.response.LocaleResponse;

/** The locale from the server: phone code, mask and hint, welcome screens and the texts by key. */
public final class AddressPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("locale", Context.MODE_PRIVATE);
    }

    public static void saveLocale(Context context, LocaleResponse locale) {
        // Android treats putString with a null value as a removal. A missing phone code, mask or
        // hint therefore clears the stored value, and its getter falls back to its default.
        SharedPreferences.Editor editor = prefs(context).edit()
                .putString("phoneCode", locale.phoneCode)
                .putString("phoneMask", locale.phoneMask)
                .putString("phoneHint", locale.phoneHint)
                .putString("welcomeScreens", new Gson().toJson(locale.welcomeScreens));
        // Only the keys present in the new map are written; text keys saved earlier that are
        // missing now keep their old values.
        if (locale.texts != null)
            for (String key : locale.texts.keySet())
                editor.putString("text." + key, locale.texts.get(key));
        editor.apply();
    }

    private static String text(Context context, String key, String fallback) {
        return prefs(context).getString("text." + key, fallback);
    }

    public static String getPhoneCode() { return prefs(App.getInstance()).getString("phoneCode", "+7"); }
    public static String getPhoneMask() { return prefs(App.getInstance()).getString("phoneMask", "+7 (###) ###-##-##"); }
    public static String getPhoneHint() { return prefs(App.getInstance()).getString("phoneHint", "+7 (900) 000-00-00"); }

    /** Keeps the digits of a phone, with the leading plus: "+7 (900) 123-45-67" becomes "+79001234567". */
    public static String normalizePhone(String phone) {
        // The phone must not be null. A number without a leading plus keeps only its digits, so "8
        // (900) 1" gives "89001".
        return (phone.startsWith("+") ? "+" : "") + phone.replaceAll("\\D", "");
    }

    public static List<String> getWelcomeScreens(Context context) {
        // When welcomeScreens was null on save, Gson wrote the text null, and that reads back as
        // null here. A missing key also reads as null, and both cases end as an empty list.
        List<String> screens = new Gson().fromJson(prefs(context).getString("welcomeScreens", null), new TypeToken<List<String>>() {}.getType());
        return screens == null ? new ArrayList<>() : screens;
    }

    public static String getBasketTitle(Context context) { return text(context, "basketTitle", "Ваш заказ"); }
    public static String getBasketSubtitle(Context context) { return text(context, "basketSubtitle", ""); }
    public static String getPickupText(Context context) { return text(context, "pickup", "Самовывоз"); }
    public static String getPickupPointLabel(Context context) { return text(context, "pickupPointLabel", "Точка самовывоза"); }
    public static String getPickupPointHint(Context context) { return text(context, "pickupPointHint", "Выберите точку самовывоза"); }
    public static String getPickupPointNotSelectedText(Context context) { return text(context, "pickupPointNotSelected", "Не выбрана точка самовывоза"); }
}
