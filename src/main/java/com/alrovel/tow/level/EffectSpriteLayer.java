/*
 * Keeps a room layer of 2D effect sprites grouped into sets keyed by sprite name, and keeps the
 * stored instance data in step with a graphics scene. Adding finds or creates the set for the
 * sprite's name, stores the instance data, and registers it with the scene only when that scene
 * type is set. Removal scans the sets in order and stops at the first match. The layer's blend
 * mode and time of day go to the scene on each add, and onPropertiesChanged refreshes the default
 * scene's effect sprites using containsEffectSprite as the membership test.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstance;
import com.alrovel.pulp.game.scene.RoomLayerData;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.EffectSpriteLayerData;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;

public class EffectSpriteLayer extends RoomLayer<EffectSpriteLayerData> {
    public EffectSpriteLayer(EffectSpriteLayerData layerData) {
        super(layerData);
    }

    @Override
    public void copyMetaLayerData(RoomLayerData other) {
        super.copyMetaLayerData(other);
        EffectSpriteLayerData otherData = (EffectSpriteLayerData) other;
        layerData.blendMode = otherData.blendMode;
        layerData.sortMode = otherData.sortMode;
        layerData.timeOfDay = otherData.timeOfDay;
    }

    @Override
    public void setSortIndex(int sortIndex) {
        super.setSortIndex(sortIndex);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public TimeOfDay getTimeOfDay() {
        return layerData.timeOfDay;
    }

    @Override
    public void compact() {
        for (int i=layerData.sets.size-1; i>=0; i--) {
            if (layerData.sets.get(i).effectSprites.size == 0) {
                layerData.sets.removeIndex(i);
            }
        }
    }

    /**
     * The data is stored even when the scene type is not set. Without a scene, only the layer data
     * changes.
     */
    public void addSprite(GraphicsScenes sceneType, EffectSprite2D sprite, EffectSpriteInstanceData instanceData) {
        EffectSpriteLayerData.Set set = findSetForEffectSprite(sprite);
        if (set == null) {
            set = addSetForSprite(sprite);
        }
        set.effectSprites.add(instanceData);

        if (GraphicsScenes.isSet(sceneType)) {
            GraphicsScenes.get(sceneType).addEffectSprite(sprite, instanceData, layerData.blendMode, layerData.timeOfDay);
        }
    }

    /**
     * Box.withBoolean carries the result out of the lambdas. forEachWhile keeps going while the
     * callback returns true, so returning false stops after the first removal. The match calls
     * instance.equals on each stored data element. Returns the instance's sprite only when
     * something was removed, otherwise null.
     */
    public EffectSprite2D removeSprite(GraphicsScenes sceneType, EffectSpriteInstance instance) {
        boolean found = Box.withBoolean(result-> {
            result.set(false);
            ArrayUtils.forEachWhile(layerData.sets, set -> {
                int dataIndex = ArrayUtils.findIndex(set.effectSprites, instance::equals);
                if (dataIndex >= 0) {
                    set.effectSprites.removeIndex(dataIndex);
                    if (GraphicsScenes.isSet(sceneType)) {
                        GraphicsScenes.get(sceneType).removeEffectSprite(instance, false);
                    }
                    result.set(true);
                    return false;
                }
                return true;
            });
        });
        return found ? instance.getEffectSprite() : null;
    }

    /**
     * Returns the first set whose name equals the sprite's name, or null when none does.
     */
    private EffectSpriteLayerData.Set findSetForEffectSprite(EffectSprite2D sprite) {
        return ArrayUtils.find(layerData.sets, set -> set.setName.equals(sprite.getName()));
    }

    private EffectSpriteLayerData.Set addSetForSprite(EffectSprite2D sprite) {
        EffectSpriteLayerData.Set set = new EffectSpriteLayerData.Set();
        set.setName = sprite.getName();
        layerData.sets.add(set);
        return set;
    }

    /**
     * Walks backwards so removals do not skip elements, and drops every instance that no set in
     * this layer holds.
     */
    public void filterEffectSpriteInstances(Array<? extends EffectSprite2DInstance> instances) {
        for (int i=instances.size-1; i>=0; i--) {
            EffectSprite2DInstance instance = instances.get(i);
            if (!containsEffectSprite(instance)) {
                instances.removeIndex(i);
            }
        }
    }

    /**
     * found is overwritten for each set, but the walk stops as soon as it becomes true. The final
     * value is therefore true exactly when any set holds the instance, and false for an empty
     * layer.
     */
    private boolean containsEffectSprite(EffectSprite2DInstance instance) {
        return Box.withBoolean(found-> {
            found.set(false);
            ArrayUtils.forEachWhile(layerData.sets, set -> {
                int dataIndex = ArrayUtils.findIndex(set.effectSprites, instance::equals);
                found.set( dataIndex >= 0);
                return !found.get();
            });
        });
    }

    /**
     * Notify the layer that it's properties have changed (something is dirty). The layer should handle this
     * accordingly and apply to the necessary systems.
     */
    @Override
    public void onPropertiesChanged() {
        // Only the default scene is refreshed here, whatever scene type was used when sprites were
        // added.
        GraphicsScenes.forScene(GraphicsScenes.Default, scene->{
            scene.refreshEffectSprites(layerData.blendMode, layerData.timeOfDay, this::containsEffectSprite);
        });
    }
}
