/*
 * Holds an event graph as an ordered list of nodes and edits the links between them. Each node has
 * one success link, and nodes implementing FailureConnectionNode also have a failure link. Option
 * nodes belong to OptionContainer nodes and are reached through them. Before writing,
 * prepareForWriting numbers every node and option and copies those numbers into each link. After
 * reading or cloning, processAfterReading turns the stored target numbers back into object
 * references. Removal clears success links into and out of the deleted node.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;

@JsonSerializable
public class EventTree {

    /**
     * Top-level nodes in list order. That order fixes the ids handed out by prepareForWriting and
     * decides which node wins in getEventNodeAt and getIntroNode.
     */
    @JsonSerialize(array = @JsonArray(EventNode.class))
    private Array<EventNode> nodes = new Array<>();

    public EventTree() { }

    public void addEventNode(EventNode node) {
        nodes.add(node);
    }

    /**
     * Unlinks a node in steps. First it drops the node from the list by equals. Then it either
     * drops a container's options from the list by identity, or detaches an option from whichever
     * container holds it. Finally it clears the node's own outgoing link and every top-level link
     * into it. Option links into the node are checked last, because removeConnected only inspects
     * top-level nodes.
     */
    public void removeEventNode(EventNode node) {
        nodes.removeValue(node, false);
        if (node instanceof OptionContainer) {
            OptionContainer optionContainers = (OptionContainer) node;
            for (int i = 0; i < optionContainers.getOptions().size; i++){
                nodes.removeValue(optionContainers.getOptions().get(i), true);
            }
        } else if (node instanceof OptionNode){
            // An option is found through the top-level containers that list it; removeOption also
            // clears its parent and lays the container out again.
            for (int i = 0; i < nodes.size; i++) {
                EventNode eventNode = nodes.get(i);
                if (eventNode instanceof OptionContainer){
                    OptionContainer optionContainer = (OptionContainer)eventNode;
                    if (optionContainer.getOptions().contains((OptionNode)node, true))
                        optionContainer.removeOption((OptionNode)node);
                }
            }
        }
        // For a container with options, getSuccessConnection reports the selected option's link,
        // so this step depends on that selection.
        if (node.getSuccessConnection() != null) {
            removeConnection(node);
        }
        removeConnected(node);
        // options inside containers that lead to the deleted node lose that link too
        for (int i = 0; i < nodes.size; i++) {
            if (nodes.get(i) instanceof OptionContainer) {
                for (OptionNode option : ((OptionContainer) nodes.get(i)).getOptions()) {
                    if (option.getSuccessConnection() != null && option.getSuccessConnection().to == node) {
                        removeConnection(option);
                    }
                }
            }
        }
    }

    /**
     * Replaces the outgoing success link of from. Any existing link is cleared through
     * removeConnection on its own source, which for an OptionContainer also clears every option's
     * link. Only then is the new connection stored.
     */
    public void addSuccessConnection(EventNode from, EventNode to) {
        EventConnection connection = new EventConnection(from, to);
        if (from.getSuccessConnection() != null) {
            removeConnection(from.getSuccessConnection().from);
        }
        from.setSuccessConnection(connection);
    }

    /**
     * Clears the success link of from and, when from is an OptionContainer, recursively clears the
     * link of each of its options. One call on a container therefore drops all its outgoing option
     * links. Null input does nothing.
     */
    public void removeConnection(EventNode from) {
        if (from != null && from.getSuccessConnection() != null) {
            from.setSuccessConnection(null);
        }
        if (from instanceof OptionContainer) {
            OptionContainer container = (OptionContainer) from;
            for (int i = 0; i < container.options.size; i++) {
                removeConnection(container.options.get(i));
            }
        }
    }

    /**
     * Returns the first top-level node, in list order, whose reported success link targets to by
     * identity, or null. Options are not scanned one by one, though a container reports its
     * selected option's link.
     */
    public EventNode getNodeConnectedTo(EventNode to) {
        for (int i = 0; i < nodes.size; i++) {
            EventNode node = nodes.get(i);

            if (node.getSuccessConnection() != null) {
                EventConnection connection = node.getSuccessConnection();
                if (connection.to == to) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Clears the outgoing link of every top-level node whose reported success link targets to. A
     * matching container loses all its option links through removeConnection.
     */
    public void  removeConnected(EventNode to) {
        for (int i = 0; i < nodes.size; i++) {
            EventNode node = nodes.get(i);

            if (node.getSuccessConnection() != null) {
                EventConnection connection = node.getSuccessConnection();
                if (connection.to == to) {
                    removeConnection(node);
                }
            }
        }
    }

    /**
     * Numbers nodes in list order, each container followed by its options, then copies source and
     * target ids into each success and failure link so they survive serialization. Example: nodes
     * A, container C with options o1 and o2, then B get ids 0 to 4, and a link from o2 to B stores
     * fromIndex 3 and toIndex 4. Each call reassigns ids from the current order.
     */
    public void prepareForWriting() {
        int currentId = 0;
        for (EventNode node : nodes) {
            node.id = currentId;
            ++currentId;

            if (node instanceof OptionContainer) {
                OptionContainer container = (OptionContainer)node;
                for (OptionNode option : container.getOptions()) {
                    option.id = currentId;
                    ++currentId;
                }
            }
        }
        // Links are indexed in a second pass because a link may point to a node later in the list
        // that had no id yet during the first pass.
        for (EventNode node : nodes) {
            if (node.getSuccessConnection() != null) {
                EventConnection connection = node.getSuccessConnection();
                connection.fromIndex = connection.from.id;
                connection.toIndex = connection.to.id;
            }
            if (node instanceof FailureConnectionNode) {
                FailureConnectionNode failureNode = (FailureConnectionNode)node;
                if (failureNode.getFailureConnection() != null) {
                    EventConnection connection = failureNode.getFailureConnection();
                    connection.fromIndex = connection.from.id;
                    connection.toIndex = connection.to.id;
                }
            }
            if (node instanceof OptionContainer) {
                OptionContainer container = (OptionContainer)node;
                for (OptionNode option : container.getOptions()) {
                    if (option.getSuccessConnection() != null) {
                        EventConnection connection = option.getSuccessConnection();
                        connection.fromIndex = connection.from.id;
                        connection.toIndex = connection.to.id;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds object references after reading JSON or cloning. Each link keeps its toIndex, gets
     * from set to its owner, and gets to looked up with getNodeFromId, which gives null for an id
     * no node carries. Options also get their parent set here, which option types such as
     * PerkConditionalNode need in getName.
     */
    public void processAfterReading() {
        for (EventNode node : nodes) {
            // Links whose fromIndex is still -1 are dropped first, so only links numbered by
            // prepareForWriting are resolved.
            fixDefaultConnection(node);
            if (node.getSuccessConnection() != null) {
                EventConnection connection = node.getSuccessConnection();
                connection.from = node;
                connection.to = getNodeFromId(connection.toIndex);
                node.setSuccessConnection(connection);
            }
            if (node instanceof FailureConnectionNode) {
                FailureConnectionNode failureNode = (FailureConnectionNode)node;
                if (failureNode.getFailureConnection() != null) {
                    EventConnection connection = failureNode.getFailureConnection();
                    connection.from = node;
                    connection.to = getNodeFromId(connection.toIndex);
                    failureNode.setFailureConnection(connection);
                }
            }
            if (node instanceof OptionContainer) {
                OptionContainer container = (OptionContainer)node;
                for (OptionNode option : container.getOptions()) {
                    option.setParent(container);
                    fixDefaultConnection(option);
                    if (option.getSuccessConnection() != null) {
                        EventConnection connection = option.getSuccessConnection();
                        connection.from = option;
                        connection.to = getNodeFromId(connection.toIndex);
                        option.setSuccessConnection(connection);
                    }
                }
            }
        }
    }

    /**
     * Drops a success or failure link whose fromIndex is -1, so processAfterReading does not
     * relink it.
     */
    private void fixDefaultConnection(EventNode node) {
        if (node.getSuccessConnection() != null && node.getSuccessConnection().fromIndex == -1) {
            node.setSuccessConnection(null);
        }
        if (node instanceof FailureConnectionNode) {
            FailureConnectionNode failureNode = (FailureConnectionNode)node;
            if (failureNode.getFailureConnection() != null && failureNode.getFailureConnection().fromIndex == -1) {
                failureNode.setFailureConnection(null);
            }
        }
    }

    /**
     * Searches linearly in the same order prepareForWriting numbers nodes, checking each node and
     * then its options. Returns null when no node has the id.
     */
    public EventNode getNodeFromId(int id) {
        for (int i = 0; i < nodes.size; i++) {
            EventNode node = nodes.get(i);
            if (node.id == id)
                return node;
            if (node instanceof OptionContainer) {
                OptionContainer container = (OptionContainer)node;
                for (int j = 0; j < container.getOptions().size; j++) {
                    OptionNode option = container.getOptions().get(j);
                    if (option.id == id)
                        return option;
                }
            }
        }
        return null;
    }

    /**
     * Hit test in list order that returns the first node whose area, including a container's
     * options, holds the point. With digContainers, a hit container returns the option under the
     * point, or itself when its own bounds are hit. Because isInside already matched, that lookup
     * always finds a node.
     */
    public EventNode getEventNodeAt(int x, int y, boolean digContainers) {
        for (int i = 0; i < nodes.size; i++) {
            EventNode node = nodes.get(i);
            if (node.isInside(x,y)) {
                if (digContainers && node instanceof OptionContainer) {
                    return ((OptionContainer)node).getOptionAt(x,y);
                }
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by callers alter the tree.
     */
    public Array<EventNode> getNodes() {
        return nodes;
    }

    /**
     * Returns the first node flagged introNode and falls back to the first node; libGDX
     * Array.first throws on an empty list.
     */
    public EventNode getIntroNode() {
        for (EventNode node : nodes) {
            if (node.introNode) return node;
        }
        return nodes.first();
    }

    /**
     * Index counterpart of getIntroNode. It returns 0 when no node is flagged, which matches that
     * fallback.
     */
    public int getIntroNodeIndex() {
        for (int i = 0; i < nodes.size; i++) {
            EventNode node = nodes.get(i);
            if (node.introNode) return i;
        }
        return 0;
    }

    /**
     * Matches the exact runtime class only, so subclasses of type are left out. The local list
     * shadows the field, which is why the loop names this.nodes.
     */
    public Array<EventNode> findEventNodesOfType(Class<? extends EventNode> type) {
        Array<EventNode> nodes = new Array<>();
        for (EventNode node : this.nodes) {
            if (node.getClass().equals(type)) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * The first encounter node of the tree, or null if it has none.
     */
    public EncounterNode findEncounterNode() {
        for (EventNode node : nodes) {
            if (node.getClass().equals(EncounterNode.class)) {
                return (EncounterNode) node;
            }
        }
        return null;
    }

    /**
     * Uses the same exact-class test as findEventNodesOfType and stops at the first match.
     */
    public boolean containsEventNodesOfType(Class<? extends EventNode> type) {
        for (EventNode node : nodes) {
            if (node.getClass().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first node whose class is exactly RevisitPointNode, or 0 when none
     * exists. A caller cannot tell that 0 apart from a revisit node at index 0.
     */
    public int getRevisitNodeIndex() {
        for (int i = 0; i < nodes.size; i++) {
            EventNode node = nodes.get(i);
            if (node.getClass().equals(RevisitPointNode.class)) return i;
        }
        return 0;
    }

    /**
     * Copies the tree by cloning each node. Node clones carry only link indices, so
     * processAfterReading resolves them into references within the new tree.
     */
    public EventTree getClone() {
        EventTree eventTree = new EventTree();
        for (EventNode node : nodes) {
            eventTree.addEventNode(node.getClone());
        }
        eventTree.processAfterReading();
        return eventTree;
    }
}
