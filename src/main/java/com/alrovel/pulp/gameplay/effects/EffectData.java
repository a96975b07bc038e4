/*
 * Gives every effect definition a string id, which Effects uses as its lookup key.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.json.annotations.JsonSerializable;

@JsonSerializable interface EffectData {
    String getId();
}
