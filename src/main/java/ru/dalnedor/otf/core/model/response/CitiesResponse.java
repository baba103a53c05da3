/*
 * Reply whose item list holds the cities on offer.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ApiResponse;
import ru.dalnedor.otf.core.model.CityItem;

public class CitiesResponse extends ApiResponse<CityItem> {
}
