/*
 * Tracks fog of war by sector. Each tile is stored in a width×height grid indexed [x][y] for
 * lookup by position, and in a per-sector list for access to a whole sector. Uncovering is
 * recorded per sector id, not per tile, so isSectorUncovered reveals all of a sector's tiles at
 * once.
 */
package com.alrovel.pulp.gameplay.map.layer;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;

public class FogOfWarLayer implements Layer {

    public static class FogOfWarTile{
        public int tileX;
        public int tileY;
        public int sectorId;

        public FogOfWarTile(int tileX, int tileY, int sectorId){
            this.tileX = tileX;
            this.tileY = tileY;
            this.sectorId = sectorId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof FogOfWarTile))
                return false;
            FogOfWarTile other = (FogOfWarTile) obj;
            // Equality ignores sectorId, so two tiles at the same position are equal even when
            // they belong to different sectors.
            return tileX == other.tileX && tileY == other.tileY;
        }
    }

    /*
        tiles grouped by sector id
     */
    private IntMap<Array<FogOfWarTile>> fogOfWarSectors = new IntMap<>();
    private FogOfWarTile[][] fogOfWarTiles;

    private int width, height;

    private IntArray uncoveredSectorIds = new IntArray();

    public FogOfWarLayer(int width, int height){
        this.width = width;
        this.height = height;
        fogOfWarTiles = new FogOfWarTile[width][height];
    }

    public void addTile(FogOfWarTile tile){
        // A sector's list is created when its first tile arrives. Adding a second tile at the same
        // position replaces the first in the grid, but both stay in their sector lists.
        Array<FogOfWarTile> tiles = fogOfWarSectors.get(tile.sectorId, null);
        if (tiles == null){
            tiles = new Array<>();
            fogOfWarSectors.put(tile.sectorId, tiles);
        }

        tiles.add(tile);

        fogOfWarTiles[tile.tileX][tile.tileY] = tile;
    }

    public IntMap<Array<FogOfWarTile>> getFogOfWarSectors(){
        return fogOfWarSectors;
    }

    public Array<FogOfWarTile> getSector(int sectorId){
        return fogOfWarSectors.get(sectorId, null);
    }

    public FogOfWarTile getTileAt(int tileX, int tileY){
        // Returns null for cells never added, and throws ArrayIndexOutOfBoundsException for
        // coordinates outside the grid.
        return fogOfWarTiles[tileX][tileY];
    }

    public void setSectorUncovered(int sectorId, boolean uncovered){
        // The contains checks keep each id in the list at most once, so repeated calls change
        // nothing; each check scans the array linearly.
        if (uncovered && !uncoveredSectorIds.contains(sectorId)){
            uncoveredSectorIds.add(sectorId);
        } else if (!uncovered && uncoveredSectorIds.contains(sectorId)){
            uncoveredSectorIds.removeValue(sectorId);
        }
    }

    public IntArray getUncoveredSectorIds(){
        return uncoveredSectorIds;
    }

    public boolean isSectorUncovered(int sectorId){
        return uncoveredSectorIds.contains(sectorId);
    }

}
