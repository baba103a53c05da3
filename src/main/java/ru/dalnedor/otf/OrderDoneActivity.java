package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.prefs.ColorPrefs;

/** The order is accepted: its number and the way back to the main screen. */
public class OrderDoneActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String id = App.sharedSettings == null ? null : App.sharedSettings.getOrderId();
        text.setText("Заказ принят" + (id == null || id.isEmpty() ? "" : "\nНомер заказа: " + id));
        text.setTextColor(ColorPrefs.getTextColor(this));
        text.setTextSize(20);
        text.setGravity(Gravity.CENTER);
        ButtonOTF button = new ButtonOTF(this, null);
        button.setText("На главную");
        button.setOnClickListener(v -> onBackPressed());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(48, 48, 48, 48);
        root.setBackgroundColor(ColorPrefs.getBackgroundColor(this));
        root.addView(text);
        root.addView(button);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
