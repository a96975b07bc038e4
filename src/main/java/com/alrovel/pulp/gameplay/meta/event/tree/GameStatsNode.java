/*
 * Event node that adds an amount to a chosen game statistic, optionally restricted by a filter.
 * The three settings are serialized and edited through the property editor.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.game.progress.GameStatsType;

public class GameStatsNode extends EventNode {
    public enum FilterType {
        None,
        WomenOnly
    }

    /**
     * Statistic to change; it defaults to ArmorRestored, and sortIndex 0 lists it first.
     */
    @JsonSerialize
    @ObjectProperty(label = "State Type", sortIndex = 0)
    public GameStatsType type = GameStatsType.ArmorRestored;
    @JsonSerialize
    @ObjectProperty(label = "Amount", sortIndex = 1)
    public int amount = 0;
    /**
     * Restricts whom the change counts for; None applies no restriction.
     */
    @JsonSerialize
    @ObjectProperty(label = "Filter", sortIndex = 2)
    public FilterType filter = FilterType.None;

    public GameStatsNode() { }

    @Override
    public String getName() {
        return "GameState Node";
    }

    @Override
    public EventNode getClone() {
        GameStatsNode node = new GameStatsNode();
        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.id = id;
        node.introNode = introNode;
        node.type = type;
        node.amount = amount;
        node.filter = filter;
        return node;
    }
}
