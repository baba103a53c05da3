package ru.dalnedor.otf.basket;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** SKELETON */
public class AddressPickerDialog extends DialogFragment {
    public interface OnAddressSelectedListener {
        void onAddressSelected(String address);
    }

    private OnAddressSelectedListener listener;

    public static AddressPickerDialog newInstance(int deliveryType) {
        AddressPickerDialog dialog = new AddressPickerDialog();
        Bundle args = new Bundle();
        args.putInt("delivery_type", deliveryType);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }
}
