/*
 * Keeps a room layer of 2D voxel sprites grouped into sets keyed by sprite name, and keeps the
 * stored instance data in step with a graphics scene. Adding finds or creates the set, stores the
 * data, and registers the sprite with the scene when that scene type is set, returning the scene's
 * instance. Removal scans sets in order and stops at the first match. Visibility toggles the
 * matching default-scene sprites, and onPropertiesChanged refreshes them with the layer's time of
 * day, using containsSprite as the membership test.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.pulp.game.scene.RoomLayerData;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.SpriteLayerData;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;

public class SpriteLayer extends RoomLayer<SpriteLayerData> {
    public SpriteLayer(SpriteLayerData layerData) {
        super(layerData);
    }

    @Override
    public void copyMetaLayerData(RoomLayerData other) {
        super.copyMetaLayerData(other);
        layerData.timeOfDay = ((SpriteLayerData)other).timeOfDay;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        GraphicsScenes.forScene(GraphicsScenes.Default, scene->scene.forEachSprite(sprite -> {
            if (containsSprite(sprite)) {
                sprite.setActive(visible);
            }
        }));
    }

    @Override
    public TimeOfDay getTimeOfDay() {
        return layerData.timeOfDay;
    }

    @Override
    public void compact() {
        // Walks backwards so that removeIndex does not shift sets that have not been visited yet.
        for (int i=layerData.sets.size-1; i>=0; i--) {
            if (layerData.sets.get(i).sprites.size == 0) {
                layerData.sets.removeIndex(i);
            }
        }
    }

    /**
     * The data is stored in every case. The scene instance is returned only when the scene type is
     * set, otherwise the result is null.
     */
    public SpriteInstance addSprite(GraphicsScenes sceneType, VoxelSprite2D sprite, SpriteInstanceData instanceData) {
        SpriteLayerData.Set set = findSetForSprite(sprite);
        if (set == null) {
            set = addSetForSprite(sprite);
        }
        set.sprites.add(instanceData);

        if (GraphicsScenes.isSet(sceneType)) {
            return GraphicsScenes.get(sceneType).addSprite(sprite, instanceData, layerData.timeOfDay);
        }
        return null;
    }

    /**
     * Box.withBoolean carries the result out of the lambdas. Returning false from the callback
     * ends forEachWhile after the first removal. Returns the instance's sprite only when something
     * was removed, otherwise null.
     */
    public VoxelSprite2D removeSprite(GraphicsScenes sceneType, SpriteInstance instance) {
        boolean found = Box.withBoolean(result-> {
            result.set(false);
            ArrayUtils.forEachWhile(layerData.sets, set -> {
                int dataIndex = ArrayUtils.findIndex(set.sprites, instance::equals);
                if (dataIndex >= 0) {
                    set.sprites.removeIndex(dataIndex);
                    if (GraphicsScenes.isSet(sceneType)) {
                        GraphicsScenes.get(sceneType).removeSprite(instance, false);
                    }
                    result.set(true);
                    return false;
                }
                return true;
            });
        });
        return found ? instance.getSprite() : null;
    }

    /**
     * Returns the first set whose name equals the sprite's name, or null when none does.
     */
    private SpriteLayerData.Set findSetForSprite(VoxelSprite2D sprite) {
        return ArrayUtils.find(layerData.sets, set -> set.setName.equals(sprite.getName()));
    }

    private SpriteLayerData.Set addSetForSprite(VoxelSprite2D sprite) {
        SpriteLayerData.Set set = new SpriteLayerData.Set();
        set.setName = sprite.getName();
        layerData.sets.add(set);
        return set;
    }

    /**
     * Walks backwards so removals do not skip elements, and keeps only instances that some set
     * here holds.
     */
    public void filterSpriteInstances(Array<? extends VoxelSprite2DInstance> instances) {
        for (int i=instances.size-1; i>=0; i--) {
            VoxelSprite2DInstance instance = instances.get(i);
            if (!containsSprite(instance)) {
                instances.removeIndex(i);
            }
        }
    }

    /**
     * found is overwritten for each set, but the walk stops once it is true. The result is
     * therefore true exactly when any set holds the instance.
     */
    private boolean containsSprite(VoxelSprite2DInstance instance) {
        return Box.withBoolean(found-> {
            found.set(false);
            ArrayUtils.forEachWhile(layerData.sets, set -> {
                int dataIndex = ArrayUtils.findIndex(set.sprites, instance::equals);
                found.set(dataIndex >= 0);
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
        // Only the default scene is refreshed, whatever scene type was used when sprites were
        // added.
        GraphicsScenes.forScene(GraphicsScenes.Default, scene->{
            scene.refreshSprites(layerData.timeOfDay, this::containsSprite);
        });
    }
}
