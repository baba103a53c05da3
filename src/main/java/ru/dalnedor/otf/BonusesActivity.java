package ru.dalnedor.otf;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import ru.dalnedor.otf.core.prefs.AppInfo;
import ru.dalnedor.otf.core.prefs.ColorPrefs;

/** The bonus balance. */
public class BonusesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView balance = new TextView(this);
        balance.setText("Ваш бонусный баланс: " + AppInfo.getBonusBalanceText(this));
        balance.setTextColor(ColorPrefs.getTextColor(this));
        balance.setTextSize(20);
        balance.setGravity(Gravity.CENTER);
        setScreen("Бонусы", balance);
    }
}
