/*
 * Shows an alert with the message and a single OK button. Both showError overloads build "title:
 * exception message" and pass it to showMessage, so its null-context check and closed-window catch
 * cover them too.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import ru.dalnedor.lapetite.R;

/** Message and error dialogs. */
public final class Dialogs {
    public static void showMessage(Context context, String message) {
        if (context == null)
            return;
        try {
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show();
        } catch (WindowManager.BadTokenException ignored) {
            // The screen is gone: nothing to show the message on.
        }
    }

    public static void showError(Context context, Throwable t) {
        // Without a title, the fixed connection-error title is used as the prefix.
        showError(context, t, "Ошибка соединения");
    }

    public static void showError(Context context, Throwable t, String title) {
        showMessage(context, title + ": " + t.getMessage());
    }
}
