/*
 * Time-of-day tags: Always matches any value; otherwise both values must be equal.
 */
package com.alrovel.pulp.graphics.scene;

public enum TimeOfDay {

    Always, Day, Night;

    public boolean matches(TimeOfDay other) {
        return this == Always || other == Always || this == other;
    }
}
