/*
 * A SwitchCompat subclass that only passes its inflation arguments to the parent.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchOTF extends SwitchCompat {
    public SwitchOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
