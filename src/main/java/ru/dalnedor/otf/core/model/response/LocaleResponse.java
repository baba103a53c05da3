package ru.dalnedor.otf.core.model.response;

import java.util.List;
import java.util.Map;

import ru.dalnedor.otf.core.model.ApiResponse;

/** Phone format and the texts of the current locale. */
public class LocaleResponse extends ApiResponse<Object> {
    public String phoneCode;
    public String phoneMask;
    public String phoneHint;
    public Map<String, String> texts;
    public List<String> welcomeScreens;
}
