package ru.dalnedor.otf.core.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.core.listener.OnAddressEditListener;
import ru.dalnedor.otf.core.model.CartItem;

/** SKELETON */
public class BasketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public BasketAdapter(List<CartItem> products, List<CartItem> accessories, List<CartItem> additionalProducts,
                         List<CartItem> specialProducts, OnAddressEditListener<CartItem> listener, boolean showCutlery) {
    }

    public void updateLists(List<CartItem> products, List<CartItem> accessories, List<CartItem> additionalProducts, List<CartItem> specialProducts) {
    }

    public CartItem getItem(int position) {
        return null;
    }

    public int getProductId(int position) {
        return 0;
    }

    public void removeItem(int productId) {
    }

    public int getBonusCount() {
        return 0;
    }

    public void setBonusCount(int count) {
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
