/*
 * Turns a triangle mesh into a pre-rendered voxel sprite. It loads a PLY mesh, or a sprite JSON
 * whose settings and sibling PLY it reads, and places the mesh in the Event graphics scene as a
 * sprite at the chosen yaw, scale and subpixel offset. On save it captures that scene's render
 * targets into color, normal and depth sheets plus an animation JSON. Tool widgets write the
 * settings fields and call loadMesh(), which queues a rebuild that rereads the mesh and calls
 * refreshSprite to project its bounds and register a new sprite instance. projectSprite fills
 * spriteBounds and spriteOrigin, which the outline, the sprite pixmap size and the capture crop
 * all read, so it must run before any of them. snapshot crops the captured buffers to those bounds
 * and saveAsSprite writes the files; each menu or button save is followed by one automatic reload
 * and second capture.
 */
package com.alrovel.pulp.editor.sprite;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.PixmapUtils;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.VectorMath;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.util.Validators;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.assets.meta.MetaDataEnum;
import com.alrovel.game.graphics.meshes.MeshFileReader;
import com.alrovel.game.graphics.meshes.TriangleMeshObject;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimation;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationFrameData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DShadowData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DShadowMesh;
import com.alrovel.game.ui.properties.PropertiesDialog;
import com.alrovel.game.ui.widget.EditorFloatSpinner;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.game.ui.widget.EditorTextField;
import com.alrovel.pulp.editor.EditorButtonBar;
import com.alrovel.pulp.editor.EditorMenuBar;
import com.alrovel.pulp.editor.EditorWindowUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.resources.RenderTarget;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorFileOperations;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class SpriteMeshBuilderUI extends EditorWindowUI
{
    /**
     * Built by refreshSprite and released by disposeSprite; while sprite or mesh is null,
     * onRotationChanged and the outline drawing do nothing.
     */
    private VoxelSprite2D sprite;
    private VoxelSprite2DData spriteData;
    private SpriteInstance spriteInstance;
    /**
     * Window position of the world origin as projected by the shadow camera, written by
     * projectSprite.
     */
    private final Vector3 spriteOrigin = new Vector3();
    /**
     * Pixel rectangle of the sprite in the shadow camera's viewport, with y counted up from the
     * bottom edge as Camera.project returns it; snapshot converts it to top-down pixmap rows.
     */
    private IntRectangle spriteBounds = new IntRectangle();
    /**
     * These three regions are equal bands of the one pixmap field, stacked top to bottom as color
     * index, normal and depth.
     */
    private PixmapRegion colorIndexMap;
    private PixmapRegion normalMap;
    private PixmapRegion depthMap;
    private Pixmap pixmap;
    private Texture texture;

    /**
     * The mesh file in use; a JSON picked in a dialog is replaced by the PLY of the same name
     * before it is stored here.
     */
    private FileHandle file;
    /**
     * Passed to both mesh readers, so changing it rebuilds the mesh rather than scaling the
     * finished sprite.
     */
    private float scale = 16;
    /**
     * frames and frameDurationMs are read only at save time, to size the PNG strips and set each
     * frame's time.
     */
    private int frames = 1;
    private int frameDurationMs = 100;

    private VoxelSprite2DShadowMesh shadowMesh;
    private TriangleMeshObject mesh;
    /**
     * Axis-aligned bounds of the shadow mesh vertices in mesh space before rotation; refreshSprite
     * fills them and projectSprite rotates their corners.
     */
    private final Vector3 meshMins = new Vector3();
    private final Vector3 meshMaxs = new Vector3();

    /**
     * Yaw in degrees about the Z axis, used by projectSprite's rotation matrix and handed to the
     * sprite's separate mesh.
     */
    private float rotation = Isometric.defaultYawAngle[0];
    /**
     * When set, the rotation slider's values are indices into Isometric.defaultYawAngle; when
     * cleared, they are degrees from 0 to 359.9.
     */
    private boolean snapRotation = true;
    /**
     * Set in refreshSprite and written by saveAsSprite as frame 0's shadow mesh anchor offset.
     */
    private final Vector2 shadowMeshOffset = new Vector2();
    /**
     * Stored into the frame data as the shadow mesh position offset; the spinners keep each axis
     * between -4 and 4.
     */
    private final Vector2 subpixelOffset = new Vector2();
    /**
     * Smallest and largest depth among the sprite's captured pixels, found in snapshot and saved
     * in the frame data.
     */
    private final Vector2 spriteDepthRange = new Vector2();

    private EditorFloatSpinner editRotate;
    private VisSlider rotationSlider;
    private EditorTextField editScale;
    private EditorFloatSpinner editOffsetX;
    private EditorFloatSpinner editOffsetY;
    private EditorTextField editNumFrames;
    private EditorTextField editFrameDuration;

    private final ShapeRenderer shapeRenderer;
    /**
     * Reused on each outline draw so postRenderComposition allocates no matrix for it.
     */
    private final Matrix4 tmpMat = new Matrix4();

    /**
     * Lays out an empty canvas, builds the tools window and registers postRenderComposition with
     * the renderer so the bounds outline can be drawn over the Event scene.
     */
    SpriteMeshBuilderUI(SpriteBatch batch, ShapeRenderer shapeRenderer,
            InputMultiplexer inputMultiplexer)
    {
        super(batch, inputMultiplexer);
        this.shapeRenderer = shapeRenderer;

        final VisTable canvas = new VisTable();
        canvas.top().left();
        root.add(canvas).grow();

        createToolsWindow();
        Graphics.renderer.setPostRenderComposition(this::postRenderComposition);
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // Swapping in a no-op stops the renderer from calling back into this window after
        // disposal; the sprite instance is then removed from the scene and the meshes released.
        Graphics.renderer.setPostRenderComposition(t -> {});
        disposeSprite();
        disposeMesh();
    }

    @Override
    protected EditorMenuBar createMenuBar()
    {
        // Open hands the picked PLY or JSON to loadMesh(FileHandle); Save snapshots over the open
        // file and does nothing before one has been opened.
        return new EditorMenuBar()
        {
            @Override
            protected void setup()
            {
                final Menu fileMenu = new Menu("File");
                addItem(fileMenu, "Open...", () ->
                {
                    // The dialog filters for PLY and JSON and starts in the sprites folder
                    // relative to the working directory; loadMesh(FileHandle) handles both kinds.
                    EditorFileOperations.showOpenFileDialog(stage,
                            "../../../assets/gfx/sprites/", new String[] {"ply", "json"}, false, file ->
                            {
                                loadMesh(file);
                            });
                });

                addItem(fileMenu, "Save", () ->
                {
                    // snapshot derives the PLY and sprite paths from the open file and runs with
                    // autoResave set.
                    if (file != null)
                        snapshot(file, true);
                });

                addItem(fileMenu, "Save As...", () ->
                {
                    // Save As copies the open mesh, so it too does nothing until a file has been opened.
                    if (file == null)
                        return;
                    EditorFileOperations.showSaveFileDialog(stage, "../../../assets/gfx/sprites/",
                            "sprite.json", new String[] { "ply", "json" }, file ->
                            {
                                // snapshot copies the open mesh (this.file) to the sprite path
                                // built from this name, so the picked file only names the output.
                                snapshot(file, true);
                            });
                });

                addMenu(fileMenu);
            }
        };
    }

    @Override
    protected EditorButtonBar createButtonBar()
    {
        return new EditorButtonBar()
        {
            @Override
            protected void setup()
            {
                // Image buttons that repeat the File menu's Open and Save actions.
                EditorImageButton loadFileButton = new EditorImageButton(CRC32.Zero,
                        Editor.uiStyles.loadImageIcon);
                loadFileButton.onClick(button ->
                {
                    EditorFileOperations.showOpenFileDialog(stage,
                            "../../../assets/gfx/sprites/", new String[] {"ply", "json"}, false, file ->
                            {
                                loadMesh(file);
                            });
                });
                add(loadFileButton).padRight(2);

                EditorImageButton saveFileButton = new EditorImageButton(CRC32.Zero,
                        Editor.uiStyles.saveImageIcon);
                saveFileButton.onClick(button ->
                {
                    if (file != null)
                        snapshot(file, true);
                });
                add(saveFileButton).padRight(2);
            }
        };
    }

    /**
     * Builds the floating tools window: the rotation spinner, slider, snap box and offset spinners
     * are laid out by hand in the same table the PropertiesDialog fills with its scale, frame
     * count and frame duration fields.
     */
    private void createToolsWindow()
    {
        final VisWindow tools = new VisWindow("Tools");
        VisTable table = new VisTable();

        PropertiesDialog properties = new PropertiesDialog();
        properties.setTable(table);

        // The range runs from the first to the last default yaw angle; an edit sets rotation and
        // asks for a rebuild.
        editRotate = new EditorFloatSpinner(
                Isometric.defaultYawAngle[0],
                Isometric.defaultYawAngle[Isometric.defaultYawAngle.length - 1],
                0.1f, 1, () -> rotation, value ->
        {
            rotation = value;
            onRotationChanged();
        });
        table.add(new VisLabel("Rotation:")).padRight(2).left();
        table.add(editRotate).growX().row();

        rotationSlider = new VisSlider(0, Isometric.defaultYawAngle.length-1, 1, false);
        rotationSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                // In snap mode the slider value is an index, so value 2 picks
                // Isometric.defaultYawAngle[2]; otherwise the value is the angle itself.
                if (snapRotation)
                {
                    int index = (int) rotationSlider.getValue();
                    rotation = Isometric.defaultYawAngle[index];
                }
                else
                {
                    rotation = rotationSlider.getValue();
                }
                // Writing the text and calling textChanged keeps the spinner showing the angle the
                // slider chose.
                editRotate.getTextField().setText(Float.toString(rotation));
                editRotate.getModel().textChanged();
                onRotationChanged();
            }
        });
        table.add(); // blank space where text field normally is
        table.add(rotationSlider).growX().row();

        final VisCheckBox editSnapRotate = new VisCheckBox("Snap", snapRotation);
        editSnapRotate.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                snapRotation = editSnapRotate.isChecked();

                // Converts the slider between its two meanings so the selected yaw is kept: going
                // to snap, the current degrees become the index of the closest default angle;
                // going free, the index becomes that angle in degrees.
                if (snapRotation)
                {
                    float angle = rotationSlider.getValue();
                    int index = Isometric.getClosestDefaultYawAngleIndex(angle);

                    rotationSlider.setRange(0, Isometric.defaultYawAngle.length-1);
                    rotationSlider.setStepSize(0.1f);
                    rotationSlider.setValue(index);
                }
                else
                {
                    int index = (int) rotationSlider.getValue();
                    float angle = Isometric.defaultYawAngle[index];

                    rotationSlider.setRange(0, 359.9f);
                    rotationSlider.setStepSize(1);
                    rotationSlider.setValue(angle);
                }

                onRotationChanged();
            }
        });
        table.add(); // blank space where text field normally is
        table.add(editSnapRotate).growX().row();

        // A scale edit rebuilds the mesh through onScaleChanged.
        editScale = (EditorTextField) properties.addField(Float.class, "Scale",
                () -> scale, value -> { scale = value; onScaleChanged(); }, Validators.FLOATS, () -> {});

        // Offset spinners step by 0.01 and show two decimals; a change rebuilds only when a sprite
        // and mesh are loaded.
        editOffsetX = new EditorFloatSpinner(-4, 4, 0.01f, 2,
                () -> subpixelOffset.x, value -> { subpixelOffset.x = value; onOffsetChanged(); });
        table.add(new VisLabel("Offset X:")).padRight(2).left();
        table.add(editOffsetX).growX().row();

        editOffsetY = new EditorFloatSpinner(-4, 4, 0.01f, 2,
                () -> subpixelOffset.y, value -> { subpixelOffset.y = value; onOffsetChanged(); });
        table.add(new VisLabel("Offset Y:")).padRight(2).left();
        table.add(editOffsetY).growX().row();

        // Frame count and duration start no rebuild; saveAsSprite reads them when writing.
        editNumFrames = (EditorTextField) properties.addField(Integer.class, "Frames:",
                () -> frames, value -> frames = value, Validators.INTEGERS, () -> {});

        editFrameDuration = (EditorTextField) properties.addField(Integer.class, "Frame duration (ms):",
                () -> frameDurationMs, value -> frameDurationMs = value, Validators.INTEGERS, () -> {});

        properties.addToWindow(tools);
        properties.setToolWindow(tools, 40, (int) (80 + tools.getPrefHeight()));

        // When the pointer leaves the tools window for no actor at all, Stage.unfocus takes focus
        // away from the window and its children, so input stops going to its fields.
        tools.addListener(new InputListener()
        {
            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor)
            {
                if (toActor == null)
                    stage.unfocus(tools);
            }
        });
        stage.addActor(tools);
    }

    /**
     * Called by the renderer with a scene type; only the Event scene is handled.
     */
    private void postRenderComposition(GraphicsScenes type)
    {
        if (type != GraphicsScenes.Event)
            return;

        GraphicsScene scene = GraphicsScenes.get(GraphicsScenes.Event);
        // Reprojecting on each call keeps spriteBounds in step with camera changes even when no
        // rebuild happens.
        projectSprite(scene);

        final Camera camera = scene.getShadowCamera();
        if (sprite != null && mesh != null)
        {
            // The bounds are in viewport pixels with the origin at the lower-left, while the
            // orthographic projection is centered on the view, so shifting by half the viewport
            // lines them up.
            tmpMat.setToTranslation(-0.5f*camera.viewportWidth, -0.5f*camera.viewportHeight, 0);
            shapeRenderer.setTransformMatrix(tmpMat);
            shapeRenderer.setProjectionMatrix(camera.projection);

            shapeRenderer.begin();
            // Red when isBoundsOutOfView reports that the bounds reach a viewport edge or that no
            // Event scene is set.
            shapeRenderer.setColor(isBoundsOutOfView() ? Color.RED : Color.GREEN);
            // Drawn one pixel larger on every side, so the outline surrounds the sprite pixels
            // instead of covering them.
            shapeRenderer.rect(
                    spriteBounds.orig.x - 1, spriteBounds.orig.y - 1,
                    spriteBounds.dims.x + 2, spriteBounds.dims.y + 2);
            shapeRenderer.end();
        }
    }

    @Override
    protected void onCameraChanged()
    {
        super.onCameraChanged();
    }

    /**
     * Rotation and offset changes rebuild only when both a sprite and a mesh exist; the rebuild
     * goes through onScaleChanged to loadMesh().
     */
    private void onRotationChanged()
    {
        if (sprite == null || mesh == null)
            return;

        onScaleChanged();
    }

    private void onScaleChanged()
    {
        // Unlike the rotation path, a scale change rebuilds even with no sprite loaded; loadMesh()
        // stops early if no file is open.
        loadMesh();
    }

    private void onOffsetChanged()
    {
        onRotationChanged();
    }

    /**
     * For JSON, the first frame supplies rotation, scale, offset and frame time, the frame count
     * is the list length, and each widget is told to reread its field; then the path switches to
     * the PLY of the same name, so sprites/tree.json becomes sprites/tree.ply.
     */
    private void loadMesh(FileHandle file)
    {
        if (file.extension().equals("json"))
        {
            try
            {
                VoxelSprite2DAnimationData animationData = AnnotatedJson.read(
                        file, VoxelSprite2DAnimationData.class, VoxelSprite2DData.READER);

                VoxelSprite2DAnimationFrameData frameData = animationData.frames.get(0);
                rotation = frameData.shadowMeshRotate;
                scale = frameData.shadowMeshScale;
                subpixelOffset.set(frameData.shadowMeshPositionOffset);
                frames = animationData.frames.size;
                frameDurationMs = frameData.frameTime;
                editRotate.notifyDataSourceChanged();
                editScale.notifyDataSourceChanged();
                editOffsetX.notifyDataSourceChanged();
                editOffsetY.notifyDataSourceChanged();
                editNumFrames.notifyDataSourceChanged();
                editFrameDuration.notifyDataSourceChanged();
            }
            catch (IOException e)
            {
                // The read is the first step, so on failure no field has changed and the previous
                // file and settings stay in place.
                e.printStackTrace();
                return;
            }

            file = new FileHandle(file.pathWithoutExtension() + ".ply");
        }

        // this.file is set at once, before the queued rebuild runs, so a snapshot started right
        // after sees the new path.
        this.file = file;
        updateTitle(file.name());
        loadMesh();
    }

    private void loadMesh()
    {
        // The rebuild is queued with Editor.addPostRenderAction instead of running in the widget
        // or dialog callback; it frees the previous mesh first, so with no file open the result is
        // no mesh at all.
        Editor.addPostRenderAction(() ->
        {
            disposeMesh();

            if (file == null)
                return;

            try
            {
                // The PLY is read twice at the same scale: once into the shadow mesh that supplies
                // bounds and shadows, once into the triangle mesh given to the sprite.
                shadowMesh = new VoxelSprite2DShadowMesh();
                new MeshFileReader().readPLY(file, scale, shadowMesh);

                mesh = new TriangleMeshObject();
                mesh.load(file, scale);
                refreshSprite();
            }
            catch (Exception e)
            {
                // A failure is printed and the rebuild ends there.
                e.printStackTrace();
            }
        });
    }

    /**
     * Nulling the fields is what lets the sprite and mesh guards see the mesh as gone.
     */
    private void disposeMesh()
    {
        AutoDisposer.dispose(mesh);
        mesh = null;

        AutoDisposer.dispose(shadowMesh);
        shadowMesh = null;
    }

    private void projectSprite(GraphicsScene scene)
    {
        // Works on copies so meshMins and meshMaxs stay in unrotated mesh space.
        Vector3 mins = new Vector3(meshMins);
        Vector3 maxs = new Vector3(meshMaxs);

        OrthographicCamera shadowCamera = scene.getShadowCamera();
        Matrix4 transform = new Matrix4();
        // setToRotation takes degrees, so rotation becomes a yaw about Z applied to every corner
        // before projection.
        transform.setToRotation(Vector3.Z, rotation);

        // get projected coords of camera target
        Vector3 origin = new Vector3();
        // Camera.project gives window coordinates with y up from the viewport's bottom; the
        // projected world origin is the point the sprite is centered on.
        shadowCamera.project(origin, 0, 0, shadowCamera.viewportWidth, shadowCamera.viewportHeight);

        // find screen-space points of aabb corners in projected ortho space
        Vector3[] corners = new Vector3[] {
                new Vector3(mins.x, mins.y, mins.z),
                new Vector3(mins.x, mins.y, maxs.z),
                new Vector3(mins.x, maxs.y, mins.z),
                new Vector3(mins.x, maxs.y, maxs.z),
                new Vector3(maxs.x, mins.y, mins.z),
                new Vector3(maxs.x, mins.y, maxs.z),
                new Vector3(maxs.x, maxs.y, mins.z),
                new Vector3(maxs.x, maxs.y, maxs.z) };
        // Rotating and projecting all eight corners and then taking their minimum and maximum
        // gives a screen box that holds the whole rotated box.
        for (Vector3 corner: corners)
        {
            corner.mul(transform);
            shadowCamera.project(corner, 0, 0, shadowCamera.viewportWidth, shadowCamera.viewportHeight);
        }

        mins.set(corners[0]);
        maxs.set(mins);

        for (int i = 1; i < corners.length; i++)
        {
            VectorMath.mins(mins, corners[i]);
            VectorMath.maxs(maxs, corners[i]);
        }

        // Flooring the minimums and ceiling the maximums widens the box to whole pixels.
        mins.x = MathUtils.floor(mins.x);
        mins.y = MathUtils.floor(mins.y);
        mins.z = MathUtils.floor(mins.z);
        maxs.x = MathUtils.ceil(maxs.x);
        maxs.y = MathUtils.ceil(maxs.y);
        maxs.z = MathUtils.ceil(maxs.z);

        // The width is made symmetric about the origin so it sits at the horizontal center: with
        // origin.x 100, mins.x 90 and maxs.x 104, halfWidth is 10, dims.x is 21 and orig.x is 89,
        // one pixel left of 90.
        float halfWidth = Math.max(origin.x - mins.x, maxs.x - origin.x);
        // With mins.y 50 and maxs.y 80 the height is 30, dims.y becomes 31 and orig.y stays 50.
        float height = maxs.y - mins.y;
        spriteBounds.dims.x = (int)(2*halfWidth) + 1;
        spriteBounds.dims.y = (int)height + 1;
        spriteBounds.orig.x = (int)(origin.x - halfWidth) - 1;
        spriteBounds.orig.y = (int)(mins.y);
        spriteOrigin.set(origin);
    }

    /**
     * True with no Event scene; otherwise true once the bounds start below zero or their far edge
     * reaches the viewport size, e.g. orig.x 240 with dims.x 16 in a 256-wide view gives 256,
     * which counts as out.
     */
    private boolean isBoundsOutOfView()
    {
        if (!GraphicsScenes.isSet(GraphicsScenes.Event))
            return true;

        GraphicsScene scene = GraphicsScenes.get(GraphicsScenes.Event);
        Camera camera = scene.getShadowCamera();
        int viewportWidth = (int)camera.viewportWidth;
        int viewportHeight = (int)camera.viewportHeight;

        return spriteBounds.orig.x < 0 || spriteBounds.orig.y < 0
                || spriteBounds.orig.x + spriteBounds.dims.x >= viewportWidth
                || spriteBounds.orig.y + spriteBounds.dims.y >= viewportHeight;
    }

    /**
     * Replaces any previous sprite and instance with one built from the current shadow mesh,
     * settings and projected bounds; the mesh bounds are updated even when no Event scene is set
     * and the method returns before building.
     */
    private void refreshSprite()
    {
        disposeSprite();
        shadowMesh.getVerticesMinMax(meshMins, meshMaxs);
        shadowMesh.setBounds(meshMins, meshMaxs);

        if (!GraphicsScenes.isSet(GraphicsScenes.Event))
            return;

        GraphicsScene scene = GraphicsScenes.get(GraphicsScenes.Event);
        projectSprite(scene);

        int spriteWidth = spriteBounds.dims.x;
        int spriteHeight = spriteBounds.dims.y;
        // One pixmap with three stacked bands of the sprite's size backs all three maps and a
        // single texture.
        pixmap = PixmapUtils.create(spriteWidth, spriteHeight * 3, Pixmap.Format.RGBA8888);
        pixmap.setColor(com.badlogic.gdx.graphics.Color.CLEAR);
        pixmap.fillRectangle(0, 0, spriteWidth, spriteHeight);
        colorIndexMap = new PixmapRegion(pixmap, 0, 0, spriteWidth, spriteHeight);

        // The normal band starts as (0.5, 0.5, 1), the usual encoding of a normal pointing
        // straight along +Z; the color and depth bands start clear.
        pixmap.setColor(0.5f, 0.5f, 1, 1);
        pixmap.fillRectangle(0, spriteHeight, spriteWidth, spriteHeight);
        normalMap = new PixmapRegion(pixmap, 0, spriteHeight, spriteWidth, spriteHeight);

        pixmap.setColor(com.badlogic.gdx.graphics.Color.CLEAR);
        pixmap.fillRectangle(0, 2 * spriteHeight, spriteWidth, spriteHeight);
        depthMap = new PixmapRegion(pixmap, 0, 2 * spriteHeight, spriteWidth, spriteHeight);
        texture = new Texture(pixmap);

        VoxelSprite2DAnimationData animationData = new VoxelSprite2DAnimationData();
        animationData.width = spriteWidth;
        animationData.height = spriteHeight;

        animationData.frames = new Array<>();
        VoxelSprite2DAnimationFrameData frameData = new VoxelSprite2DAnimationFrameData();
        frameData.shadowMeshRotate = rotation;
        frameData.shadowMeshScale = scale;
        frameData.shadowMeshPositionOffset = new Vector2(subpixelOffset);
        // Truncated distance from the box's bottom up to the projected origin: origin.y 62.7 over
        // orig.y 50 gives 12.
        shadowMeshOffset.set(0, (int)(spriteOrigin.y - spriteBounds.orig.y));

        frameData.metaData = new ObjectMap<>();
        // Marks the frame's shadow as coming from a prebuilt mesh under the "Extrude" metadata
        // key.
        MetaDataEnum extrudeModeEnum = new MetaDataEnum(VoxelSprite2DShadowData.ExtrudeMode.PrebuiltMesh);
        frameData.metaData.put("Extrude", extrudeModeEnum);
        animationData.frames.add(frameData);

        spriteData = new VoxelSprite2DData();
        spriteData.name = file.nameWithoutExtension();
        spriteData.hasDepthMap = true;
        spriteData.animation = animationData;

        int dummyAtlasPageIndex = -999;
        sprite = new VoxelSprite2D(colorIndexMap, normalMap, depthMap,
                dummyAtlasPageIndex, texture, spriteData);

        final VoxelSprite2DAnimation animation = sprite.getAnimation();
        // Every frame gets the same shadow mesh, and the triangle mesh is attached at the current
        // yaw.
        animation.setupShadowMeshes(true, frame -> shadowMesh);
        animation.setSeparateMesh(mesh, rotation);

        // The instance is placed at the zero grid position for every time of day; its handle is
        // kept so disposeSprite can remove it.
        SpriteInstanceData instanceData = new SpriteInstanceData(
                IntVector3.ZERO, true, true, false, false, 0, true);
        spriteInstance = scene.addSprite(sprite, instanceData, TimeOfDay.Always);
    }

    /**
     * Can be called when nothing is built: each resource is checked or passed to AutoDisposer and
     * then nulled, and the instance is removed from the Event scene before the sprite itself is
     * disposed.
     */
    private void disposeSprite()
    {
       if (spriteInstance != null)
       {
           GraphicsScenes.forScene(GraphicsScenes.Event, scene -> scene.removeSprite(spriteInstance));
           spriteInstance = null;
       }

       AutoDisposer.dispose(sprite);
       sprite = null;

       if (pixmap != null)
       {
           pixmap.dispose();
           pixmap = null;
       }

       if (texture != null)
       {
           texture.dispose();
           texture = null;
       }
    }

    private void snapshot(FileHandle file, boolean autoResave)
    {
        // A sprite with a frame time (more than one frame, and a duration that saveAsSprite writes and
        // hasAnimation reads as one: 0 or more) is packed from the anims folders and
        // looked up in the animated atlas, a still one from the sprites folders: the sprite is
        // written to the folder its kind belongs to, beside a copy of the open mesh (this.file, which
        // Save As leaves on the mesh opened) under the sprite's name.
        FileHandle meshFile = new FileHandle(file.pathWithoutExtension() + ".ply");
        // With frames 3 and duration 100, .../gfx/sprites/tree.ply becomes .../gfx/anims/tree.ply;
        // with one frame an anims path moves back under sprites.
        FileHandle spriteFile = new FileHandle(frames > 1 && frameDurationMs >= 0 ? meshFile.path().replace("/gfx/sprites/", "/gfx/anims/")
                : meshFile.path().replace("/gfx/anims/", "/gfx/sprites/"));
        // When the target already is the open mesh, as on the automatic second pass, no copy is
        // made.
        if (!spriteFile.equals(this.file))
            this.file.copyTo(spriteFile);

        // The callback receives the Event scene's geometry and composition render targets;
        // geometry attachments 0, 1 and 2 are read as color, normals and depth.
        Graphics.renderer.captureEventSceneBuffers((geometry, composition) ->
        {
            int renderWidth = geometry.getWidth();
            int renderHeight = geometry.getHeight();
            Pixmap buffer = PixmapUtils.create(renderWidth, renderHeight, Pixmap.Format.RGBA8888);
            RenderTarget.readColorBuffer(buffer, geometry, 0);
            // Rows read from a render target come bottom-up; flipping makes pixmap row 0 the top
            // line.
            PixmapUtils.flipY(buffer);

            // crop sprite in color map
            PixmapUtils.mask(buffer, 0, rgb ->
            {
                // The predicate looks at the lowest byte of each value it is given and matches
                // when that byte is below 0xfe.
                int b = (rgb & 0x0000ff);
                return (b < 0xfe);
            });

            IntRectangle crop = new IntRectangle();
            PixmapUtils.crop(buffer, true, true, true, true, 0, crop::set);

            // get crop rectangle manually
            crop.set(spriteBounds);
            // Turns the bottom-up y of spriteBounds into a top-down pixmap row: renderHeight 256,
            // orig.y 50 and dims.y 31 give row 175.
            crop.orig.y = renderHeight - crop.orig.y - crop.dims.y;

            // copy pixels to sprite sheet
            Pixmap sheet = PixmapUtils.create(crop.dims.x, crop.dims.y * 3, Pixmap.Format.RGBA8888);
            // The top band receives the cropped color pixels; its alpha marks which pixels belong
            // to the sprite in every step below.
            sheet.drawPixmap(buffer, 0, 0, crop.orig.x, crop.orig.y, crop.dims.x, crop.dims.y);

            // copy pixels to normal map
            RenderTarget.readColorBuffer(buffer, geometry, 1);
            PixmapUtils.flipY(buffer);

            for (int y = 0; y < crop.dims.y; y++)
            {
                for (int x = 0; x < crop.dims.x; x++)
                {
                    int rgba = sheet.getPixel(x, y);
                    // getPixel returns RGBA8888, so the low byte is alpha and only covered pixels
                    // get a normal.
                    if ((rgba & 0x000000ff) != 0)
                    {
                        rgba = buffer.getPixel(crop.orig.x + x, crop.orig.y + y);
                        int g = (rgba >>> 16) & 0xff;
                        int b = (rgba >>> 8) & 0xff;
                        // Keeps red and alpha, moves blue into green and stores 255 minus green as
                        // blue: 0x80C040FF becomes 0x80403FFF.
                        rgba = (rgba & 0xff0000ff) | (b << 16) | ((255-g) << 8);
                        sheet.drawPixel(x, crop.dims.y + y, rgba);
                    }
                }
            }

            // read depth pixels
            FloatBuffer depth = ByteBuffer.allocateDirect(renderWidth * renderHeight * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            // The float buffer holds one 4-byte depth per render pixel, in native byte order.
            RenderTarget.readFloatBuffer(depth, geometry, 2);

            // vertically flip depth buffer
            for (int y = 0; y < renderHeight/2; y++)
            {
                for (int x = 0; x < renderWidth; x++)
                {
                    // Row y is swapped with row renderHeight-1-y over the top half only, so each
                    // pair swaps once and an odd middle row stays put.
                    int i1 = y * renderWidth + x;
                    int i2 = (renderHeight-1 - y) * renderWidth + x;

                    float depth1 = depth.get(i1);
                    float depth2 = depth.get(i2);
                    depth.put(i1, depth2);
                    depth.put(i2, depth1);
                }
            }

            // scan depth buffer to get depth range for sprite
            spriteDepthRange.set(Float.MAX_VALUE, Float.MIN_VALUE);
            // Index o reads the flipped depth at the same render pixel as sheet pixel (x, y); the
            // same index is used in the encoding loop.
            for (int y = 0; y < crop.dims.y; y++)
            {
                for (int x = 0; x < crop.dims.x; x++)
                {
                    int rgba = sheet.getPixel(x, y);
                    if ((rgba & 0x000000ff) != 0)
                    {
                        int o = (crop.orig.y + y) * renderWidth + (crop.orig.x + x);
                        float d = depth.get(o);
                        spriteDepthRange.x = Math.min(d, spriteDepthRange.x);
                        spriteDepthRange.y = Math.max(d, spriteDepthRange.y);
                    }
                }
            }

            // write depth buffer in first 8 bits, use the rest for alpha
            for (int y = 0; y < crop.dims.y; y++)
            {
                for (int x = 0; x < crop.dims.x; x++)
                {
                    int rgba = sheet.getPixel(x, y);
                    if ((rgba & 0x000000ff) != 0)
                    {
                        int o = (crop.orig.y + y) * renderWidth + (crop.orig.x + x);
                        float d = depth.get(o);
                        // Depth is floored, clamped to 0-255 and stored in the red byte with full
                        // alpha: d 37.6 becomes 0x250000FF.
                        int r = MathUtils.clamp(MathUtils.floor(d), 0, 255);
                        sheet.drawPixel(x, 2 * crop.dims.y + y, (r << 24) | 0x000000ff);
                    }
                }
            }

            // store composed color buffer
            RenderTarget.readColorBuffer(buffer, composition, 0);
            PixmapUtils.flipY(buffer);
            // The composition target's color buffer holds the final shaded colors, which recolor
            // copies over the top band.
            recolor(sheet, buffer, crop);

            saveAsSprite(spriteFile, sheet);
            buffer.dispose();
            sheet.dispose();

            // The second pass reloads the JSON just written, which moves this.file to the PLY
            // beside it, and snapshots again with autoResave off, so the chain stops after one
            // repeat.
            if (autoResave)
            {
                FileHandle jsonFile = new FileHandle(spriteFile.pathWithoutExtension() + ".json");
                loadMesh(jsonFile);
                snapshot(jsonFile, false);
            }
        });
    }

    /**
     * Rewrites the color band in place: covered pixels take the composed color at the same render
     * position and uncovered ones become fully transparent zero.
     */
    private void recolor(Pixmap sheet, Pixmap composition, IntRectangle crop)
    {
        int width = crop.dims.x;
        int height = crop.dims.y;

        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int rgba = sheet.getPixel(x, y);
                if ( (rgba & 0x000000ff) != 0)
                {
                    int color = composition.getPixel(crop.orig.x + x, crop.orig.y + y);
                    sheet.drawPixel(x, y, color);
                }
                else
                {
                    sheet.drawPixel(x, y, 0);
                }
            }
        }
    }

    private void saveAsSprite(FileHandle file, Pixmap sheet)
    {
        // generate base name
        String path = file.pathWithoutExtension();

        // Output files are named from the target path without its extension: name.json, name.png,
        // name#normal.png and name#depth.png side by side.
        int width = sheet.getWidth();
        // The sheet holds three bands, so one frame's height is a third of the sheet's height.
        int height = sheet.getHeight() / 3;
        spriteData.animation.width = width;
        spriteData.animation.height = height;
        spriteData.animation.shareShadowData = true;

        VoxelSprite2DAnimationFrameData frameData = spriteData.animation.frames.get(0);
        // A single frame gets -1 as its time; more frames get the chosen duration.
        frameData.frameTime = (frames > 1 ? frameDurationMs : -1);
        frameData.shadowMeshAnchorOffset = new Vector2(shadowMeshOffset);
        frameData.spriteDepthWrite = true;
        frameData.spriteDepthRange = new Vector2(spriteDepthRange);

        // libGDX's Array.removeRange takes an inclusive end, so this keeps only frame 0, and
        // repeated saves do not pile up frames.
        if (spriteData.animation.frames.size > 1)
            spriteData.animation.frames.removeRange(1, spriteData.animation.frames.size - 1);

        // frames - 1 copies of frame 0 follow, so every frame shares its settings.
        for (int i = 1; i < frames; i++)
        {
            VoxelSprite2DAnimationFrameData frameCopy = new VoxelSprite2DAnimationFrameData(frameData);
            spriteData.animation.frames.add(frameCopy);
        }

        // A failed JSON write is printed and the PNGs are still written.
        try
        {
            AnnotatedJson.write(new FileHandle(path + ".json"),
                    spriteData.animation, VoxelSprite2DData.WRITER);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Each PNG is one row of frames cells holding the same band: a 21-pixel-wide band with 3
        // frames gives a 63-pixel strip.
        Pixmap px = PixmapUtils.create(width * frames, height, Pixmap.Format.RGBA8888);

        for (int i = 0; i < frames; i++)
            px.drawPixmap(sheet, i*width, 0, 0, 0, width, height);
        PixmapIO.writePNG(new FileHandle(path + ".png"), px);

        // The strip pixmap is reused; the normal band, then the depth band, is drawn into every
        // cell before each write.
        for (int i = 0; i < frames; i++)
            px.drawPixmap(sheet, i*width, 0, 0, height, width, height);
        PixmapIO.writePNG(new FileHandle(path + "#normal.png"), px);

        for (int i = 0; i < frames; i++)
            px.drawPixmap(sheet, i*width, 0, 0, 2*height, width, height);
        PixmapIO.writePNG(new FileHandle(path + "#depth.png"), px);

        px.dispose();
        // Only the written JSON keeps the anchor offset; frame 0 in memory goes back to zero.
        frameData.shadowMeshAnchorOffset.set(Vector2.Zero);
    }

    private void updateTitle(String name)
    {
        // Looks up the window registered as "spriteMeshBuilder" and puts the open file's name in
        // its title.
        int id = Graphics.windows.getIdForWindow("spriteMeshBuilder");
        Graphics.windows.setTitle(id, "Sprite Mesh Builder - " + name);
    }
}
