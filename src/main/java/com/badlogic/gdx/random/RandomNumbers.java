package com.badlogic.gdx.random;

import com.badlogic.gdx.utils.Array;

/**
 * Random values drawn from a {@link XoRoShiRo128Plus} generator. Like {@code MathUtils.random},
 * integer ranges include both ends: nextInt(3) returns 0, 1, 2 or 3.
 */
public class RandomNumbers {

    private final XoRoShiRo128Plus prng;

    public RandomNumbers(XoRoShiRo128Plus prng) {
        this.prng = prng;
    }

    /** Restarts the generator from the given state. */
    public void seed(long seed0, long seed1) {
        prng.seed(seed0, seed1);
    }

    /** Writes the generator state to out[0] and out[1]. */
    public void getSeed(long[] out) {
        prng.getSeed(out);
    }

    public long nextLong() {
        return prng.next();
    }

    /** A value from 0 to range, both included. */
    public int nextInt(int range) {
        return nextInt(0, range);
    }

    /** A value from start to end, both included; start if end is below start. */
    public int nextInt(int start, int end) {
        long count = (long) end - start + 1;
        if (count <= 0) return start;
        // The upper 32 bits scaled to [0, count).
        return (int) (start + (((prng.next() >>> 32) * count) >>> 32));
    }

    /** A value from 0 (included) to 1 (excluded). */
    public float nextFloat() {
        return (prng.next() >>> 40) * 0x1.0p-24f;
    }

    /** A value from start (included) to end (excluded). */
    public float nextFloat(float start, float end) {
        return start + nextFloat() * (end - start);
    }

    public boolean nextBoolean() {
        return prng.next() < 0;
    }

    /** One of the values, each equally likely. */
    public int nextIn(int... values) {
        return values[nextInt(values.length - 1)];
    }

    /** One of the values, each equally likely. */
    public <T> T nextIn(T[] values) {
        return values[nextInt(values.length - 1)];
    }

    /** One of the items, each equally likely; null if the array is empty. */
    public <T> T nextInArray(Array<T> array) {
        if (array.size == 0) return null;
        return array.get(nextInt(array.size - 1));
    }
}
