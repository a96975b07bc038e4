/*
 * Lets the editor pick, highlight, move, raise, delete and inspect sprite instances on the
 * selected sprite layer, and group their shadow ids while G is held. onMouseMoved refills
 * pickInstances from the default scene and the layer's filter, and highlightInstance chooses one
 * entry by selectedPickInstance, which +, - and the scroll wheel cycle. The render hooks tint that
 * instance and outline it on screen. onMouseDown records the drag origin that onMouseDragged and
 * onMouseUp rely on, and onMouseUp commits undo actions. Most mouse handlers do nothing while no
 * sprite layer is selected.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameSceneView;
import com.alrovel.pulp.gameplay.animation.AreaEffectAnimation;
import com.alrovel.pulp.gameplay.animation.ExplosionAnimation;
import com.alrovel.pulp.gameplay.animation.effects.TestAreaEffect;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.undo.DeleteSpriteAction;
import com.alrovel.tow.editor.undo.MoveSpriteAction;
import com.alrovel.tow.editor.utils.EditSnapModes;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.SpriteLayer;

public class SpriteLayerEditSpriteMode extends EditMode implements LayerViewListener {

    private SpriteLayer layer;
    /**
     * Sprites found under the cursor at the last mouse move, after the layer's filter; the
     * highlight is always chosen from this list.
     */
    private Array<SpriteInstance> pickInstances           = new Array<>();
    /**
     * Index into pickInstances; it can exceed the list after a deletion, so highlightInstance caps
     * it.
     */
    private int                   selectedPickInstance    = 0;
    /**
     * Instance tinted by the last renderSceneView, kept so its tint can be cleared when the
     * highlight changes.
     */
    private VoxelSprite2DInstance previousHighlight;

    /**
     * True only while G is held; it switches tinting to show shadow groups and turns a plain left
     * click into shadow grouping.
     */
    private boolean               groupShadowIds          = false;
    /**
     * Anchor of the shadow group being edited: sprites clicked while G is held are joined to or
     * split from it.
     */
    private VoxelSprite2DInstance groupShadowIdsInstance;

    private IntVector3            mouseDragPosition       = new IntVector3();
    /**
     * Last unprojected cursor position of the drag; each drag step moves the sprite by the
     * difference from it.
     */
    private IntVector3            previousMouseMovePosition = new IntVector3();
    private IntVector3            mouseDragStartPosition  = new IntVector3();
    /**
     * Sprite position at mouse down with z forced to 0, handed to MoveSpriteAction on release.
     */
    private IntVector3            mouseDragInstancePosition = new IntVector3();

    /**
     * Scratch objects reused by rendering and by onMouseUp instead of allocating new ones per
     * call.
     */
    private final TextureRegion   renderRegion            = new TextureRegion();
    private final IntVector3      renderPosition          = new IntVector3();
    private final Vector3         tmpVec3                 = new Vector3();


    /**
     * Static, so listeners added through onCopyHighlight are shared by every instance of this
     * mode.
     */
    private static ListenerTable<BiConsumer<VoxelSprite2D, VoxelSprite2DInstance>> copyListeners = new ListenerTable<>();

    SpriteLayerEditSpriteMode() {
        super("Sprites", "Edit sprites", -1);
        // Right-click copy switches to the add-sprite mode, but only when this mode is the current
        // one.
        onCopyHighlight((sprite, instance) -> {
            EditModes.switchToIfCurrent(EditModes.SpriteLayerAddSprite, EditModes.SpriteLayerEditSprite);
        });
    }

    @Override
    public void init() {
        super.init();
        // Choosing a sprite in the browser moves from this mode to adding sprites; a null
        // selection keeps this mode.
        Editor.ui.widgets.spriteBrowser.onSelectSprite((sprite) -> {
            if (sprite != null) {
                EditModes.switchToIfCurrent(EditModes.SpriteLayerAddSprite, EditModes.SpriteLayerEditSprite);
            }
        });
    }

    @Override
    public void renderSceneView(Batch batch) {
        VoxelSprite2DInstance highlight = (VoxelSprite2DInstance)highlightInstance();
        // Clears the old tint before applying the new one, so when the highlight is unchanged the
        // re-tint wins; in the opposite order the same instance would end up untinted.
        if (previousHighlight != null) {
            tint(previousHighlight, false);
        }
        if (highlight != null) {
            tint(highlight, true);
        }
        previousHighlight = highlight;
    }

    @Override
    public void renderUIView(OrthographicCamera sceneCamera, ShapeRenderer shapes) {
        VoxelSprite2DInstance highlight = (VoxelSprite2DInstance)highlightInstance();
        if (highlight == null)
            return;

        VoxelSprite2D sprite = highlight.getSprite();

        // The colour-map region is read only for its width, used to shift the outline by half of
        // it.
        Graphics.assets.getSpriteEditorColorMapRegion(renderRegion, sprite, 0);

        highlight.getPosition(renderPosition);
        // Shifting left by half the region width and dropping to z = 0 places the shape at ground
        // level around the sprite, then it is projected to screen coordinates in tmpVec3.
        renderPosition.x -= renderRegion.getRegionWidth() / 2;
        renderPosition.z = 0;
        Isometric.convertToGeometryWorldPosition(renderPosition, renderPosition);
        GameSceneView.project(tmpVec3, sceneCamera, renderPosition);

        // Scene pixels are upscaled on screen, so footprint and rectangle sizes are multiplied by
        // this factor.
        int scale = Graphics.sceneView.getPixelUpscale(0);

        boolean hasFootprint = sprite.renderFootprint(highlight.getAnimationFrame(), shapes, tmpVec3, scale);

        // Sprites without a footprint get a yellow rectangle from their bounding box's x and y
        // dimensions, scaled the same way.
        if (!hasFootprint) {
            IntBoundingBox aabb = highlight.getSprite().getAabb(new IntBoundingBox(), 0);
            shapes.setColor(Color.YELLOW);
            shapes.rect(tmpVec3.x, tmpVec3.y, aabb.dims.x * scale, aabb.dims.y * scale);
        }
    }

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        // Any non-sprite layer clears the field, which turns off every handler that checks for a
        // null layer.
        this.layer = layer instanceof SpriteLayer ? (SpriteLayer)layer : null;
    }

    /**
     * Returns the picked sprite at selectedPickInstance capped at the last entry, or null when
     * nothing is picked. Example: with 3 picks and an index of 5 left over, entry 2 is returned.
     */
    public SpriteInstance highlightInstance() {
        if (pickInstances.size > 0)
            return pickInstances.get(Math.min(selectedPickInstance, pickInstances.size - 1));
        return null;
    }

    /**
     * Steps forward for a positive direction and backward otherwise, wrapping at both ends; adding
     * size - 1 instead of subtracting 1 keeps the value non-negative, e.g. size 3 and index 0
     * gives (0 + 2) % 3 = 2.
     */
    private void cyclePickInstances(int direction) {
        if (pickInstances.size > 0) {
            if (direction > 0) {
                selectedPickInstance = (selectedPickInstance + 1) % pickInstances.size;
            } else {
                selectedPickInstance = (selectedPickInstance + pickInstances.size - 1) % pickInstances.size;
            }
        }
    }

    /**
     * Runs on G press and release. On press the current highlight becomes the group anchor and
     * gets a shared shadow id if it has none; on release the anchor is dropped and the scene's
     * shadow shares are cleaned up. Every sprite in the default scene is then retinted so the new
     * state shows at once.
     */
    private void highlightShadowGroups() {
        if (layer == null)
            return;

        Editor.log.info("highlight shadow groups: {}", groupShadowIds ? "yes" : "no");

        VoxelSprite2DInstance highlight = (VoxelSprite2DInstance)highlightInstance();
        if (groupShadowIds) {
            groupShadowIdsInstance = highlight;
            if (highlight != null && !highlight.isSharedShadowId()) {
                highlight.setShadowIdShared(null);
            }
        } else {
            groupShadowIdsInstance = null;
        }

        GraphicsScenes.forScene(GraphicsScenes.Default, scene -> {
            if (!groupShadowIds) {
                scene.cleanupSpriteShadowShares();
            }
            scene.forEachSprite(instance -> {
                tint(instance, instance == highlight);
            });
        });
    }

    /**
     * Red marks the highlight; while grouping, sprites sharing the anchor's shadow id get green
     * and blue from that id. Example: id 9 gives g = 0.25 + 0.5 * (9 % 8) = 0.75 and b = 0.25 +
     * 0.5 * (9 / 8 % 8) = 0.75. Alpha is capped at 0.5 and the outline alpha doubles it, so any
     * tint shows a full outline and no tint clears it.
     */
    private void tint(VoxelSprite2DInstance instance, boolean highlight) {
        float r = 0f, g = 0f, b = 0f, a = 0f;
        if (highlight) {
            r = 1f;
            a += 0.5f;
        }
        if (groupShadowIds && instance.isSameSharedShadowId(groupShadowIdsInstance)) {
            int n = instance.getShadowId();
            g = 0.25f + 0.5f * (n % 8);
            b = 0.25f + 0.5f * (n / 8 % 8);
            a += 0.5f;
        }
        a = Math.min(a, 0.5f);
        instance.setColor(ColorChannel.Tint, r, g, b, a);
        instance.setAlpha(ColorChannel.Outline, a * 2);
    }

    @Override
    public void reset() {
        // Only the layer is cleared; picks and drag state are kept.
        layer = null;
    }

    @Override
    public void onKeyDown(int keyCode) {
        // group sprites for shadows
        if (keyCode == Input.Keys.G) {
            groupShadowIds = true;
            highlightShadowGroups();
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        // group sprites for shadows
        if (keyCode == Input.Keys.G) {
            groupShadowIds = false;
            highlightShadowGroups();
        }
    }

    @Override
    public void onKeyTyped( char character ) {
        // + and - act only when something is picked, since cycling needs a non-empty list.
        if (pickInstances.size > 0) {
            if (character == '+') {
                // select next picked sprite
                cyclePickInstances(1);
            } else if (character == '-') {
                // select previous picked sprite
                cyclePickInstances(-1);
            }
        }
    }

    @Override
    public void onMouseDown(int screenX, int screenY, int button) {
        if (layer == null)
            return;

        if (button == Input.Buttons.LEFT) {
            // Records the drag start in scene coordinates and the highlighted sprite's position,
            // which onMouseDragged and the move undo action read later.
            VoxelSprite2DInstance highlight = (VoxelSprite2DInstance)highlightInstance();
            if (highlight != null) {
                previousMouseMovePosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));
                IntVector3 position = highlight.getPosition(new IntVector3());
                mouseDragStartPosition.set(previousMouseMovePosition);
                mouseDragInstancePosition.set(position.x, position.y, 0);
            }
        }
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button) {
        if (layer == null)
            return;

        if (button == Input.Buttons.LEFT) {
            SpriteInstance highlight = highlightInstance();
            // With X held the click spawns a test effect at the cursor instead of editing: an
            // explosion with left shift, otherwise a "dust" area effect.
            if (Gdx.input.isKeyPressed(Input.Keys.X)) {
                IntVector3 position = Editor.scene.unprojectScreenXY(screenX, screenY, 0);
                if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                    new ExplosionAnimation(position, PulpHero.grenadeEffects.getEffectById("grenade"));
                } else {
                    AreaEffectAnimation testEffect = new AreaEffectAnimation(
                            new TestAreaEffect(position),
                            PulpHero.areaEffectGroups.getEffectById("dust"));
                    testEffect.start(4, 8);
                }
            } else if (Gdx.input.isKeyPressed(Input.Keys.D)) {
                // With D held the highlighted sprite is removed from the layer and scene, an
                // undoable delete is recorded, and it is dropped from the picks so
                // highlightInstance stops returning it.
                if (highlight != null) {
                    highlight.getPosition(mouseDragStartPosition);
                    layer.removeSprite(GraphicsScenes.Default, highlight);
                    Editor.undoManager.pushAction(new DeleteSpriteAction(highlight, layer));
                    pickInstances.removeValue(highlight, true);
                }
            } else if (highlight != null) {
                // While G is held a click toggles membership: a shared sprite is made unique, an
                // unshared one is joined to the anchor, and clicking the anchor itself does
                // nothing. With no anchor, an unshared clicked sprite becomes the anchor.
                if (groupShadowIds) {
                    GraphicsScene scene = GraphicsScenes.get(GraphicsScenes.Default);
                    if (groupShadowIdsInstance != null) {
                        if (groupShadowIdsInstance != highlight) {
                            if (highlight.isSharedShadowId()) {
                                scene.setSpriteShadowUnique(highlight);
                            } else {
                                scene.setSpriteShadowShared(highlight, groupShadowIdsInstance);
                            }
                            tint(highlight, true);
                        }
                    } else {
                        if (highlight.isSharedShadowId()) {
                            scene.setSpriteShadowUnique(highlight);
                        } else {
                            scene.setSpriteShadowShared(highlight, null);
                            groupShadowIdsInstance = highlight;
                        }
                        tint(highlight, true);
                    }
                } else {
                    // Pushed on every plain left release with a highlight, with the position
                    // captured at mouse down as the move's start.
                    Editor.undoManager.pushAction(new MoveSpriteAction(highlight, mouseDragInstancePosition));
                    // TODO actual sprite bounding box
                    Graphics.assets.getSpriteEditorColorMapRegion(renderRegion, highlight.getSprite(), 0);
                    highlight.getPosition(renderPosition);
                    Isometric.convertToGeometryWorldPosition(renderPosition, renderPosition);
                    IntBoundingBox aabb = highlight.getSprite().getAabb(new IntBoundingBox(), 0);
                    aabb.dims.set(renderRegion.getRegionWidth(), renderRegion.getRegionHeight(), renderRegion.getRegionHeight());
                    aabb.orig.x -= aabb.dims.x / 2;
                    GraphicsScenes.get(GraphicsScenes.Default).voxels.resize(renderPosition, aabb);
                }
            }
        } else if (button == Input.Buttons.RIGHT) {
            // Right click hands the highlighted sprite and its instance to every copy listener.
            VoxelSprite2DInstance highlight = (VoxelSprite2DInstance)highlightInstance();
            if (highlight != null)
                copyListeners.forEach((onCopy) -> onCopy.accept(highlight.getSprite(), highlight));
        }
    }

    @Override
    public void onMouseDoubleClick(int screenX, int screenY) {
        VoxelSprite2DInstance highlight = (VoxelSprite2DInstance)highlightInstance();
        if (highlight != null) {
            // Opens a property window on the instance's JSON data; this handler does not require a
            // selected layer.
            Editor.ui.addWindow(new ObjectPropertiesWindow(highlight.getJsonData()));
        }
    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {
        if (layer == null)
            return;

        // Unprojects at z = 0, repicks sprites there, filters them to this layer and clamps the
        // index into the new list.
        IntVector3 position = Editor.scene.unprojectScreenXY(screenX, screenY, 0);
        GraphicsScenes.get(GraphicsScenes.Default).pickSprites(pickInstances, position);
        layer.filterSpriteInstances(pickInstances);
        selectedPickInstance = MathUtils.clamp(selectedPickInstance, 0, pickInstances.size - 1);
    }

    @Override
    public void onMouseDragged(int screenX, int screenY, int button) {
        if (layer == null || button != Input.Buttons.LEFT) return;
        VoxelSprite2DInstance highlight = (VoxelSprite2DInstance)highlightInstance();
        if (highlight == null)
            return;

        mouseDragPosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));

        IntVector3 position = highlight.getPosition(new IntVector3());
        // Left shift raises or lowers the sprite by the vertical cursor movement instead of moving
        // it in the plane.
        if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
            // elevate
            int dY = mouseDragPosition.y - previousMouseMovePosition.y;
            position.z += dY;
        } else {
            // Moves by the change since the last drag step rather than since mouse down, so each
            // event applies only its own increment.
            position.add(mouseDragPosition).sub(previousMouseMovePosition);

            // axis snappings
            EditSnapModes.Axis snapAxis = EditSnapModes.getAxis();

            // Position snapping is applied only when the snap axis is Z.
            if (snapAxis == EditSnapModes.Axis.Z) {
                Editor.scene.snapPosition(position);
            }
        }

        highlight.setPosition(position);
        // The next drag step measures its delta from here.
        previousMouseMovePosition.set(mouseDragPosition);
    }

    @Override
    public void onScrolled(int direction) {
        cyclePickInstances(direction);
    }

    public static void onCopyHighlight(BiConsumer<VoxelSprite2D, VoxelSprite2DInstance> onCopy) {
        copyListeners.add(onCopy);
    }

    @Override
    public void onEnterMode() {
        // With a sprite already chosen in the browser, entering this mode passes straight on to
        // the add-sprite mode.
        if (Editor.ui.widgets.spriteBrowser.getSelection() != null) {
            EditModes.switchTo(EditModes.SpriteLayerAddSprite);
        }
    }
}
