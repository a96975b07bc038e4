/*
 * Lists the eight compass directions clockwise from North, plus Keep, each with a normalised
 * direction vector; Keep's zero vector stays zero.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.math.Vector2;

public enum UnitAnimationView {

    North(0, 1),
    NorthEast(1, 1),
    East(1, 0),
    SouthEast(1, -1),
    South(0, -1),
    SouthWest(-1, -1),
    West(-1, 0),
    NorthWest(-1, 1),
    Keep(0, 0);

    private static final UnitAnimationView[] values = UnitAnimationView.values();

    private final Vector2 direction;

    UnitAnimationView(int x, int y) {
        this.direction = new Vector2(x, y).nor();
    }

    /**
     * Adds 4 to ordinals below South and 5 from South on, then takes mod 9 to skip Keep: East (2)
     * gives 6, West, and West (6) gives 11 % 9 = 2, East.
     */
    public UnitAnimationView invert() {
        if (this == UnitAnimationView.Keep) return UnitAnimationView.Keep;
        int idx = ordinal();
        idx += idx < 4 ? 4 : 5;
        return UnitAnimationView.values[idx % 9];
    }

    public Vector2 getDirection() {
        return direction;
    }

    public static UnitAnimationView byOrdinal(int ordinal) {
        return values[ordinal];
    }

    /**
     * Returns eight, because Keep is last and is left out.
     */
    public static int count() {
        return values.length - 1;
    }
}
