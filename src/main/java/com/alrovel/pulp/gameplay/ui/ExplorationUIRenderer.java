/*
 * Draws the exploration map overlay: road dots between nodes, node tokens, and the icons floating
 * above nodes. Callers register nodes through setNodeToken and setNodeTypeIcon, which keep pooled
 * per-node records keyed by map position. They then call buildNodeConnections, which creates one
 * pooled connection record with precomputed waypoints for each connected pair of registered nodes.
 * renderInSceneUI is called per scene UI stage: the FIRST stage advances a shared one-second
 * animation clock and restyles connections, and every call re-reads the current and hovered node
 * before drawing. setMoveToWaypoint and resetMoveToWaypoint drive a travelling wave along the road
 * being walked, and night-mode adventures hide everything except what touches the current node.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.Pool;
import com.alrovel.game.graphics.voxel.VoxelSprite2DBatch;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneUIStage;

/**
 * Textures live in static enum fields filled by setup, so every instance of this renderer shares
 * them, and they must be loaded before the first draw.
 */
public class ExplorationUIRenderer extends AbstractGameUI.Renderer {

    /**
     * Picks the pointer icon shown above a node; each constant names a skin region and the event
     * types it stands for in the table scan of fromNode.
     */
    public enum NodeTypeIconType {
        Default("PointerSmall-Empty"),
        Threat("Pointer-Attack", ExplorationEvent.ExplorationEventType.Encounter),
        PointOfInterest("Pointer-QuestionMark"),
        Trader("Pointer-Cash", ExplorationEvent.ExplorationEventType.Merchant),
        Recruiter("Pointer-NewMember", ExplorationEvent.ExplorationEventType.Recruiter, ExplorationEvent.ExplorationEventType.Unlock),
        RestingPlace("Pointer-Sleep", ExplorationEvent.ExplorationEventType.RestingPlace),
        EndPoint("Pointer-Goal", ExplorationEvent.ExplorationEventType.End),
        ;

        private final String regionName;
        private final ExplorationEvent.ExplorationEventType[] eventTypes;
        /**
         * Set by setRegions and null until setup has run.
         */
        TextureRegion region;

        NodeTypeIconType(String regionName, ExplorationEvent.ExplorationEventType... eventTypes) {
            this.regionName = regionName;
            this.eventTypes = eventTypes;
        }

        static void setRegions(Skin skin) {
            for (NodeTypeIconType nodeTypeIconType : values) {
                nodeTypeIconType.region = skin.getRegion(nodeTypeIconType.regionName);
            }
        }

        /**
         * Checks run in a fixed order and the first match wins: an unvisited point of interest,
         * then Dynamic nodes, then the Encounter rule, then a scan of constants in declaration
         * order. For example, a point-of-interest node with a Merchant event returns
         * PointOfInterest until visited, then Trader.
         */
        static NodeTypeIconType fromNode(ExplorationNode node) {
            // Unvisited points of interest always show the question mark; dynamic nodes show no icon.
            boolean isPointOfInterest = node.isPointOfInterest() && !node.isVisited();
            if (isPointOfInterest) {
                return PointOfInterest;
            }
            if (node.getExplorationNodeType() == ExplorationNode.ExplorationNodeType.Dynamic) {
                return Default;
            }
            ExplorationEvent.ExplorationEventType eventType = node.getEvent().eventType;
            // Encounters never reach the table scan below, so Threat is chosen only here.
            if (eventType == ExplorationEvent.ExplorationEventType.Encounter) {
                // NOTE: Encounter events with FORCED_BATTLE flag will show up with a Threat icon
                if (node.getEvent().flags.contains(EventsGroupingEntry.EventFlag.ForcedBattle, false)) {
                    return Threat;
                } else {
                    return Default;
                }
            }
            // Default lists no event types, so a type that no constant lists ends at the final
            // return.
            for (NodeTypeIconType value : values) {
                if (value.eventTypes != null) {
                    for (ExplorationEvent.ExplorationEventType et : value.eventTypes) {
                        if (et == eventType) {
                            return value;
                        }
                    }
                }
            }
            return Default;
        }

        /**
         * Cached because values() returns a new array on every call; enum statics initialize after
         * the constants, so this is ready before any static method runs.
         */
        private final static NodeTypeIconType[] values = values();
    }

    /**
     * Chooses the round token under a node from its event kind (start, end or anything else) and
     * its state; padding is 16, 18 and 20 for the Normal, Start and Final families.
     */
    public enum NodeTokenType {
        NormalActive(ExplorationNode.ExplorationNodeState.Current, "Tokens-Normal_active_GLOW", 16),
        NormalClose(ExplorationNode.ExplorationNodeState.Reachable, "Tokens-Normal_close_GLOW", 16),
        NormalVisited(ExplorationNode.ExplorationNodeState.Visited, "Tokens-Normal_visited_GLOW", 16),
        NormalUnvisited(ExplorationNode.ExplorationNodeState.Default, "Tokens-Normal_unvisited_GLOW", 16),
        StartActive(ExplorationNode.ExplorationNodeState.Current, "Tokens-Start_active_GLOW", 18),
        StartClose(ExplorationNode.ExplorationNodeState.Reachable, "Tokens-Start_close_GLOW", 18),
        StartVisited(ExplorationNode.ExplorationNodeState.Visited, "Tokens-Start_visited_GLOW", 18),
        StartUnvisited(ExplorationNode.ExplorationNodeState.Default, "Tokens-Start_unvisited_GLOW", 18),
        FinalActive(ExplorationNode.ExplorationNodeState.Current, "Tokens-Final_active_GLOW", 20),
        FinalClose(ExplorationNode.ExplorationNodeState.Reachable, "Tokens-Final_close_GLOW", 20),
        FinalVisited(ExplorationNode.ExplorationNodeState.Visited, "Tokens-Final_visited_GLOW", 20),
        FinalUnvisited(ExplorationNode.ExplorationNodeState.Default, "Tokens-Final_unvisited_GLOW", 20),
        ;

        TextureRegion[] regions; // 5 frames cut from the named skin region
        private final String regionName;
        private final ExplorationNode.ExplorationNodeState state;
        private final int padding; // Margin from tile center to the node waypoint connections point.

        NodeTokenType(ExplorationNode.ExplorationNodeState state, String regionName, int padding) {
            this.regionName = regionName;
            this.state = state;
            this.padding = padding;
        }

        /**
         * True for the three Reachable variants; renderNodeTokens bounces only these tokens under
         * the mouse.
         */
        boolean isClose() {
            return this == NormalClose || this == StartClose || this == FinalClose;
        }

        /**
         * Splits each skin region into five equal frames, left to right. Width uses integer
         * division, so a 57-pixel strip gives 11-pixel frames at x 0, 11, 22, 33 and 44, and the
         * last 2 pixels go unused. Frame 4 is the resting frame.
         */
        static void setRegions(Skin skin) {
            for (NodeTokenType nodeTokenType : values) {
                TextureRegion r = skin.getRegion(nodeTokenType.regionName);
                final int n = 5;
                int w = r.getRegionWidth() / n;
                int h = r.getRegionHeight();
                nodeTokenType.regions = new TextureRegion[n];
                for (int i = 0, x = 0; i < n; ++i, x += w) {
                    nodeTokenType.regions[i] = new TextureRegion(r, x, 0, w, h);
                }
            }
        }

        static ExplorationNode.ExplorationNodeState stateOf(NodeTokenType nodeTokenType) {
            return nodeTokenType.state;
        }

        static int padding(NodeTokenType nodeTokenType) {
            return nodeTokenType.padding;
        }

        /**
         * Dynamic nodes are treated as plain Event nodes, so they get Normal tokens. Only Start
         * and End select the Start and Final families; every other type uses the Normal switch
         * below.
         */
        static NodeTokenType fromNode(ExplorationNode node) {
            ExplorationEvent.ExplorationEventType et;
            if (node.getExplorationNodeType() == ExplorationNode.ExplorationNodeType.Dynamic) {
                et = ExplorationEvent.ExplorationEventType.Event; // NormalTile
            } else {
                et = node.getEvent().eventType;
            }
            ExplorationNode.ExplorationNodeState state = node.getState();
            switch (et) {
                case Start: {
                    switch (state) {
                        case Default: return StartUnvisited;
                        case Reachable: return StartClose;
                        case Visited: return StartVisited;
                        case Current: return StartActive;
                    }
                }
                case End: {
                    switch (state) {
                        case Default: return FinalUnvisited;
                        case Reachable: return FinalClose;
                        case Visited: return FinalVisited;
                        case Current: return FinalActive;
                    }
                }
            }

            switch (state) {
                case Default: return NormalUnvisited;
                case Reachable: return NormalClose;
                case Visited: return NormalVisited;
                case Current: return NormalActive;
            }

            // Reached only for a state that is none of the four handled values.
            throw new IllegalStateException();
        }

        private final static NodeTokenType[] values = values();
    }

    /**
     * Per-node record taken from nodeDataPool and stored in nodeData under key(); alpha and bounce
     * carry the icon fade and bounce offset from frame to frame.
     */
    private static class NodeData {

        int x;
        int y;
        float alpha;
        float bounce;
        NodeTypeIconType icon;
        NodeTokenType token;
        ExplorationNode explorationNode;

        /**
         * Every field is reset because the record may be a reused pooled object; icon and token
         * start as Default and NormalUnvisited until the setters overwrite them.
         */
        void setFromNode(ExplorationNode explorationNode) {
            IntVector2 xy = explorationNode.getPosition();
            x = xy.x;
            y = xy.y;
            alpha = 0;
            bounce = 0;
            icon = NodeTypeIconType.Default;
            token = NodeTokenType.NormalUnvisited;
            this.explorationNode = explorationNode;
        }

        /**
         * Puts x in the high 32 bits and adds y, so position (3, 5) gives 3 * 2^32 + 5 =
         * 12884901893; this matches the static key, so a record and its node always agree.
         */
        long key() {
            long x = this.x;
            long y = this.y;
            return ((x<<32) + y);
        }

        /**
         * Lets lookups by ExplorationNode find a record without creating one.
         */
        static long key(ExplorationNode explorationNode) {
            IntVector2 p = explorationNode.getPosition();
            long x = p.x;
            long y = p.y;
            return ((x<<32) + y);
        }
    }

    /**
     * Road dot style for a connection; updateWaypoints picks it from the states of the two end
     * nodes.
     */
    private enum NodeConnectType {
        Close("RoadDot_close_GLOW"),
        Visited("RoadDot_visited_GLOW"),
        Unvisited("RoadDot_unvisited_GLOW"),
        ;

        TextureRegion[] regions; // 5 frames cut from the named skin region
        private final String regionName;

        NodeConnectType(String regionName) {
            this.regionName = regionName;
        }

        /**
         * Same five-frame split as NodeTokenType.setRegions; renderWaypoints draws frame 4 at rest
         * and frame 0 where the wave peak sits.
         */
        static void setRegions(Skin skin) {
            for (NodeConnectType nodeConnectType : values) {
                TextureRegion r = skin.getRegion(nodeConnectType.regionName);
                final int n = 5;
                int w = r.getRegionWidth() / n;
                int h = r.getRegionHeight();
                nodeConnectType.regions = new TextureRegion[n];
                for (int i = 0, x = 0; i < n; ++i, x += w) {
                    nodeConnectType.regions[i] = new TextureRegion(r, x, 0, w, h);
                }
            }
        }

        private final static NodeConnectType[] values = values();
    }

    /**
     * One road between two node records, stored in nodeConnectData; from and to hold node keys,
     * and buildNodeConnections always puts the smaller key in from.
     */
    private static class NodeConnectData {

        long from;
        long to;
        float alpha;
        NodeConnectType type;
        /**
         * Pixel positions ordered from the from node to the to node; renderWaypoints walks them
         * forward or backward.
         */
        final Array<IntVector2> waypoints = new Array<IntVector2>(0);

        /**
         * Keys the road by the integer midpoint of its ends, so (10, 20) and (30, 41) give (20,
         * 30). Throwing on unordered input keeps one key per pair, and isConnected relies on this
         * by swapping its arguments first.
         */
        static long key(NodeData from, NodeData to) {
            // NOTE: requires from.key() < to.key().
            if (from.key() >= to.key()) {
                throw new IllegalStateException();
            }
            long x = (from.x + to.x) / 2;
            long y = (from.y + to.y) / 2;
            return ((x<<32) + y);
        }
    }

    /**
     * Records are recycled instead of allocated; freeNode returns them here.
     */
    private final Pool<NodeData> nodeDataPool = new Pool<NodeData>() {
        @Override
        protected NodeData newObject() {
            return new NodeData();
        }
    };
    private final Pool<NodeConnectData> nodeConnectDataPool = new Pool<NodeConnectData>() {
        @Override
        protected NodeConnectData newObject() {
            return new NodeConnectData();
        }
    };

    /**
     * Node records by position key; every render pass reads from this map.
     */
    private final LongMap<NodeData> nodeData = new LongMap<NodeData>();
    /**
     * Connection records by midpoint key, filled by buildNodeConnections.
     */
    private final LongMap<NodeConnectData> nodeConnectData = new LongMap<NodeConnectData>();
    /**
     * Key of the node the player stands on, 0 when none; buildNodeConnections sets it, and
     * selectCurrentNode sets it again on every render call.
     */
    private long currentNodeKey = 0L;
    private long mouseOverNodeKey = 0L;
    /**
     * setMoveToWaypoint sets these; moveToNodeAnimate counts animation loops down from 2 and
     * decides how the unvisited dots on the moving road are coloured.
     */
    private long moveFromNodeKey = 0L;
    private long moveToNodeKey = 0L;
    private float moveToNodeDt = 0f;
    private boolean moveToNodeActive = false;
    private int moveToNodeAnimate = 0;

    /**
     * Seconds into the current loop, kept below ANIMATION_LOOP_TIME by the wrap in
     * renderInSceneUI.
     */
    private float animationTime = 0;

    private RandomNumbers random;

    public boolean introMode = false;
    public Rectangle revealRectangle = new Rectangle();

    /**
     * Takes the exploration random number source from the save slot active at construction time.
     */
    ExplorationUIRenderer() {
        this.random = PulpHero.currentSaveSlot.getExplorationRandomNumbers();
    }

    @Override
    void setup() {
        setSkin(Graphics.assets.uiSkin);
    }

    @Override
    void renderInSceneUI(float timeDelta, Camera camera, VoxelSprite2DBatch batch, GraphicsSceneUIStage stageId, Color tint) {
        if (stageId == GraphicsSceneUIStage.FIRST) {
            animationTime += timeDelta;
            final float time = ANIMATION_LOOP_TIME;
            // Subtracting instead of zeroing keeps the leftover time, so 0.98 + 0.05 wraps to
            // 0.03. Each wrap during a move lowers moveToNodeAnimate by one, so a move started at
            // 2 reaches 0 after two loops.
            if (animationTime >= time) {
                animationTime -= time;
                if (moveToNodeActive) {
                    moveToNodeAnimate = Math.max(0, moveToNodeAnimate - 1);
                }
            }

            updateWaypoints();
        }

        final ExplorationPlayerAnimation playerAnimation = PulpHero.context.explorationScene.simulation.player.animation;
        final ExplorationNode currentNode = playerAnimation.getCurrentNodeIfNotInTransition();
        // A null node clears the current key, which turns off the hover wave and the current-node
        // icon bounce until a node is returned again.
        selectCurrentNode(currentNode);

        final ExplorationNode mouseOverNode = Queries.exploration.getNodeAtLastPosition();
        selectMouseOverNode(mouseOverNode);

        // Floor draws roads and tokens at full strength, FloorHidden draws them at half and
        // quarter alpha, and Hover draws only icons; other stages draw nothing here.
        switch (stageId) {
            case Floor: {
                renderWaypoints(batch, tint, 1f);
                renderNodeTokens(batch, tint, 1f);
            } break;
            case FloorHidden: {
                renderWaypoints(batch, tint, 0.5f);
                renderNodeTokens(batch, tint, 0.25f);
            } break;
            case Hover: {
                renderNodeTypeIcons(timeDelta, batch, tint);
            } break;
        }
    }

    /**
     * Stays 0 when the node has no record, so an unregistered node never counts as current.
     */
    private void selectCurrentNode(ExplorationNode currentNode) {
        this.currentNodeKey = 0L;
        if (currentNode != null) {
            NodeData n = findNode(currentNode);
            this.currentNodeKey = (n != null ? n.key() : 0L);
        }
    }

    private void selectMouseOverNode(ExplorationNode mouseOverNode) {
        this.mouseOverNodeKey = 0L;
        if (mouseOverNode != null) {
            NodeData n = findNode(mouseOverNode);
            this.mouseOverNodeKey = (n != null ? n.key() : 0L);
        }
    }

    private void setSkin(Skin skin) {
        NodeTypeIconType.setRegions(skin);
        NodeTokenType.setRegions(skin);
        NodeConnectType.setRegions(skin);
    }

    private NodeData findNode(ExplorationNode explorationNode) {
        return nodeData.get(NodeData.key(explorationNode));
    }

    /**
     * Position is the identity, so a second node at the same position gets the existing record.
     */
    private NodeData findOrObtainNode(ExplorationNode explorationNode) {
        long key = NodeData.key(explorationNode);
        NodeData n = nodeData.get(key);
        if (n == null) {
            n = nodeDataPool.obtain();
            n.setFromNode(explorationNode);
            nodeData.put(key, n);
        }
        return n;
    }

    /**
     * Removing before freeing keeps the map from holding a record that the pool may hand out
     * again.
     */
    private void freeNode(ExplorationNode explorationNode) {
        long key = NodeData.key(explorationNode);
        NodeData n = nodeData.get(key);
        if (n != null) {
            nodeData.remove(key);
            nodeDataPool.free(n);
        }
    }

    /**
     * Registers the node if needed; run this before buildNodeConnections, because waypoint padding
     * is read from the token there.
     */
    void setNodeToken(ExplorationNode node) {
        NodeData n = findOrObtainNode(node);
        n.token = NodeTokenType.fromNode(node);
    }

    /**
     * A visited node for which canBeRevisited returns false falls back to the Default icon,
     * whatever its event.
     */
    void setNodeTypeIcon(ExplorationNode node) {
        NodeData n = findOrObtainNode(node);
        n.icon = NodeTypeIconType.fromNode(node);
        if (node.isVisited() && !node.canBeRevisited()) {
            n.icon = NodeTypeIconType.Default;
        }
    }

    /**
     * Drops the whole record, including the token and fade state, not just the icon.
     */
    void clearNodeTypeIcon(ExplorationNode node) {
        freeNode(node);
    }

    /**
     * Returns null for a node that was never registered or has been cleared.
     */
    NodeTypeIconType getNodeTypeIcon(ExplorationNode node) {
        NodeData n = findNode(node);
        return (n != null ? n.icon : null);
    }

    /**
     * Each node looks only at neighbours whose key is not smaller than its own, so every pair is
     * built once, and neighbours without a record are skipped. currentNodeKey is also taken from
     * node states here, before the first render call resets it.
     */
    void buildNodeConnections() {

        for (NodeData from : nodeData.values()) {

            final Array<ExplorationNode> connectedNodes = from.explorationNode.getConnectedNodes();

            for (ExplorationNode connectedNode : connectedNodes) {
                long key = NodeData.key(connectedNode);
                if (key < from.key()) {
                    continue;
                }
                final NodeData to = nodeData.get(key);
                if (to == null) {
                    continue;
                }

                buildNodeConnection(from, to);
            }

            if (from.explorationNode.getState() == ExplorationNode.ExplorationNodeState.Current) {
                currentNodeKey = from.key();
            }
        }
    }

    /**
     * A reused pooled record still holds its old waypoints, hence the clear before rebuilding.
     */
    private void buildNodeConnection(NodeData from, NodeData to) {
        final NodeConnectData conn = nodeConnectDataPool.obtain();
        conn.from = from.key();
        conn.to = to.key();
        conn.alpha = 0f;
        conn.type = NodeConnectType.Unvisited;
        conn.waypoints.clear();

        final long key = NodeConnectData.key(from, to);
        nodeConnectData.put(key, conn);

        buildWaypoints(conn, from, to);
    }

    /**
     * Swaps the pair when needed, so the ordering rule of the key formula holds whichever order
     * callers pass.
     */
    private boolean isConnected(NodeData from, NodeData to) {
        if (from == null || to == null || from == to) {
            return false;
        }
        if (from.key() >= to.key()) {
            NodeData tmp = from;
            from = to;
            to = tmp;
        }
        return nodeConnectData.containsKey(NodeConnectData.key(from, to));
    }

    /**
     * True only when one end is the current node and the two share a road.
     */
    private boolean isReachable(NodeData from, NodeData to) {
        final NodeData current = nodeData.get(currentNodeKey);
        if (from == current || to == current) {
            return isConnected(from, to);
        }
        return false;
    }

    private void buildWaypoints(NodeConnectData conn, NodeData from, NodeData to) {
        float nx, ny;
        float x0, y0;
        float x1, y1;
        float padding;

        // - Build direction vector. Assumes 'from' and 'to' are not equals.
        tmpVec2.set(to.x, to.y).sub(from.x, from.y).nor();
        nx = tmpVec2.x;
        ny = tmpVec2.y;

        // - Add padding up to Connection point on the tiles.
        padding = NodeTokenType.padding(from.token);
        x0 = from.x + padding * nx;
        y0 = from.y + padding * ny;
        padding = NodeTokenType.padding(to.token);
        x1 = to.x - padding * nx;
        y1 = to.y - padding * ny;

        // - Compute waypoints.
        float len = Vector2.dst(x0, y0, x1, y1);
        float spacing = 11;
        // There is always at least one interval, so even a very short road gets two dots. For
        // example, from (0, 0) to (100, 0) with padding 16 at both ends gives x0 16, x1 84 and len
        // 68; floor(68 / 11) = 6 intervals of about 11.33, giving dots at x 16, 27, 38, 50, 61, 72
        // and 84 after truncation.
        int countMinusOne = Math.max(1, MathUtils.floor(len / spacing));
        for (int i = 0; i <= countMinusOne; ++i) {
            float t = (float)i / countMinusOne;
            float x = MathUtils.lerp(x0, x1, t);
            float y = MathUtils.lerp(y0, y1, t);
            // The int cast truncates toward zero, so negative coordinates move up rather than
            // down.
            conn.waypoints.add(new IntVector2((int)x, (int)y));
        }
    }

    /**
     * Restyled from live node states on each FIRST pass, so styles follow moves without
     * rebuilding. Branch order matters: a road that qualifies as visited is never shown as Close,
     * even when one end is current.
     */
    private void updateWaypoints() {
        for (NodeConnectData conn : nodeConnectData.values()) {
            conn.type = NodeConnectType.Unvisited;

            NodeData from = nodeData.get(conn.from);
            NodeData to = nodeData.get(conn.to);

            ExplorationNode.ExplorationNodeState s0 = from.explorationNode.getState();
            ExplorationNode.ExplorationNodeState s1 = to.explorationNode.getState();

            if ((s0 == ExplorationNode.ExplorationNodeState.Visited && s1 == ExplorationNode.ExplorationNodeState.Visited) ||
                (s0 == ExplorationNode.ExplorationNodeState.Visited && s1 == ExplorationNode.ExplorationNodeState.Current) ||
                (s0 == ExplorationNode.ExplorationNodeState.Current && s1 == ExplorationNode.ExplorationNodeState.Visited)) {

                conn.type = NodeConnectType.Visited;

            } else if (s0 == ExplorationNode.ExplorationNodeState.Visited && currentNodeKey == to.key() ||
                       s1 == ExplorationNode.ExplorationNodeState.Visited && currentNodeKey == from.key()) {

                // A road also counts as visited when a Visited end meets the node held in
                // currentNodeKey, even if that node's own state is not Current.
                conn.type = NodeConnectType.Visited;

            } else if (isReachable(from, to)) {
                // Otherwise a road is Close only when it touches the current node; every other
                // road stays Unvisited.
                conn.type = NodeConnectType.Close;
            }
        }
    }

    /**
     * startMoving restarts the two-loop colour countdown; calling with false only updates the
     * endpoints and progress of the ongoing move.
     */
    void setMoveToWaypoint(ExplorationNode from, ExplorationNode to, float dt, boolean startMoving) {
        this.moveFromNodeKey = NodeData.key(from);
        this.moveToNodeKey = NodeData.key(to);
        this.moveToNodeDt = dt;
        this.moveToNodeActive = true;
        if (startMoving) {
            moveToNodeAnimate = 2;
        }
    }

    /**
     * Ends the move wave and its colour countdown.
     */
    void resetMoveToWaypoint() {
        this.moveFromNodeKey = 0L;
        this.moveToNodeKey = 0L;
        this.moveToNodeDt = 0f;
        this.moveToNodeActive = false;
        this.moveToNodeAnimate = 0;
    }

    /**
     * For each road, decides whether a wave runs along it and in which direction, then draws every
     * dot with a frame chosen by its distance behind the wave peak.
     */
    private void renderWaypoints(VoxelSprite2DBatch batch, Color tint, float alpha) {
        float d0, d1, df;
        int rdx;
        int px, py;
        int rw, rh;
        // The peak follows moveToNodeDt only while a move is active; otherwise it follows the
        // clock.
        boolean isMoving = this.moveToNodeKey != 0L && this.moveToNodeActive;
        boolean animate;

        for (NodeConnectData conn : nodeConnectData.values()) {

            NodeConnectType type = conn.type;

            animate = false;
            int step = 1;

            if(Queries.exploration.isNightModeAdventure()){

                // visited connections only render if they are connected to the current tile
                if(type == NodeConnectType.Visited) {
                    NodeData from = nodeData.get(conn.from);
                    NodeData to = nodeData.get(conn.to);

                    // Checks the state stored in the token when setNodeToken last ran, not the
                    // node's live state.
                    if(from.token.state == ExplorationNode.ExplorationNodeState.Current ||
                       to.token.state == ExplorationNode.ExplorationNodeState.Current) {
                        // render visited nodes
                    } else {
                        continue;
                    }
                } else

                // close connections still render in night mode so the reachable tiles stay visible
                if(type == NodeConnectType.Close) {
                    // render close nodes
                } else {
                    // don't render any other connections in dark mode
                    continue;
                }
            }

            // Hover wave: runs on the road joining the current node and the hovered node. The step
            // is reversed when current is the to end, so the wave always starts at the current
            // node.
            if ((type == NodeConnectType.Close || type == NodeConnectType.Visited) && (conn.from == currentNodeKey || conn.to == currentNodeKey)) {
                if ((conn.from == mouseOverNodeKey || conn.to == mouseOverNodeKey)) {
                    animate = true;
                    if (conn.to == currentNodeKey) step = -step;
                }
            }
            // Move wave: runs only when no hover wave was chosen, on the road joining the two move
            // nodes, and starts at the from node. An unvisited road keeps its colour while the
            // countdown is 2 or 1 and is drawn as Visited once it reaches 0.
            if (!animate && (conn.from == moveFromNodeKey || conn.to == moveFromNodeKey)) {
                if ((conn.from == moveToNodeKey || conn.to == moveToNodeKey)) {
                    animate = true;
                    if (conn.to == moveFromNodeKey) step = -step;
                    if (type == NodeConnectType.Unvisited) {
                        type = moveToNodeAnimate >= 1 ? NodeConnectType.Unvisited : NodeConnectType.Visited;
                    }
                }
            }

            // The peak is measured as a fraction of the road. Without a move it runs from 0 to 2
            // over each loop, so the wave crosses the road in the first half second and the dots
            // behind it recover during the rest of the loop.
            float peak = 0;
            if (animate) {
                if (isMoving) {
                    peak = moveToNodeDt;
                } else {
                    peak = 2f * animationTime;
                }
            }
            int len = conn.waypoints.size;
            int i, idx;
            // idx walks the waypoints in wave order while i stays the distance from the wave's
            // start, so d0 and d1 always grow along the wave.
            for (i = 0, idx = (step > 0 ? 0 : len - 1); i < len; ++i, idx += step) {

                rdx = 4;
                NodeConnectType typeR = type;

                if (animate) {
                    // Example with 7 dots and peak 0.5: dot 2 spans 0.286 to 0.429 and lies behind
                    // the peak, so df = 2 * 0.071 = 0.143, 0.143^0.25 is about 0.615, and rdx =
                    // floor(2.46) = 2. Dots ahead of the peak keep frame 4.
                    d0 =        (float)i / len;
                    d1 = (float)(i + 1) / len;
                    if (MathUtilsExt.contains(peak, d0, d1)) {
                        rdx = 0;
                    } else if (peak > d1) {
                        // "rdx" grows from 0 to 4 when peak goes from d1 to d1 + 0.5, otherwise constant 4.
                        df = 2f * (peak - d1);

                        rdx = MathUtils.floor(4 * (float)Math.pow(df, 0.25));
                        rdx = MathUtils.clamp(rdx, 0, 4);
                    }
                    if (moveToNodeAnimate == 1) {
                        // chunks the peak has already reached show as visited
                        typeR = (peak < d0 ? type : NodeConnectType.Visited);
                    }
                }

                // Unvisited dots take the scene tint colour; the other styles draw white but keep
                // the stage alpha.
                if (typeR == NodeConnectType.Unvisited) {
                    tint(tmpColor, tint, alpha);
                } else {
                    tint(tmpColor, Color.WHITE, alpha);
                }

                TextureRegion region = typeR.regions[rdx];

                IntVector2 wp = conn.waypoints.get(idx);

                // NOTE: Assume odd width and height so that both x and y map directly to the center of pixels.
                rw = region.getRegionWidth();
                rh = region.getRegionHeight();
                // Centres the frame on the waypoint; an 11-pixel frame is shifted 5 pixels left
                // and down.
                px = wp.x - rw / 2;
                py = wp.y - rh / 2;
                batch.draw(region, px, py, 1, rw, rh, 0, tmpColor);
            }
        }
    }

    /**
     * Draws each token centred on its node with frame 4, except a hovered Reachable token, which
     * cycles through the frames.
     */
    private void renderNodeTokens(VoxelSprite2DBatch batch, Color tint, float alpha) {
        NodeData mouseOverNode = nodeData.get(mouseOverNodeKey);

        for (NodeData node : nodeData.values()) {
            ExplorationNode.ExplorationNodeState nodeState = NodeTokenType.stateOf(node.token);

            if(Queries.exploration.isNightModeAdventure()){
                if(nodeState == ExplorationNode.ExplorationNodeState.Visited) {
                    // only render visited nodes neighbors to the player position
                    boolean isNeighbour = false;
                    // Uses the neighbours' live states, unlike the token-based state read above.
                    for(ExplorationNode c : node.explorationNode.getConnectedNodes()){
                        if (c.getState() == ExplorationNode.ExplorationNodeState.Current) {
                            isNeighbour = true;
                        }
                    }
                    if(!isNeighbour) {
                        continue;
                    }
                } else {
                    if (nodeState == ExplorationNode.ExplorationNodeState.Reachable || nodeState == ExplorationNode.ExplorationNodeState.Current) {
                        // render reachable nodes or current node
                    } else {
                        // don't render the rest
                        continue;
                    }
                }
            }

            // Only unvisited tokens take the scene tint colour.
            if (nodeState == ExplorationNode.ExplorationNodeState.Default) {
                tint(tmpColor, tint, alpha);
            } else {
                tint(tmpColor, Color.WHITE, alpha);
            }

            boolean animate = (node == mouseOverNode && node.token.isClose());

            TextureRegion region = node.token.regions[4];
            if (animate) {
                // abs(sin) makes one bump every half second; floor(5 * (1 + bounce)) ranges from 5
                // to 10, and modulo 5 maps that to frames 0 to 4, with 10 wrapping to 0. For
                // bounce 0.5, floor(7.5) = 7, which gives frame 2.
                float bounce = Math.abs(MathUtils.sin(2 * animationTime * (float)Math.PI));
                int rdx = MathUtils.floor(5 * (1 + bounce));
                rdx = MathUtils.clamp(rdx % 5, 0, 4);
                region = node.token.regions[rdx];
            }

            int rw = region.getRegionWidth();
            int rh = region.getRegionHeight();
            int rx = node.x - rw / 2;
            int ry = node.y - rh / 2;

            batch.draw(region, rx, ry, 10, rw, rh, 0, tmpColor);
        }
    }

    /**
     * Fades each icon in or out every frame and draws it 25 pixels above its node; the icon of the
     * current node or a hovered reachable node bounces.
     */
    private void renderNodeTypeIcons(float timeDelta, VoxelSprite2DBatch batch, Color tint) {
        float bounce;
        int rw, rh, rx, ry;
        boolean visible;

        NodeData current = nodeData.get(currentNodeKey); // this might be null
        for (NodeData node : nodeData.values()) {
            ExplorationNode.ExplorationNodeState nodeState = NodeTokenType.stateOf(node.token);

            // In night mode only reachable and current nodes show icons
            if(Queries.exploration.isNightModeAdventure()){
                if(nodeState != ExplorationNode.ExplorationNodeState.Reachable &&
                   nodeState != ExplorationNode.ExplorationNodeState.Current){
                    continue;
                }
            }

            visible = true;

            // The current node and any node with a special icon are always visible. A Default icon
            // shows only under the mouse, and then only for a NormalClose token, or for a
            // NormalVisited token on a road to the current node.
            if (node != current && node.icon == NodeTypeIconType.Default) {

                if (node.key() != mouseOverNodeKey) {
                    visible = false;
                } else if (node.token == NodeTokenType.NormalVisited) {
                    // Don't show visited empty tiles if not directly connected to current tile
                    if (!isConnected(node, nodeData.get(currentNodeKey))) {
                        visible = false;
                    }
                } else if (node.token != NodeTokenType.NormalClose) {
                    visible = false;
                }
            }

            // The alpha given here is replaced by the fade value before drawing.
            if (nodeState == ExplorationNode.ExplorationNodeState.Default) {
                tint(tmpColor, tint, 1f);
            } else {
                tint(tmpColor, Color.WHITE, 1f);
            }

            if (visible) {
                // Rates are per second: a full fade-in takes about 0.13 s (1 / 7.5) and a full
                // fade-out about 0.18 s (1 / 5.5), both clamped to 0..1.
                node.alpha = Math.min(1f, node.alpha + ANIMATION_ICON_FADEIN_SCALE * timeDelta);
            } else {
                node.alpha = Math.max(0f, node.alpha - ANIMATION_ICON_FADEOUT_SCALE * timeDelta);
            }

            // Nearly faded icons are skipped, but they keep their alpha and bounce for the next
            // frame.
            if (node.alpha < 0.01f) {
                continue;
            }

            TextureRegion region = node.icon.region;
            rw = region.getRegionWidth();
            rh = region.getRegionHeight();

            // Bounce the icon of the current node and of a hovered reachable node.
            bounce = 0f;
            if (node == current || (node.key() == mouseOverNodeKey && isReachable(current, node))) {
                // animationTime stays in 0..1, so the sine is never negative, and the icon rises
                // up to 5 pixels and back once per loop.
                bounce = 5 * MathUtils.sin(animationTime * (float)Math.PI);
            }
            // Moves 20% of the way to the target on each call, so the easing speed depends on
            // frame rate; going from 0 toward 5, the offset runs 1, 1.8, 2.44.
            node.bounce = MathUtils.lerp(node.bounce, bounce, 0.2f);

            rx = node.x - rw/2;
            // floor keeps the icon on whole pixels.
            ry = node.y + 25 + MathUtils.floor(node.bounce);
            tmpColor.a = node.alpha;
            batch.draw(region, rx, ry, 10, rw, rh, 0, tmpColor);
        }
    }

    /**
     * Multiplies the colour by the tint's alpha and sets the given alpha separately, so tint (1,
     * 0.5, 0.5, 0.5) with alpha 1 gives (0.5, 0.25, 0.25, 1).
     */
    private void tint(Color out, Color tint, float alpha) {
        out.r = tint.r * tint.a;
        out.g = tint.g * tint.a;
        out.b = tint.b * tint.a;
        out.a = alpha;
    }

    // Rendering parameters :
    private static final float ANIMATION_LOOP_TIME = 1f;
    /**
     * Fade rates in alpha per second, used by renderNodeTypeIcons.
     */
    private static final float ANIMATION_ICON_FADEIN_SCALE = 7.5f;
    private static final float ANIMATION_ICON_FADEOUT_SCALE = 5.5f;

    // Temp members :
    private final Color tmpColor = new Color(Color.WHITE);
    private final IntVector2 tmpIVec2 = new IntVector2();
    private final Vector2 tmpVec2 = new Vector2();

    public void setIntroMode(boolean mode) {
        this.introMode = mode;
    }

    public void setRevealRectangleOrigin(float x, float y, float width, float height) {
        this.revealRectangle.setPosition(x, y);
    }

    /**
     * Returns the field itself, so changes made by the caller affect this renderer's rectangle.
     */
    public Rectangle getRevealRectangle() {
        return this.revealRectangle;
    }
}
