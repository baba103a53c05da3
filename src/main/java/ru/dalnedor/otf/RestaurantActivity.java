package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.RestaurantItem;
import ru.dalnedor.otf.core.prefs.AppInfo;

public class RestaurantActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<RestaurantItem> restaurants = new Gson().fromJson(getIntent().getStringExtra("restaurants"), new TypeToken<List<RestaurantItem>>() {}.getType());
        List<String> rows = new ArrayList<>();
        for (RestaurantItem restaurant : restaurants)
            rows.add(restaurant.getAddress() == null ? restaurant.getName() : restaurant.getName() + "\n" + restaurant.getAddress());
        CityActivity.showScreen(this, "Выберите ресторан", rows, null, null).setOnItemClickListener((parent, view, position, id) -> {
            AppInfo.saveRestaurantId(restaurants.get(position).getId(), this);
            startActivity(new Intent(this, SplashActivity.class).putExtra("showRestaurants", false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
    }
}
