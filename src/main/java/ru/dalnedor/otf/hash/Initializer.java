package ru.dalnedor.otf.hash;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Prepares request signing at start: a device without MD5 fails here, not on its first request. */
public final class Initializer {
    public static void init(Context context) {
        try {
            MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available, requests can't be signed", e);
        }
    }
}
