package ru.dalnedor.otf.core.model.response;

import java.util.Map;

import ru.dalnedor.otf.core.model.ApiResponse;

/** Colours by name ("background", "accent", ...) as "#RRGGBB" strings. */
public class ColorSchemeResponse extends ApiResponse<Object> {
    private Map<String, String> colorScheme;

    public Map<String, String> getColorScheme() {
        return colorScheme;
    }
}
