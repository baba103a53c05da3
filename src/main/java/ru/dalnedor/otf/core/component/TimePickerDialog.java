package ru.dalnedor.otf.core.component;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ru.dalnedor.otf.core.listener.OnTimeSelectedListener;
import ru.dalnedor.otf.core.model.DeliveryType;

/** SKELETON */
public class TimePickerDialog extends BottomSheetDialog {
    public TimePickerDialog(Context context, OnTimeSelectedListener listener, DeliveryType deliveryType) {
        super(context);
    }
}
