/*
 * Metadata holding one string, cloned by reference; its hash sums the character codes.
 */
package com.alrovel.game.assets.meta;

import com.badlogic.gdx.json.annotations.JsonSerialize;

public class MetaDataString extends MetaData<String> {

    @JsonSerialize()
    public String string;

    public MetaDataString() {
    }

    public MetaDataString(final String string) {
        this.string = string;
    }

    @Override
    public String getValue() {
        return string;
    }

    @Override
    public MetaDataString getClone() {
        return new MetaDataString(string);
    }

    @Override
    public int getValueHash() {
        char[] chars = string.toCharArray();
        int hash = 0;
        // The sum ignores order: "ab" gives 97 + 98 = 195, and so does "ba".
        for (int i = 0; i < chars.length;i++)
            hash += chars[i];
        return hash;
    }
}
