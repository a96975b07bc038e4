/*
 * Trail spawner settings loaded through JSON annotations; delay is in the same time units as the
 * update deltas.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector3;

@JsonSerializable
public class TrailSpriteData {
    @JsonSerialize public float delay;
    @JsonSerialize public String[] sprites;
    @JsonSerialize public boolean castShadow = false;
    /**
     * Added to each truncated spawn position.
     */
    @JsonSerialize public IntVector3 offset = IntVector3.ZERO;
}
