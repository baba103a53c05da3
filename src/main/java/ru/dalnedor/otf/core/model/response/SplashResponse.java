/*
 * Reply with the URLs of the splash image and the top and bottom banners. Each URL starts as an
 * empty string, so a missing one reads as empty, not null.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ApiResponse;

public class SplashResponse extends ApiResponse<Object> {
    private String splashUrl = "";
    private String topUrl = "";
    private String bottomUrl = "";

    public String getSplashUrl() {
        return splashUrl;
    }

    public String getTopUrl() {
        return topUrl;
    }

    public String getBottomUrl() {
        return bottomUrl;
    }
}
