// A map is a renderer, not rebuilt: this plain stand-in lists the cached pickup points.
package ru.dalnedor.otf;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.LocalCache;
import ru.dalnedor.otf.core.model.PickupPoint;
import ru.dalnedor.otf.core.prefs.AddressPrefs;

/** Returns the tapped pickup point's id under "pickup_point_id". */
public class MapActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<PickupPoint> points = LocalCache.getPickupPoints();
        List<String> addresses = new ArrayList<>();
        for (PickupPoint point : points)
            addresses.add(point.getAddress());
        CityActivity.showScreen(this, AddressPrefs.getPickupPointHint(this), addresses, null, null).setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("pickup_point_id", points.get(position).getId()));
            finish();
        });
    }
}
