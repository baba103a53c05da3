package ru.dalnedor.otf.hash;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class HexFormatter extends Lambda implements Function1 {
    public static final HexFormatter INSTANCE = new HexFormatter();
    HexFormatter() {
        super(1);
    }

    public final CharSequence formatHex(byte b) {
        String s = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
        return s;
    }

    @Override
    public Object invoke(Object o) {
        return formatHex(((Number) o).byteValue());
    }
}
