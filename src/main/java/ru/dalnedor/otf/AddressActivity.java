package ru.dalnedor.otf;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.Dialogs;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.prefs.AppInfo;

/** Adds an address, or edits the one passed as JSON under "address"; returns RESULT_OK once saved. */
public class AddressActivity extends BaseActivity {
    private static final int[] FIELDS = {R.id.editStreet, R.id.editHouse, R.id.editApartment, R.id.editEntrance, R.id.editFloor, R.id.editIntercom, R.id.editComment};
    private Address edited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        edited = new Gson().fromJson(getIntent().getStringExtra("address"), Address.class);
        setScreen(edited == null ? "Новый адрес" : "Изменить адрес", getLayoutInflater().inflate(R.layout.activity_address, null));
        if (edited != null) {
            String[] values = values(edited);
            for (int i = 0; i < FIELDS.length; i++)
                field(i).setText(values[i]);
        }
        findViewById(R.id.btnSave).setOnClickListener(this::onSaveClick);
    }

    private EditText field(int i) {
        return findViewById(FIELDS[i]);
    }

    private static String[] values(Address a) {
        return new String[]{a.getStreet(), a.getHouse(), a.getApartment(), a.getEntrance(), a.getFloor(), a.getIntercom(), a.getComment()};
    }

    private void onSaveClick(View v) {
        String[] f = new String[FIELDS.length];
        for (int i = 0; i < f.length; i++)
            f[i] = field(i).getText().toString().trim();
        if (f[0].isEmpty() || f[1].isEmpty()) {
            Dialogs.showMessage(this, "Пожалуйста, укажите улицу и дом");
            return;
        }
        Address address = new Address(f[0], f[1], f[2], f[3], f[4], f[5], f[6]);
        List<Address> addresses = AppInfo.getAddresses(this);
        int index = -1;
        for (int i = 0; edited != null && i < addresses.size(); i++)
            if (Arrays.equals(values(addresses.get(i)), values(edited)))
                index = i;
        if (index < 0)
            addresses.add(address);
        else
            addresses.set(index, address);
        AppInfo.saveAddresses(this, addresses);
        setResult(RESULT_OK);
        finish();
    }
}
