package ru.dalnedor.otf.hash;

import java.security.MessageDigest;

public final class Md5Kt {
    // Lowercase hex MD5 of the UTF-8 bytes of the string
    public static final String md5Hex(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digestBytes = messageDigest.digest(string.getBytes(kotlin.text.Charsets.UTF_8));
            // Joins the digest bytes as hex pairs without a separator
            return kotlin.collections.ArraysKt.joinToString(digestBytes, "", "", "", -1, "...", HexFormatter.INSTANCE);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
