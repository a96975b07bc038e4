package com.alrovel.pulp.gameplay.map.layer;

/** A marker interface for a Layer of a Map.
 */
public interface Layer {
}
