/*
 * Builds a horizontal − value + row in code. Each button changes the value by 1 only when the
 * result stays within 0..max, then notifies the listener with the new value and the button's
 * action. setValue updates the display without notifying and without a range check.
 */
package ru.dalnedor.otf.core.component.number_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** − value +: the value stays within 0..max; the listener gets the new value and the button's action. */
public class NumberPicker extends LinearLayout {
    public enum Action { INCREMENT, DECREMENT }

    public interface OnValueChangedListener {
        void onValueChanged(int value, Action action);
    }

    private final TextView valueText;
    private int value;
    /**
     * The maximum is unlimited until setMax is called.
     */
    private int max = Integer.MAX_VALUE;
    private OnValueChangedListener listener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        valueText = new TextView(context);
        // The padding is in pixels.
        valueText.setPadding(32, 0, 32, 0);
        addButton("−", -1, Action.DECREMENT);
        addView(valueText);
        addButton("+", 1, Action.INCREMENT);
        setValue(0);
    }

    private void addButton(String text, int step, Action action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // At 0 the − button does nothing, and at max the + button does nothing; in neither
            // case does the listener fire.
            if (value + step < 0 || value + step > max)
                return;
            setValue(value + step);
            // The listener is optional and receives the value after the change.
            if (listener != null)
                listener.onValueChanged(value, action);
        });
        addView(button);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setValue(int value) {
        this.value = value;
        valueText.setText(String.valueOf(value));
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }
}
