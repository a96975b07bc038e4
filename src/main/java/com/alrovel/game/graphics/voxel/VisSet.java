/*
 * Holds an object's visibility stage, which starts at Update and goes back to Update on
 * invalidate. The static debug flag is shared by all instances and is not read here.
 */
package com.alrovel.game.graphics.voxel;

public abstract class VisSet {
    public static enum VisState {
        Update,
        Render,
        PostProcess,
        None
    }

    private VisState state = VisState.Update;
    public static boolean debugSkipVisUpdates = false;

    public void invalidate() {
        setVisState(VisState.Update);
    }

    public VisState getVisState() {
        return state;
    }

    public void setVisState(VisState state) {
        this.state = state;
    }
}
