/*
 * Shows the payment types as radio rows with the first one chosen. A tap stores the type, redraws
 * and notifies the listener. Only the row of the chosen cash type shows the change field and the
 * no-change box. Their values are kept in adapter fields by listeners attached once per holder, so
 * they survive rebinding and scrolling; getChangeFrom combines them.
 */
package ru.dalnedor.otf.core.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.model.PaymentType;
import ru.dalnedor.otf.core.prefs.ColorPrefs;

/** One choice among the payment types (the first is chosen); for cash, the amount to change from or "Без сдачи". */
public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.Holder> {
    public interface OnPaymentTypeSelectedListener {
        void onPaymentTypeSelected(PaymentType type);
    }

    private final List<PaymentType> types;
    private final OnPaymentTypeSelectedListener listener;
    private PaymentType selected;
    private String changeFrom = "";
    private boolean noChange;

    public PaymentMethodAdapter(List<PaymentType> types, OnPaymentTypeSelectedListener listener) {
        this.types = types;
        this.listener = listener;
        // An empty list leaves nothing chosen, so getSelectedPaymentType returns null.
        selected = types.isEmpty() ? null : types.get(0);
    }

    public PaymentType getSelectedPaymentType() {
        return selected;
    }

    /** The amount, "Без сдачи", or null when neither is given. */
    public String getChangeFrom() {
        // The no-change box wins over a typed amount. With "500" typed and the box checked, the
        // result is "Без сдачи"; with the box clear and blank text, it is null.
        return noChange ? "Без сдачи" : changeFrom.isEmpty() ? null : changeFrom;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method, parent, false));
        // The listeners are attached when the holder is created, not on bind, so each holder gets
        // exactly one of each and they write to adapter fields rather than to a row's type.
        holder.change.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Trimmed, so text of spaces alone counts as empty.
            @Override public void afterTextChanged(Editable s) { changeFrom = s.toString().trim(); }
        });
        holder.noChange.setOnCheckedChangeListener((v, checked) -> noChange = checked);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PaymentType type = types.get(position);
        holder.radio.setText(type.getTitle());
        holder.radio.setTextColor(ColorPrefs.getTextColor(holder.itemView.getContext()));
        holder.radio.setChecked(type == selected);
        holder.radio.setOnClickListener(v -> {
            selected = type;
            notifyDataSetChanged();
            listener.onPaymentTypeSelected(type);
        });
        // Both tests are needed: the cash row keeps its change fields hidden until cash is the
        // chosen type.
        boolean cash = type == PaymentType.CASH && type == selected;
        holder.changeLayout.setVisibility(cash ? View.VISIBLE : View.GONE);
        if (cash) {
            // Restoring from the fields on bind fires the watcher and the checked listener, which
            // store the same values back.
            holder.change.setText(changeFrom);
            holder.noChange.setChecked(noChange);
        }
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton radio;
        final View changeLayout;
        final EditText change;
        final CheckBox noChange;

        Holder(View view) {
            super(view);
            radio = view.findViewById(R.id.rbPayment);
            changeLayout = view.findViewById(R.id.layoutChange);
            change = view.findViewById(R.id.editChange);
            noChange = view.findViewById(R.id.cbNoChange);
        }
    }
}
