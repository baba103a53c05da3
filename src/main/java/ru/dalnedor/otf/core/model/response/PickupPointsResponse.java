/*
 * Reply whose item list holds the points where orders can be collected.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ApiResponse;
import ru.dalnedor.otf.core.model.PickupPoint;

public class PickupPointsResponse extends ApiResponse<PickupPoint> {
}
