/*
 * Metadata wrapping one primitive int, boxed when read through getValue.
 */
package com.alrovel.game.assets.meta;

import com.badlogic.gdx.json.annotations.JsonSerialize;

public class MetaDataInteger extends MetaData<Integer> {

    @JsonSerialize()
    public int integer;

    public MetaDataInteger() {
    }

    public MetaDataInteger(final int integer) {
        this.integer = integer;
    }

    @Override
    public Integer getValue() {
        return integer;
    }

    @Override
    public MetaDataInteger getClone() {
        return new MetaDataInteger(integer);
    }

    @Override
    public int getValueHash() {
        // The value is its own hash, so 42 hashes to 42 and -7 to -7.
        return integer;
    }
}
