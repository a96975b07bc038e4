package com.badlogic.gdx.random;

/**
 * The xoroshiro128+ generator (Blackman and Vigna, 2018 constants). The seed is the full 128-bit
 * state: {@link #getSeed(long[])} returns what a new generator needs to continue the sequence,
 * so the same seed always gives the same sequence. An all-zero seed only ever gives zero.
 */
public class XoRoShiRo128Plus {

    private long s0, s1;

    public XoRoShiRo128Plus(long seed0, long seed1) {
        seed(seed0, seed1);
    }

    void seed(long seed0, long seed1) {
        s0 = seed0;
        s1 = seed1;
    }

    /** The next 64 random bits. */
    public long next() {
        final long a = s0;
        long b = s1;
        final long result = a + b;
        b ^= a;
        s0 = Long.rotateLeft(a, 24) ^ b ^ (b << 16);
        s1 = Long.rotateLeft(b, 37);
        return result;
    }

    /** Writes the current state to out[0] and out[1]. */
    public void getSeed(long[] out) {
        out[0] = s0;
        out[1] = s1;
    }
}
