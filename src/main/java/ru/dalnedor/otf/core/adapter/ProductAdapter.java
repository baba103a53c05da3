package ru.dalnedor.otf.core.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.core.model.Product;

/** SKELETON */
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnProductClickListener {
        void onProductClick(Product product);
    }

    public ProductAdapter(List<Product> products, int itemWidth, OnProductClickListener listener) {
    }

    public void updateItems(List<Product> products) {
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
