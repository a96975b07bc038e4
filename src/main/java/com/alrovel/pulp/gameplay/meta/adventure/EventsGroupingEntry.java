/*
 * Holds one event's id and an on/off value for each EventFlag, stored in a Boolean list whose
 * positions are the flags' index values, not their ordinals. The constructor fills one false per
 * enum constant, so every index (0 to 44) has a slot before setFlag or JSON loading writes to it.
 * isFlagSet reads a slot and treats a list that is too short, empty or holds null as "not set".
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class EventsGroupingEntry {

    public enum EventFlag {
        Adventure01(1),
        Adventure02Sector1(2),
        Adventure02Sector2(3),
        Adventure02Sector3(4),
        Adventure03Sector1(5),
        Adventure03Sector2(6),
        Adventure05Sector1(7),
        Adventure05Sector2(8),
        Adventure05Sector3(9),
        Adventure06Sector1(10),
        Adventure06Sector2(11),
        SmallBattle(12),
        MediumBattle(13),
        LargeBattle(14),
        ForcedBattle(15),
        GenericBattle(16),
        /**
         * This constant and the next carry an alias flag and an inverted marker, but nothing in
         * this class reads alias or invert, so setFlag and isFlagSet treat NonForcedBattle as its
         * own slot 38.
         */
        NonForcedBattle(38, ForcedBattle, true),
        NonGenericBattle(39, GenericBattle, true),
        Merchant(17),
        Recruiter(18),
        RestingPlace(19),
        Flavour(20),
        Loot(21),
        Goodie(22),
        Accident(23),
        Boring(24),
        Variation(25),
        Start(26),
        End(27),
        StoryClue(28),
        Transition(29),
        OutOfFuel(30),
        TeamDied(31),
        TeamDiedFenrir(32),
        TeamDiedDonut(33),
        HelpNeeded(34),
        RescueNeeded(35),
        FenrirDied(36),
        DonutDied(37),
        NoJeep(40),
        NoJeepExclusive(41),
        Special(42),
        Nazi(43),
        Undead(44),
        Testing(0);

        /**
         * Position of this flag in eventFlags; the 45 constants use each value from 0 to 44
         * exactly once, so the list sized by values() covers every index.
         */
        public int index;
        EventFlag(int index) {
            this.index = index;
        }

        EventFlag(int index, EventFlag alias, boolean inverted) {
            this.alias = alias;
            this.invert = inverted;
            this.index = index;
        }

        public EventFlag alias = null;
        public boolean invert = false;
    }

    @JsonSerialize
    public String eventId;

    @JsonSerialize(array = @JsonArray(Boolean.class))
    public Array<Boolean> eventFlags = new Array<>(EventFlag.values().length);

    public boolean isVariation;

    public EventsGroupingEntry() {
        // Pre-filling is needed because Array.set only replaces existing entries; without it
        // setFlag on an empty list would fail.
        for(int i = 0; i < EventFlag.values().length; i++) {
            eventFlags.add(false);
        }
    }

    public void setFlag(EventFlag flag, boolean set) {
        eventFlags.set(flag.index,set);
    }

    public boolean isFlagSet(EventFlag flag) {
        // A list loaded from JSON may be shorter than the enum, for example with 20 entries, so
        // Undead (44) reads as false instead of throwing.
        if( flag.index >= eventFlags.size || eventFlags.size == 0 )
            return false;
        Boolean ret = eventFlags.get(flag.index);
        // A null entry is treated as false rather than unboxed, which would throw.
        if( ret == null )
            return false;
        return ret;
    }
}
