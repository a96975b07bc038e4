/*
 * Sets up the stencil editor's shared static state and draws one editor frame per render call.
 * create builds a shader-backed SpriteBatch and ShapeRenderer, then fills the StencilEditor
 * fields: input multiplexer, camera, canvas, first slot group, helper, UI, undo manager and
 * drawing helper. It then selects Pencil mode and registers the keyboard shortcuts. render clears
 * the screen and draws, in order, the canvas border, fill, background, stencil shape, the current
 * mode's overlay, the slots and an optional tile grid, then updates and draws the UI on top.
 * resize keeps the camera viewport equal to the window size in pixels.
 */
package com.alrovel.pulp.editor.stencil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntRectangle;
import com.alrovel.pulp.editor.stencil.draw.DrawingHelper;
import com.alrovel.pulp.editor.stencil.modes.StencilEditorModes;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsWindow;
import com.alrovel.tow.editor.EditorShortcut;
import com.alrovel.tow.editor.undo.UndoManager;

public class StencilEditorWindow extends GraphicsWindow {

    /**
     * Both renderers use StencilEditor.camera's projection, refreshed every frame, and exist only
     * after create.
     */
    private SpriteBatch batch;
    private ShaderProgram batchShader;

    private ShapeRenderer shapes;
    private ShaderProgram shapesShader;

    @Override
    public void create() {
        Graphics.log.info("Opening Stencil Editor ...");

        // Must run before StencilEditorUI is constructed below, because the UI receives this
        // batch.
        initRenderStuff();

        // Initialize Instance Properties
        StencilEditor.multiplexer = new InputMultiplexer();
        // The multiplexer becomes the input processor while still empty; the helper is added to it
        // further down.
        Gdx.input.setInputProcessor(StencilEditor.multiplexer);
        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // At zoom 0.5 each world unit spans two screen pixels, so an 800-pixel-wide window shows
        // 400 canvas units.
        camera.zoom = 0.5f;
        // Centres the view on the canvas middle, floored to a whole unit: a canvas 101 wide gives
        // 50.5, floored to 50.
        camera.position.set((float)Math.floor(StencilCanvas.canvasWidth/2.0f), (float)Math.floor(StencilCanvas.canvasHeight/2.0f), 0);
        camera.update();

        StencilEditor.currentStencil = new StencilCanvas(Stencil.StencilType.RoomStencil);
        // Selects the group at index 0, so the new canvas's slot group manager must hold at least
        // one group.
        StencilEditor.currentSlotGroup = StencilEditor.currentStencil.getSlotGroupManager().getSlotGroupByIndex(0);
        StencilEditor.camera = camera;
        StencilEditor.helper = new StencilEditorHelper();
        StencilEditor.ui = new StencilEditorUI(batch);
        StencilEditor.multiplexer.addProcessor(StencilEditor.helper);
        StencilEditor.undoManager = new UndoManager();
        StencilEditor.drawing = new DrawingHelper();
        // Pencil is the starting mode, the same mode key 1 selects.
        StencilEditorModes.switchTo(StencilEditorModes.Pencil);

        // Runs only after every StencilEditor field above has been assigned.
        StencilEditor.helper.resetAll();

        // Listeners
        StencilEditor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.Z, EditorShortcut.Modifier.Command), editorShortcut -> StencilEditor.helper.undo());
        StencilEditor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.Y, EditorShortcut.Modifier.Command), editorShortcut -> StencilEditor.helper.redo());
        // Number keys 1 to 3 pick Pencil, Eraser and SlotsAdd.
        StencilEditor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.NUM_1), editorShortcut -> StencilEditorModes.switchTo(StencilEditorModes.Pencil));
        StencilEditor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.NUM_2), editorShortcut -> StencilEditorModes.switchTo(StencilEditorModes.Eraser));
        StencilEditor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.NUM_3), editorShortcut -> StencilEditorModes.switchTo(StencilEditorModes.SlotsAdd));
        StencilEditor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.R), editorShortcut -> StencilEditor.helper.refresh());
        StencilEditor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.S, EditorShortcut.Modifier.Command), editorShortcut -> StencilEditor.helper.saveStencil());
        // Command+G and Command+B flip flags that render reads every frame.
        StencilEditor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.G, EditorShortcut.Modifier.Command), editorShortcut -> StencilEditor.renderTileGrid = !StencilEditor.renderTileGrid);
        StencilEditor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.B, EditorShortcut.Modifier.Command), editorShortcut -> StencilEditor.renderStencilShape = !StencilEditor.renderStencilShape);
    }

    private void initRenderStuff() {
        // Program 0 of "editorBatch" is also the default shader of DrawingHelper's offscreen
        // batch.
        batchShader = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        batch = new SpriteBatch(1024, batchShader);

        shapesShader = Graphics.shaderPrograms.get("editorShapes").getProgram(0);
        shapes = new ShapeRenderer(1024, shapesShader);
        // Auto shape type lets a line or rect call run when the begun type differs, instead of
        // failing.
        shapes.setAutoShapeType(true);
    }

    @Override
    public void render() {
        Gdx.gl30.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);
        Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT);

        // Accumulates elapsed seconds across frames.
        StencilEditor.runtime += Gdx.graphics.getDeltaTime();
        StencilEditor.camera.update();
        batch.setProjectionMatrix(StencilEditor.camera.combined);
        shapes.setProjectionMatrix(StencilEditor.camera.combined);

        // May be null; the border is drawn regardless, but the fill and tile grid are drawn only
        // when an area exists.
        IntRectangle canvasArea = StencilEditor.currentStencil.getDrawingArea();

        // Render Canvas border
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(Color.WHITE);
        // The border always outlines the full canvas from the origin, not just the drawn area.
        shapes.rect(0, 0, StencilCanvas.canvasWidth, StencilCanvas.canvasHeight);
        shapes.end();
        if(canvasArea != null) {
            // Render Canvas fill
            shapes.begin(ShapeRenderer.ShapeType.Filled);
            // Slightly lighter than the 0.1 clear colour, so the used area stands out inside the
            // border.
            shapes.setColor(new Color(0.13f, 0.13f, 0.13f, 1.0f));
            shapes.rect(canvasArea.orig.x, canvasArea.orig.y, canvasArea.dims.x, canvasArea.dims.y);
            shapes.end();
            shapes.setColor(Color.WHITE);
        }

        // Render canvas
        batch.begin();

        // The background texture is stretched over the drawing area, not over the whole canvas.
        if(StencilEditor.currentStencil.getCanvasBackground() != null) {
            batch.setColor(Color.WHITE);
            batch.draw(StencilEditor.currentStencil.getCanvasBackground(),
                    canvasArea.orig.x,
                    canvasArea.orig.y,
                    canvasArea.dims.x,
                    canvasArea.dims.y);
        }

        // The shape appears only when the current mode allows it and the Command+B toggle is on.
        if(StencilEditorModes.current().renderStencilShape() && StencilEditor.renderStencilShape) {
            StencilEditor.currentStencil.draw(batch);
        }
        StencilEditorModes.current().render(batch, shapes);
        if(StencilEditorModes.current().renderSlots()) {
            // Ending the batch flushes its sprites first, so the slots drawn with the
            // ShapeRenderer land on top of them.
            batch.end();
            StencilEditor.currentStencil.drawSlots(shapes);
            batch.begin();
        }

        if(StencilEditor.renderTileGrid && canvasArea != null) {
            batch.end();
            shapes.begin(ShapeRenderer.ShapeType.Line);
            shapes.setColor(Color.PINK);
            // One line per canvas unit, counting from the area's low edge: with orig.x 10 and
            // dims.x 4, lines fall at x 10, 11, 12 and 13, and none at 14.
            for(int x = canvasArea.orig.x; x < canvasArea.orig.x + canvasArea.dims.x; x++) {
                shapes.line(x, canvasArea.orig.y, x, canvasArea.orig.y + canvasArea.dims.y);
            }
            for(int y = canvasArea.orig.y; y < canvasArea.orig.y + canvasArea.dims.y; y++) {
                shapes.line(canvasArea.orig.x, y, canvasArea.orig.x + canvasArea.dims.x, y);
            }
            shapes.end();
            batch.begin();
        }

        // This final end flushes whatever the batch still holds before the UI draws.
        batch.end();

        // The UI is updated and drawn after the canvas, so it overlays it.
        StencilEditor.ui.update(Gdx.graphics.getDeltaTime());
        StencilEditor.ui.render();
    }

    @Override
    public void dispose() {
        Graphics.log.info("Closing Stencil Editor ...");

        StencilEditor.ui.dispose();
        batch.dispose();
        shapes.dispose();
        StencilEditor.undoManager.dispose();
    }

    @Override
    public void pause() { }
    @Override
    public void resume() { }

    @Override
    public void resize(int width, int height) {
        // The viewport follows the window in pixels while the zoom stays 0.5, so the visible world
        // area stays half the window size.
        super.resize(width, height);
        StencilEditor.camera.viewportWidth = width;
        StencilEditor.camera.viewportHeight = height;
        StencilEditor.camera.update();
        StencilEditor.ui.resizeUI(width, height);
    }

}
