/*
 * Holds the nodes of one exploration map, in insertion order and grouped by sector, together with
 * six special events assigned from outside, such as the team-died and out-of-fuel events. Start
 * and end nodes are found by scanning for the matching event type. getNodeAt hit-tests pixel
 * coordinates against node tile bounds scaled by 32.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class ExplorationMap {

    private Array<ExplorationNode> nodes = new Array<>();
    /**
     * The list for a sector is created when the first node of that sector is added.
     */
    private ObjectMap<Integer, Array<ExplorationNode>> nodesBySector = new ObjectMap<>();
    private ExplorationNode endNode = null;

    private ExplorationEvent teamDiedEvent;
    private ExplorationEvent outOfFuelEvent;
    private ExplorationEvent helpNeededEvent;
    private ExplorationEvent helpDiedEvent;
    private ExplorationEvent rescueNeededEvent;
    private ExplorationEvent teamDiedDogEvent;

    private Array<ExplorationNode> tmpNodes = new Array<>();
    private final IntRectangle tmpBounds = new IntRectangle();

    /**
     * There is no duplicate check; adding a node twice lists it twice, both in nodes and in its
     * sector.
     */
    public void addNode(ExplorationNode node) {
        nodes.add(node);
        Array<ExplorationNode> sector = nodesBySector.get(node.getSector(), null);
        if(sector == null) {
            sector = new Array<>();
            nodesBySector.put(node.getSector(), sector);
        }
        sector.add(node);
    }

    public void addNodes(Array<ExplorationNode> nodes) {
        for(ExplorationNode node : nodes) {
            this.addNode(node);
        }
    }

    public Array<ExplorationNode> getNodes() {
        return nodes;
    }

    public ExplorationNode getStartNode() {
        return getNodeForType(ExplorationEvent.ExplorationEventType.Start);
    }

    public ExplorationNode getEndNode() {
        return getNodeForType(ExplorationEvent.ExplorationEventType.End);
    }

    /**
     * Returns the first match in insertion order, skips nodes without an event, and returns null
     * if nothing matches.
     */
    private ExplorationNode getNodeForType(ExplorationEvent.ExplorationEventType type) {
        for(ExplorationNode node : nodes) {
            if(node.getEvent() != null && node.getExplorationEventType() == type) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the shared tmpNodes list, which the next call overwrites. Every node whose scaled
     * bounds contain the point is included, so overlapping nodes all appear. Example: tile bounds
     * at (2, 3) of size 1x1 become pixel bounds at (64, 96) of size 32x32, which include (70,
     * 100).
     */
    public Array<ExplorationNode> getNodeAt(int x, int y) {
        tmpNodes.clear();
        for(int i = 0; i < nodes.size; i++) {
            ExplorationNode node = nodes.get(i);
            // tile bounds scaled to pixel coordinates
            tmpBounds.set(node.getTileBounds());
            tmpBounds.orig.mul(32);
            tmpBounds.dims.mul(32);
            if(tmpBounds.contains(x, y)) {
                tmpNodes.add(node);
            }
        }
        return tmpNodes;
    }

    public void setTeamDiedEvent(ExplorationEvent node) {
        this.teamDiedEvent = node;
    }

    public void setOutOfFuelEvent(ExplorationEvent node) {
        this.outOfFuelEvent = node;
    }

    public void setHelpNeededEvent(ExplorationEvent node) {
        this.helpNeededEvent = node;
    }

    public void setHelpDiedEvent(ExplorationEvent node) {
        this.helpDiedEvent = node;
    }

    public void setRescueNeededEvent(ExplorationEvent node) {
        this.rescueNeededEvent = node;
    }

    public void setTeamDiedDogEvent(ExplorationEvent node) {
        this.teamDiedDogEvent = node;
    }

    public ExplorationEvent getOutOfFuelEvent() {
        return outOfFuelEvent;
    }

    public ExplorationEvent getTeamDiedEvent() {
        return teamDiedEvent;
    }

    public ExplorationEvent getHelpNeededEvent() {
        return helpNeededEvent;
    }

    public ExplorationEvent getHelpDiedEvent() {
        return helpDiedEvent;
    }

    public ExplorationEvent getRescueNeededEvent() {
        return rescueNeededEvent;
    }

    public ExplorationEvent getTeamDiedDogEvent() {
        return teamDiedDogEvent;
    }
}
