package ru.dalnedor.otf.core.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.core.listener.OnAddressEditListener;
import ru.dalnedor.otf.core.model.Address;

/** SKELETON */
public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnAddressSelectedListener {
        void onAddressSelected(Address address);
    }

    private final List<Address> addresses;

    public AddressAdapter(List<Address> addresses, OnAddressSelectedListener selectedListener, OnAddressEditListener<Address> editListener) {
        this.addresses = addresses;
    }

    public Address getSelectedAddress() {
        return null;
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
