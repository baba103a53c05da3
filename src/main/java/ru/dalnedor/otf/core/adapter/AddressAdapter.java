/*
 * Lists addresses as radio rows. A tap marks that address alone as selected, redraws every row and
 * tells the selection listener; a long press or the edit text hands the address to the edit
 * listener. The list belongs to the caller, and the selected flags live on the Address objects, so
 * getSelectedAddress reads the state the last tap left behind.
 */
package ru.dalnedor.otf.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.listener.OnAddressEditListener;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.prefs.ColorPrefs;

/** The stored addresses: a tap selects one, "Изменить" or a long press edits it. */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.Holder> {
    public interface OnAddressSelectedListener {
        void onAddressSelected(Address address);
    }

    private final List<Address> addresses;
    private final OnAddressSelectedListener selectedListener;
    private final OnAddressEditListener<Address> editListener;

    public AddressAdapter(List<Address> addresses, OnAddressSelectedListener selectedListener, OnAddressEditListener<Address> editListener) {
        this.addresses = addresses;
        this.selectedListener = selectedListener;
        this.editListener = editListener;
    }

    /**
     * Returns the first address flagged selected, or null when none is, for example before any tap
     * if no address arrived selected.
     */
    public Address getSelectedAddress() {
        for (Address address : addresses)
            if (address.isSelected())
                return address;
        return null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Address address = addresses.get(position);
        holder.radio.setText(address.toString());
        // Colours are read from ColorPrefs on every bind, so rebound rows pick up the current
        // scheme.
        holder.radio.setTextColor(ColorPrefs.getTextColor(holder.itemView.getContext()));
        holder.edit.setTextColor(ColorPrefs.getAccentColor(holder.itemView.getContext()));
        holder.radio.setChecked(address.isSelected());
        holder.radio.setOnClickListener(v -> {
            // Clearing every other flag keeps at most one address selected. Identity (==) is
            // compared, so two equal-looking addresses are still told apart. The full redraw
            // unchecks the row that was checked before.
            for (Address a : addresses)
                a.setSelected(a == address);
            notifyDataSetChanged();
            selectedListener.onAddressSelected(address);
        });
        holder.radio.setOnLongClickListener(v -> {
            editListener.onAddressEdit(address);
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        });
        holder.edit.setOnClickListener(v -> editListener.onAddressEdit(address));
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton radio;
        final TextView edit;

        Holder(View view) {
            super(view);
            radio = view.findViewById(R.id.rbAddress);
            edit = view.findViewById(R.id.tvEdit);
        }
    }
}
