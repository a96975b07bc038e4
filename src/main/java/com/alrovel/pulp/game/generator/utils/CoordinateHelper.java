/*
 * Declares an empty utility class that has no members.
 */
package com.alrovel.pulp.game.generator.utils;

public class CoordinateHelper {
}
