package ru.dalnedor.otf.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** SKELETON */
public class BlurViewOTF extends FrameLayout {
    public BlurViewOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWith(ViewGroup rootView, float blurRadius, Drawable windowBackground) {
    }
}
