/*
 * Copies four cart lists into one flat list in a fixed order. When showCutlery is set, one extra
 * row past the end shows the bonus count. Cart lines have view type 0 and the extra row type 1,
 * and a tap passes the line, or null for the extra row, to the listener. updateLists and
 * removeItem change only the flat copy, so the caller's lists stay as they are.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.listener.OnAddressEditListener;
import ru.dalnedor.otf.core.model.CartItem;
import ru.dalnedor.otf.core.prefs.ColorPrefs;

/**
 * Basket lines in order: products (with gifts), accessories, additional and special products, then
 * the cutlery row when the reminder is on. A tap asks to edit the line (null for the cutlery row).
 */
public class BasketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<CartItem> items = new ArrayList<>();
    private final OnAddressEditListener<CartItem> listener;
    private final boolean showCutlery;
    private int bonusCount;

    public BasketAdapter(List<CartItem> products, List<CartItem> accessories, List<CartItem> additionalProducts,
                         List<CartItem> specialProducts, OnAddressEditListener<CartItem> listener, boolean showCutlery) {
        this.listener = listener;
        this.showCutlery = showCutlery;
        updateLists(products, accessories, additionalProducts, specialProducts);
    }

    public void updateLists(List<CartItem> products, List<CartItem> accessories, List<CartItem> additionalProducts, List<CartItem> specialProducts) {
        // Clearing first makes each call replace the content rather than append to it. For
        // example, 2 products, 1 accessory, 0 additional and 1 special give positions 0–1, 2 and
        // 3, with the cutlery row at 4 when shown.
        items.clear();
        items.addAll(products);
        items.addAll(accessories);
        items.addAll(additionalProducts);
        items.addAll(specialProducts);
        notifyDataSetChanged();
    }

    /** The line at the position, or null for the cutlery row. */
    public CartItem getItem(int position) {
        // Any position at or past items.size() can only be the cutlery row, because getItemCount
        // adds at most one row.
        return position < items.size() ? items.get(position) : null;
    }

    public int getProductId(int position) {
        // Valid only for cart lines. At the cutlery position, get goes past the list and throws
        // IndexOutOfBoundsException.
        return items.get(position).getProduct().getId();
    }

    public void removeItem(int productId) {
        // Gift lines stay even when they carry the same product id. Removing product 7 drops its
        // paid lines but keeps a gift of product 7.
        items.removeIf(item -> !item.isGift() && item.getProduct().getId() == productId);
        notifyDataSetChanged();
    }

    public int getBonusCount() {
        return bonusCount;
    }

    public void setBonusCount(int count) {
        bonusCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // ItemSwipeCallback allows swipes only on type 0, so the cutlery row (type 1) cannot be
        // swiped.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the item_row layout; only the binding differs.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CartItem item = getItem(position);
        View view = holder.itemView;
        TextView name = view.findViewById(R.id.tvName), mods = view.findViewById(R.id.tvDescription), price = view.findViewById(R.id.tvPrice);
        name.setTextColor(ColorPrefs.getTextColor(view.getContext()));
        price.setTextColor(ColorPrefs.getTextColor(view.getContext()));
        mods.setTextColor(ColorPrefs.getSecondaryTextColor(view.getContext()));
        // The null check comes first because the cutlery row has no item.
        boolean hasMods = item != null && item.getModifiers() != null && !item.getModifiers().isEmpty();
        mods.setVisibility(hasMods ? View.VISIBLE : View.GONE);
        if (item == null) {
            name.setText("Приборы");
            price.setText(String.valueOf(bonusCount));
        } else {
            name.setText(item.getCount() + " × " + item.getName());
            mods.setText(item.getModifiers());
            price.setText(item.getPrice());
        }
        // The item captured at bind time goes to the listener, so the cutlery row passes null.
        view.setOnClickListener(v -> listener.onAddressEdit(item));
    }

    @Override
    public int getItemCount() {
        // One extra row is counted past the cart lines when cutlery is shown.
        return items.size() + (showCutlery ? 1 : 0);
    }
}
