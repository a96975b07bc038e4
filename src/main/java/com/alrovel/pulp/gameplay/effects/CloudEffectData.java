/*
 * Cloud settings read from JSON, with defaults: off unless enable is set, 30 clouds from sprite
 * set "adv01" at alpha 0.6 and scale 1, moving at 45 degrees with speed 12 plus or minus 4. Combat
 * and event scenes are both allowed by default.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable
public class CloudEffectData {

    @JsonSerialize
    public boolean enable = false;
    @JsonSerialize
    public boolean useInCombat = true;
    @JsonSerialize
    public boolean useInEvents = true;
    @JsonSerialize
    public String spriteSet = "adv01";
    @JsonSerialize
    public float alpha = 0.60f;
    @JsonSerialize
    public float scale = 1.0f;
    @JsonSerialize
    public int amount = 30;
    @JsonSerialize
    public int angle = 45;
    @JsonSerialize
    public float speed = 12.0f;
    @JsonSerialize
    public float speedVariance = 4.0f;
}
