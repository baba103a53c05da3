/*
 * Callback that hands over a chosen time, passed as a string.
 */
package ru.dalnedor.otf.core.listener;

public interface OnTimeSelectedListener {
    void onTimeSelected(String time);
}
