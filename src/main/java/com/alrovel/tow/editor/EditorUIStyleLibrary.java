/*
 * Resolves every named visual the level editor uses from the current VisUI skin, all in one pass
 * at construction. These are a font, image-button styles, triples of up/down/checked drawables
 * with tooltip text, layer icons, per-layer text colors, and texture regions for collision and
 * team-spawn markers. The results sit in public fields that callers read directly, so one instance
 * acts as a shared lookup table. Every lookup runs in the constructor, so VisUI must already be
 * loaded with a skin that holds each name. libGDX's Skin throws a GdxRuntimeException for an
 * unknown name, so a single missing entry aborts construction. The static getStyle works apart
 * from any instance and goes back to the skin on each call.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.kotcrab.vis.ui.VisUI;
import com.alrovel.game.ui.widget.EditorImageButtonStyle;
import com.alrovel.pulp.game.scene.CollisionLayerData;

/**
 * Fields are assigned only in the constructor here, but they are public and non-final, so any
 * caller can replace or mutate them. Widgets built from one instance share the same Drawable and
 * Color objects.
 */
public class EditorUIStyleLibrary {
    // Fonts
    public BitmapFont smallFont;

    // Generic buttons
    public EditorImageButtonStyle newIcon;
    public EditorImageButtonStyle loadLevelIcon;
    public EditorImageButtonStyle saveLevelIcon;
    public EditorImageButtonStyle undoIcon;
    public EditorImageButtonStyle redoIcon;
    /**
     * The image load and save styles use the same skin names as the level load and save styles and
     * differ from them only in their label text.
     */
    public EditorImageButtonStyle loadImageIcon;
    public EditorImageButtonStyle saveImageIcon;

    // Tools
    public ButtonDrawables editTiles;
    public ButtonDrawables editAutoTiles;
    public ButtonDrawables editObjects;
    public ButtonDrawables editSprites;
    public ButtonDrawables editEffectSprites;
    public ButtonDrawables editDecals;
    public ButtonDrawables editWalls;
    public ButtonDrawables editLights;
    public ButtonDrawables editCollisions;
    public EditorImageButtonStyle generatorSettingsIcon;
    public ButtonDrawables pencilTool;
    public ButtonDrawables eraserTool;
    public ButtonDrawables slotTool;

    public ButtonDrawables openColor;
    public ButtonDrawables voidColor;
    public ButtonDrawables blockedColor;

    // New level
    public EditorImageButtonStyle newLevelIcon;
    public EditorImageButtonStyle newRoomIcon;

    // Misc
    public Drawable slotGroupIcon;
    public EditorImageButtonStyle snapYAxis;
    public EditorImageButtonStyle snapZAxis;
    public EditorImageButtonStyle viewLightingEnabled;
    public EditorImageButtonStyle viewWallGridEnabled;

    public EditorImageButtonStyle playTest;

    // Collision tools
    public EditorImageButtonStyle collisionTypeFree;
    public EditorImageButtonStyle collisionTypeBlocked;
    public EditorImageButtonStyle collisionTypeVoid;

    public EditorImageButtonStyle collisionTypeLargeCover;
    public EditorImageButtonStyle collisionTypeMediumCover;
    public EditorImageButtonStyle collisionTypeSmallCover;

    public EditorImageButtonStyle teamOneSpawn;
    public EditorImageButtonStyle teamTwoSpawn;

    public EditorImageButtonStyle moduleSlot;
    public EditorImageButtonStyle triggerArea;
    public EditorImageButtonStyle dropZone0;
    public EditorImageButtonStyle dropZone1;
    public EditorImageButtonStyle dropZoneEx;
    public EditorImageButtonStyle cameraFocusPoint;
    public Drawable cameraFocusPointDrawable;
    public EditorImageButtonStyle areaEffectSpawn;
    public Drawable areaEffectSpawnDrawable;

    public EditorImageButtonStyle moduleFilterAll;
    public EditorImageButtonStyle moduleFilterNone;
    public EditorImageButtonStyle moduleFilterInvert;


    /**
     * Resolves three skin names into drawables at once and keeps them with a tooltip string, which
     * may be null as several uses below pass. The same name may fill more than one state, giving
     * one shared drawable.
     */
    public static class ButtonDrawables {
        public Drawable up;
        public Drawable down;
        public Drawable checked;
        public String toolTip;
        /**
         * Package-private, so only code in this package builds instances. Each getDrawable call
         * throws for an unknown name, so the object is never built with a missing state.
         */
        ButtonDrawables(Skin skin, String up, String down, String checked, String toolTip) {
            this.up = skin.getDrawable(up);
            this.down = skin.getDrawable(down);
            this.checked = skin.getDrawable(checked);
            this.toolTip = toolTip;
        }
    }

    // Layer icons
    public ButtonDrawables layerVisibility;
    public Drawable layerIconTiles;
    public Drawable layerIconObjects;

    public Drawable layerIconSprites;
    public Drawable layerIconDecals;
    public Drawable layerIconWalls;
    public Drawable layerIconLights;
    public Drawable layerIconEffectSprites;
    public Drawable layerIconCollisions;

    /**
     * Channels are written as 0-255 values divided by 255 into libGDX's 0..1 range; for example,
     * the walls red channel gives 140/255 ≈ 0.549. Each field is its own mutable Color, so
     * changing one in place alters every label drawn with it.
     */
    public Color tileLayerTextColor = new Color(1f,1f,1f, 1f);
    public Color wallsLayerTextColor = new Color(140.f/255f,219.f/255f,209.f/255f, 1f);
    public Color objectLayerTextColor = new Color(246f/255f, 99.f/255f, 88.f/255f, 1);
    public Color spriteLayerTextColor = new Color(123.f/255f,235.f/255f,49.f/255f, 1);
    public Color effectSpriteLayerTextColor = new Color(0.f/255f,255.f/255f,186.f/255f, 1);
    public Color decalLayerTextColor = new Color(255.f/255f,175.f/255f, 37.f/255f, 1);
    public Color lightLayerTextColor = new Color(255.f/255f,88.f/255f,250.f/255f, 1);
    /**
     * Same channel values as wallsLayerTextColor but a separate Color object, so the two can be
     * changed independently.
     */
    public Color collisionsLayerTextColor = new Color(140.f/255f,219.f/255f,209.f/255f, 1);

    public EditorImageButtonStyle buttonsLayerMoveUp;
    public EditorImageButtonStyle buttonsLayerMoveDown;
    public EditorImageButtonStyle buttonsLayerCopy;
    public EditorImageButtonStyle buttonsLayerDelete;
    public EditorImageButtonStyle buttonsLayerClear;
    public EditorImageButtonStyle buttonsLayerAddTiles;
    public EditorImageButtonStyle buttonsLayerAddObjects;
    public EditorImageButtonStyle buttonsLayerAddDecals;
    public EditorImageButtonStyle buttonsLayerAddSprites;
    public EditorImageButtonStyle buttonsLayerAddEffectSprites;
    public EditorImageButtonStyle buttonsLayerAddLights;
    public EditorImageButtonStyle buttonsLayerRefreshView;

    public TextureRegion tileDeleteMarker16px;

    /**
     * Five regions filled by position in the constructor: free, blocked, large cover, medium
     * cover, small cover. Indexes follow that list, not the CollisionLayerData.Type ordinals, and
     * there is no void entry.
     */
    public TextureRegion []collisionTypeMarker;
    /**
     * Sized to the count of CollisionLayerData.Type constants and indexed by ordinal, so slots
     * follow the enum's own order. A constant not assigned in the constructor leaves its slot
     * null.
     */
    public TextureRegion []collisionTypeTiles = new TextureRegion[CollisionLayerData.Type.values().length];

    /**
     * Two regions: index 0 is the default marker and index 1 the active one.
     */
    public TextureRegion []teamSpawnMarker;
    public TextureRegion teamSpawnTile;

    public ButtonDrawables genericLoadIcon;
    public ButtonDrawables genericSaveIcon;
    public ButtonDrawables genericRefreshIcon;

    // For resource views
    public EditorImageButtonStyle objectViewsAddView;

    public Drawable editLightsPositionIndicator;

    public Drawable genericWhiteRect;

    /**
     * Only one assignment depends on an earlier one: objectViewsAddView is copied from
     * buttonsLayerAddObjects, so that style must be built first.
     */
    public EditorUIStyleLibrary() {
        // Fetched once and passed to every ButtonDrawables and each direct region or drawable
        // lookup below; VisUI must be loaded before this runs.
        Skin skin = VisUI.getSkin();

        smallFont = skin.getFont("pathway-font");

        // EditorImageButtonStyle receives three skin names and a label. In most entries the third
        // name repeats the first, while the snap, view and team-spawn styles pass a distinct
        // active name instead.
        newIcon = new EditorImageButtonStyle("new-default", "new-hover", "new-default", "New ...");
        loadLevelIcon = new EditorImageButtonStyle("load-default", "load-hover", "load-default", "Load level...");
        saveLevelIcon = new EditorImageButtonStyle("save-default", "save-hover", "save-default", "Save level");
        undoIcon = new EditorImageButtonStyle("undo-default", "undo-hover", "undo-default", "Undo");
        redoIcon = new EditorImageButtonStyle("redo-default", "redo-hover", "redo-default" ,"Redo");
        loadImageIcon = new EditorImageButtonStyle("load-default", "load-hover", "load-default", "Load image...");
        saveImageIcon = new EditorImageButtonStyle("save-default", "save-hover", "save-default", "Save image...");

        editTiles = new ButtonDrawables(skin,"edit-tiles-default",
                "edit-tiles-hover",
                "edit-tiles-active",
                "Edit Tiles");

        editAutoTiles = new ButtonDrawables(skin,"edit-autotiles-default",
                "edit-autotiles-hover",
                "edit-autotiles-active",
                "Edit Tiles (auto)");

        editObjects = new ButtonDrawables(skin,"edit-objects-default",
                "edit-objects-hover",
                "edit-objects-active",
                "Edit Objects");

        editSprites = new ButtonDrawables(skin,"edit-sprites-default",
                "edit-sprites-hover",
                "edit-sprites-active",
                "Edit 2D Sprites");

        editEffectSprites = new ButtonDrawables(skin,"edit-effect-sprites-default",
                "edit-effect-sprites-hover",
                "edit-effect-sprites-active",
                "Edit Effect Sprites");

        editDecals = new ButtonDrawables(skin,"edit-decals-default",
                "edit-decals-hover",
                "edit-decals-active",
                "Edit Decals");

        editWalls = new ButtonDrawables(skin,"edit-walls-default",
                "edit-walls-hover",
                "edit-walls-active",
                "Edit Walls");

        editLights = new ButtonDrawables(skin,"edit-lights-default",
                "edit-lights-hover",
                "edit-lights-active",
                "Edit Lights");

        editCollisions = new ButtonDrawables(skin,"edit-collisions-default",
                "edit-collisions-hover",
                "edit-collisions-active",
                "Edit Collisions");

        // All three names are the same, so hover and checked look exactly like the idle state.
        generatorSettingsIcon = new EditorImageButtonStyle("settings-default", "settings-default", "settings-default", "Generator Settings");

        // Up and down name the same drawable, so a press shows no visual change and only the
        // checked drawable marks the selected tool. The eraser and slot tools follow the same
        // pattern.
        pencilTool = new ButtonDrawables(skin,"pencil-tool-default",
                "pencil-tool-default",
                "pencil-tool-checked",
                "Pencil Tool");

        eraserTool = new ButtonDrawables(skin,"eraser-tool-default",
                "eraser-tool-default",
                "eraser-tool-checked",
                "Eraser Tool");

        slotTool = new ButtonDrawables(skin,"slot-tool-default",
                "slot-tool-default",
                "slot-tool-checked",
                "Slot Tool");

        newLevelIcon = new EditorImageButtonStyle("new-level-default", "new-level-hover", "new-level-default",
                "New Level Stencil...");
        newRoomIcon = new EditorImageButtonStyle("new-room-default", "new-room-hover", "new-room-default",
                "New Room Stencil...");

        // Same pattern as the tools: up and down share one drawable and only checked differs, so
        // these behave visually as toggles.
        openColor = new ButtonDrawables(skin, "open-color-default", "open-color-default", "open-color-checked", "Open Color");
        voidColor = new ButtonDrawables(skin, "void-color-default", "void-color-default", "void-color-checked", "Void Color");
        blockedColor = new ButtonDrawables(skin, "blocked-color-default", "blocked-color-default", "blocked-color-checked", "Blocked Color");

        snapYAxis = new EditorImageButtonStyle("snap-y-default", "snap-y-hover", "snap-y-active",
                "Snap to Y axis");
        snapZAxis = new EditorImageButtonStyle("snap-z-default", "snap-z-hover", "snap-z-active",
                "Snap to Z axis");

        viewLightingEnabled = new EditorImageButtonStyle("view-lighting-default", "view-lighting-hover", "view-lighting-active",
                "Light on/off");
        viewWallGridEnabled = new EditorImageButtonStyle("view-walls-default", "view-walls-hover", "view-walls-active",
                "Show wall outlines");

        // Null is passed as the label here and for the three basic collision types below, where
        // the other styles pass text.
        playTest = new EditorImageButtonStyle("play-default", "play-hover", "play-default", null);

        collisionTypeFree = new EditorImageButtonStyle("collision-free", "collision-free", "collision-free", null);
        collisionTypeBlocked = new EditorImageButtonStyle("collision-blocked", "collision-blocked", "collision-blocked", null);
        collisionTypeVoid = new EditorImageButtonStyle("collision-void", "collision-void", "collision-void", null);
        collisionTypeMediumCover = new EditorImageButtonStyle("collision-mediumcover", "collision-mediumcover", "collision-mediumcover", "Medium Cover");
        collisionTypeLargeCover = new EditorImageButtonStyle("collision-largecover", "collision-largecover", "collision-largecover", "Large Cover");
        collisionTypeSmallCover = new EditorImageButtonStyle("collision-smallcover", "collision-smallcover", "collision-smallcover", "Small Cover");

        // Each slot is keyed by the enum constant's ordinal; small, medium and large cover map to
        // softCover01, 02 and 03 in that order.
        collisionTypeTiles[CollisionLayerData.Type.Free.ordinal()] = skin.getRegion("collisionFree01");
        collisionTypeTiles[CollisionLayerData.Type.SmallCover.ordinal()] = skin.getRegion("collisionSoftCover01");
        collisionTypeTiles[CollisionLayerData.Type.MediumCover.ordinal()] = skin.getRegion("collisionSoftCover02");
        collisionTypeTiles[CollisionLayerData.Type.LargeCover.ordinal()] = skin.getRegion("collisionSoftCover03");
        collisionTypeTiles[CollisionLayerData.Type.Blocked.ordinal()] = skin.getRegion("collisionBlocked01");
        // Void reuses the Blocked region, so the two types draw identically.
        collisionTypeTiles[CollisionLayerData.Type.Void.ordinal()] = skin.getRegion("collisionBlocked01");

        teamOneSpawn = new EditorImageButtonStyle("player-spawn", "player-spawn", "player-spawn-active", "Team #1 spawn");
        teamTwoSpawn = new EditorImageButtonStyle("npc-spawn", "npc-spawn", "npc-spawn-active", "Team #2 spawn");

        teamSpawnTile = skin.getRegion("collisionSpawnpoint01");

        moduleSlot = new EditorImageButtonStyle("moduleSlot", "moduleSlot", "moduleSlot", "Module Slot");
        triggerArea = new EditorImageButtonStyle("triggerArea", "triggerArea", "triggerArea", "Trigger Area");
        dropZone0 = new EditorImageButtonStyle("dropZone0", "dropZone0", "dropZone0", "Drop Zone 0");
        dropZone1 = new EditorImageButtonStyle("dropZone1", "dropZone1", "dropZone1", "Drop Zone 1");
        dropZoneEx = new EditorImageButtonStyle("dropZoneEx", "dropZoneEx", "dropZoneEx", "Drop Zone Exclusive");

        cameraFocusPoint = new EditorImageButtonStyle("cameraFocusPoint", "cameraFocusPoint", "cameraFocusPoint", "Camera Focus Point");
        // Resolved from the same skin name as the cameraFocusPoint style, giving a bare drawable
        // apart from any button; areaEffectSpawnDrawable below pairs with its style the same way.
        cameraFocusPointDrawable = skin.getDrawable("cameraFocusPoint");

        areaEffectSpawn = new EditorImageButtonStyle("areaEffectSpawn", "areaEffectSpawn", "areaEffectSpawn", "AreaEffect Spawn");
        areaEffectSpawnDrawable = skin.getDrawable("areaEffectSpawn");

        moduleFilterAll = new EditorImageButtonStyle("moduleFilterAll", "moduleFilterAll", "moduleFilterAll", "All");
        moduleFilterNone = new EditorImageButtonStyle("moduleFilterNone", "moduleFilterNone", "moduleFilterNone", "None");
        moduleFilterInvert = new EditorImageButtonStyle("moduleFilterInvert", "moduleFilterInvert", "moduleFilterInvert", "Invert");

        // Up shows "visibility-off" and checked shows "visibility-on", so the checked state
        // carries the on image. The pressed state uses a third drawable, and no tooltip is set.
        layerVisibility = new ButtonDrawables(skin, "visibility-off", "visibilityIcon", "visibility-on", null);

        layerIconTiles = skin.getDrawable("layer-icon-tiles");
        layerIconObjects = skin.getDrawable("layer-icon-objects");
        layerIconSprites = skin.getDrawable("layer-icon-sprites");
        layerIconDecals = skin.getDrawable("layer-icon-decals");
        layerIconWalls = skin.getDrawable("layer-icon-walls");
        layerIconLights = skin.getDrawable("layer-icon-lights");
        layerIconEffectSprites = skin.getDrawable("layer-icon-effect-sprites");

        layerIconCollisions = skin.getDrawable("layer-icon-collisions");

        buttonsLayerMoveUp = new EditorImageButtonStyle("layer-move-up-default", "layer-move-up-hover",
                "layer-move-up-default",  "Move layer up");
        buttonsLayerMoveDown = new EditorImageButtonStyle("layer-move-down-default", "layer-move-down-hover",
                "layer-move-down-default", "Move layer down");

        buttonsLayerCopy = new EditorImageButtonStyle("layer-copy-default", "layer-copy-hover",
                "layer-copy-default", "Copy layer");

        buttonsLayerDelete = new EditorImageButtonStyle("layer-delete-default", "layer-delete-hover",
                "layer-delete-default", "Delete layer");

        buttonsLayerClear = new EditorImageButtonStyle("layer-clear-default", "layer-clear-hover",
                "layer-clear-default", "Clear layer");

        buttonsLayerAddTiles = new EditorImageButtonStyle("layer-new-tile-default", "layer-new-tile-hover",
                "layer-new-tile-default", "New tile layer");

        buttonsLayerAddObjects = new EditorImageButtonStyle("layer-new-object-default", "layer-new-object-hover",
                "layer-new-object-default", "New object layer");

        buttonsLayerAddDecals = new EditorImageButtonStyle("layer-new-decal-default", "layer-new-decal-hover",
                "layer-new-decal-default", "New decal layer");

        buttonsLayerAddSprites = new EditorImageButtonStyle("layer-new-sprite-default", "layer-new-sprite-hover",
                "layer-new-sprite-default", "New sprite layer");

        buttonsLayerAddEffectSprites = new EditorImageButtonStyle("layer-new-effectsprite-default", "layer-new-effectsprite-hover",
                "layer-new-effectsprite-default", "New effect sprite layer");

        buttonsLayerAddLights = new EditorImageButtonStyle("layer-new-light-default", "layer-new-light-hover",
                "layer-new-light-default", "New light layer");

        buttonsLayerRefreshView = new EditorImageButtonStyle("replay-default", "replay-hover",
                "replay-default", "Refresh layer view");


        tileDeleteMarker16px = skin.getRegion("tile-delete-marker-16px");
        collisionTypeMarker = new TextureRegion []{
                skin.getRegion("collision-free"),
                skin.getRegion("collision-blocked"),
                skin.getRegion("collision-largecover"),
                skin.getRegion("collision-mediumcover"),
                skin.getRegion("collision-smallcover")
        };

        teamSpawnMarker = new TextureRegion[] {
                skin.getRegion("enemy_default"),
                skin.getRegion("enemy_active")
        };

        // Bare drawable triples that reuse the load, save and replay names of the styled buttons
        // above, without tooltip text.
        genericLoadIcon = new ButtonDrawables(skin, "load-default", "load-hover", "load-default", null);
        genericSaveIcon = new ButtonDrawables(skin, "save-default", "save-hover", "save-default", null);
        genericRefreshIcon = new ButtonDrawables(skin, "replay-default", "replay-hover", "replay-default", null);

        // An alias, not a copy: both fields refer to one style object, so a change made through
        // either shows in both.
        objectViewsAddView = buttonsLayerAddObjects;

        editLightsPositionIndicator = skin.getDrawable("movetool-default");

        genericWhiteRect = skin.getDrawable("genericWhiteRect");

        slotGroupIcon = skin.getDrawable("slot-group-icon");
    }

    /**
     * Looks up the style named "alrovel" in the current VisUI skin on every call. Nothing is
     * cached.
     */
    public static <T> T getStyle(Class<T> styleType) {
        // Skin.get throws a GdxRuntimeException when the skin holds no resource of styleType under
        // this name, so each style class requested must be registered under "alrovel".
        return VisUI.getSkin().get("alrovel",styleType);
    }
}
