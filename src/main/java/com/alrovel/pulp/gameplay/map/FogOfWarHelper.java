/*
 * Splits a map's walkable cells into sectors, each a group of non-blocked cells joined through
 * left, right, up or down neighbours. It then writes one fog-of-war tile per walkable cell,
 * carrying that cell's sector id. processMapForFoW resets the shared static grid to -1, labels
 * each still-unlabelled walkable cell's region through floodFill, and copies the labels into the
 * map's fog-of-war layer. Blocked cells keep -1 and get no tile.
 */
package com.alrovel.pulp.gameplay.map;

import com.alrovel.pulp.gameplay.map.layer.CollisionLayer;
import com.alrovel.pulp.gameplay.map.layer.FogOfWarLayer;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;

public class FogOfWarHelper {



    /**
     * Sector id per cell, indexed [x][y], with -1 for unlabelled or blocked cells. Static, so
     * processMapForFoW rebuilds it on each call and floodFill writes into it.
     */
    private static int[][] alreadyProcessed;

    public static void processMapForFoW(Map map) {
        CollisionLayer collisionLayer = map.getRawMapCollisionLayer();

        alreadyProcessed = new int[collisionLayer.getWidth()][collisionLayer.getHeight()];

        // Initialize alreadyProcessed array with -1
        for (int i=0; i<collisionLayer.getWidth(); i++) {
            for (int j=0; j<collisionLayer.getHeight(); j++) {
                alreadyProcessed[i][j] = -1;
            }
        }

        // Rows are scanned from y=0, left to right, so ids follow where each region is first met.
        // The region holding the first walkable cell gets 0, the next untouched region gets 1, and
        // so on.
        int currentSectorId = 0;
        for (int j=0; j<collisionLayer.getHeight(); j++) {
            for (int i=0; i<collisionLayer.getWidth(); i++) {

                if (collisionLayer.getCollision(i,j) != CollisionNode.BLOCKED && alreadyProcessed[i][j] == -1) {
                    floodFill(i,j, currentSectorId++, collisionLayer);
                }
            }
        }

        // Create FogOfWar Layer
        for (int i=0; i<collisionLayer.getWidth(); i++) {
            for (int j=0; j<collisionLayer.getHeight(); j++) {
                if (alreadyProcessed[i][j] != -1) {
                    FogOfWarLayer.FogOfWarTile tile = new FogOfWarLayer.FogOfWarTile(i,j,alreadyProcessed[i][j]);
                    map.getFogOfWarLayer().addTile(tile);
                }
            }
        }
    }

    /**
     * Scanline fill: walks left from x, then right from x+1, along row y until a blocked cell or
     * the map edge, labelling each cell. At each cell it recurses into unlabelled walkable cells
     * directly above and below. Example: in a row open at x 0 to 2 with a wall at 3, starting at
     * x=1 labels 1 and 0, then 2, and stops at 3.
     */
    private static void floodFill(int x, int y, int currentSectorId, CollisionLayer collisionLayer) {
        if (collisionLayer.getCollision(x,y) == CollisionNode.BLOCKED) return;

        // Go left to 0 or x==WALL
        int currentX = x;
        while (currentX >= 0 && collisionLayer.getCollision(currentX,y) != CollisionNode.BLOCKED) {
            alreadyProcessed[currentX][y] = currentSectorId;

            if ((y+1)< collisionLayer.getHeight() && alreadyProcessed[currentX][y+1] == -1
                    && collisionLayer.getCollision(currentX,y+1) != CollisionNode.BLOCKED ) {
                floodFill(currentX, y+1, currentSectorId, collisionLayer);
            }
            if ((y-1)>=0 && alreadyProcessed[currentX][y-1] == -1
                    && collisionLayer.getCollision(currentX,y-1) != CollisionNode.BLOCKED ) {
                floodFill(currentX, y-1, currentSectorId, collisionLayer);
            }

            currentX--;
        }
        // Go right to width or WALL
        currentX = x+1;
        while (currentX < collisionLayer.getWidth() && collisionLayer.getCollision(currentX, y) != CollisionNode.BLOCKED) {
            alreadyProcessed[currentX][y] = currentSectorId;

            if ((y+1)< collisionLayer.getHeight() && alreadyProcessed[currentX][y+1] == -1
                    && collisionLayer.getCollision(currentX,y+1) != CollisionNode.BLOCKED ) {
                floodFill(currentX, y+1, currentSectorId, collisionLayer);
            }
            if ((y-1)>=0 && alreadyProcessed[currentX][y-1] == -1
                    && collisionLayer.getCollision(currentX,y-1) != CollisionNode.BLOCKED ) {
                floodFill(currentX, y-1, currentSectorId, collisionLayer);
            }

            currentX++;
        }

    }


}
