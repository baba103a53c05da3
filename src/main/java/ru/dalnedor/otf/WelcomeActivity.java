package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.prefs.AddressPrefs;

/** The welcome screens (image URLs or texts) one after another, then the main screen with the same extras. */
public class WelcomeActivity extends BaseActivity {
    private List<String> screens;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screens = AddressPrefs.getWelcomeScreens(this);
        CityActivity.showScreen(this, "", Collections.emptyList(), "Далее", v -> show(index + 1)).setVisibility(View.GONE);
        show(0);
    }

    private void show(int i) {
        if (i >= screens.size()) {
            startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        index = i;
        String screen = screens.get(i);
        boolean url = screen.startsWith("http");
        ((TextView) findViewById(R.id.tvTitle)).setText(url ? "" : screen);
        ImageView image = findViewById(R.id.ivImage);
        image.setVisibility(url ? View.VISIBLE : View.GONE);
        if (url)
            Glide.with(this).load(screen).into(image);
    }
}
