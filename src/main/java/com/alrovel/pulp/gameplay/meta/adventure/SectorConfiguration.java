/*
 * A sector's placement rules: its type, a count range, a draw weight, two behaviour switches and
 * the event group configurations it draws from. This class only holds the data loaded from JSON.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class SectorConfiguration {

    public enum SectorConfigurationType {
        Start,
        StartTwo,
        End,
        EndTwo,
        Important,
        Special,
        Battle,
        StoryClue,
        Transition,
        Default;
        /**
         * values() returns a new array on each call, so this cached copy avoids that allocation;
         * callers must not write to it, since it is shared.
         */
        public final static SectorConfigurationType[] values = values();
    }

    @JsonSerialize
    public SectorConfigurationType type = SectorConfigurationType.Default;

    /**
     * minNumber and maxNumber are stored as loaded; nothing in this class checks that min is not
     * above max.
     */
    @JsonSerialize
    public int minNumber;

    @JsonSerialize
    public int maxNumber;

    @JsonSerialize
    public int dropWeight = 1;

    /**
     * Both switches default to true when the JSON omits them.
     */
    @JsonSerialize
    public boolean preventMultiSpawn = true;

    @JsonSerialize
    public boolean keepTypeHidden = true;

    @JsonSerialize(array = @JsonArray(EventsGroupConfiguration.class))
    public Array<EventsGroupConfiguration> groups = new Array<>();

}
