package com.badlogic.gdx.checksum;

import java.nio.charset.StandardCharsets;

/**
 * A CRC-32 checksum value (the zip/PNG polynomial). The hash code is the checksum itself, so a
 * CRC32 and its int value can be used interchangeably as keys.
 */
public final class CRC32 {

    public static final CRC32 Zero = new CRC32(0);

    private int value;

    private CRC32(int value) {
        this.value = value;
    }

    public static CRC32 valueOf(int value) {
        return new CRC32(value);
    }

    /** The checksum of the UTF-8 bytes of the text, as a new instance. */
    public static CRC32 calculateString(String text) {
        return calculateString(new CRC32(0), text);
    }

    /** Stores the checksum of the UTF-8 bytes of the text in out, replacing its value. */
    public static CRC32 calculateString(CRC32 out, String text) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        out.value = (int) crc.getValue();
        return out;
    }

    public static void reset(CRC32 crc) {
        crc.value = 0;
    }

    public static boolean isNullOrZero(CRC32 crc) {
        return crc == null || crc.value == 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CRC32 && ((CRC32) other).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toHexString(value);
    }
}
