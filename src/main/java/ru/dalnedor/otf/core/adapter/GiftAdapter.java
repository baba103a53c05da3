package ru.dalnedor.otf.core.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.core.model.Product;

/** SKELETON */
public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public GiftAdapter(List<Product> products) {
    }

    public int getProductId() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
