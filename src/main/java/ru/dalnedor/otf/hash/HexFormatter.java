/*
 * Formats one byte as two lowercase hex digits; Md5Kt passes it to joinToString to turn a digest
 * into text.
 */
package ru.dalnedor.otf.hash;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class HexFormatter extends Lambda implements Function1 {
    public static final HexFormatter INSTANCE = new HexFormatter();
    HexFormatter() {
        super(1);
    }

    public final CharSequence formatHex(byte b) {
        // A negative byte prints in two's-complement form, e.g. -1 gives "ff".
        return String.format("%02x", b);
    }

    @Override
    public Object invoke(Object o) {
        return formatHex(((Number) o).byteValue());
    }
}
