/*
 * Holds voxel object instances grouped into sets keyed by sprite name, and supports adding,
 * removing and picking them. Unlike the sprite layers, adding and removing change only the layer
 * data and never call a scene. Picking casts a straight-down ray through the default scene's voxel
 * bounds and collects every renderable object whose box it hits. A current view selection is
 * stored here for callers to set and read back, and compact drops sets left empty.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSpriteView;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.ObjectLayerData;
import com.alrovel.pulp.graphics.voxel.ObjectInstanceData;

public class ObjectLayer extends RoomLayer<ObjectLayerData> {
    /**
     * Records which object was picked and the screen coordinates the pick came from.
     */
    public static class ObjectLayerViewSelection {
        public VoxelSprite sprite;
        public ObjectInstanceData instance;
        public IntVector2 screenXY;

        ObjectLayerViewSelection(VoxelSprite sprite, ObjectInstanceData instance, int screenX, int screenY) {
            this.sprite = sprite;
            this.instance = instance;
            this.screenXY = new IntVector2(screenX, screenY);
        }
    }
    
    /**
     * Null until setViewSelection is called, and only stored and returned by this class.
     */
    private ObjectLayerViewSelection currentSelection;

    public ObjectLayer(ObjectLayerData layerData) {
        super(layerData);
    }

    public void forEach(BiConsumer<VoxelSprite, Array<ObjectInstanceData>> action) {
        layerData.forEach(action::accept);
    }

    public void setViewSelection(ObjectLayerViewSelection selection) {
        this.currentSelection = selection;
    }

    public ObjectLayerViewSelection getCurrentSelection() {
        return currentSelection;
    }

    @Override
    public void compact() {
        // Walks backwards so that removeIndex does not shift unvisited sets.
        for (int i=layerData.sets.size-1; i>=0; i--) {
            if (layerData.sets.get(i).objects.size == 0) {
                layerData.sets.removeIndex(i);
            }
        }
    }

    /**
     * Creates the set for this sprite name on first use, then appends the instance to it.
     */
    public void addObject(VoxelSprite sprite, ObjectInstanceData instance) {
        ObjectLayerData.Set set = findObjectsForObjectViewSet(sprite);
        if (set == null) {
            set = addObjectViewSet(sprite);
        }
        set.objects.add(instance);
    }

    /**
     * The sprite asset is looked up for each set before its objects are scanned. The method
     * returns right after the first equal instance is removed, so the loop bound, which is now
     * stale, is never used again. Returns null when no set holds the instance.
     */
    public VoxelSprite removeObject(ObjectInstanceData instance) {
        for (ObjectLayerData.Set set: layerData.sets) {
            VoxelSprite sprite = Graphics.assets.objectData.get(set.setName);
            int length = set.objects.size;
            for (int i=0; i<length; i++) {
                if (set.objects.get(i).equals(instance)) {
                    set.objects.removeIndex(i);
                    return sprite;
                }
            }
        }
        return null;
    }

    public boolean pickObjects(int screenX, int screenY, IntVector3 unprojectPosition, Array<ObjectLayerViewSelection> objects) {
        objects.clear();
        IntBoundingBox aabb = new IntBoundingBox();
        Ray ray = new Ray();
        GraphicsScene scene = GraphicsScenes.get(GraphicsScenes.Default);

        // The ray starts at the unprojected x and y, at the top z of the scene's voxel bounds, and
        // points down -z, so it passes through every object stacked at that column.
        ray.origin.set(unprojectPosition.x, unprojectPosition.y, scene.voxels.getMaxs().z);
        ray.direction.set(0, 0, -1);
        for (ObjectLayerData.Set set: layerData.sets) {
            VoxelSprite sprite = Graphics.assets.objectData.get(set.setName);
            for (ObjectInstanceData object: set.objects) {
                VoxelSpriteView view = sprite.getView(object.index);
                // Views that cannot render are skipped, so they can never be picked.
                if (view.canRender()) {
                    // The same box is reused for each object: its origin comes from the view's
                    // conversion of the object position, and its size from the view's own box.
                    view.convertToGeometryWorldPosition(aabb.orig, object.position);
                    aabb.dims.set(view.getAabb().dims);
                    if (aabb.intersectRay(ray)) {
                        objects.add(new ObjectLayerViewSelection(sprite, object, screenX, screenY));
                    }
                }
            }
        }
        // Hits are sorted by ascending instance z, so objects at z 7 and z 2 come out as 2 then 7.
        objects.sort(Functions.comparingInt(o -> o.instance.position.z));
        return objects.size > 0;
    }

    private ObjectLayerData.Set findObjectsForObjectViewSet(VoxelSprite objectViewSet) {
        for (ObjectLayerData.Set set: layerData.sets) {
            if (set.setName.equals(objectViewSet.getName())) {
                return set;
            }
        }
        return null;
    }

    private ObjectLayerData.Set addObjectViewSet(VoxelSprite objectViewSet) {
        ObjectLayerData.Set set = new ObjectLayerData.Set();
        set.setName = objectViewSet.getName();
        layerData.sets.add(set);
        return set;
    }
}
