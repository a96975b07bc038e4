/*
 * Lets the editor place area effect spawns on the selected collision layer. A preview spawn
 * follows the mouse in world coordinates and is drawn each frame. A left-click release copies the
 * preview's settings into a new spawn at the click point, stores it in the layer and adds it to
 * the default graphics scene. A right-click release switches to the matching edit mode instead.
 * The preview also serves as the template: the constructor registers a callback through which the
 * edit mode copies a highlighted spawn into it, so later placements carry that spawn's settings.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.AreaEffectSpawn;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class CollisionLayerAddAreaEffectSpawnMode extends EditMode implements LayerViewListener {

    /**
     * Null whenever the selected layer is not a collision layer; the render and mouse handlers
     * return early in that case.
     */
    private CollisionLayer collisionLayer;
    private AreaEffectSpawn previewInstance = new AreaEffectSpawn();
    /**
     * Fetched from Editor.uiStyles on the first render rather than at construction.
     */
    private Drawable drawable;

    CollisionLayerAddAreaEffectSpawnMode(){
        CollisionLayerEditAreaEffectSpawnMode.onCopyHighlight(selection-> selection.copy(previewInstance));
    }

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        collisionLayer = (layer instanceof CollisionLayer)? (CollisionLayer) layer : null;
    }

    @Override
    public void reset() {
        collisionLayer = null;
    }

    @Override
    public void renderSceneView(Batch batch) {
        if(collisionLayer == null) return;
        if(drawable == null) drawable = Editor.uiStyles.areaEffectSpawnDrawable;

        batch.setColor(Color.RED);
        // The icon is centred horizontally on the spawn point and drawn upward from it: a 16-wide
        // icon at x=100 spans x 92 to 108.
        drawable.draw(batch,
                previewInstance.position.x - drawable.getMinWidth() / 2.f,
                previewInstance.position.y,
                drawable.getMinWidth(),
                drawable.getMinHeight());
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button) {
        if(collisionLayer == null || !collisionLayer.isVisible()) return;
        if(button == Input.Buttons.LEFT) {
            placeSpawn(screenX, screenY);

        } else if(button == Input.Buttons.RIGHT) {
            EditModes.switchTo(EditModes.CollisionLayerEditAreaEffectSpawn);
        }
    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {
        if(collisionLayer == null) return;

        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        previewInstance.position.set((int)pos.x, (int)pos.y);
    }

    private void placeSpawn(int screenX, int screenY) {
        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));

        AreaEffectSpawn spawn = new AreaEffectSpawn();
        previewInstance.copy(spawn);
        // The position comes from this click, while the other settings come from the preview copy
        // above.
        spawn.position.set((int)pos.x, (int)(pos.y));

        // A spawn without an effect group falls back to the first entry of the area effect group
        // list.
        if(spawn.effectGroupId == null || spawn.effectGroupId.isEmpty()) {
            spawn.effectGroupId = DropDownListPropertyFactory.DropDownSuppliers.getList(DropDownListPropertyFactory.DropDownSuppliers.ListType.AreaEffectGroups)[0];
        }

        collisionLayer.addAreaEffectSpawn(spawn);
        GraphicsScenes.get(GraphicsScenes.Default).addAreaEffect(spawn);
    }

}
