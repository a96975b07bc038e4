/*
 * Builds the rendered views of one voxel scene and saves or loads them as a single PNG strip. Each
 * view holds a color map and a normal map. A .json source reads the view layout, loads the .vox
 * scene it names and transforms each view, then cuts the pixmaps out of the PNG beside it. A .vox
 * source makes one view at the first default isometric yaw and rasterizes it at once. Views added
 * or replaced later are re-transformed and re-rasterized against the shared source scene. Saving
 * sorts views by index, lays them out left to right, writes the PNG with color maps in the top
 * half and normal maps below, then writes the json.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.PixmapUtils;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

import java.io.IOException;

public class VoxelSpriteSheet implements Disposable {
    /**
     * Sheet-side view that owns its two rasterized pixmaps; the sheet's dispose passes each view
     * to AutoDisposer::dispose, and these fields are marked for it.
     */
    public static class View extends VoxelSpriteView {
        @AutoDispose public Pixmap sheetColorMap;
        @AutoDispose public Pixmap sheetNormalMap;

        public View(VoxelSpriteViewData jsonData) {
            super(null, jsonData);
        }
    }

    /**
     * Layout descriptor; its views list and the views array describe the same views, and sortViews
     * orders both by index so they line up.
     */
    private VoxelSpriteData jsonData;
    private Array<View> views = new Array<>();
    private VoxelScene scene;
    private final VoxelCacheMemory cacheMemory;

    /**
     * Gap on each side of a view, so each view takes size.x + 4 columns of the strip and the
     * tallest view gets 2 blank rows above and below.
     */
    private static final int spriteSheetPadding = 2;

    public VoxelSpriteSheet(FileHandle path, VoxelCacheMemory cacheMemory) {
        this.cacheMemory = cacheMemory;
        // The extension check is case-sensitive, so any other spelling falls through to the
        // exception.
        boolean fromJson = path.extension().equals("json");
        boolean fromVox = path.extension().equals("vox");
        if (fromJson) {
            createFromJson(path);
        } else if (fromVox) {
            createFromVox(path);
        } else {
            throw new GdxRuntimeException("Invalid source path: " + path.path());
        }

        Iterables.forEach(jsonData.views, viewData -> {
            View view = new View(viewData);

            // A json source gets its pixmaps from the PNG afterwards, so only transform runs here;
            // that still fills in the view's size.
            if (fromJson) {
                transform(scene, view);
            } else {
                transformAndRasterize(scene, view, VoxelSpriteRasterizer.NormalMapMode.Default);
            }

            views.add(view);
        });

        // Runs after the loop because cutting the PNG uses each view's size, which transform has
        // just set.
        if (fromJson) {
            loadSpriteSheet(path.parent());
        }
    }

    @Override
    public void dispose() {
        Iterables.forEach(views, AutoDisposer::dispose);
        // The views are disposed before the source scene they were transformed from.
        scene.dispose();
    }

    private void createFromJson(FileHandle path) {
        try {
            jsonData = AnnotatedJson.read(path, VoxelSpriteData.class, VoxelSpriteData.READER);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }

        // The .vox scene must sit in the same folder as the json, named by jsonData.name.
        FileHandle voxPath = new FileHandle(path.parent().path() + "/" + jsonData.name + ".vox");
        scene = new VoxelScene(voxPath, cacheMemory);
    }

    private void createFromVox(FileHandle path) {
        jsonData = new VoxelSpriteData();
        jsonData.name = path.nameWithoutExtension();
        // Two rows: color maps and normal maps. loadSpriteSheet divides the image height by this
        // count to find the normal-map half.
        jsonData.rows = 2;
        scene = new VoxelScene(path, cacheMemory);

        VoxelSpriteViewData viewData = new VoxelSpriteViewData();
        viewData.index = 0;
        viewData.angle = Isometric.defaultYawAngle[0];
        jsonData.views.add(viewData);
    }

    public boolean needsVoxelSceneCrop() {
        return scene.needsCrop();
    }

    public void transformAndRasterize(VoxelScene scene, View view, VoxelSpriteRasterizer.NormalMapMode normalMapMode) {
        transform(scene, view);
        rasterize(scene, view, normalMapMode);
    }

    private void transform(VoxelScene scene, View view) {
        // The view's own transformed scene supplies the size; only its x and y are kept, and they
        // drive layout and PNG cutting later.
        view.transform(scene, cacheMemory);
        IntVector3 size = view.scene.getCreationSize();
        view.jsonData.size.set(size.x, size.y);
    }

    private void rasterize(VoxelScene scene, View view, VoxelSpriteRasterizer.NormalMapMode normalMapMode) {
        // Pixmaps hold native memory, so the old maps are disposed before being replaced when
        // addView or replaceView re-rasterizes a view.
        if (view.sheetColorMap != null) {
            view.sheetColorMap.dispose();
        }
        view.sheetColorMap = view.rasterizeColorMap(scene, cacheMemory);
        if (view.sheetNormalMap != null) {
            view.sheetNormalMap.dispose();
        }
        view.sheetNormalMap = view.rasterizeNormalMap(scene, cacheMemory, normalMapMode);
    }

    public Iterable<View> getViews() {
        return ArrayUtils.asIterable(views);
    }

    /**
     * Takes the largest width and height over all views plus 4 (two padding widths). Views of
     * 30x40 and 50x20 give 54x44, and no views give 4x4.
     */
    public IntVector2 getGridSize(IntVector2 out) {
        out.set(IntVector2.ZERO);
        Iterables.forEach(jsonData.views, view -> out.maxs(view.size));
        out.add(4, 4);
        return out;
    }

    public VoxelScene getSourceScene() {
        return scene;
    }

    public int addView(float angle, VoxelSpriteRasterizer.NormalMapMode normalMapMode) {
        int numViews = jsonData.views.size;
        VoxelSpriteViewData viewData = new VoxelSpriteViewData();
        // The new index is one more than the last listed view's index, so at least one view must
        // already exist.
        viewData.index = jsonData.views.get(numViews - 1).index + 1;
        viewData.angle = angle;
        jsonData.views.add(viewData);

        View view = new View(viewData);
        views.add(view);
        transformAndRasterize(scene, view, normalMapMode);
        return viewData.index;
    }

    /**
     * Only the angle and normal-map offsets are copied onto the matching existing view before it
     * is re-rendered. The replacement's pixmaps are not taken, and an unknown index changes
     * nothing.
     */
    public void replaceView(int viewIndex, View replacement, VoxelSpriteRasterizer.NormalMapMode normalMapMode) {
        int numViews = views.size;
        for (int i = 0; i < numViews; i++) {
            View view = views.get(i);
            if (view.jsonData.index == viewIndex) {
                view.jsonData.angle = replacement.jsonData.angle;
                view.jsonData.normalMapOffsets.set(replacement.jsonData.normalMapOffsets);
                transformAndRasterize(scene, view, normalMapMode);
                break;
            }
        }
    }

    public void save(FileHandle path) {
        // sortViews has to run first because it assigns the xy positions that the PNG writer and
        // the json both use.
        sortViews();
        saveSpriteSheet(path.parent());
        // The json takes the given path with its extension swapped, while the PNG is named by
        // jsonData.name in the same folder.
        path = new FileHandle(path.pathWithoutExtension() + ".json");

        jsonData.rows = 2;
        try {
            AnnotatedJson.write(path, jsonData, VoxelSpriteData.WRITER);
        } catch (IOException e) {
            throw new GdxRuntimeException("Error writing sprite sheet data to " + path);
        }
    }

    private void sortViews() {
        // With padding 2 and views of 10x8 and 20x12, gridHeight is 12+4=16. The first view goes
        // to (2,4) and offsetX becomes 14; the second goes to (16,2).
        jsonData.views.sort((view1, view2) -> Integer.compare(view1.index, view2.index));
        views.sort((view1, view2) -> Integer.compare(view1.jsonData.index, view2.jsonData.index));
        int offsetX = 0;
        int gridHeight = calculateGridHeight();

        for (VoxelSpriteView view : views) {
            view.jsonData.xy.x = offsetX + spriteSheetPadding;
            // Centers the view vertically within its half; integer division rounds odd leftovers
            // down.
            view.jsonData.xy.y = (gridHeight - view.jsonData.size.y) / 2;
            offsetX += view.jsonData.size.x + spriteSheetPadding*2;
        }
    }

    /**
     * Relies on the xy positions set by sortViews; the 10x8 and 20x12 example gives max(2+10+2,
     * 16+20+2) = 38.
     */
    private int calculateSheetWidth() {
        int width = 0;
        for (View view : views) {
            width = Math.max(width, view.jsonData.xy.x + view.jsonData.size.x + spriteSheetPadding);
        }
        return width;
    }

    /**
     * Height of one half of the sheet: the tallest view plus padding above and below.
     */
    private int calculateGridHeight() {
        int height = 0;
        for (View view : views) {
            height = Math.max(height, view.jsonData.size.y);
        }
        height += spriteSheetPadding * 2;
        return height;
    }

    private void saveSpriteSheet(FileHandle folder) {
        int sheetWidth = calculateSheetWidth();
        int gridHeight = calculateGridHeight();
        // Twice the grid height, so the normal maps drawn gridHeight lower sit in the bottom half;
        // the example makes a 38x32 sheet.
        Pixmap spriteSheet = PixmapUtils.create(sheetWidth, 2*gridHeight, Pixmap.Format.RGBA8888);
        for (View view : views) {
            Pixmap pixmap = view.sheetColorMap;
            spriteSheet.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), view.jsonData.xy.x, view.jsonData.xy.y, pixmap.getWidth(), pixmap.getHeight());
            pixmap = view.sheetNormalMap;
            spriteSheet.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), view.jsonData.xy.x, gridHeight + view.jsonData.xy.y, pixmap.getWidth(), pixmap.getHeight());
        }

        FileHandle output = new FileHandle(folder + "/" + jsonData.name + ".png");
        PixmapIO.writePNG(output, spriteSheet);
        spriteSheet.dispose();
    }

    private void loadSpriteSheet(FileHandle folder) {
        FileHandle input = new FileHandle(folder + "/" + jsonData.name + ".png");
        Pixmap spriteSheet = new Pixmap(input);

        // With rows 2 this reverses the 2*gridHeight height written by saveSpriteSheet.
        int gridHeight = spriteSheet.getHeight() / jsonData.rows;
        for (View view : views) {
            view.sheetColorMap = new Pixmap(view.jsonData.size.x, view.jsonData.size.y, Pixmap.Format.RGBA8888);
            // Copies the view's size-sized region at xy from the sheet into the new pixmap at 0,0;
            // the normal map comes from the same spot one half lower.
            view.sheetColorMap.drawPixmap(spriteSheet, 0, 0, view.jsonData.xy.x, view.jsonData.xy.y, view.jsonData.size.x, view.jsonData.size.y);
            view.sheetNormalMap = new Pixmap(view.jsonData.size.x, view.jsonData.size.y, Pixmap.Format.RGBA8888);
            view.sheetNormalMap.drawPixmap(spriteSheet, 0, 0, view.jsonData.xy.x, gridHeight + view.jsonData.xy.y, view.jsonData.size.x, view.jsonData.size.y);
        }

        spriteSheet.dispose();
    }

    public String getName() {
        return jsonData.name;
    }
}
