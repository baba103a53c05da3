package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** SKELETON */
public class SegmentedGroup extends RadioGroup {
    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColors(int backgroundColor, int textColor) {
    }

    public void setUnselectedColors(int backgroundColor, int textColor) {
    }
}
