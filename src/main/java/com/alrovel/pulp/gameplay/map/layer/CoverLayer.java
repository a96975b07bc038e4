/*
 * Keeps covers in the inherited object list and in an IntMap keyed by row-major tile index, so
 * finding the cover on a tile takes one map lookup. Keys use the attached map's width, so setMap
 * must run before any add, remove or lookup.
 */
package com.alrovel.pulp.gameplay.map.layer;

import com.badlogic.gdx.utils.IntMap;
import com.alrovel.pulp.gameplay.objects.Cover;

public class CoverLayer extends ObjectLayer {

    public IntMap<Cover> indices;
    private int width, height;

    public CoverLayer(int width, int height){
        this.width = width;
        this.height = height;
        indices = new IntMap<>();
    }

    public void addCover(Cover cover){
        this.addGameObject(cover);
        // A second cover on the same tile replaces the first in indices, but both stay in the
        // object list.
        indices.put(cover.tileY * this.map.width + cover.tileX, cover);
    }

    public void removeCover(Cover cover){
        this.removeGameObject(cover);
        indices.remove(cover.tileY * this.map.width + cover.tileX);
    }

    public Cover getCoverAt(int x, int y){
        int index = (y * this.map.width + x);
        return indices.get(index, null);
    }
}
