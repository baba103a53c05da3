/*
 * Builds a bottom-sheet list. The first entry is the nearest time with its estimated minutes for
 * the delivery type. Then come today's slots on 30-minute marks, from now plus those minutes
 * (never before opening) up to closing. A tap passes the entry's text to the listener and closes
 * the sheet.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.AppUtils;
import ru.dalnedor.otf.core.listener.OnTimeSelectedListener;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.settings.DeliveryUtils;

/** The nearest time, then today's times every 30 minutes from now + the nearest minutes within the working hours. */
public class TimePickerDialog extends BottomSheetDialog {
    public TimePickerDialog(Context context, OnTimeSelectedListener listener, DeliveryType deliveryType) {
        super(context);
        int nearest = deliveryType == DeliveryType.DELIVERY ? DeliveryUtils.getNearestDeliveryMinutes(context) : DeliveryUtils.getNearestPickupMinutes(context);
        List<String> times = new ArrayList<>();
        times.add(context.getString(R.string.nearest_time) + " (~" + nearest + " мин)");
        Calendar now = Calendar.getInstance();
        int start = AppUtils.minutes(DeliveryUtils.getWorkStart(context)), end = AppUtils.minutes(DeliveryUtils.getWorkEnd(context));
        // Minutes since midnight, at least the opening time.
        int from = Math.max(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + nearest, start);
        // Rounds up to the next multiple of 30. At 14:10 with 45 nearest minutes, from is 895 and
        // the first slot is 900, which is 15:00. When closing is earlier than opening, the slots
        // run to 23:59. When from is past the end, only the nearest entry remains.
        for (int t = (from + 29) / 30 * 30; t <= (end < start ? 23 * 60 + 59 : end); t += 30)
            times.add(context.getString(R.string.today) + " - " + String.format(Locale.US, "%02d:%02d", t / 60, t % 60));
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, times));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The listener gets the displayed text, not a time value.
            listener.onTimeSelected(times.get(position));
            dismiss();
        });
        setContentView(list);
    }
}
