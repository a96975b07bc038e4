/*
 * Metadata wrapping one enum constant, serialized under the name "enum"; cloning reuses the same
 * constant.
 */
package com.alrovel.game.assets.meta;

import com.badlogic.gdx.json.annotations.JsonSerialize;

public class MetaDataEnum extends MetaData<Enum> {

    @JsonSerialize(name = "enum")
    public Enum anEnum;

    public MetaDataEnum() {
    }

    public MetaDataEnum(final Enum anEnum) {
        this.anEnum = anEnum;
    }

    @Override
    public Enum getValue() {
        return anEnum;
    }

    @Override
    public MetaDataEnum getClone() {
        return new MetaDataEnum(anEnum);
    }

    @Override
    public int getValueHash() {
        // The hash is the ordinal, so the third declared constant gives 2.
        return anEnum.ordinal();
    }
}
