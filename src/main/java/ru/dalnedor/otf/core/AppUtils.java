package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import retrofit2.Response;
import ru.dalnedor.otf.core.model.ApiResponse;

public final class AppUtils {
    /**
     * True when the reply has a body that reports success. Otherwise the server's error, or the
     * HTTP status, is shown when showError is set.
     */
    public static boolean checkResponse(Context context, Response<? extends ApiResponse<?>> response, boolean showError) {
        ApiResponse<?> body = response.body();
        if (body != null && body.isSuccess())
            return true;
        if (showError) {
            String error = body == null ? "Ошибка сервера: " + response.code()
                    : body.getErrorMessage() != null && !body.getErrorMessage().isEmpty() ? body.getErrorMessage() : body.getMessage();
            Dialogs.showMessage(context, error);
        }
        return false;
    }

    public static boolean checkResponse(Context context, Response<? extends ApiResponse<?>> response) {
        return checkResponse(context, response, true);
    }

    /** "1 250 ₽" for 1250, "99.50 ₽" for 99.5. */
    public static String formatPrice(float price) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator('.');
        return new DecimalFormat(price % 1 == 0 ? "#,##0" : "#,##0.00", symbols).format(price) + " ₽";
    }

    public static boolean isDarkColor(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5;
    }

    /** The background colour at 60% opacity. */
    public static int getOverlayColor(int backgroundColor) {
        return (backgroundColor & 0x00FFFFFF) | 0x99000000;
    }

    /** Whether "H:M" lies between start and end ("HH:MM"); a range past midnight wraps. */
    public static boolean isTimeInRange(String start, String end, String time) {
        int s = minutes(start), e = minutes(end), t = minutes(time);
        return s <= e ? t >= s && t <= e : t >= s || t <= e;
    }

    /** Minutes of the day of "H:M". */
    public static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
