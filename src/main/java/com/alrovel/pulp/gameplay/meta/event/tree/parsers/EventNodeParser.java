/*
 * Defines the base for per-node parsers that drive an event tree. A parser is given a node and a
 * supplier of the timeline, party, player and random numbers. It reports progress through a status
 * that starts as Active. Subclasses act in onActivate, clean up in onDeactivate, and may offer a
 * UI actor. A helper turns global tree variables into displayable values.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.pulp.gameplay.TimeLine;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.i18n.I18NGroup;

public abstract class EventNodeParser<T extends EventNode> {

    /**
     * Gives parsers access to the timeline, the party, the exploration player and a random number
     * source.
     */
    public interface EventNodeParserSupplier {
        TimeLine getTimeLine();
        Party getParty();
        ExplorationPlayer getPlayer();
        RandomNumbers random();
    }

    public enum EventNodeParserStatus {
        Active,
        Success,
        Failure,
        Skip,
        Finished
    }

    /**
     * Static, so the flag applies to every parser at once.
     */
    public static boolean inDebugMode = false;

    protected EventNodeParserSupplier supplier;
    private EventNodeParserStatus status = EventNodeParserStatus.Active;
    protected T node;

    /**
     * Resetting the status to Active lets one parser instance be reused for a new node.
     */
    public void setEventNode(T eventNode) {
        this.node = eventNode;
        setStatus(EventNodeParserStatus.Active);
    }

    public void setSupplier(EventNodeParserSupplier supplier) {
        this.supplier = supplier;
    }

    public EventNodeParserStatus getStatus() { return this.status; }

    public void setStatus(EventNodeParserStatus status) { this.status = status; }

    public abstract void onActivate(EventTreeParser treeParser);
    public abstract void onDeactivate(EventTreeParser treeParser);
    public abstract Actor getNodeUI(EventTreeParser treeParser);

    /**
     * Returns null for a missing key, and enums and strings unchanged. An Entity becomes its name
     * localized through the GameUI group. Any other type gives a text message: an Integer stored
     * under "count" yields "{Invalid type 'Integer' for variable 'count'".
     */
    protected Object getGlobalVariable(EventTreeParser treeParser, String key) {
        Object value = treeParser.getGlobalVariable(key, Object.class);
        if (value == null) {
            return null;
        }
        if (value.getClass().isEnum()) {
            return value;
        }
        else if (value instanceof String) {
            return value;
        }
        else if (value instanceof Entity) {
            return I18NGroup.GameUI.localize(((Entity) value).name);
        }
        return "{Invalid type '" + value.getClass().getSimpleName() + "' for variable '" + key + "'";
    }
}
