/*
 * The body that sends a phone number together with a list of addresses; both fields are final and
 * set once in the constructor.
 */
package ru.dalnedor.otf.core.model.request;

import java.util.List;

import ru.dalnedor.otf.core.model.Address;

public class AddressUploadRequest {
    public final String phone;
    public final List<Address> addresses;

    public AddressUploadRequest(String phone, List<Address> addresses) {
        this.phone = phone;
        this.addresses = addresses;
    }
}
