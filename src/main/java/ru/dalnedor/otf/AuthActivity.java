package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;

// Sign-in is a service not rebuilt here: this stand-in only lets the user go on as a guest.
public class AuthActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CityActivity.showScreen(this, "Вход в личный кабинет недоступен в этой сборке", Collections.emptyList(), "Продолжить", v -> {
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }
}
