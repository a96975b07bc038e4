/*
 * Builds a graph of links between room module slots placed on a tile grid. Callers add vertices
 * with positions, slot data and a connection limit, then call connectVertices(), which links each
 * vertex to its nearest compatible vertex. A vertex is compatible when it comes from a different
 * origin room, has an open direction opposite one of the source's open directions, and lies closer
 * than distanceThreshold. Edges are kept both on their source vertex and in one global list.
 * Helpers test a candidate link against existing edges and against the blocked tiles copied in at
 * construction. The scratch vectors and the neighbour array are reused across calls, so one
 * instance must not be used from several threads at once.
 */
package com.alrovel.pulp.game.scene.generator;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ChaoticSpanningTree {
    public static class Vertex {
        private int x, y;
        public RoomModuleSlotData dataObject;
        public Array<Edge> edges = new Array<>();
        public int maxConnections;
    }

    public static class Edge {
        public Vertex from, to;

        public Edge(Vertex from, Vertex to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Every edge in creation order; the crossing test scans this whole list.
     */
    private Array<Vertex> vertices = new Array<>();
    private Array<Edge> edges = new Array<>();

    /**
     * Scratch vectors shared by every crossing test.
     */
    private Vector2 p1 = new Vector2(), p2 = new Vector2(), p3 = new Vector2(), p4 = new Vector2(), tmp = new Vector2();
    private Array<Vertex> tmpVertices = new Array<>();

    /**
     * Only vertices strictly closer than this are neighbours: at 9.9 a vertex qualifies, at 10.0
     * it does not.
     */
    private final static float distanceThreshold = 10f;
    /**
     * Intersections within this distance of any endpoint are not counted as crossings, so edges
     * that meet at a shared vertex pass.
     */
    private final static float intersectionTolerance = 1.0f;

    private Array<IntVector2> blockedTiles = new Array<>();

    /**
     * Copies the tile references into this tree's own array, so later adds or removes on the
     * caller's array have no effect here.
     */
    public ChaoticSpanningTree(Array<IntVector2> blockedTiles) {
        this.blockedTiles.addAll(blockedTiles);
    }

    public void addVertex(int x, int y, RoomModuleSlotData slot, int maxConnections) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.dataObject = slot;
        vertex.maxConnections = maxConnections;

        vertices.add(vertex);
    }

    /**
     * The edge is stored only on a, which makes edges directed; areVerticesConnected therefore
     * checks both vertices' lists.
     */
    private void connectVertices(Vertex a, Vertex b) {
        Edge edge = new Edge(a, b);
        a.edges.add(edge);

        PulpHero.log.info("Connecting at distance: {}", getDistance(a, b));
        edges.add(edge);
    }

    private boolean areVerticesConnected(Vertex a, Vertex b) {
        for (int i=0;i<a.edges.size;++i) {
            Edge edge = a.edges.get(i);
            if (edge.to == b) return true;
        }
        for (int i=0;i<b.edges.size;++i) {
            Edge edge = b.edges.get(i);
            if (edge.to == a) return true;
        }
        return false;
    }

    /**
     * Intersects the line through a and b with the line through each stored edge and reports a
     * crossing only when the hit point is more than intersectionTolerance from all four endpoints.
     */
    private boolean areCrossingExistingConnection(Vertex a, Vertex b) {
        p1.set(a.x, a.y);
        p2.set(b.x, b.y);

        for (Edge edge : edges) {
            p3.set(edge.from.x, edge.from.y);
            p4.set(edge.to.x, edge.to.y);
            boolean intersect = Intersector.intersectLines(p1, p2, p3, p4, tmp);
            if (intersect && (tmp.dst(p1) > intersectionTolerance && tmp.dst(p2) > intersectionTolerance && tmp.dst(p3) > intersectionTolerance && tmp.dst(p4) > intersectionTolerance)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tile line from a to b and compares each tile by equals against every blocked tile,
     * so the cost grows with line length times blocked count.
     */
    private boolean areCrossingBlockedTiles(Vertex a, Vertex b) {
        Array<IntVector2> line = Queries.tiles.getBresenhamLine(a.x, a.y, b.x, b.y);
        for (IntVector2 point : line) {
            for (IntVector2 collision : blockedTiles) {
                if (collision.equals(point)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as some open direction i on a meets the opposite direction open on b; for
     * example, 1 open on a and 3 open on b.
     */
    private boolean isValidConnectable(Vertex a, Vertex b) {
        for (int i=0;i<a.dataObject.connectableDirections.length;i++) {
            if (a.dataObject.connectableDirections[i]) {
                if (b.dataObject.connectableDirections[getOppositeConnectable(i)]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For indices 0 to 3 this gives (i + 2) mod 4: 0 and 2 swap, 1 gives -1 and so 3, and 3 gives
     * 1.
     */
    private int getOppositeConnectable(int connectable) {
        int opposite = connectable - 2;
        if (opposite < 0) {
            return 4 + opposite;
        } else {
            return opposite;
        }
    }

    private float getDistance(Vertex a, Vertex b) {
        return Vector2.dst(a.x, a.y, b.x, b.y);
    }

    /**
     * Each vertex needs at least one qualifying neighbour for first() to succeed. When two
     * vertices are each other's nearest, the pair gets two edges, one from each side.
     */
    public void connectVertices() {
        for (int i = 0; i < vertices.size; i++) {
            Vertex vertex = vertices.get(i);
            Array<Vertex> neighbours = findNeighbouringVertices(vertex);
            Vertex targetNeighbour = neighbours.first();
            connectVertices(vertex, targetNeighbour);
        }
    }

    /**
     * The returned array is the shared tmpVertices, so its contents are replaced by the next call;
     * callers must use it before calling again.
     */
    private Array<Vertex> findNeighbouringVertices(Vertex source) {
        tmpVertices.clear();
        for (int i = 0; i < vertices.size; i++) {
            Vertex other = vertices.get(i);
            if (source != other && source.dataObject.originRoom != other.dataObject.originRoom && isValidConnectable(source, other)) {
                if (getDistance(source, other) < distanceThreshold) {
                    tmpVertices.add(other);
                }
            }
        }

        // Sorts by ascending distance, so first() is the closest: with candidates at 7 and 3, the
        // one at 3 comes first.
        tmpVertices.sort((a, b) -> {
            float distA = getDistance(source, a), distB = getDistance(source, b);
            if (distA > distB) return 1;
            if (distA < distB) return -1;
            return 0;
        });

        for (Vertex aVertex : tmpVertices) {
            PulpHero.log.info("Neighbour Dist {}: {}", tmpVertices.indexOf(aVertex, true), getDistance(source, aVertex));
        }

        return tmpVertices;
    }

    public Array<Vertex> getVertices() {
        return vertices;
    }
}
