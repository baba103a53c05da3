/*
 * A latitude and longitude pair, carried as strings, that is sent when asking for cities by
 * coordinates.
 */
package ru.dalnedor.otf.core.model.request;

public class CoordinatesRequest {
    public final String latitude;
    public final String longitude;

    public CoordinatesRequest(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
