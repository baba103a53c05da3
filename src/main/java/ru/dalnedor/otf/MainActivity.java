package ru.dalnedor.otf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.basket.BasketFragment;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.AppUtils;
import ru.dalnedor.otf.core.LocalCache;
import ru.dalnedor.otf.core.adapter.ProductAdapter;
import ru.dalnedor.otf.core.model.CartItem;
import ru.dalnedor.otf.core.model.Product;
import ru.dalnedor.otf.core.prefs.ColorPrefs;

/** The catalog's products; a tap puts one into the cart, the cart button opens the basket. */
public class MainActivity extends BaseActivity {
    private TextView cartText;
    private TextView bannerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        cartText = findViewById(R.id.tvCart);
        bannerText = findViewById(R.id.tvBanner);
        RecyclerView products = findViewById(R.id.rvProducts);

        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(ColorPrefs.getToolbarTextColor(this));
        toolbar.setBackgroundColor(ColorPrefs.getToolbarColor(this));
        cartText.setTextColor(ColorPrefs.getAccentColor(this));
        bannerText.setTextColor(ColorPrefs.getTextColor(this));
        bannerText.setBackgroundColor(ColorPrefs.getMessageBackgroundColor());
        findViewById(R.id.layout).setBackgroundColor(ColorPrefs.getBackgroundColor(this));

        products.setLayoutManager(new LinearLayoutManager(this));
        products.setAdapter(new ProductAdapter(LocalCache.getProducts(), ViewGroup.LayoutParams.MATCH_PARENT, this::addToCart));
        cartText.setOnClickListener(this::openBasket);
        bannerText.setOnClickListener(v -> v.setVisibility(View.GONE));
        refreshToolbar();
    }

    private void addToCart(Product product) {
        App.getHelper().addToCart(product, 1);
        refreshToolbar();
    }

    private void openBasket(View view) {
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new BasketFragment()).addToBackStack(null).commit();
    }

    /** The cart's count and the catalog sum of its lines (the server's reply may be older than the cart). */
    public void refreshToolbar() {
        float sum = 0;
        for (CartItem item : App.getHelper().getCartItems())
            if (!item.isGift())
                sum += item.getProduct().getPrice() * item.getCount();
        cartText.setText("Корзина: " + App.getHelper().getCartCount() + " · " + AppUtils.formatPrice(sum));
    }

    public void showPromoMessage(String message) {
        bannerText.setText(message);
        bannerText.setVisibility(View.VISIBLE);
    }
}
