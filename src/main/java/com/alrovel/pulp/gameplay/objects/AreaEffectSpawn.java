/*
 * Describes a placed area effect: a world position, the id of an effect group chosen from a
 * drop-down in the property editor, and a container of attributes. After construction or loading,
 * prepare must run. It tells the container its owner class and forwards later additions and
 * removals to each attribute's onAdded and onRemoved hooks. It also replays onAdded for attributes
 * already present. Tile lookups convert the stored graphics-world position into tile coordinates
 * through the tile queries.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;

@JsonSerializable
public class AreaEffectSpawn implements AttributeObject {

    @JsonSerialize
    @ObjectProperty(sortIndex = 99)
    public AttributeContainer attributes;

    @JsonSerialize
    public IntVector2 position;

    @JsonSerialize(name="effectId")
    @ObjectProperty(label = "Effect ID", sortIndex = 0, asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.AreaEffectGroups))
    public String effectGroupId;

    public AreaEffectSpawn(){
        this.attributes = new AttributeContainer(AreaEffectSpawn.class);
        this.position = new IntVector2();
    }

    /**
     * Copies into the argument, not from it. The target gets this position, this effect id and its
     * own container from getCopy, so the target needs its own prepare for the hooks below to point
     * at it.
     */
    public void copy(AreaEffectSpawn toCopy) {
        toCopy.position.set(this.position);
        toCopy.effectGroupId = this.effectGroupId;
        toCopy.attributes = this.attributes.getCopy();
    }

    public void prepare(){
        hookUpAttributeContainer();

        final AttributeContainer container = attributes;
        for(int i=0;i<container.getAttributes().size;i++) {
            GameObjectAttribute attribute = container.getAttributes().get(i);
            attribute.onAdded(this);
        }
    }

    private void hookUpAttributeContainer() {
        attributes.setOwnerClass(AreaEffectSpawn.class);
        // The listeners capture this spawn, so attributes added or removed later are told which
        // object owns them.
        attributes.addAttributeSignal.add((signal,object) -> {
            object.onAdded(this);
        });
        attributes.removeAttributeSignal.add((signal,object) -> {
            object.onRemoved(this);
        });
    }


    @Override
    public AttributeContainer getContainer() {
        return attributes;
    }

    @Override
    public boolean isInside(int tileX, int tileY) {
        // Always false, because a spawn stores only a point and has no area that could contain a
        // tile.
        return false;
    }

    @Override
    public IntVector2 getTileCoordinates() {
        IntVector2 tileXY = new IntVector2();
        Queries.tiles.getTileFromGraphicsWorld(tileXY, position.x, position.y);
        return tileXY;
    }
}
