package ru.dalnedor.otf.core.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.otf.core.model.PaymentType;

/** SKELETON */
public class PaymentMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnPaymentTypeSelectedListener {
        void onPaymentTypeSelected(PaymentType type);
    }

    public PaymentMethodAdapter(List<PaymentType> types, OnPaymentTypeSelectedListener listener) {
    }

    public PaymentType getSelectedPaymentType() {
        return null;
    }

    public String getChangeFrom() {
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
