/*
 * One lootbox choice, valid for sectors from minSector to maxSector inclusive.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable
public class LootboxConfiguration {

    @JsonSerialize
    public String lootboxId;

    @JsonSerialize
    public int minSector;

    @JsonSerialize
    public int maxSector;

}
