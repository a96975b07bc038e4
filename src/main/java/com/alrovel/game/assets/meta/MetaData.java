/*
 * Abstract base for typed metadata: each subclass exposes its value, a new copy and an integer
 * hash.
 */
package com.alrovel.game.assets.meta;

import com.badlogic.gdx.json.annotations.JsonSerializable;

@JsonSerializable(dynamic = true)
abstract public class MetaData<T> {

    abstract public T getValue();
    abstract public MetaData getClone();
    abstract public int getValueHash();
}
