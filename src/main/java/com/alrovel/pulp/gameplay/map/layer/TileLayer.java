/*
 * Carries no state or behaviour; it only gives tiles a Layer type.
 */
package com.alrovel.pulp.gameplay.map.layer;

public class TileLayer implements Layer {
}
