/*
 * Binds products to item_row cards of a fixed width. The card background colour is set when a card
 * is created. Text colours, description and image visibility are set on each bind, and images are
 * loaded with Glide. updateItems swaps in the whole list and redraws every card.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.AppUtils;
import ru.dalnedor.otf.core.model.Product;
import ru.dalnedor.otf.core.prefs.ColorPrefs;

/** Product cards of a given width: name, description, price and image; a tap hands the product on. */
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnProductClickListener {
        void onProductClick(Product product);
    }

    private List<Product> products;
    private final int itemWidth;
    private final OnProductClickListener listener;

    public ProductAdapter(List<Product> products, int itemWidth, OnProductClickListener listener) {
        this.products = products;
        this.itemWidth = itemWidth;
        this.listener = listener;
    }

    public void updateItems(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        // itemWidth is used as the width in pixels, and the height wraps the content.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The background is set only when a card is created, so reused cards keep the colour from
        // that moment.
        view.setBackgroundColor(ColorPrefs.getCardColor(parent.getContext()));
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Product product = products.get(position);
        View view = holder.itemView;
        int text = ColorPrefs.getTextColor(view.getContext());
        TextView name = view.findViewById(R.id.tvName), description = view.findViewById(R.id.tvDescription), price = view.findViewById(R.id.tvPrice);
        ImageView image = view.findViewById(R.id.ivImage);
        name.setText(product.getName());
        name.setTextColor(text);
        // A null or empty description hides the view. The text is still set, so a reused card does
        // not carry over the old description.
        boolean hasDescription = product.getDescription() != null && !product.getDescription().isEmpty();
        description.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
        description.setText(product.getDescription());
        description.setTextColor(ColorPrefs.getSecondaryTextColor(view.getContext()));
        price.setText(AppUtils.formatPrice(product.getPrice()));
        price.setTextColor(text);
        // Without a URL the image view is hidden rather than loaded, so a card reused from a
        // product with a picture does not show that picture.
        boolean hasImage = product.getImageUrl() != null && !product.getImageUrl().isEmpty();
        image.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (hasImage)
            Glide.with(view).load(product.getImageUrl()).into(image);
        // The product bound at this moment is captured, so the tap passes the product now shown on
        // the card.
        view.setOnClickListener(v -> listener.onProductClick(product));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
