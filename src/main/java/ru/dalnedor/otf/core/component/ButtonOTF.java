package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ru.dalnedor.otf.core.prefs.ColorPrefs;

/** A button in the accent colour with text in the background colour. */
public class ButtonOTF extends AppCompatButton {
    public ButtonOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSupportBackgroundTintList(ColorStateList.valueOf(ColorPrefs.getAccentColor(context)));
        setTextColor(ColorPrefs.getBackgroundColor(context));
    }
}
