/*
 * Describes one end of a link on a Slot: its width, whether it extends left, and the Connector it
 * is joined to, which stays null until setConnectedTo is called.
 */
package com.alrovel.pulp.game.generator.slot;

public class Connector {

    private Connector connectedTo;

    private Slot slot;

    private int width;
    private boolean leftExtend;

    public Connector( Slot slot, int width, boolean leftExtend) {
        this.slot = slot;
        this.width = width;
        this.leftExtend = leftExtend;
    }

    public  int getWidth() {
        return this.width;
    }

    public boolean isLeftExtend() {
        return this.leftExtend;
    }

    /**
     * Sets this side only; the other connector's link is left unchanged.
     */
    public void setConnectedTo(Connector connector) { connectedTo = connector; }

    public Slot getSlot() {
        return slot;
    }

    public Connector getConnectedTo() {
        return connectedTo;
    }
}
