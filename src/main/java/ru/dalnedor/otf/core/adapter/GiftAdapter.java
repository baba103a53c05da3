/*
 * Shows products as single-choice rows and keeps the chosen index in selected, which starts at 0.
 * A tap moves the choice and redraws every row, so exactly one stays checked. getProductId returns
 * the id of the product at that index.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.core.model.Product;
import ru.dalnedor.otf.core.prefs.ColorPrefs;

/** The gift choices, one of them chosen (the first at the start). */
public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Product> products;
    private int selected;

    public GiftAdapter(List<Product> products) {
        this.products = products;
    }

    public int getProductId() {
        // With an empty list, index 0 has no product, so get throws.
        return products.get(selected).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckedTextView text = (CheckedTextView) holder.itemView;
        text.setText(products.get(position).getName());
        text.setTextColor(ColorPrefs.getTextColor(text.getContext()));
        text.setChecked(position == selected);
        text.setOnClickListener(v -> {
            // The holder's current adapter position is read at tap time instead of the position
            // captured when the row was bound.
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
