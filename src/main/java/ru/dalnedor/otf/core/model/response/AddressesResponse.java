/*
 * Reply that carries the stored addresses as its item list.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.ApiResponse;

public class AddressesResponse extends ApiResponse<Address> {
}
