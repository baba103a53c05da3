/*
 * Saves the server's colour scheme in the private "colors" preferences and turns the stored
 * strings into colour ints. Each getter has its own opaque fallback. Saving merges: names in the
 * new map overwrite their entries, other names keep their earlier values, and a null map changes
 * nothing.
 */
package ru.dalnedor.otf.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.Map;

import ru.dalnedor.otf.core.App;

/** The server's colour scheme, kept by name as "#RRGGBB" strings. */
public final class ColorPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("colors", Context.MODE_PRIVATE);
    }

    public static void saveColorScheme(Context context, Map<String, String> scheme) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (scheme != null)
            for (Map.Entry<String, String> entry : scheme.entrySet())
                editor.putString(entry.getKey(), entry.getValue());
        editor.apply();
    }

    private static int get(Context context, String name, int fallback) {
        String color = prefs(context).getString(name, null);
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so any
        // stored value must be a valid colour. "#FF0000" becomes 0xFFFF0000, with full alpha
        // added.
        return color == null ? fallback : Color.parseColor(color);
    }

    /**
     * The fallbacks are full ARGB values with opaque alpha, and they are used only when the name
     * was never saved.
     */
    public static int getBackgroundColor(Context context) { return get(context, "background", Color.WHITE); }
    public static int getAccentColor(Context context) { return get(context, "accent", 0xFFE53935); }
    public static int getTextColor(Context context) { return get(context, "text", 0xFF212121); }
    public static int getSecondaryTextColor(Context context) { return get(context, "secondaryText", 0xFF757575); }
    public static int getTitleColor(Context context) { return get(context, "title", 0xFF212121); }
    public static int getCardColor(Context context) { return get(context, "card", 0xFFF5F5F5); }
    public static int getToolbarColor(Context context) { return get(context, "toolbar", Color.WHITE); }
    public static int getToolbarTextColor(Context context) { return get(context, "toolbarText", 0xFF212121); }
    /**
     * Reads through App.getInstance() instead of a passed context.
     */
    public static int getMessageBackgroundColor() { return get(App.getInstance(), "messageBackground", 0xFFFFF3E0); }
}
