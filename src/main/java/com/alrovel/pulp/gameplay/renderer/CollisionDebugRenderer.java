/*
 * Draws a debug view of the map's collision layer for one pathfinder context. It fills a square
 * per tile colored by tile type, draws a line per node connection colored by cached cost, and puts
 * dots along the path from the current unit to the game scene's last tile coordinates.
 * renderCollisionDebug() sets the source type and cover-jump flag on the shared tile queries and
 * resets every connection before requesting the path. It then runs three passes in order, so path
 * dots sit over connection lines, which sit over tiles. Each pass begins and ends the shape
 * renderer itself, so the caller must not leave it begun.
 */
package com.alrovel.pulp.gameplay.renderer;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.map.Map;
import com.alrovel.pulp.gameplay.map.layer.CollisionLayer;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.ContextCostConnection;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CollisionDebugRenderer {

    public static int TILE_WIDTH = 32;
    public static int TILE_HEIGHT = 32;
    /**
     * Computed once at class load from TILE_WIDTH; assigning TILE_WIDTH later leaves HALF_TILE and
     * DOUBLE_TILE at 16 and 64.
     */
    public static int HALF_TILE = TILE_WIDTH/2;
    public static int DOUBLE_TILE = TILE_WIDTH*2;
    private final ShapeRenderer shapeRenderer;

    public CollisionDebugRenderer(ShapeRenderer shapeRenderer) {
        this.shapeRenderer =  shapeRenderer;
    }


    public void renderCollisionDebug(Map map, int sourceType, boolean canCoverJump) {

        // This context stays set on Queries.tiles after the method returns.
        Queries.tiles.setPathfinderCurrentType(sourceType);

        Queries.tiles.setPathfinderCanCoverJump(canCoverJump);

        Array<CollisionNode> nodes = map.getCollisionLayer().getNodes();

        for (CollisionNode node : nodes) {
            Array<Connection<CollisionNode>> connections = node.getConnections();


            for (Connection<CollisionNode> connection : connections) {
                // Every connection is cast to ContextCostConnection; a connection of any other
                // type throws ClassCastException.
                ContextCostConnection contextCostConnection = (ContextCostConnection) connection;
                contextCostConnection.reset();
            }
        }

        int tileX = Queries.getTacticalSimulation().getGameScene().lastTileX;
        int tileY = Queries.getTacticalSimulation().getGameScene().lastTileY;

        Entity current = Queries.simulation.getCurrentUnit();
        // Uses the same source type and cover-jump flag that were just set. A null path draws no
        // dots.
        Array<IntVector2> path = Queries.tiles.getPath(sourceType, current.tileX, current.tileY, tileX, tileY, canCoverJump);

        renderBaseCollision(map.getCollisionLayer());
        renderPathfindingConnections(map.getCollisionLayer());
        if (path != null) renderPath(path);
    }


    private void renderBaseCollision(CollisionLayer collisionLayer) {

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        for (int x = 0; x < collisionLayer.getWidth(); x++) {
            for (int y = 0; y < collisionLayer.getHeight(); y++) {

                // Color each tile by its collision type.
                switch (collisionLayer.getNode(x, y).type) {
                    case 0:
                        shapeRenderer.setColor(Color.WHITE);
                        break;
                    case 1:
                        shapeRenderer.setColor(Color.DARK_GRAY);
                        break;
                    case 2:
                        shapeRenderer.setColor(Color.LIGHT_GRAY);
                        break;
                    case 3:
                        shapeRenderer.setColor(Color.DARK_GRAY);
                        break;
                    case 4:
                        shapeRenderer.setColor(0.78431374f, 1f, 0.78431374f, 1f);
                        break;
                    case 5:
                        shapeRenderer.setColor(1f, 0.9019608f, 0.9019608f, 1f);
                        break;
                    default:
                        shapeRenderer.setColor(new Color(0.105882354f, 0.14901961f, 0.19607843f, 1f));
                        break;
                }


                // Only a default branch exists, so every tile, whatever its type, becomes a full
                // square at x*32, y*32.
                switch (collisionLayer.getNode(x, y).type) {
                    default:
                        shapeRenderer.rect(x*TILE_WIDTH, y*TILE_HEIGHT, TILE_WIDTH, TILE_HEIGHT);
                        break;
                }
            }
        }

        shapeRenderer.end();
    }


    private void renderPathfindingConnections(CollisionLayer collisionLayer) {
        Array<CollisionNode> nodes = collisionLayer.getNodes();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        for (CollisionNode node : nodes) {
            Array<Connection<CollisionNode>> connections = node.getConnections();

            for (Connection<CollisionNode> connection : connections) {

                ContextCostConnection contextCostConnection = (ContextCostConnection) connection;

                float cost = contextCostConnection.getCachedCost();

                // Connections whose cached cost is -1 get no line.
                if (cost == -1) continue;

                Color costColor = null;
                CollisionNode from;
                CollisionNode to;

                from = connection.getFromNode();
                to = connection.getToNode();

                // These are exact float comparisons, so only costs of exactly 1, 1.25, 2, 99 and
                // 9999 get a color here.
                if (cost == 1) {
                    costColor = Color.GREEN;
                }
                else if (cost == 1.25f) {
                    costColor = Color.YELLOW;
                }
                else if (cost == 2) {
                    costColor = Color.ORANGE;
                }
                else if (cost == 99f) {
                    costColor = Color.FIREBRICK;
                }
                else if (cost == 9999f) {
                    costColor = Color.RED;
                }

                shapeRenderer.setColor(costColor);
                // Lines are 3 pixels wide and run from tile center to tile center: tile (2,1) to
                // (3,1) goes from (80,48) to (112,48).
                shapeRenderer.rectLine(from.x*TILE_WIDTH+HALF_TILE, from.y*TILE_WIDTH+HALF_TILE, to.x*TILE_WIDTH+HALF_TILE, to.y*TILE_WIDTH+HALF_TILE, 3f);
            }
        }

        shapeRenderer.end();
    }

    private void renderPath(Array<IntVector2> path) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        for (IntVector2 tile : path ) {
            shapeRenderer.setColor(Color.BLACK);
            // Draws a black dot of radius 5 at each path tile's center.
            shapeRenderer.circle(tile.x*TILE_WIDTH+HALF_TILE, tile.y*TILE_WIDTH+HALF_TILE, 5f);
        }

        shapeRenderer.end();
    }

}
