package ru.dalnedor.otf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.model.CityItem;
import ru.dalnedor.otf.core.prefs.AppInfo;
import ru.dalnedor.otf.core.prefs.ColorPrefs;

public class CityActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CityItem> cities = new Gson().fromJson(getIntent().getStringExtra("cities"), new TypeToken<List<CityItem>>() {}.getType());
        List<String> names = new ArrayList<>();
        for (CityItem city : cities)
            names.add(city.getName());
        showScreen(this, "Выберите город", names, null, null).setOnItemClickListener((parent, view, position, id) -> {
            AppInfo.saveCityId(cities.get(position).getId(), this);
            AppInfo.saveCityName(cities.get(position).getName(), this);
            startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
    }

    /** Shows the shared screen: a title, the rows and, when named, a button, in the scheme's colours. */
    static ListView showScreen(Activity activity, String title, List<String> rows, String button, View.OnClickListener onButton) {
        activity.setContentView(R.layout.activity_list);
        activity.findViewById(R.id.layout).setBackgroundColor(ColorPrefs.getBackgroundColor(activity));
        TextView tvTitle = activity.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        tvTitle.setTextColor(ColorPrefs.getTitleColor(activity));
        ListView list = activity.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(ColorPrefs.getTextColor(activity));
                return row;
            }
        });
        if (button != null) {
            Button btnNext = activity.findViewById(R.id.btnNext);
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText(button);
            btnNext.setTextColor(ColorPrefs.getAccentColor(activity));
            btnNext.setOnClickListener(onButton);
        }
        return list;
    }
}
