package com.badlogic.gdx.lang;

/**
 * A four character code, packed into an int with the first character in the highest byte (the
 * order in which the four bytes are read as a big-endian int).
 */
public class FourCC {

    private final int value;

    public FourCC(int value) {
        this.value = value;
    }

    /**
     * Packs the lower 8 bits of the first four characters.
     */
    public FourCC(String code) {
        if (code.length() != 4) {
            throw new IllegalArgumentException("Not a four character code: '" + code + "'");
        }
        value = ((code.charAt(0) & 0xff) << 24) | ((code.charAt(1) & 0xff) << 16)
                | ((code.charAt(2) & 0xff) << 8) | (code.charAt(3) & 0xff);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FourCC && ((FourCC) other).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
