/*
 * Pairs a marker name with a time stamp. Both fields are final, so a marker can't change after it
 * is built. The three constants supply fixed marker names.
 */
package com.alrovel.pulp.gameplay.commands;

/**
 * Provides time marker name and value
 */
public class TimeMarker
{

    //==========[Constants]===============================================================
    public static final String lastMove = "LastMove";
    public static final String present = "Present";
    public static final String deferred = "LastMoveDeferred";

    //==========[Variables]=======================================================================
    public final float timeStamp;
    public final String name;

    //==========[Buildout]======================================================================
    public TimeMarker(String name, float timeStamp) {
        this.timeStamp = timeStamp;
        this.name = name;
    }
}
