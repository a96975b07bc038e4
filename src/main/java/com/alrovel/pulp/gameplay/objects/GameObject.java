/*
 * Places an object on a map layer, using tile coordinates plus continuous x/y; setOwner attaches
 * the layer. moveBy advances x/y by velocity times frame time, so velX 2 at deltaTime 0.5 adds 1.
 * It leaves tileX/tileY unchanged.
 */
package com.alrovel.pulp.gameplay.objects;

import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.map.layer.ObjectLayer;

public class GameObject implements CommandActor {
    public int tileX;
    public int tileY;

    public float x;
    public float y;

    private ObjectLayer layer;

    public void setOwner(ObjectLayer owner) {
        this.layer = owner;
    }

    public ObjectLayer getLayer() {
        return layer;
    }

    public void moveBy(float velX, float velY, float deltaTime) {
        x += velX * deltaTime;
        y += velY * deltaTime;
    }
}
