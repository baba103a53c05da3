package ru.dalnedor.otf.core.component.number_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** SKELETON */
public class NumberPicker extends LinearLayout {
    public enum Action { INCREMENT, DECREMENT }

    public interface OnValueChangedListener {
        void onValueChanged(int value, Action action);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
    }

    public void setValue(int value) {
    }

    public int getValue() {
        return 0;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
    }
}
