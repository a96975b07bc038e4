/*
 * A modal editor window that loads a color map, and the normal map beside it, and lets the user
 * export tile-aligned parts of them as new PNG pairs. The load button reads both images into
 * textures for display and into pixmaps for pixel copying, and divides the image into 32-pixel
 * tiles. ColorMapView shows the image with a gray backing and a grid, and highlights the hovered
 * tile or the dragged block of tiles. Releasing a left-button drag while Control (or SYM) is held
 * turns the drag into a tile selection. That selection is optionally trimmed to its
 * non-transparent pixels and written to the output folder, after which the variation number goes
 * up by one.
 */
package com.alrovel.tow.editor.widgets.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.VectorMath;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorFileOperations;

public class ImageProcessor extends VisWindow {

    private VisTable container;
    /**
     * Holds the image and its mouse listener; it is rebuilt on each load through refreshColorMap.
     */
    private ColorMapView mainTable;

    private VisTextField outputName;
    private VisTextField variation;
    private VisCheckBox autoCrop;

    /**
     * The folder that exports are written into; it starts from the recent folder in the user
     * configuration and is replaced by the folder dialog.
     */
    private FileHandle outputFolderPath;
    private FileHandle colorMapFilePath;
    private Texture colorMapTexture;
    private Texture normalMapTexture;
    private TextureRegion dragRect;

    /**
     * Pixel copies of the loaded maps, read on the CPU by cropArea and exportSelection; the
     * textures above are used only for display.
     */
    private Pixmap colorPixmap;
    private Pixmap normalPixmap;

    /**
     * Counts of whole 32-pixel tiles across and down; integer division drops a partial edge, so a
     * 100-pixel-wide image gives 3.
     */
    private int tileWidth;
    private int tileHeight;
    private static int TILE_SIZE = 32;

    /**
     * The selection in tile units, set from a finished drag and turned into pixels by cropArea.
     */
    private IntRectangle selection = new IntRectangle();


    public ImageProcessor (Stage stage) {
        super("Image Processor");
        setWidth(Gdx.graphics.getWidth() / 2);
        setHeight(Gdx.graphics.getHeight() / 2);

        setModal(true);
        addCloseButton();
        closeOnEscape();
        centerWindow();
        setResizable(true);
        setKeepWithinStage(true);

        createButtonBar();
        createMainTable();

        dragRect = VisUI.getSkin().getRegion("dragTile");
        outputFolderPath = new FileHandle(Editor.userConfiguration.imageProcessor.recentOutputFolder);

        updateWindowTitle();

        stage.addActor(this);
    }

    private void updateWindowTitle() {
        // The path comes from the user configuration, not from the outputFolderPath field.
        getTitleLabel().setText("Image Processor (output path: " + Editor.userConfiguration.imageProcessor.recentOutputFolder + ")");
    }

    private void createButtonBar() {
        VisTable buttonBar = new VisTable();
        buttonBar.left().padTop(2).padBottom(4);

        // Load Button
        EditorImageButton loadButton = new EditorImageButton(null, Editor.uiStyles.loadImageIcon);
        buttonBar.add(loadButton).padRight(2);
        // Choosing a file only records its path; updateEditor then loads both maps.
        loadButton.onClick((listener -> EditorFileOperations.showOpenImageProcessorFileDialog(getStage(), file -> {
            colorMapFilePath = file;
            updateEditor();
        })));

        // Set output path button
        EditorImageButton outputFolderButton = new EditorImageButton(null, Editor.uiStyles.saveImageIcon);
        buttonBar.add(outputFolderButton).padRight(2);
        outputFolderButton.onClick((listener -> EditorFileOperations.showOpenImageProcessorOutputFolderDialog(getStage(), folder -> {
            outputFolderPath = folder;
            updateWindowTitle();
        })));
        buttonBar.addSeparator(true).padRight(2);

        // Output name
        buttonBar.add(new VisLabel("Output Name:"));
        outputName = new VisTextField("OutputName");
        buttonBar.add(outputName);
        buttonBar.add(new VisLabel("Variation:"));
        variation = new VisTextField("1");
        buttonBar.add(variation).width(25);
        VisTextButton variationPlus = new VisTextButton("+");
        variationPlus.addListener((new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // Integer.parseInt throws on non-numeric text, so the variation field must hold an
                // integer for this button and for exports to work.
                variation.setText(Integer.toString(Integer.parseInt(variation.getText()) + 1));
                super.clicked(event, x, y);
            }
        }));
        buttonBar.add(variationPlus).width(20);
        VisTextButton variationMinus = new VisTextButton("-");
        variationMinus.addListener((new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The value is kept at 1 or above; "1" stays at 1 and "5" becomes 4.
                variation.setText(Integer.toString(Math.max(1, Integer.parseInt(variation.getText()) - 1)));
                super.clicked(event, x, y);
            }
        }));
        buttonBar.add(variationMinus).width(20);

        autoCrop = new VisCheckBox("Auto Crop", Editor.userConfiguration.imageProcessor.cropEnabled);
        buttonBar.add(autoCrop);
        autoCrop.addListener((new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The flag is saved to the user configuration, and cropArea reads the checkbox
                // itself when it exports.
                Editor.userConfiguration.imageProcessor.cropEnabled = autoCrop.isChecked();
            }
        }));

        this.add(buttonBar).top().left().fillX().expandX().row();
    }

    private void createMainTable() {
        container = new VisTable();
        container.top().left();
        VisScrollPane scrollPane = new VisScrollPane(container);
        scrollPane.setFlickScroll(false);
        scrollPane.setFadeScrollBars(false);
        // Scrolling stays enabled on both axes, so images larger than the window can be panned.
        scrollPane.setScrollingDisabled(false, false);
        this.add(scrollPane).expand().fill().left().top();

        mainTable = new ColorMapView();
        mainTable.top().left();
        // Touches go only to children, so the image under the table receives the drag and hover
        // events.
        mainTable.setTouchable(Touchable.childrenOnly);
        container.add(mainTable).fill().expand();
    }


    protected void updateEditor() {
        if (colorMapFilePath != null) {
            colorMapTexture = new Texture(colorMapFilePath);

            // The normal map must sit beside the color map with "#normal.png" replacing the
            // extension; "rock.png" pairs with "rock#normal.png".
            FileHandle normalMapFilePath = new FileHandle(colorMapFilePath.pathWithoutExtension() + "#normal.png");
            normalMapTexture = new Texture(normalMapFilePath);

            colorPixmap = new Pixmap(colorMapFilePath);
            normalPixmap = new Pixmap(normalMapFilePath);

            // The tile counts must be set before any grid drawing or getTileX/getTileY calls,
            // because both clamp to them.
            tileWidth = colorMapTexture.getWidth() / TILE_SIZE;
            tileHeight = colorMapTexture.getHeight() / TILE_SIZE;

            mainTable.refreshColorMap(colorMapTexture);
        }
    }

    private void renderGrid (ShapeRenderer shapes, Vector2 offset) {
        if (colorMapTexture == null) return;
        // Blending is turned on so the half-transparent grid color mixes with the image beneath
        // it.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapes.begin (ShapeRenderer.ShapeType.Line);
        shapes.setColor(1,1,1, 0.5f);
        // The loop runs up to tileWidth inclusive to draw both outer edges, giving tileWidth + 1
        // vertical lines, each spanning the full texture height.
        for (int x = 0; x <= tileWidth; x++) {
            shapes.line(x * TILE_SIZE + offset.x, offset.y, x * TILE_SIZE + offset.x, colorMapTexture.getHeight() + offset.y);
        }
        for (int y = 0; y <= tileHeight; y++) {
            shapes.line(offset.x, y * TILE_SIZE + offset.y, colorMapTexture.getWidth() + offset.x, y * TILE_SIZE + offset.y);
        }
        shapes.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void renderBg (ShapeRenderer shapes, Vector2 offset) {
        if (colorMapTexture == null) return;
        // The dark backing makes transparent parts of the image visible; draw calls this before
        // the image so it stays behind.
        shapes.setColor(Color.DARK_GRAY);
        shapes.begin (ShapeRenderer.ShapeType.Filled);
        shapes.rect(offset.x, offset.y, colorMapTexture.getWidth(), colorMapTexture.getHeight());
        shapes.end();
    }

    private void exportSelection(Vector2 xy0, Vector2 xy1) {
        // The drag points are in image-local pixels and are turned into clamped tile indices
        // before being stored as the selection.
        int startX = getTileX(xy0.x);
        int startY = getTileY(xy0.y);

        int endX = getTileX(xy1.x);
        int endY = getTileY(xy1.y);

        selection.set(startX, startY, endX, endY);
        System.out.println("selection: " + selection);

        exportSelection();
    }

    private void exportSelection() {
        // The area is built in pixel space with Y flipped to pixmap rows, and it may be shrunk
        // when Auto Crop is checked.
        IntRectangle area = cropArea(new IntRectangle());

        Pixmap exportColorMap = new Pixmap(area.dims.x, area.dims.y, Pixmap.Format.RGBA8888);
        exportColorMap.drawPixmap(colorPixmap,
                0, 0,
                area.orig.x, area.orig.y,
                area.dims.x, area.dims.y);

        // The name is the output name plus a three-digit variation, so "Rock" with variation 7
        // gives "Rock007.png".
        String exportName = outputName.getText() + String.format("%03d", Integer.parseInt(variation.getText()));
        FileHandle exportPath = new FileHandle(outputFolderPath + "/" + exportName + ".png");
        PixmapIO.writePNG(exportPath, exportColorMap);
        exportColorMap.dispose();

        // The normal map uses the same area as the color map, so the two exported files always
        // match in size and position.
        Pixmap exportNormalMap = new Pixmap(area.dims.x, area.dims.y, Pixmap.Format.RGBA8888);
        exportNormalMap.drawPixmap(normalPixmap,
                0, 0,
                area.orig.x, area.orig.y,
                area.dims.x, area.dims.y);

        exportName = outputName.getText() + String.format("%03d", Integer.parseInt(variation.getText()));
        // The normal file gets the same base name with the "#normal.png" suffix, matching the
        // pattern updateEditor looks for when loading.
        exportPath = new FileHandle(outputFolderPath + "/" + exportName + "#normal.png");
        PixmapIO.writePNG(exportPath, exportNormalMap);
        exportNormalMap.dispose();

        // Increment variation
        variation.setText(Integer.toString(Integer.parseInt(variation.getText()) + 1));
    }

    private IntRectangle cropArea(IntRectangle area) {
        // Tile units are scaled to pixels by TILE_SIZE.
        area.orig.x = selection.orig.x * TILE_SIZE;
        area.orig.y = selection.orig.y * TILE_SIZE;
        area.dims.x = selection.dims.x * TILE_SIZE;
        area.dims.y = selection.dims.y * TILE_SIZE;

        // Invert Y axis
        area.orig.y = colorPixmap.getHeight() - area.orig.y - area.dims.y;

        if (!autoCrop.isChecked()) {
            return area;
        }
        Color color = new Color();
        // The bounds start inverted: maxs at the area's first pixel and mins at its last, so the
        // opaque pixels found draw them toward each other.
        IntVector2 maxs = new IntVector2(area.orig);
        IntVector2 mins = new IntVector2(maxs).add(area.dims).sub(IntVector2.ONE);

        // A PixmapRegion reads pixels relative to the area origin, which is why the loop adds
        // area.orig back before updating the bounds.
        PixmapRegion areaRegion = new PixmapRegion(colorPixmap, area.orig.x, area.orig.y, area.dims.x, area.dims.y);
        for (int y = 0; y < area.dims.y; y++) {
            for (int x = 0; x < area.dims.x; x++) {
                int pixel = areaRegion.getPixel(x, y);
                abgr8888ToColor(color, pixel);
                // Only alpha decides whether a pixel counts toward the crop; any pixel with
                // non-zero alpha is kept, whatever its color.
                if (color.a > 0) {
                    mins.mins(area.orig.x + x, area.orig.y + y);
                    maxs.maxs(area.orig.x + x, area.orig.y + y);
                }
            }
        }

        area.orig.set(mins.x, mins.y);
        // The width and height are inclusive, hence the added one: opaque pixels from x 40 to 47
        // give a width of 8.
        area.dims.set(maxs.x, maxs.y).sub(area.orig).add(IntVector2.ONE);
        // If no pixel is opaque the inverted bounds give negative sizes, which are clamped to zero
        // here.
        area.dims.maxs(IntVector2.ZERO);

        System.out.println("crop: " + area);

        return area;
    }

    /** Converts an ABGR8888 value to Color */
    private static void abgr8888ToColor (Color color, int value) {
        color.a = ((value & 0xff000000) >>> 24) / 255f;
        color.b = ((value & 0x00ff0000) >>> 16) / 255f;
        color.g = ((value & 0x0000ff00) >>> 8) / 255f;
        color.r = (value & 0x000000ff) / 255f;
    }

    private int getTileX(float x) {
        // Floors the coordinate to a tile and clamps it into the grid: x 70 gives tile 2, and x -5
        // gives tile 0.
        return MathUtils.clamp(MathUtils.floor(x / TILE_SIZE), 0, tileWidth - 1);
    }
    private int getTileY(float y) {
        return MathUtils.clamp(MathUtils.floor(y / TILE_SIZE), 0, tileHeight - 1);
    }


    private class ColorMapView extends VisTable {
        private VisImage image;
        private Vector2 tmpV2 = new Vector2();
        /**
         * True between a left-button press on the image and its release; draw uses it to choose
         * between the hover tile and the dragged block.
         */
        private boolean dragging = false;
        private Vector2 dragBeginXY = new Vector2();
        private Vector2 dragEndXY = new Vector2();
        /**
         * The tile under the mouse, updated on mouse move and drawn as the hover highlight.
         */
        private IntVector2 tileXY = new IntVector2();

        ColorMapView() {
        }

        void refreshColorMap (Texture colorMapTexture) {
            // Old children are cleared so a newly loaded image replaces the previous one instead
            // of being added beside it.
            clearChildren();
            TextureRegionDrawable regionDrawable = new TextureRegionDrawable(new TextureRegion(colorMapTexture));
            ColorMapDrawable drawable = new ColorMapDrawable(regionDrawable, 1);

            image = new VisImage(drawable);
            this.add(image).pad(2).left().top();

            image.addListener(new ClickListener() {
                @Override
                public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                    if (button == Input.Buttons.LEFT) {
                        dragBeginXY.set(x, y);
                        // The end point starts equal to the begin point, so a click without
                        // movement selects exactly one tile.
                        dragEndXY.set(dragBeginXY);
                        dragging = true;
                    }
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchDragged (InputEvent event, float x, float y, int pointer) {
                    if (dragging) {
                        dragEndXY.set(x, y);
                    }
                    super.touchDragged(event, x, y, pointer);
                }

                @Override
                public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                    if (button == Input.Buttons.LEFT) {
                        dragEndXY.set(x, y);
                        dragging = false;

                        if (Gdx.input.isKeyPressed(Input.Keys.SYM) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) { // User is holding the export modifier key
                            // VectorMath.sort runs on the two corners before they are passed as
                            // the start and end of the selection.
                            VectorMath.sort(dragBeginXY, dragEndXY);
                            exportSelection(dragBeginXY, dragEndXY);
                        }
                    }
                    super.touchUp(event, x, y, pointer, button);
                }

                @Override
                public boolean mouseMoved (InputEvent event, float x, float y) {
                    // The hover tile is clamped, so the mouse near the image edge still highlights
                    // a tile inside the grid.
                    tileXY.set(getTileX(x), getTileY(y));
                    return super.mouseMoved(event, x, y);
                }
            });
        }

        @Override
        public void draw (Batch batch, float parentAlpha) {
            // Nothing is drawn until an image has been loaded.
            if (image == null) return;

            ShapeRenderer shapes = Editor.ui.getShapeRenderer();

            tmpV2.set(0,0);
            // The image origin in stage coordinates is where the background and grid are drawn.
            image.localToStageCoordinates(tmpV2);

            shapes.setProjectionMatrix(batch.getProjectionMatrix());

            // The batch is ended around each ShapeRenderer pass because the two cannot both be
            // drawing at once; it is begun again after.
            batch.end();
            renderBg(shapes, tmpV2);
            batch.begin();

            super.draw(batch, parentAlpha);

            batch.end();
            // The grid is drawn after super.draw so its lines sit on top of the image.
            renderGrid(shapes, tmpV2);
            batch.begin();

            // Draw drag items
            if (Gdx.input.isKeyPressed(Input.Keys.SYM) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) { // User is holding the export modifier key
                // A red tint means that releasing the drag now would export the tiles; white means
                // it only shows a selection.
                batch.setColor(1, 0, 0, 0.4f);
            } else {
                batch.setColor(1, 1, 1, 0.4f);
            }
            if (!dragging) {
                tmpV2.set(tileXY.x * TILE_SIZE, tileXY.y * TILE_SIZE);
                image.localToAscendantCoordinates(container, tmpV2);

                batch.draw(dragRect, tmpV2.x, tmpV2.y);
            } else {
                if (Gdx.input.isKeyPressed(Input.Keys.SYM) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) { // User is holding the export modifier key
                    batch.setColor(1, 0, 0, 0.4f);
                } else {
                    batch.setColor(1, 1, 1, 0.4f);
                }
                // The corners are ordered by min and max, so dragging up-left or down-right covers
                // the same block of tiles.
                int x0 = getTileX(Math.min(dragBeginXY.x, dragEndXY.x));
                int y0 = getTileY(Math.min(dragBeginXY.y, dragEndXY.y));
                int x1 = getTileX(Math.max(dragBeginXY.x, dragEndXY.x));
                int y1 = getTileY(Math.max(dragBeginXY.y, dragEndXY.y));

                // Both ends are inclusive, so a drag from tile (1,1) to (2,3) highlights 2 × 3 = 6
                // tiles.
                for (int x = x0; x <= x1; x++) {
                    for (int y = y0; y <= y1; y++) {
                        tmpV2.set(x * TILE_SIZE, y * TILE_SIZE);
                        image.localToAscendantCoordinates(container, tmpV2);
                        batch.draw(dragRect, tmpV2.x, tmpV2.y);
                    }
                }
            }

            // The tint is reset so that later batch draws are not colored red or faded.
            batch.setColor(Color.WHITE);
        }
    }

    /**
     * A copy of the image's region drawable with its minimum size multiplied by a scale factor,
     * which sets the laid-out image size.
     */
    private static class ColorMapDrawable extends TextureRegionDrawable {

        public ColorMapDrawable (Drawable drawable, float scale) {
            // The cast means only a TextureRegionDrawable can be passed in; any other Drawable
            // throws ClassCastException.
            super((TextureRegionDrawable) drawable);
            setMinWidth(getMinWidth() * scale);
            setMinHeight(getMinHeight() * scale);
        }
    }
}
