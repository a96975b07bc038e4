/*
 * The roles a SlotGroup can take; SlotManager.hasSlotsAt filters slots by it.
 */
package com.alrovel.pulp.game.generator.slot;

public enum SlotFunction {
    Standard, DoorConnector, Connector, MapBoundary
}
