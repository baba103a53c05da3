/*
 * A text field that takes its text and hint colours from ColorPrefs once, in the constructor.
 * Those colours stay until something sets them again.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ru.dalnedor.otf.core.prefs.ColorPrefs;

/** A text field in the scheme's text and secondary-text colours. */
public class EditTextOTF extends AppCompatEditText {
    public EditTextOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ColorPrefs.getTextColor(context));
        setHintTextColor(ColorPrefs.getSecondaryTextColor(context));
    }
}
