/*
 * Reply to an address upload, carrying only the shared success and error fields.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ApiResponse;

public class AddressUploadResponse extends ApiResponse<Object> {
}
