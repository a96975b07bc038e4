/*
 * One weighted formation choice, with dropWeight defaulting to 1 and the loot drop group id used
 * with it.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable
public class FormationConfiguration {

    @JsonSerialize
    public String formationId;

    @JsonSerialize
    public int dropWeight = 1;

    @JsonSerialize
    public String lootDropGroup;

}
