package ru.dalnedor.otf.core.model;

import java.util.ArrayList;
import java.util.List;

/** The common part of every server reply: success flag, error text and codes, message and the item list. */
public class ApiResponse<T> {
    public boolean success;
    public String error = "";
    public String message;
    public int status;
    public int errorCode;
    public List<T> items = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<T> getItems() {
        return items;
    }
}
