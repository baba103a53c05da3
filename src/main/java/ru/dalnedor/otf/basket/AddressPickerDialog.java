package ru.dalnedor.otf.basket;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.LocalCache;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.model.DeliveryZone;
import ru.dalnedor.otf.core.model.PickupPoint;
import ru.dalnedor.otf.core.prefs.AddressPrefs;

/** The delivery zones, or the pickup points, to choose from; the choice goes to the helper and the listener. */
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean pickup = requireArguments().getInt("delivery_type") == DeliveryType.PICKUP.ordinal();
        List<DeliveryZone> zones = LocalCache.getDeliveryZones();
        List<PickupPoint> points = LocalCache.getPickupPoints();
        String[] names = new String[pickup ? points.size() : zones.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = pickup ? points.get(i).getAddress() : zones.get(i).getName();
        return new AlertDialog.Builder(requireContext())
                .setTitle(pickup ? AddressPrefs.getPickupPointLabel(requireContext()) : getString(R.string.delivery_region))
                .setItems(names, (d, i) -> {
                    if (pickup)
                        App.getHelper().setPickupPoint(points.get(i));
                    else
                        App.getHelper().setDeliveryZone(zones.get(i));
                    if (listener != null)
                        listener.onAddressSelected(names[i]);
                    dismiss();
                })
                .create();
    }
}
