/*
 * Builds the editor layout, a resource sidebar beside a frame scrubber, asset info and metadata
 * view, and tracks the chosen sprite and frame. Each frame's metadata is a map inside the sprite's
 * JSON animation data, and edits change it in place. Before the sprite or frame changes,
 * saveMetaData runs, and then a new baseline hash is taken for the frame now shown. Saving writes
 * the whole animation only if that frame's hash moved or a paste to all frames is pending. Command
 * shortcuts copy marked entries and paste clones into one frame or every frame.
 */
package com.alrovel.pulp.editor.meta;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector2Serializer;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.assets.meta.MetaData;
import com.alrovel.game.assets.meta.MetaDataEnum;
import com.alrovel.game.assets.meta.MetaDataInteger;
import com.alrovel.game.assets.meta.MetaDataLine;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.game.assets.meta.MetaDataString;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationFrameData;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.editor.meta.modes.MetaDataEditorModes;
import com.alrovel.pulp.editor.meta.ui.AssetInfo;
import com.alrovel.pulp.editor.meta.ui.FrameScrubber;
import com.alrovel.pulp.editor.meta.ui.MetaDataView;
import com.alrovel.pulp.editor.meta.ui.ResourceViewTable;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tow.editor.EditorShortcut;
import com.alrovel.tow.editor.EditorUIStyleLibrary;

public class MetaDataEditorUI extends InputAdapter implements Disposable {
    /**
     * Root of the save path; saveMetaData appends anims/ or sprites/, the asset path and the
     * sprite name.
     */
    public static final String assetRootFolder = "gfx/";

    public Stage stage;
    public float renderTime;

    private VisTable canvas;
    private ResourceViewTable resourceView;
    private FrameScrubber frameScrubber;
    private MetaDataView metaDataView;
    private AssetInfo assetInfo;
    /**
     * Only VoxelSprite2D is handled; for null or any other value the lookups return null and
     * saving writes nothing.
     */
    private Object selection;
    /**
     * Half the current region's width and height, added to unprojected mouse positions so
     * AssetInfo counts from the region's bottom-left corner: a 32x48 region gives (16, 24),
     * turning world (-16, -24) into (0, 0).
     */
    private IntVector2 selectionOffset = new IntVector2();
    private SpriteBatch batch;
    /**
     * Null until the first copy; holds the copied objects themselves, and paste stores clones.
     */
    private ObjectMap<String, MetaData> clipboard;
    private Array<String> selectedMeta = new Array<>();
    /**
     * Baseline hash of frame hashIndex, which saveMetaData compares to detect edits.
     */
    private int frameHash;
    /**
     * Stays on the old frame after the scrubber moves, so onFrameChange can still save the frame
     * being left.
     */
    private int hashIndex;
    /**
     * Set by pasteToAllFrames, whose edits the one-frame hash cannot see; cleared only after a
     * successful write.
     */
    private boolean otherFramesChanged;

    /**
     * MetaDataEditor.shortcuts must already exist, since shortcuts are registered here. The stage
     * joins the multiplexer before this adapter, so widgets get input first.
     */
    public MetaDataEditorUI (InputMultiplexer multiplexer, SpriteBatch batch) {

        this.batch = batch;
        MetaDataEditor.uiStyles = new EditorUIStyleLibrary();
        this.stage = new Stage(new ScreenViewport(), batch);
        multiplexer.addProcessor(stage);

        Table root = new Table();
        root.setFillParent(true);
        stage.addActor(root);

        canvas = new VisTable();
        // createSideBar also sets resourceView, which the sprite browser hookup below needs.
        Table sideBar = createSideBar();
        VisSplitPane splitPane = new VisSplitPane(sideBar, canvas, false);
        splitPane.setSplitAmount(0.28f);
        root.add(splitPane).fill().expand().row();

        metaDataView = new MetaDataView();
        VisTable leftFill = new VisTable();
        frameScrubber = new FrameScrubber();
        leftFill.add(frameScrubber).expandX().left().row();
        VisTable fill = new VisTable();
        fill.setTouchable(Touchable.enabled);
        // event.stop keeps touches on this empty area from parent actors, and returning false
        // leaves them unhandled, so the Stage reports them unhandled and the multiplexer passes
        // them to later processors such as the current mode.
        fill.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                return false;
            }
        });

        leftFill.add(fill).fill().expand().row();
        assetInfo = new AssetInfo();
        leftFill.add(assetInfo).left();

        VisSplitPane rightSplitPane = new VisSplitPane(leftFill, metaDataView, false);
        rightSplitPane.setSplitAmount(0.6f);

        canvas.add(rightSplitPane).fill().expand();

        resourceView.getSpritesTab().getSpriteBrowser().onSelectSprite(this::onSpriteSelect);
        frameScrubber.addListener(this::onFrameChange);

        // Command+C copies marked entries, Command+V pastes them into the current frame, Command+A
        // into every frame.
        MetaDataEditor.shortcuts.addShortcut(new EditorShortcut(Keys.C, EditorShortcut.Modifier.Command), shortcut -> copyMetaData());
        MetaDataEditor.shortcuts.addShortcut(new EditorShortcut(Keys.V, EditorShortcut.Modifier.Command), shortcut -> pasteMetaData());
        MetaDataEditor.shortcuts.addShortcut(new EditorShortcut(Keys.A, EditorShortcut.Modifier.Command), shortcut -> pasteToAllFrames());

        multiplexer.addProcessor(this);
    }

    /**
     * Saves the previous sprite before selection is reassigned, because saveMetaData and its hash
     * read through the current selection and hashIndex; then frame 0 of the new sprite is shown.
     */
    private void onSpriteSelect(VoxelSprite2D sprite) {
        if (selection != null)
            saveMetaData();

        selection = sprite;
        frameScrubber.setFrameNumber(sprite.getJsonData().animation.frames.size);
        frameScrubber.setFrameIndex(0, false);

        VoxelSprite2DAnimationFrameData frame = sprite.getJsonData().animation.frames.get(frameScrubber.getFrameIndex());
        TextureRegion region = new TextureRegion();
        Graphics.assets.getSpriteEditorColorMapRegion(region, sprite, frameScrubber.getFrameIndex());
        selectionOffset.set(region.getRegionWidth() / 2, region.getRegionHeight() / 2);

        selectedMeta.clear();
        metaDataView.setMetaData(frame.metaData);
        assetInfo.setAssetName(sprite.getJsonData().assetPath + "/" + sprite.getJsonData().name);
        // Sets the baseline for the frame now shown. saveMetaData writes only if the hash has
        // moved away from this value or a paste to all frames is unsaved.
        hashIndex = frameScrubber.getFrameIndex();
        // hashIndex is set first because calculateValueHash reads that frame.
        frameHash = calculateValueHash();
    }

    /**
     * The scrubber already points at the new frame, but hashIndex still names the old one, so
     * saveMetaData checks and writes the frame being left before the view and baseline move on.
     */
    private void onFrameChange(FrameScrubber scrubber) {
        if (selection != null) {
            saveMetaData();
        }

        if (selection instanceof VoxelSprite2D) {
            VoxelSprite2D sprite = (VoxelSprite2D) selection;
            VoxelSprite2DAnimationFrameData frame = sprite.getJsonData().animation.frames.get(frameScrubber.getFrameIndex());
            TextureRegion region = new TextureRegion();
            Graphics.assets.getSpriteEditorColorMapRegion(region, sprite, frameScrubber.getFrameIndex());
            selectionOffset.set(region.getRegionWidth() / 2, region.getRegionHeight() / 2);

            selectedMeta.clear();
            metaDataView.setMetaData(frame.metaData);
            hashIndex = frameScrubber.getFrameIndex();
            frameHash = calculateValueHash();
        }
    }

    /**
     * Adds an entry of the given type to the shown frame; returns null with no sprite selected.
     */
    public <T extends MetaData> T addNewMetaData(Class<T> type) {
        if (selection == null) {
            return null;
        }

        if (selection instanceof VoxelSprite2D) {
            VoxelSprite2D sprite = (VoxelSprite2D) selection;
            VoxelSprite2DAnimationFrameData frame = sprite.getJsonData().animation.frames.get(frameScrubber.getFrameIndex());
            return addNewMetaDataTo(type, frame.metaData);
        }

        return null;
    }

    /**
     * Each new entry goes under the key Name, replacing any entry already called Name; a type not
     * listed here adds nothing and returns null.
     */
    private <T extends MetaData> T addNewMetaDataTo(Class<T> type, ObjectMap<String, MetaData> metaData) {
        MetaData newData = null;
        if (type.equals(MetaDataString.class)) {
            newData = new MetaDataString("Value");
            metaData.put("Name", newData);
        } else if (type.equals(MetaDataPoint.class)) {
            newData = new MetaDataPoint(new IntVector2(0, 0));
            metaData.put("Name", newData);
        } else if (type.equals(MetaDataLine.class)) {
            newData = new MetaDataLine();
            metaData.put("Name", newData);
        } else if (type.equals(MetaDataEnum.class)) {
            newData = new MetaDataEnum();
            metaData.put("Name", newData);
        } else if (type.equals(MetaDataInteger.class)) {
            newData = new MetaDataInteger();
            metaData.put("Name", newData);
        }

        return (T) newData;
    }

    /**
     * Does nothing without a selection; otherwise clears the marked names and rebuilds the view.
     */
    public void rebuildMetaData() {
        if (selection == null) return;

        selectedMeta.clear();
        metaDataView.rebuild();
    }

    /**
     * Writes the whole animation data, every frame, to one file: an animated sprite with asset
     * path chars and name hero goes to gfx/anims/chars/hero.json. Skips writing while frame
     * hashIndex still matches frameHash and no all-frames paste is pending.
     */
    public void saveMetaData() {
        String filePath = assetRootFolder;
        int currentHash = calculateValueHash();
        if (currentHash == frameHash && !otherFramesChanged) {
            // nothing has changed ...
            return;
        }

        if (selection instanceof VoxelSprite2D) {
            VoxelSprite2D sprite = (VoxelSprite2D) selection;

            if (sprite.hasAnimation()) {
                filePath += "anims/";
            } else {
                filePath += "sprites/";
            }

            filePath += sprite.getJsonData().assetPath + "/" + sprite.getJsonData().name + ".json";

            FileHandle fileHandle = PathResolver.resolveAssetFile(filePath);
            try {
                // IntVector2 gets its own serializer, and MetaData subclasses from ClassCache
                // whose names contain assets.meta are registered with the writer.
                AnnotatedJson.write(fileHandle, sprite.getJsonData().animation, VoxelSprite2DAnimationData.class, json -> {
                    AnnotatedJson.register(json, IntVector2.class, new IntVector2Serializer());
                    AnnotatedJson.registerSubclasses(json, MetaData.class, ClassCache.get(), filter -> {
                        return filter.contains("assets.meta");
                    });
                });
                otherFramesChanged = false;
            } catch (Exception e) {
                // otherFramesChanged stays set and frameHash is untouched, so a later save tries
                // again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums each entry's value hash and key hash for frame hashIndex, with int overflow wrapping,
     * so entry order makes no difference; key hashes 10 and 20 with value hashes 1 and 2 give 33.
     * Returns 0 with no selection.
     */
    private int calculateValueHash() {
        int hash = 0;
        ObjectMap<String, MetaData> metaData = getSelectionMetaData(hashIndex);
        if (metaData == null)
            return 0;

        for (ObjectMap.Entry<String, MetaData> entry : metaData) {
            hash += entry.value.getValueHash();
            hash += entry.key.hashCode();
        }

        PulpHero.log.info("Value Hash: " + hash);
        return hash;
    }

    public ObjectMap<String, MetaData> getSelectionMetaData() {
        return getSelectionMetaData(frameScrubber.getFrameIndex());
    }

    public ObjectMap<String, MetaData> getSelectionMetaData(int frameIndex) {
        if (selection == null) {
            return null;
        }

        if (selection instanceof VoxelSprite2D) {
            VoxelSprite2D sprite2D = (VoxelSprite2D) selection;
            // Returns the frame's own map, so callers edit the sprite directly; frameIndex must be
            // a valid frame.
            return sprite2D.getJsonData().animation.frames.get(frameIndex).metaData;
        }

        return null;
    }

    /**
     * Marks or unmarks a name for copying; marking it twice adds no duplicate.
     */
    public void editSelection(String name, boolean status) {
        if (status) {
            if (!selectedMeta.contains(name, false))
                selectedMeta.add(name);
        } else if (selectedMeta.contains(name, false)) {
            selectedMeta.removeValue(name, false);
        }
    }

    /**
     * Finds the key by identity and re-puts the same object under newName, replacing any entry
     * already called newName; does nothing if the object isn't in the shown frame.
     */
    public void changeMetaDataName(MetaData data, String newName) {
        ObjectMap<String, MetaData> metaData = getSelectionMetaData();
        if (metaData != null) {
            String key = metaData.findKey(data, true);
            if (key != null) {
                metaData.remove(key);
                metaData.put(newName, data);
            }
        }
    }

    /**
     * Replaces the clipboard with the shown frame's marked entries; with nothing marked it ends up
     * empty.
     */
    public void copyMetaData() {
        ObjectMap<String, MetaData> selectedData = getSelectionMetaData();
        if (selectedData == null)
            return;

        if (clipboard == null) {
            clipboard = new ObjectMap<>();
        } else {
            clipboard.clear();
        }

        for (ObjectMap.Entry<String, MetaData> entry : selectedData) {
            if (selectedMeta.contains(entry.key, false)) {
                clipboard.put(entry.key, entry.value);
            }
        }
    }

    /**
     * Each clipboard entry is cloned into the shown frame, replacing entries of the same name, so
     * frame and clipboard share no objects.
     */
    public void pasteMetaData() {
        if (clipboard == null)
            return;

        ObjectMap<String, MetaData> metaData = getSelectionMetaData();
        for (ObjectMap.Entry<String, MetaData> entry : clipboard) {
            metaData.put(entry.key, entry.value.getClone());
        }

        rebuildMetaData();
    }

    /**
     * Every frame from 0 to the scrubber's count minus one gets its own clones; the flag is set
     * because the hash covers only the shown frame.
     */
    public void pasteToAllFrames() {
        if (clipboard == null)
            return;

        for (int i = 0; i < frameScrubber.getFrameNumber(); ++i) {
            ObjectMap<String, MetaData> metaData = getSelectionMetaData(i);
            for (ObjectMap.Entry<String, MetaData> entry : clipboard) {
                metaData.put(entry.key, entry.value.getClone());
            }
        }
        otherFramesChanged = true;

        rebuildMetaData();
    }

    private Table createSideBar() {
        resourceView = new ResourceViewTable();
        return resourceView;
    }

    public void resetAll() {
        resourceView.resetResourceView();
    }

    public void resizeUI(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    public void render() {
        stage.draw();
    }

    public Object getSelection() {
        return selection;
    }

    public IntVector2 getSelectionOffset() {
        return selectionOffset;
    }

    public FrameScrubber getFrameScrubber() {
        return frameScrubber;
    }

    public AssetInfo getAssetInfo() {
        return assetInfo;
    }

    public void update(float delta) {
        stage.act(delta);
        // Accumulates raw frame time, while the stage acts on the delta passed in.
        renderTime += Gdx.graphics.getRawDeltaTime();
    }

    /**
     * The current mode unprojects the pointer, and selectionOffset moves the origin to the region
     * corner.
     */
    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        IntVector3 mousePosition = MetaDataEditorModes.current().unprojectScreenXY(screenX, screenY);
        assetInfo.setMousePosition(mousePosition.x + selectionOffset.x, mousePosition.y + selectionOffset.y);

        return super.mouseMoved(screenX, screenY);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        IntVector3 mousePosition = MetaDataEditorModes.current().unprojectScreenXY(screenX, screenY);
        assetInfo.setMousePosition(mousePosition.x + selectionOffset.x, mousePosition.y + selectionOffset.y);
        return super.touchDragged(screenX, screenY, pointer);
    }

    /**
     * Forwards each key reaching this processor to the shortcuts; left Shift also switches to
     * Measure mode, with no switch back here on release.
     */
    @Override
    public boolean keyDown(int keycode) {
        MetaDataEditor.shortcuts.onKeyDown(keycode);

        if (keycode == Keys.SHIFT_LEFT) {
            MetaDataEditorModes.switchTo(MetaDataEditorModes.Measure);
        }

        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        MetaDataEditor.shortcuts.onKeyUp(keycode);
        return super.keyUp(keycode);
    }

    /**
     * Saves pending edits before the stage is disposed; the window calls this before disposing the
     * shared batch.
     */
    @Override
    public void dispose() {
        if (selection != null) {
            saveMetaData();
        }

        stage.dispose();
    }
}
