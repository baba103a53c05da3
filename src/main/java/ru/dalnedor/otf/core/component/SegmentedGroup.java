/*
 * Restyles each RadioButton child with a background and text colour that depend on its checked
 * state. Each colour setter rebuilds the style of all current children, so the setters must run
 * after the children are added; children added later keep their own look. Until a setter is
 * called, its pair stays 0, which as an ARGB colour is fully transparent.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/** A RadioGroup drawn as segments: the checked button in the selected colours, the others in the unselected ones. */
public class SegmentedGroup extends RadioGroup {
    /**
     * The checked state comes first and the empty set, which matches any state, comes second.
     * State lists use the first match, so reversing them would always pick the unselected colours.
     */
    private static final int[][] STATES = {{android.R.attr.state_checked}, {}};
    private int selectedBackground, selectedText, unselectedBackground, unselectedText;

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColors(int backgroundColor, int textColor) {
        selectedBackground = backgroundColor;
        selectedText = textColor;
        applyColors();
    }

    public void setUnselectedColors(int backgroundColor, int textColor) {
        unselectedBackground = backgroundColor;
        unselectedText = textColor;
        applyColors();
    }

    private void applyColors() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof RadioButton) {
                RadioButton button = (RadioButton) getChildAt(i);
                StateListDrawable background = new StateListDrawable();
                background.addState(STATES[0], new ColorDrawable(selectedBackground));
                background.addState(STATES[1], new ColorDrawable(unselectedBackground));
                button.setBackground(background);
                // Removing the radio circle leaves just the coloured block with the text centred.
                button.setButtonDrawable(null);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(new ColorStateList(STATES, new int[]{selectedText, unselectedText}));
            }
    }
}
