/*
 * A modal editor window that loads a voxel sprite sheet from a .vox or .json file and shows each
 * view as a color map over normal map tile in a browser strip. It lets the user change a selected
 * view's yaw angle, normal map offsets and normal map mode on a separately rasterized preview,
 * then write the preview back into the sheet. Loading sets sprite and rebuilds the browser.
 * Checking a browser button calls updatePreview, which rasterizes a fresh preview View and
 * rebuilds the canvas. Sidebar edits change that preview and rasterize it again, and Apply
 * replaces the selected view and rebuilds the browser. Browser and preview textures are tracked in
 * two arrays and disposed on each rebuild and on close.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PixmapUtils;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.VectorMath;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposer;
import com.kotcrab.vis.ui.util.dialog.Dialogs;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.graphics.voxel.VoxelSpriteRasterizer;
import com.alrovel.game.graphics.voxel.VoxelSpriteSheet;
import com.alrovel.game.graphics.voxel.VoxelSpriteView;
import com.alrovel.game.graphics.voxel.VoxelSpriteViewData;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.alrovel.game.ui.widget.EditorFloatSpinner;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorFileOperations;

public class ObjectViewsEditor extends VisWindow
{
    /**
     * Preview area that refreshPreview empties and refills with the enlarged color and normal maps
     * of spritePreview.
     */
    private VisTable canvas;
    private EditorFloatSpinner rotateAngle;
    private VisSlider rotateAngleSlider;
    private EditorFloatSpinner normalXOffsetValue;
    private EditorFloatSpinner normalYOffsetValue;
    private VisTable viewsBrowser;
    /**
     * Holds the browser buttons so checking one unchecks the others; it is cleared on each browser
     * rebuild, and its button order follows the sheet's view iteration order, which
     * selectSpriteView relies on.
     */
    private ButtonGroup<TintedImageButton> viewsButtonGroup = new ButtonGroup<>();
    /**
     * Textures owned by this window: browserTextures back the browser tiles, previewTextures the
     * two canvas images; both are disposed before each rebuild and in close().
     */
    private final Array<Texture> browserTextures = new Array<>();
    private final Array<Texture> previewTextures = new Array<>();

    private VoxelSpriteSheet sprite;
    /**
     * Index of the view the user is editing, -1 while none is selected; refreshViewsBrowser
     * re-checks this index after rebuilding.
     */
    private int selectedSpriteViewIndex = -1;
    /**
     * Working copy rasterized apart from the sheet; sidebar edits go into it, and only Apply
     * copies it into the sheet.
     */
    private VoxelSpriteSheet.View spritePreview;
    /**
     * Preview magnification, kept between 1 and 16 by the minus and plus buttons.
     */
    private int spritePreviewScale = 4;
    /**
     * Mode used for every rasterization here: preview updates, added views and views replaced by
     * Apply.
     */
    private VoxelSpriteRasterizer.NormalMapMode normalMapMode = VoxelSpriteRasterizer.NormalMapMode.Default;
    private VisLabel mousePosition;
    private VisLabel mouseDistance;
    /**
     * Shared with the loaded sheet, reset before each load and disposed on close.
     */
    private VoxelCacheMemory cacheMemory;


    //-------------------------------
    // Management Methods
    //-------------------------------

    public ObjectViewsEditor(Stage stage) { this(stage, null); }

    public ObjectViewsEditor(Stage stage, FileHandle objectPath)
    {
        super("Object Views");
        setWidth(1024);
        setHeight(720);
        setModal(true);

        addCloseButton();
        closeOnEscape();
        centerWindow();
        setResizable(true);
        setKeepWithinStage(true);

        createButtonBar();

        VisTable sideBar = createSideBar();

        canvas = new VisTable();
        canvas.center();

        createViewsBrowser();

        VisTable container = new VisTable();
        // The true flag stacks the canvas above the views browser, and the 0.75 split gives the
        // canvas three quarters of the height.
        VisSplitPane horizontalSplitPane = new VisSplitPane(canvas, viewsBrowser, true);
        horizontalSplitPane.setSplitAmount(0.75f);
        container.add(horizontalSplitPane).fill().expand();

        // The false flag places the sidebar beside the preview and browser column, with the
        // sidebar taking 18% of the width.
        VisSplitPane verticalSplitPane = new VisSplitPane(sideBar, container, false);
        verticalSplitPane.setSplitAmount(0.18f);
        add(verticalSplitPane).fill().expand().row();

        stage.addActor(this);
        
        // 128 MiB voxel cache
        cacheMemory = new VoxelCacheMemory(128L * 1024 * 1024, true);
    }

    /**
     * Releases the voxel cache and every tracked texture before the window closes; the sheet, if
     * one was loaded, is disposed last through AutoDisposer.
     */
    @Override protected void close()
    {
        cacheMemory.dispose();
        disposeTextures(browserTextures);
        disposeTextures(previewTextures);
        super.close();
        if (sprite != null) AutoDisposer.dispose(sprite);
    }


    //-------------------------------
    // GUI Creation Methods
    //-------------------------------

    private void createButtonBar()
    {
        VisTable buttonBar = new VisTable();
        buttonBar.left().padTop(2).padBottom(4);

        VisImageButton loadButton = new VisImageButton(Editor.uiStyles.genericLoadIcon.up, Editor.uiStyles.genericLoadIcon.down, Editor.uiStyles.genericLoadIcon.checked);
        loadButton.addListener(new ClickListener()
        {
            @Override public void clicked(InputEvent event, float x, float y)
            {
                EditorFileOperations.showOpenFileDialog(getStage(), Editor.userConfiguration.objectEditor.recentFolder, new String[]{"vox", "json"}, false,
                        (FileHandle file) ->
                        {
                            // The old sheet is disposed and the cache reset before the new sheet
                            // is built, so the new sheet starts with an empty cache.
                            if (sprite != null) sprite.dispose();
                            cacheMemory.reset();
                            sprite = new VoxelSpriteSheet(file, cacheMemory);
                            // Only a warning: the sheet stays loaded and the browser is still
                            // rebuilt below.
                            if(sprite.needsVoxelSceneCrop())
                                Dialogs.showOKDialog(getStage(), "WARNING", "Model size of .vox exceeds voxel data. Please shrink and re-save!\n(note: may invalidate existing sprite sheet)");
                            refreshViewsBrowser();
                            // Remembers the folder so the next open or save dialog starts there.
                            Editor.userConfiguration.objectEditor.recentFolder = file.parent().path();
                        });
            }
        });
        buttonBar.add(loadButton).padRight(2);

        VisImageButton saveButton = new VisImageButton(Editor.uiStyles.genericSaveIcon.up, Editor.uiStyles.genericSaveIcon.down, Editor.uiStyles.genericSaveIcon.checked);
        buttonBar.add(saveButton).padRight(2);
        saveButton.addListener(new ClickListener()
        {
            @Override public void clicked(InputEvent event, float x, float y)
            {
                // Suggests "Object" when no sheet is loaded, else the sheet name with a .json
                // extension.
                EditorFileOperations.showSaveFileDialog(getStage(), Editor.userConfiguration.objectEditor.recentFolder, sprite == null ? "Object" : sprite.getName()+".json", new String[]{"json", "vox"},
                        (FileHandle file) ->
                        {
                            // A name typed without extension gets ".json" appended, so "tree" is
                            // saved as "tree.json"; with no sheet loaded nothing is written, but
                            // the folder is still remembered.
                            if(file.extension().isEmpty())
                                file = new FileHandle(file.path()+"."+"json");
                            if (sprite != null)
                                sprite.save(file);
                            Editor.userConfiguration.objectEditor.recentFolder = file.parent().path();
                        });
            }
        });


        VisImageButton addViewButton = new VisImageButton(Editor.uiStyles.objectViewsAddView.up, Editor.uiStyles.objectViewsAddView.down, Editor.uiStyles.objectViewsAddView.checked);
        buttonBar.add(addViewButton).padRight(2);
        addViewButton.addListener(new ClickListener()
        {
            @Override public void clicked(InputEvent event, float x, float y)
            {
                if (sprite == null) return;
                // The new view starts at the first default yaw angle with the current mode; its
                // returned index becomes the selection, so the rebuild below checks its button and
                // opens it in the preview.
                selectedSpriteViewIndex = sprite.addView(Isometric.defaultYawAngle[0], normalMapMode);
                refreshViewsBrowser();
            }
        });
        buttonBar.addSeparator(true).padRight(2);


        VisTextButton scaleDownButton = new VisTextButton("-");
        buttonBar.add(scaleDownButton).padRight(2);
        scaleDownButton.addListener(new ClickListener()
        {
            @Override public void clicked(InputEvent event, float x, float y)
            {
                // Clamped at 1, so pressing minus at scale 1 keeps 1; only the canvas images are
                // rebuilt, with no new rasterization.
                spritePreviewScale = Math.max(spritePreviewScale - 1, 1);
                refreshPreview();
            }
        });
        VisTextButton scaleUpButton = new VisTextButton("+");
        buttonBar.add(scaleUpButton).padRight(2);
        scaleUpButton.addListener(new ClickListener()
        {
            @Override public void clicked(InputEvent event, float x, float y)
            {
                // Capped at 16; like the minus button it only rescales the existing preview maps.
                spritePreviewScale = Math.min(spritePreviewScale + 1, 16);
                refreshPreview();
            }
        });

        add(buttonBar).top().left().fillX().expandX().row();
    }

    private VisTable createSideBar()
    {
        VisTable sideBar = new VisTable();
        sideBar.center().top();
        sideBar.pad(4);

        // The spinner covers the first to last default yaw angle in 0.1 steps with one decimal;
        // its getter reads the preview angle (or the first default angle without a preview) and
        // its setter writes the preview and rasterizes it again.
        rotateAngle = new EditorFloatSpinner(
                Isometric.defaultYawAngle[0],
                Isometric.defaultYawAngle[Isometric.defaultYawAngle.length-1],
                0.1f,
                1,
                () -> {
                    if (spritePreview != null) return spritePreview.getAngle();
                    else return Isometric.defaultYawAngle[0];
                },
                (Float f) -> {
                    if(spritePreview != null) {
                        try {
                            spritePreview.setAngle(f);
                            updatePreview(spritePreview);
                        } catch (NumberFormatException nfe) {;}
                    }
                }
        );
        sideBar.add(rotateAngle).padRight(4).left().width(150);
        sideBar.row();

        // Starts in snapped mode, where the value is an index into Isometric.defaultYawAngle with
        // step 1, matching the initially checked snap checkbox.
        rotateAngleSlider = new VisSlider(0, Isometric.defaultYawAngle.length-1, 1, false);
        sideBar.add(rotateAngleSlider).left();
        rotateAngleSlider.addListener(new ChangeListener()
        { @Override public void changed(ChangeEvent changeEvent, Actor actor) {
            if(spritePreview != null) {
                // The slider's maximum tells the two modes apart: when it equals the last default
                // yaw angle, the value is used directly as an angle; otherwise it is an index into
                // the default yaw angle table. Both branches then make the spinner re-read the new
                // angle.
                if(rotateAngleSlider.getMaxValue() ==  Isometric.defaultYawAngle[Isometric.defaultYawAngle.length-1]) {
                    float angle = rotateAngleSlider.getValue();
                    spritePreview.setAngle(angle);
                    updatePreview(spritePreview);
                    rotateAngle.notifyDataSourceChanged();
                }
                else {
                    // The cast truncates, but the step of 1 keeps the value whole in this mode.
                    int index = (int) rotateAngleSlider.getValue();
                    spritePreview.setAngle(Isometric.defaultYawAngle[index]);
                    updatePreview(spritePreview);
                    rotateAngle.notifyDataSourceChanged();
                }
            }
        } });
        sideBar.row();


        // Switches the slider between index and angle modes and converts its current value so the
        // pointed-at angle is kept.
        final VisCheckBox snapAngleToggle = new VisCheckBox("Snap angles", true);
        snapAngleToggle.addListener(new ChangeListener()
        { @Override public void changed(ChangeEvent changeEvent, Actor actor) {
            if(snapAngleToggle.isChecked()) {
                float angle = rotateAngleSlider.getValue();
                // The slider value is read as an angle and mapped to the nearest default yaw angle
                // index.
                int index = Isometric.getClosestDefaultYawAngleIndex(angle);
                rotateAngleSlider.setRange(0, Isometric.defaultYawAngle.length-1);
                rotateAngleSlider.setStepSize(1f);
                rotateAngleSlider.setValue(index);
            }
            else {
                // The slider value is read as an index; its angle becomes the new value once the
                // range is widened to 0 through 325.
                int index = (int) rotateAngleSlider.getValue();
                float angle = Isometric.defaultYawAngle[index];
                rotateAngleSlider.setRange(0f, 325f);
                rotateAngleSlider.setStepSize(1f);
                rotateAngleSlider.setValue(angle);
            }
        } });
        sideBar.add(snapAngleToggle).left();
        sideBar.row();

        sideBar.addSeparator(false).pad(8);

        sideBar.add(new VisLabel("Normal map mode:")).left().row();
        final VisSelectBox<String> normalMapModeSelection = new VisSelectBox<>();
        sideBar.add(normalMapModeSelection).left().row();
        // Items are the display names in enum order; the listener maps the chosen name back to a
        // mode with byDisplayName.
        final VoxelSpriteRasterizer.NormalMapMode[] normalMapModes = VoxelSpriteRasterizer.NormalMapMode.values();
        Array<String> normalMapModeNames = new Array<>();
        for (VoxelSpriteRasterizer.NormalMapMode normalMapMode : normalMapModes)
            normalMapModeNames.add(normalMapMode.displayName());
        normalMapModeSelection.setItems(normalMapModeNames);
        normalMapModeSelection.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                VoxelSpriteRasterizer.NormalMapMode previousMode = normalMapMode;
                String selectedMode = normalMapModeSelection.getSelection().getLastSelected();
                normalMapMode = VoxelSpriteRasterizer.NormalMapMode.byDisplayName(selectedMode);
                // The preview is rasterized again only when the mode really changed and a preview
                // exists; views already in the sheet keep their mode until Apply.
                if (previousMode != normalMapMode && spritePreview != null)
                    updatePreview(spritePreview);
            }
        });

        sideBar.add(new VisLabel("Normal map offsets:")).left().row();
        // Both offset spinners span -4 to 4 in 0.01 steps with two decimals, reading from and
        // writing to the preview's normal map offset and rasterizing after each change.
        normalXOffsetValue = new EditorFloatSpinner(
                -4f,
                4f,
                0.01f,
                2,
                () -> {
                    if(spritePreview != null) return spritePreview.getNormalMapOffset().x;
                    else return 0f;
                },
                (Float f) -> {
                    if(spritePreview != null) {
                        try {
                            spritePreview.setNormalMapOffsetX(f);
                            updatePreview(spritePreview);
                        } catch (NumberFormatException nfe) {;}
                    }
                }
        );
        normalYOffsetValue = new EditorFloatSpinner(
                -4f,
                4f,
                0.01f,
                2,
                () -> {
                    if(spritePreview != null) return spritePreview.getNormalMapOffset().y;
                    else return 0f;
                },
                (Float f) -> {
                    if(spritePreview != null) {
                        try {
                            spritePreview.setNormalMapOffsetY(f);
                            updatePreview(spritePreview);
                        } catch (NumberFormatException nfe) {;}
                    }
                }
        );
        sideBar.add(normalXOffsetValue).left().width(100).row();
        sideBar.add(normalYOffsetValue).left().width(100).row();


        sideBar.addSeparator(false).pad(8);

        VisCheckBox keepColorMap = new VisCheckBox("Keep color map");
        sideBar.add(keepColorMap).left().row();

        VisCheckBox keepNormalMap = new VisCheckBox("Keep normal map");
        sideBar.add(keepNormalMap).left().row();

        VisCheckBox keepAuxMap = new VisCheckBox("Keep aux map");
        sideBar.add(keepAuxMap).left().row();

        // Apply copies the preview into the selected view of the sheet.
        VisTextButton applyButton = new VisTextButton("Apply");
        sideBar.add(applyButton).center().pad(8);
        applyButton.addListener(new ClickListener()
        { @Override public void clicked(InputEvent event, float x, float y) {
            updateViewFromPreview();
        } });
        sideBar.row();

        sideBar.addSeparator(false).pad(8);

        // These two labels are rewritten by the PreviewImage mouse listener.
        mousePosition = new VisLabel("X: Y:");
        sideBar.add(mousePosition).left().row();

        mouseDistance = new VisLabel("Distance:");
        sideBar.add(mouseDistance).left().row();

        return sideBar;
    }

    /**
     * Makes the three spinners read their getters again, so after a selection they show the new
     * preview's angle and offsets.
     */
    private void refreshSidebar()
    {
        rotateAngle.notifyDataSourceChanged();
        normalXOffsetValue.notifyDataSourceChanged();
        normalYOffsetValue.notifyDataSourceChanged();
    }

    private void createViewsBrowser()
    {
        viewsBrowser = new VisTable();
        refreshViewsBrowser();
    }

    /**
     * Does nothing until a sheet is loaded. It rebuilds the whole strip: it disposes the old tile
     * textures, clears the button group and adds one button per view, then re-checks the previous
     * selection.
     */
    private void refreshViewsBrowser()
    {
        if(sprite == null) return;

        viewsBrowser.reset();
        disposeTextures(browserTextures);
        viewsBrowser.needsLayout();
        viewsBrowser.left();

        viewsButtonGroup.clear();

        VisTable container = new VisTable();
        container.left();

        VisScrollPane scrollPane = new VisScrollPane(container);
        scrollPane.setFadeScrollBars(false);
        viewsBrowser.add(scrollPane).fill().expand();

        VisTable images = new VisTable();
        images.left();

        final int scale = 2;
        // Read before the loop, because checking a button later re-enters the selection logic
        // through its listener.
        final int previousSelectedIndex = selectedSpriteViewIndex;

        Iterable<VoxelSpriteSheet.View> views = sprite.getViews();
        // Each tile is one grid cell at double size; for example a 32 by 48 grid gives 64 by 96
        // pixel cells.
        IntVector2 gridSize = sprite.getGridSize(new IntVector2()).mul(scale);

        for (final VoxelSpriteSheet.View view : views)
        {
            int w = scale * view.sheetColorMap.getWidth();
            int h = scale * view.sheetColorMap.getHeight();
            // Centering offsets: a 20 pixel wide map doubled to 40 in a 64 pixel cell gives padH
            // 12, and integer division drops the odd pixel when the difference is odd.
            int padH = (gridSize.x - w)/2;
            int padV = (gridSize.y - h)/2;

            // color map on top, normal map below, both centered in the grid cell
            Pixmap pairPixmap = PixmapUtils.create(gridSize.x, gridSize.y*2, Pixmap.Format.RGBA8888);
            Pixmap scaledPixmap = this.scaledPixmap(view.sheetColorMap, scale);
            pairPixmap.drawPixmap(scaledPixmap, 0, 0, w, h, padH, padV, w, h);
            scaledPixmap.dispose();
            scaledPixmap = this.scaledPixmap(view.sheetNormalMap, scale);
            // The normal map goes in the lower half, shifted down by one cell height.
            pairPixmap.drawPixmap(scaledPixmap, 0, 0, w, h, padH, gridSize.y + padV, w, h);
            scaledPixmap.dispose();

            // The texture is built from the pixel data, so the pixmap can be freed at once; the
            // texture stays tracked for later disposal.
            Texture texture = new Texture(pairPixmap);
            pairPixmap.dispose();
            browserTextures.add(texture);
            TextureRegion region = new TextureRegion(texture);
            final TintedImageButton button = new TintedImageButton(region);
            // Reacts only when the button becomes checked: it stores the view index, builds and
            // shows the preview and refreshes the spinners.
            button.addListener(new ChangeListener()
            { @Override public void changed(ChangeEvent event, Actor actor) {
                if(button.isChecked()) {
                    selectedSpriteViewIndex = view.getIndex();
                    updatePreview(view);
                    refreshSidebar();
                }
            } });
            viewsButtonGroup.add(button);
            images.add(button).padRight(2);
        }

        images.row();

        container.add(images).fill().expand();

        // Checking the button fires the listener above, so the preview is rasterized again from
        // the sheet's current view; with no earlier selection, no button is checked and the canvas
        // is left as it was.
        if(previousSelectedIndex >= 0)
            selectSpriteView(previousSelectedIndex);
    }

    /**
     * Walks the views in the same order their buttons were added, so i is the button position, not
     * the view index. Checking the button fires its change listener. If no view has the index,
     * nothing is checked.
     */
    private void selectSpriteView(int index)
    {
        Iterable<VoxelSpriteSheet.View> views = sprite.getViews();
        int i = 0;
        for (VoxelSpriteView view : views)
        {
            if (view.getIndex() == index)
            {
                viewsButtonGroup.getButtons().get(i).setChecked(true);
                break;
            }
            i++;
        }
    }

    /**
     * Rebuilds the canvas from spritePreview at the current scale, with the color map on the left
     * and the normal map to its right; it does nothing before the first preview exists.
     */
    private void refreshPreview()
    {
        if(spritePreview == null) return;

        canvas.reset();
        disposeTextures(previewTextures);
        canvas.needsLayout();

        VisTable container = new VisTable();

        VisScrollPane scrollPane = new VisScrollPane(container);
        scrollPane.setFadeScrollBars(false);
        canvas.add(scrollPane).fill().expand();

        VisTable images = new VisTable();

        // Padding grows with the scale, for example 8 pixels at scale 4.
        int padding = spritePreviewScale * 2;

        Pixmap scaledPixmap = scaledPixmap(spritePreview.sheetColorMap, spritePreviewScale);
        Texture texture = new Texture(scaledPixmap);
        scaledPixmap.dispose();
        previewTextures.add(texture);
        TextureRegion region = new TextureRegion(texture);
        // The image gets the scale so it can turn mouse positions back into map pixel coordinates.
        PreviewImage image = new PreviewImage(new TextureRegionDrawable(region), spritePreviewScale);
        images.add(image).padBottom(padding).padRight(padding);

        scaledPixmap = scaledPixmap(spritePreview.sheetNormalMap, spritePreviewScale);
        texture = new Texture(scaledPixmap);
        scaledPixmap.dispose();
        previewTextures.add(texture);
        region = new TextureRegion(texture);
        image = new PreviewImage(new TextureRegionDrawable(region), spritePreviewScale);
        images.add(image).padBottom(padding).row();

        container.add(images).fill().expand();
    }

    private static void disposeTextures(Array<Texture> textures)
    {
        for (Texture texture : textures) texture.dispose();
        textures.clear();
    }

    /**
     * Returns a new pixmap scale times larger in both axes with the source's format, the source
     * stretched over all of it; for example 16 by 24 at scale 4 gives 64 by 96. The caller owns
     * it, and each caller here disposes it after use.
     */
    private Pixmap scaledPixmap(Pixmap pixmap, int scale)
    {
        Pixmap result = PixmapUtils.create(pixmap.getWidth()*scale, pixmap.getHeight()*scale, pixmap.getFormat());
        result.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }

    /**
     * One enlarged map image that draws a red box on the hovered map pixel. While left shift is
     * held, it also marks the measure start and a line to it. It writes map coordinates and the
     * measured distance to the sidebar labels.
     */
    private class PreviewImage extends VisImage
    {
        private int scale;
        private boolean measure;
        private boolean inside;
        /**
         * mouseMovePos and measureBegin are offsets from the image's bottom-left corner in stage
         * units; origin is that corner in stage coordinates, refreshed on each mouse move and used
         * by draw to convert back.
         */
        private final Vector2 mouseMovePos = new Vector2();
        private final Vector2 measureBegin = new Vector2();
        private final Vector2 origin = new Vector2();

        public PreviewImage(Drawable drawable, int scale)
        {
            super(drawable);
            this.scale = scale;

            addListener(new ClickListener()
            {
                @Override public boolean mouseMoved(InputEvent event, float x, float y)
                {
                    origin.set(Vector2.Zero);
                    localToStageCoordinates(origin);

                    mouseMovePos.set(x, y);
                    localToStageCoordinates(mouseMovePos);
                    // Subtracting the stage position of the image origin leaves the pointer offset
                    // inside the image; it is then snapped with the preview scale.
                    mouseMovePos.sub(origin);
                    VectorMath.snap(mouseMovePos, scale);

                    float dist = 0;
                    // Dividing by the scale gives map pixel coordinates; at scale 4 an offset of
                    // 36 is map column 9.
                    float x0 = mouseMovePos.x / scale;
                    float y0 = mouseMovePos.y / scale;
                    if (measure)
                    {
                        float x1 = measureBegin.x / scale;
                        float y1 = measureBegin.y / scale;
                        // Distance in map pixels from the measure start to the pointer; it stays 0
                        // when not measuring and is shown floored.
                        dist = Vector2.dst(x0, y0, x1, y1);
                    }

                    mousePosition.setText("X: " + (int) x0 + " Y: " + (int) y0);
                    mouseDistance.setText("Distance: " + MathUtils.floor(dist));

                    // Returning false leaves the move event unhandled.
                    return false;
                }

                @Override public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
                {
                    // Only while the pointer is over the image does draw add the cursor box and
                    // measure line.
                    inside = true;
                }

                @Override public void exit(InputEvent event, float x, float y, int pointer, Actor toActor)
                {
                    inside = false;
                }
            });
        }

        @Override public void act(float delta)
        {
            super.act(delta);

            // holding left shift measures the distance from the point where it was pressed
            boolean wasMeasure = measure;
            measure = Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT);

            // The start point is latched only on the press edge, so it stays fixed while shift is
            // held down.
            if (measure && !wasMeasure)
                measureBegin.set(mouseMovePos);
        }

        @Override public void draw(Batch batch, float parentAlpha)
        {
            super.draw(batch, parentAlpha);
            if (!inside)
                return;

            // The batch is ended before the shape renderer begins and restarted after it, because
            // only one of them may be drawing at a time.
            batch.end();

            ShapeRenderer shapes = Editor.ui.getShapeRenderer();
            // Uses the stage camera so the stage coordinates held in origin and the offsets line
            // up with the image on screen.
            shapes.setProjectionMatrix(getStage().getViewport().getCamera().combined);
            shapes.begin(ShapeRenderer.ShapeType.Line);
            shapes.setColor(Color.RED);

            // Half of one enlarged map pixel, so the box covers exactly one map pixel.
            float halfSize = 0.5f * scale;
            renderPointCross(shapes, mouseMovePos, halfSize);

            if (measure)
            {
                renderPointCross(shapes, measureBegin, halfSize);
                // Joins the centers of the start pixel and the current pixel.
                shapes.line(origin.x + measureBegin.x + halfSize, origin.y + measureBegin.y + halfSize, origin.x + mouseMovePos.x + halfSize, origin.y + mouseMovePos.y + halfSize);
            }

            shapes.end();

            batch.begin();
        }

        /**
         * Draws a square of side 2*halfSize at origin plus position, with both diagonals, marking
         * one map pixel.
         */
        private void renderPointCross(ShapeRenderer shapeRenderer, Vector2 position, float halfSize)
        {
            shapeRenderer.rect(origin.x + position.x, origin.y + position.y, 2*halfSize, 2*halfSize);
            shapeRenderer.line(origin.x + position.x, origin.y + position.y, origin.x + position.x + 2*halfSize, origin.y + position.y + 2*halfSize);
            shapeRenderer.line(origin.x + position.x + 2*halfSize, origin.y + position.y, origin.x + position.x, origin.y + position.y + 2*halfSize);
        }
    }

    /**
     * Builds a new View from only the given view's angle and normal map offsets, so the preview
     * never shares state with a sheet view. It rasterizes the sheet's source scene into the
     * preview with the current mode and then rebuilds the canvas. Without a sheet it does nothing.
     * Sidebar setters pass spritePreview itself, so each edit replaces the preview with a fresh
     * copy carrying the new value.
     */
    private void updatePreview(VoxelSpriteSheet.View view)
    {
        if(sprite == null) return;

        VoxelSpriteViewData viewData = new VoxelSpriteViewData();
        viewData.angle = view.getAngle();
        viewData.normalMapOffsets.set(view.getNormalMapOffset());

        spritePreview = new VoxelSpriteSheet.View(viewData);
        sprite.transformAndRasterize(sprite.getSourceScene(), spritePreview, normalMapMode);
        refreshPreview();
    }

    private void updateViewFromPreview()
    {
        if(spritePreview == null) return;

        // The selected view is replaced with the preview under the current mode; rebuilding the
        // browser re-checks that index, which rasterizes the preview again from the updated view.
        sprite.replaceView(selectedSpriteViewIndex, spritePreview, normalMapMode);
        refreshViewsBrowser();
    }
}
