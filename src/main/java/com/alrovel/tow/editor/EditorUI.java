/*
 * Builds the editor's scene2d layout: a menu bar, a button bar, and a split pane holding a
 * resource/layer sidebar and the scene canvas. It publishes the created widgets through `widgets`
 * and static `Editor` fields, and forwards keyboard and mouse input first to the shortcuts and
 * then to the current edit mode. Drawing happens in two passes: `renderEditorSceneView` draws
 * layers in scene space, and `renderEditorUIView` draws overlays, the grid, the selection box and
 * pointer tooltips in UI space. Mouse state kept across the down, drag and up handlers drives
 * double-click detection and right-button box selection, timed by `renderTime`, which only
 * advances in `renderUI`.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.BaseUI;
import com.alrovel.game.ui.properties.PropertiesBuilder;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.modes.ObjectLayerEditObjectMode;
import com.alrovel.tow.editor.utils.EditSnapModes;
import com.alrovel.tow.editor.widgets.MainButtonBar;
import com.alrovel.tow.editor.widgets.MainMenuBar;
import com.alrovel.tow.editor.widgets.ResourceViewTable;
import com.alrovel.tow.editor.widgets.RoomLayerButtonBar;
import com.alrovel.tow.editor.widgets.RoomLayerView;
import com.alrovel.tow.editor.widgets.properties.factories.AttributeContainerPropertyFactory;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.ObjectLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.WallLayer;

public class EditorUI extends BaseUI implements Disposable {

    /**
     * Holder shared with other editor code; `createSideBar` and `createLayerView` fill it during
     * construction, and later constructor steps read `roomLayerView` and `tileBrowser` from it.
     */
    public final EditorUIWidgets widgets = new EditorUIWidgets();
    /**
     * Also published as `Editor.shortcuts`, and sees every key event before the current edit mode
     * does.
     */
    private final EditorShortcuts shortcuts = new EditorShortcuts();

    private MainButtonBar buttonBar;
    private ResourceViewTable resourceView;
    private VisTable canvas;
    /**
     * Seconds accumulated from raw frame deltas in `renderUI`; serves as the clock for
     * double-click timing, so two clicks handled within one frame measure zero time apart.
     */
    private float renderTime = 0f;

    public final EditorUIRendererImpl renderer;

    /**
     * Screen position (y down) of the most recent press of any button; the start corner of the
     * right-button selection box.
     */
    private IntVector2 mouseDownPosition = new IntVector2();
    /**
     * Position of the previous left release; a double click needs both releases at the same spot.
     */
    private IntVector2 mouseUpPosition = new IntVector2();
    /**
     * Counts matching left clicks inside the double-click window; reset to 0 after a double click
     * fires.
     */
    private long mouseLeftClickCounter = 0;
    private float lastMouseLeftClickTime = 0;

    /**
     * True only between a right press and its release; while true the UI pass draws the box from
     * `mouseDownPosition` to `mouseDragPosition`.
     */
    private boolean isMouseDragging = false;
    private IntVector2 mouseDragPosition = new IntVector2();

    /**
     * Starts at -1, which no frame rate can equal, so the first `renderUI` call always builds the
     * text.
     */
    private int fpsDisplayValue = -1;
    private GlyphLayout fpsDisplay = new GlyphLayout();
    /**
     * Reused for grid labels and pointer tooltip lines alike, set just before each draw.
     */
    private GlyphLayout gridCoordDisplay = new GlyphLayout();

    /**
     * Each constant's ordinal indexes one slot of `mousePointerTooltips`.
     */
    public static enum MousePointerTooltip {
        EntitySpawn
    }
    /**
     * One text slot per tooltip kind; null or empty slots are skipped when drawing.
     */
    private String[] mousePointerTooltips = new String[MousePointerTooltip.values().length];

    /**
     * Maximum gap in seconds between two left releases for them to count as a double click.
     */
    public static final float doubleClickDeltaTime = 0.5f;

    /**
     * When false, collision layers are drawn in the scene only while one of the collision edit
     * modes is active.
     */
    private boolean showCollisionLayers = false;

    public EditorUI(InputMultiplexer input) {
        super(input,
                Graphics.shaderPrograms.get("editorBatch").getProgram(1),
                Graphics.shaderPrograms.get("editorShapes").getProgram(0));

        // Units per pixel is the inverse of the UI scaling; for example a scaling of 2 gives 0.5,
        // so every UI element appears twice as large. The update then centers the camera on the
        // current window size.
        viewport.setUnitsPerPixel(1f / Editor.userConfiguration.uiScaling);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        Editor.uiStyles = new EditorUIStyleLibrary();
        Editor.shortcuts = shortcuts;

        // Must run before the widgets below are built.
        Editor.userConfiguration.resetPathsIfEmpty();

        Table root = new Table();
        root.setFillParent(true);
        stage.addActor(root);

        MainMenuBar menuBar = new MainMenuBar();
        root.add(menuBar.getTable()).top().fillX().expandX().row();

        buttonBar = new MainButtonBar();
        root.add(buttonBar).top().left().fillX().expandX().row();

        Table sideBar = createSideBar();
        canvas = new VisTable();

        canvas.setTouchable(Touchable.enabled);
        // Stops touch-down events at the canvas so they do not travel further; returning false
        // means this listener does not claim the following drag and up events.
        canvas.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                return false;
            }
        });

        stage.setCanvas(canvas);
        VisSplitPane splitPane = new VisSplitPane(sideBar, canvas, false);
        // Gives the sidebar about 28% of the pane width, leaving the rest to the canvas.
        splitPane.setSplitAmount(0.28f);
        root.add(splitPane).fill().expand().row();

        // Builds a solid white 16x16 image. Once it is uploaded as a texture, the CPU-side pixmap
        // is no longer needed and is freed right away.
        Pixmap pixmap = new Pixmap(16, 16, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();

        Editor.whiteTileTexture = new Texture(pixmap);
        pixmap.dispose();

        EditorFileOperations.registerToWidgets(stage);
        EditorUndoOperations.registerToWidgets(stage);

        EditSnapModes.registerToWidgets();
        // Relies on `createSideBar` having already set `roomLayerView` and `tileBrowser`, which
        // the constructor does above.
        widgets.roomLayerView.addListener(buttonBar);
        widgets.tileBrowser.addListener(menuBar);

        // The default factories are installed first, then the factory for `AttributeContainer` is
        // added on top.
        PropertiesBuilder.setupDefaultFactories();
        PropertiesBuilder.addFactory(AttributeContainer.class, new AttributeContainerPropertyFactory());

        renderer = new EditorUIRendererImpl();
    }

    @Override
    public void dispose() {
        AutoDisposer.dispose(this);
        // The white texture is created in the constructor and must be freed here explicitly.
        Editor.whiteTileTexture.dispose();
    }

    @Override
    public void renderUI(float fadeAlpha) {
        super.renderUI(fadeAlpha);

        renderTime += Gdx.graphics.getRawDeltaTime();

        int fps = Gdx.graphics.getFramesPerSecond();
        BitmapFont font = VisUI.getSkin().getFont("arial11-font");

        // Rebuilds the glyph layout only when the frame rate changes, not every frame.
        if(fpsDisplayValue != fps) {
            fpsDisplay.setText(font, "[" + fps + "]");
            fpsDisplayValue = fps;
        }

        // 54 fps or more shows green, 24 to 53 yellow, and anything lower red; for example 30 fps
        // is yellow.
        Color color = Color.RED;
        if(fpsDisplayValue >= 54) {
            color = Color.GREEN;
        }
        else if(fpsDisplayValue >= 24){
            color = Color.YELLOW;
        }

        batch.begin();
        font.setColor(color);
        // Drawn 24 pixels in from the right edge of the window, 16 pixels up from the bottom.
        font.draw(batch, fpsDisplay, Gdx.graphics.getWidth() - 24, 16);
        batch.end();
    }

    /**
     * Every layer is visited twice: once inside the batch pass and once inside the line-shape
     * pass. The current edit mode draws after the layers in each pass, so its output lands on top.
     */
    public void renderEditorSceneView(Camera camera) {
        if(Editor.renderEditorSceneEnabled) {
            batch.setProjectionMatrix(camera.combined);
            batch.begin();
            batch.setColor(Color.WHITE);
            Editor.scene.forEachLayer(false, layer -> renderLayerSceneView(layer, false));
            EditModes.current().renderSceneView(batch);
            batch.end();

            shapes.setProjectionMatrix(camera.combined);
            shapes.begin(ShapeRenderer.ShapeType.Line);
            Editor.scene.forEachLayer(false, layer -> renderLayerSceneView(layer, true));

            renderLayerSceneViewRoomBounds();
            EditModes.current().renderSceneView(shapes);
            shapes.end();
        }
    }

    /**
     * Outlines the room's tile bounds (16-pixel tiles) one pixel outside the tiles. Example:
     * origin (2,3) and size (4,1) give x0=32, y0=48, width 64, height 16, so the rect drawn is
     * (31,47,66,18). Nothing is drawn when the area is zero.
     */
    private void renderLayerSceneViewRoomBounds() {
        if(!Editor.userConfiguration.showGrid) return;

        Room room = Editor.scene.getRoom();
        IntRectangle bounds = room.queries().getTileBounds(new IntRectangle(), 16);

        if(bounds.area() > 0) {
            final int tileWidth = 16;
            final int tileHeight = 16;

            int x0 = bounds.orig.x * tileWidth;
            int y0 = bounds.orig.y * tileHeight;
            int width = bounds.dims.x * tileWidth;
            int height = bounds.dims.y * tileHeight;

            shapes.setColor(Color.BLUE);
            shapes.rect(x0 - 1, y0 - 1, width + 2, height + 2);
        }
    }

    /**
     * Filters each layer before it reaches the renderer. Wall layers show only if the wall grid
     * option is on or walls are being added. Collision layers show only if toggled on or a
     * collision mode is current.
     */
    private void renderLayerSceneView(RoomLayer layer, boolean renderShapes) {
        if(!layer.isVisible()) return;

        if(layer instanceof WallLayer) {
            if(!Editor.userConfiguration.showWallGrid) {
                if(!EditModes.isCurrent(EditModes.WallLayerAddWalls)) return;
            }
        }

        if(layer instanceof CollisionLayer) {
            if(!showCollisionLayers) {
                if(!EditModes.isCurrent(EditModes.CollisionLayerAddCollisions)
                        && !EditModes.isCurrent(EditModes.CollisionLayerEditCollisions)
                        && !EditModes.isCurrent(EditModes.CollisionLayerAddModuleSlots)
                        && !EditModes.isCurrent(EditModes.CollisionLayerEditModuleSlots)
                        && !EditModes.isCurrent(EditModes.CollisionLayerEditTriggerArea)
                        && !EditModes.isCurrent(EditModes.CollisionLayerAddTriggerArea)
                        && !EditModes.isCurrent(EditModes.CollisionLayerAddDropZone)
                        && !EditModes.isCurrent(EditModes.CollisionLayerAddCameraFocus)
                        && !EditModes.isCurrent(EditModes.CollisionLayerEditCameraFocus)
                        && !EditModes.isCurrent(EditModes.CollisionLayerAddAreaEffectSpawn)
                        && !EditModes.isCurrent(EditModes.CollisionLayerEditAreaEffectSpawn)) {
                    return;
                }
            }
        }

        if(layer instanceof ObjectLayer) {
            // The highlight always comes from the object edit mode's instance, even when another
            // mode is current, and it is pushed into the layer before every draw.
            ObjectLayer.ObjectLayerViewSelection highlight = EditModes.get(
                    EditModes.ObjectLayerEditObject, ObjectLayerEditObjectMode.class).highlightInstance();
            ((ObjectLayer) layer).setViewSelection(highlight);
        }

        if(!renderShapes) {
            renderer.renderLayerSceneView(batch, layer);
            return;
        }
        else {
            renderer.renderLayerSceneView(shapes, layer);
        }
    }

    /**
     * The grid is drawn between the batch and shape passes because `renderGrid` begins and ends
     * its own batch and shape runs, and nesting those inside an open pass is not allowed. GL
     * blending is switched on explicitly because the shape renderer does not enable it by itself.
     */
    public void renderEditorUIView(OrthographicCamera uiCamera, OrthographicCamera sceneCamera) {
        if(Editor.renderEditorSceneEnabled) {
            batch.setProjectionMatrix(uiCamera.combined);
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            batch.begin();
            batch.setColor(Color.WHITE);
            Editor.scene.forEachLayer(false, this::renderLayerUIView);
            EditModes.current().renderUIView(sceneCamera, batch);
            batch.end();

            if(Editor.userConfiguration.showGrid) {
                renderGrid(uiCamera, sceneCamera);
            }

            Gdx.gl30.glEnable(GL20.GL_BLEND);
            Gdx.gl30.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            shapes.setProjectionMatrix(uiCamera.combined);
            shapes.begin(ShapeRenderer.ShapeType.Line);
            EditModes.current().renderUIView(sceneCamera, shapes);

            if(isMouseDragging) {
                // Input y counts down from the top while the shapes draw with y up, so each y
                // becomes height - 1 - y; with a 720-pixel window, y=0 maps to 719.
                renderSelectionBox(null,
                        mouseDownPosition.x, Gdx.graphics.getHeight() - 1 - mouseDownPosition.y,
                        mouseDragPosition.x, Gdx.graphics.getHeight() - 1 - mouseDragPosition.y);
            }

            shapes.end();
            // Called after `shapes.end()` because it opens its own batch run.
            renderMousePointerTooltip(uiCamera, Editor.userConfiguration.showPointerCoords);
        }
    }

    /**
     * UI-space counterpart of `renderLayerSceneView`. Wall layers appear here only while adding
     * walls, whatever the wall grid option says, and collision layers are not filtered.
     */
    private void renderLayerUIView(RoomLayer layer) {
        if(!layer.isVisible()) return;

        if(layer instanceof WallLayer) {
            if(!EditModes.isCurrent(EditModes.WallLayerAddWalls)) return;
        }

        if(layer instanceof ObjectLayer) {
            ObjectLayer.ObjectLayerViewSelection highlight = EditModes.get(
                    EditModes.ObjectLayerEditObject, ObjectLayerEditObjectMode.class).highlightInstance();
            ((ObjectLayer) layer).setViewSelection(highlight);
        }

        renderer.renderLayerUIView(batch, layer);
    }

    public void resetAll(boolean resetResourceView) {
        // Queued to run on the render thread via `postRunnable` rather than at once. The flag
        // picks between a full resource view reset and clearing only its selection. After every
        // edit mode is reset, the mode is switched to None.
        Gdx.app.postRunnable(() -> {
            if (resetResourceView)
                resourceView.resetResourceView();
            else
                resourceView.resetResourceViewSelection();
            widgets.roomLayerView.reset(Editor.scene.getRoom());
            for (EditModes editMode : EditModes.values()) {
                EditModes.get(editMode).reset();
            }
            EditModes.switchTo(EditModes.None);
        });
    }

    /**
     * Stacks the resource tabs above the layer view in a vertical split, then exposes each tab's
     * browser through `widgets`.
     */
    private Table createSideBar() {
        VisTable sideBar = new VisTable();
        sideBar.setBackground("select-box-list-bg");

        resourceView = new ResourceViewTable();

        VisTable layerViewTable = new VisTable();
        createLayerView(layerViewTable);
        VisSplitPane splitPane = new VisSplitPane(resourceView, layerViewTable, true);
        sideBar.add(splitPane).fill().expand();

        widgets.resourceView = resourceView;
        widgets.objectBrowser = resourceView.getObjectsTab().getObjectBrowser();
        widgets.decalBrowser = resourceView.getDecalsTab().getDecalBrowser();
        widgets.lightBrowser = resourceView.getLightsTab().getLightBrowser();
        widgets.spriteBrowser = resourceView.getSpritesTab().getSpriteBrowser();
        widgets.effectSpriteBrowser = resourceView.getEffectSpritesTab().getEffectSpriteBrowser();
        widgets.tileBrowser = resourceView.getTilesTab().getTileBrowser();
        widgets.wallsBrowser = resourceView.getWallsTab().getWallsBrowser();
        widgets.collisionsBrowser = resourceView.getCollisionsTab().getCollisionsBrowser();

        return sideBar;
    }

    /**
     * Places the layer button bar at the top of the table; the `RoomLayerView` then receives the
     * same table to lay itself out below it.
     */
    private void createLayerView(VisTable table) {
        table.top().left();

        VisTable buttons = new RoomLayerButtonBar();
        table.add(buttons).expandX().fillX().row();

        widgets.roomLayerView = new RoomLayerView(table, Editor.scene.getRoom());
    }

    /**
     * Shortcuts see the key before the current edit mode.
     */
    public void onKeyDown(int keyCode) {
        shortcuts.onKeyDown(keyCode);
        EditModes.current().onKeyDown(keyCode);
    }

    public void onKeyUp(int keyCode) {
        shortcuts.onKeyUp(keyCode);
        EditModes.current().onKeyUp(keyCode);
    }

    public void onKeyTyped(char character) {
        EditModes.current().onKeyTyped(character);
    }

    public void onMouseDown(int screenX, int screenY, int button) {
        // The edit mode sees the press before the position is recorded. A right press starts a
        // selection box of zero size at the press point.
        EditModes.current().onMouseDown(screenX, screenY, button);
        mouseDownPosition.set(screenX, screenY);

        if(button == Input.Buttons.RIGHT) {
            isMouseDragging = true;
            mouseDragPosition.set(mouseDownPosition);
        }
    }

    /**
     * A left click counts only if it is released exactly where it was pressed. Example: releases
     * at (100,200) at times 1.0 and 1.3 are 0.3 seconds apart, within 0.5, and at the same spot,
     * so the counter reaches 2 and a double click fires. Resetting the counter to 0 keeps a third
     * quick click from firing a second double click. The release time and position are stored even
     * when the press point differs.
     */
    public void onMouseUp(int screenX, int screenY, int button) {
        EditModes.current().onMouseUp(screenX, screenY, button);

        if(button == Input.Buttons.LEFT) {
            if(mouseDownPosition.equals(screenX, screenY)) {
                float timeDiff = renderTime - lastMouseLeftClickTime;
                if (timeDiff > doubleClickDeltaTime) {
                    mouseLeftClickCounter = 1;
                } else {
                    if (mouseUpPosition.equals(screenX, screenY)) {
                        mouseLeftClickCounter += 1;
                    } else {
                        mouseLeftClickCounter = 1;
                    }
                }

                if (mouseLeftClickCounter > 1) {
                    EditModes.current().onMouseDoubleClick(screenX, screenY);
                    mouseLeftClickCounter = 0;
                }
            }

            mouseUpPosition.set(screenX, screenY);
            lastMouseLeftClickTime = renderTime;
        }
        else if(button == Input.Buttons.RIGHT){
            isMouseDragging = false;
            EditModes.current().onMouseSelectionBox(
                    mouseDownPosition.x, mouseDownPosition.y, screenX, screenY);
        }
    }

    public void onMouseDragged(int screenX, int screenY, int button) {
        EditModes.current().onMouseDragged(screenX, screenY, button);
        // Only right-button drags move the box corner; other drags go to the edit mode alone.
        if(button == Input.Buttons.RIGHT){
            mouseDragPosition.set(screenX, screenY);
        }
    }

    public void onMouseMoved(int screenX, int screenY) {
        EditModes.current().onMouseMoved(screenX, screenY);
    }

    public void onScrolled(int direction) {
        EditModes.current().onScrolled(direction);
    }

    /**
     * Public entry point, for callers that are drawing with a batch.
     */
    public void renderSelectionBox(Batch batch, Vector2 from, Vector2 to) {
        renderSelectionBox(batch, from.x, from.y, to.x, to.y);
    }

    /**
     * With a batch, the batch run is paused and a line-shape run opened for the box, then the
     * batch is resumed. With null, the caller must already have `shapes` running in line mode.
     * Coordinates are floored, and the width or height is negative when the drag goes left or
     * down.
     */
    private void renderSelectionBox(Batch batch, float fromX, float fromY, float toX, float toY) {
        if(batch != null) {
            batch.end();
            shapes.begin(ShapeRenderer.ShapeType.Line);
        }

        shapes.setColor(VisUI.getSkin().getColor("vis-blue"));
        shapes.rect(
                MathUtils.floor(fromX),
                MathUtils.floor(fromY),
                MathUtils.floor(toX - fromX),
                MathUtils.floor(toY - fromY)
        );

        if(batch != null) {
            shapes.end();
            batch.begin();
        }
    }

    /**
     * Scratch vectors reused by every projection in `renderGrid`, so no new vector is created per
     * frame.
     */
    private Vector3 tmpV0 = new Vector3();
    private Vector3 tmpV1 = new Vector3();

    /**
     * Grid of 32-pixel cells around the scene camera, with spare columns and rows as margin.
     * Example: a 1280x720 viewport gives 42 columns and 26 rows; a camera at (320,160) gives
     * center tile (10,5), so the grid starts at (-11,-8). The line for index 0 on each axis is
     * red.
     */
    private void renderGrid(Camera uiCamera, Camera sceneCamera) {
        int gridTileWidth = 32;
        int gridTileHeight = 32;
        int centerTileX = (int) (sceneCamera.position.x / gridTileWidth);
        int centerTileY = (int) (sceneCamera.position.y / gridTileHeight);

        int gridWidth = (int) sceneCamera.viewportWidth / gridTileWidth + 2;
        int gridHeight = (int) sceneCamera.viewportHeight / gridTileHeight + 4;
        int gridX = centerTileX - gridWidth / 2;
        int gridY = centerTileY - gridHeight / 2;

        Color centerColor = Color.RED;
        Color gridColor = Color.GRAY;
        Color gridDarkColor = Color.DARK_GRAY;

        shapes.setProjectionMatrix(uiCamera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Line);

        for(int x = 0; x < gridWidth; x++) {
            // Both ends are projected, but the line reuses `tmpV0.x` for both, so each column line
            // stays vertical on screen.
            Isometric.project(tmpV0, (gridX + x) * gridTileWidth, gridY * gridTileHeight, 0, sceneCamera, uiCamera);
            Isometric.project(tmpV1, (gridX + x) * gridTileWidth, (gridY + gridHeight) * gridTileHeight, 0, sceneCamera, uiCamera);
            shapes.setColor(gridX + x == 0 ? centerColor : gridColor);
            shapes.line(tmpV0.x, tmpV0.y, tmpV0.x, tmpV1.y);
        }

        for(int y = 0; y < gridHeight; y++) {
            // Likewise, each row line keeps the start point's y, so it stays horizontal on screen.
            Isometric.project(tmpV0, gridX * gridTileWidth, (gridY + y) * gridTileHeight, 0, sceneCamera, uiCamera);
            Isometric.project(tmpV1, (gridX + gridWidth) * gridTileWidth, (gridY + y) * gridTileHeight, 0, sceneCamera, uiCamera);
            shapes.setColor(gridY + y == 0 ? centerColor : gridColor);
            shapes.line(tmpV0.x, tmpV0.y, tmpV1.x, tmpV0.y);
        }

        shapes.end();

        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin();
        BitmapFont font = VisUI.getSkin().getFont("arial11-font");
        font.setColor(gridDarkColor);

        // Column numbers sit along the bottom edge, just left of their lines. Row numbers sit
        // along the right edge, just above theirs. The zero lines get no label.
        for(int x = 0; x < gridWidth; x++) {
            Isometric.project(tmpV0, (gridX + x) * gridTileWidth, gridY * gridTileHeight, 0, sceneCamera, uiCamera);
            int cx = gridX + x;
            if(cx == 0) continue;
            gridCoordDisplay.setText(font, Integer.toString(cx));
            font.draw(batch, gridCoordDisplay,
                    tmpV0.x - 4 - gridCoordDisplay.width, 4 + gridCoordDisplay.height);
        }

        for(int y = 0; y < gridHeight; y++) {
            Isometric.project(tmpV0, gridX * gridTileWidth, (gridY + y) * gridTileHeight, 0, sceneCamera, uiCamera);
            int cy = gridY + y;
            if(cy == 0) continue;
            gridCoordDisplay.setText(font, Integer.toString(cy));
            font.draw(batch, gridCoordDisplay,
                    uiCamera.viewportWidth - 4 - gridCoordDisplay.width,
                    tmpV0.y + 4 + gridCoordDisplay.height);
        }

        batch.end();
    }

    /**
     * Text starts 8 pixels right of and 16 below the pointer, converted to y-up coordinates, and
     * each shown line moves the next one 16 pixels lower. The scene position is computed even when
     * it is not displayed.
     */
    private void renderMousePointerTooltip(Camera uiCamera, boolean showMousePointerPosition) {
        Color pointerColor = Color.RED;
        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin();
        BitmapFont font = VisUI.getSkin().getFont("arial11-font");
        font.setColor(pointerColor);

        int mouseX = Gdx.input.getX();
        int mouseY = Gdx.input.getY();

        IntVector3 pointerScenePosition = Editor.scene.unprojectScreenXY(mouseX, mouseY, 0);

        int rx = mouseX + 8;
        int ry = Gdx.graphics.getHeight() - mouseY - 16;

        if(showMousePointerPosition) {
            gridCoordDisplay.setText(font, pointerScenePosition.x + ", " + pointerScenePosition.y);
            font.draw(batch, gridCoordDisplay, rx, ry);
            ry -= 16;
        }

        for (String tooltip : mousePointerTooltips) {
            if(tooltip != null && !tooltip.isEmpty()) {
                gridCoordDisplay.setText(font, tooltip);
                font.draw(batch, gridCoordDisplay, rx, ry);
                ry -= 16;
            }
        }

        batch.end();
    }

    /**
     * Passing null or an empty string hides this tooltip kind.
     */
    public void setMousePointerTooltip(MousePointerTooltip tooltip, String text) {
        mousePointerTooltips[tooltip.ordinal()] = text;
    }

    public ShapeRenderer getShapeRenderer() {
        return shapes;
    }

    /**
     * Flips whether collision layers are drawn outside the collision edit modes.
     */
    public void toggleCollisionLayerVisible() {
        showCollisionLayers = !showCollisionLayers;
    }
}
