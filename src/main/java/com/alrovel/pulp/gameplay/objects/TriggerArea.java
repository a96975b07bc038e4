/*
 * Marks a rectangle of tiles that carries game object attributes. After deserialization, prepare
 * has to run to tie the attribute container to this area, so that attributes added or removed
 * later are told about it and those already present are told once. Tile tests use the bounds,
 * while isInside always answers false.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;

@JsonSerializable
public class TriggerArea implements AttributeObject
{
    @JsonSerialize
    public IntRectangle bounds;

    @JsonSerialize
    @ObjectProperty(sortIndex = 99)
    public AttributeContainer attributes;

    public TriggerArea()
    {
        attributes = new AttributeContainer(TriggerArea.class);
    }

    /**
     * Writes copies of the bounds and attributes into the given area rather than returning a new
     * one.
     */
    public void copy(TriggerArea ta)
    {
        ta.bounds = new IntRectangle(bounds);
        ta.attributes = attributes.getCopy();
    }

    /**
     * Each call registers another pair of signal listeners and announces every existing attribute
     * again, so it should run once for each area.
     */
    public void prepare()
    {
        hookUpAttributeContainer();

        AttributeContainer ac = attributes;
        //inform all attributes of being added to this trigger area
        for(int i = 0; i < ac.getAttributes().size; i++)
        {
            GameObjectAttribute attribute = ac.getAttributes().get(i);
            attribute.onAdded(this);
        }

    }

    private void hookUpAttributeContainer()
    {
        attributes.setOwnerClass(TriggerArea.class);
        attributes.addAttributeSignal.add((signal, object) -> object.onAdded(this));
        attributes.removeAttributeSignal.add(((signal, object) -> object.onRemoved(this)));
    }

    @Override
    public AttributeContainer getContainer()
    {
        return attributes;
    }

    @Override
    public boolean isInside(int x, int y)
    {
        return false;
    }

    @Override
    public IntVector2 getTileCoordinates()
    {
        return bounds.orig;
    }

    @Override
    public boolean intersectsTile(int x, int y)
    {
        return bounds.contains(x, y);
    }
}
