/*
 * Holds game objects in insertion order, sets this layer as each object's owner when it is added
 * and clears the owner when it is removed. The map reference is set separately through setMap.
 */
package com.alrovel.pulp.gameplay.map.layer;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.map.Map;
import com.alrovel.pulp.gameplay.objects.GameObject;

public class ObjectLayer implements Layer {

    protected Map map;
    protected Array<GameObject> objects = new Array<>(true, 256);

    public void addGameObject(GameObject object){
        objects.add(object);
        object.setOwner(this);
    }

    public void removeGameObject(GameObject object){
        // Removal matches by identity, not equals.
        objects.removeValue(object, true);
        object.setOwner(null);
    }

    public void setMap(Map map){
        this.map = map;
    }

    public Map getMap(){
        return map;
    }

    public Array<GameObject> getObjects(){
        return objects;
    }

}
