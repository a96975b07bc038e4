/*
 * Holds one exploration event, meaning its type, editor-visible settings, id, two-long seed, flags
 * and event tree, and reads and writes it as JSON. The JSON reader and writer are built once with
 * a setup that registers EventNode subclasses, so tree nodes come back as their concrete classes.
 * On reading, the id comes from the file name rather than the file contents. getClone makes an
 * independent copy that can carry a different seed.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.alrovel.game.system.ClassCache;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventTree;

import java.io.IOException;

@JsonSerializable
@ObjectPropertyDialog(name = "Event Properties")
public class ExplorationEvent {

    public enum ExplorationEventType {
        Start,
        End,
        Event,
        Encounter,
        Merchant,
        Recruiter,
        RestingPlace,
        Unlock
    }

    @JsonSerialize @ObjectProperty(label = "Event type", sortIndex = 1) public ExplorationEventType eventType = ExplorationEventType.Event;
    @JsonSerialize @ObjectProperty(label = "Point Of Interest", sortIndex = 2) public boolean isPointOfInterest = false;
    @JsonSerialize @ObjectProperty(label = "Event location group", sortIndex = 2, asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.EventLocationGroups)) public String eventLocationGroup = "Random";
    @JsonSerialize @ObjectProperty(label = "Generator", sortIndex = 3, asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.Generators)) public String generator;
    @JsonSerialize public String eventId;
    /**
     * Filled by seed or copied in getClone; ExplorationAI seeds its generator from these two
     * values.
     */
    @JsonSerialize public long[] eventSeed = new long[2];

    /**
     * Unlike the fields around it, this list carries no JsonSerialize annotation.
     */
    public Array<EventsGroupingEntry.EventFlag> flags = new Array<>();

    @JsonSerialize public EventTree eventTree;

    private final static Json reader = AnnotatedJson.newReader(ExplorationEvent.class,
            ExplorationEvent::setupJson);
    private final static Json writer = AnnotatedJson.newWriter(ExplorationEvent.class,
            ExplorationEvent::setupJson);

    public ExplorationEvent() {}

    public ExplorationEvent(ExplorationEventType eventType, EventTree tree) {
        this.eventTree = tree;
        this.eventType = eventType;
    }

    /**
     * Needs a non-null eventTree. A non-null overrideSeed must hold at least two values; null
     * keeps this event's seed.
     */
    public ExplorationEvent getClone(long[] overrideSeed) {
        ExplorationEvent e = new ExplorationEvent();
        e.eventType = eventType;
        e.generator = generator;
        e.eventLocationGroup = eventLocationGroup;
        e.eventId = eventId;
        if(overrideSeed != null) {
            e.eventSeed[0] = overrideSeed[0];
            e.eventSeed[1] = overrideSeed[1];
        } else {
            e.eventSeed[0] = eventSeed[0];
            e.eventSeed[1] = eventSeed[1];
        }
        // The tree is cloned so that later changes to the copy's nodes, such as values restored
        // from a save, leave the source event unchanged.
        e.eventTree = eventTree.getClone();
        e.isPointOfInterest = isPointOfInterest;
        if(flags != null) {
            // A new list, so adding or removing flags on the copy does not affect this event.
            e.flags = new Array<>(flags);
        }
        return e;
    }

    public void seed(RandomNumbers seeder) {
        // Takes two consecutive longs from the seeder, so the result depends on the seeder's
        // state.
        eventSeed[0] = seeder.nextLong();
        eventSeed[1] = seeder.nextLong();
    }

    /**
     * Returns null when an IOException occurs, after logging it. Example: a file named ambush.json
     * gets the eventId "ambush".
     */
    public static ExplorationEvent readFromJson(FileHandle file) {
        ExplorationEvent event = null;
        try {
            event = AnnotatedJson.read(file, ExplorationEvent.class, reader);
            // Runs on the freshly read tree before the id is set.
            event.eventTree.processAfterReading();
            event.eventId = file.nameWithoutExtension();
        } catch (IOException e) {
            PulpHero.log.error("Couldn't load Event from {}", file.path());
        }
        return event;
    }

    public static void writeToJson(ExplorationEvent event, final FileHandle file) {
        // The tree is prepared before writing. A write failure is logged and not thrown.
        event.eventTree.prepareForWriting();
        try {
            AnnotatedJson.write(file, event, writer);
        } catch (IOException e) {
            PulpHero.log.error("Couldn't write Event to {}", file.path());
        }
    }

    private static void setupJson(Json json) {
        // Registers only the EventNode subclasses whose class names contain "event.tree".
        AnnotatedJson.registerSubclasses(json, EventNode.class, ClassCache.get(), filter -> filter.contains("event.tree"));
    }

}
