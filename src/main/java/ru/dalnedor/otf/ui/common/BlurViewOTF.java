package ru.dalnedor.otf.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.dalnedor.otf.core.AppUtils;
import ru.dalnedor.otf.core.prefs.ColorPrefs;

/** Stand-in for a blur view (a real blur needs a renderer): a translucent background of the scheme's colour. */
public class BlurViewOTF extends FrameLayout {
    public BlurViewOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWith(ViewGroup rootView, float blurRadius, Drawable windowBackground) {
        setBackgroundColor(AppUtils.getOverlayColor(ColorPrefs.getBackgroundColor(getContext())));
    }
}
