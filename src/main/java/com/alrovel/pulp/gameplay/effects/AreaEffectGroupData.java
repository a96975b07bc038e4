/*
 * Describes a named group of area effects: each entry names an area effect by id, with how many to
 * play (1 if omitted) and a timespan, and getId gives the key Effects looks the group up by.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable public class AreaEffectGroupData implements EffectData {

    public String getId() { return id; }

    @JsonSerialize
    public String id;

    @JsonSerialize
    public Effect[] effects;

    @JsonSerializable
    public static class Effect {
        @JsonSerialize
        public String id;
        @JsonSerialize
        public int count = 1;
        @JsonSerialize
        public float timespan;
    }

}
