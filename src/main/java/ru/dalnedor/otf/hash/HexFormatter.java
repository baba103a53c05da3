package ru.dalnedor.otf.hash;

import java.util.Arrays;

import kotlin.d0.c.l;
import kotlin.d0.d.j_2;

final class HexFormatter extends j_2 implements l {
    public static final HexFormatter INSTANCE = new HexFormatter();
    HexFormatter() {
        super(1);
    }

    public final CharSequence formatHex(byte b) {
        String s = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
        return s;
    }

    @Override
    public Object j(Object o) {
        return formatHex(((Number) o).byteValue());
    }
}
