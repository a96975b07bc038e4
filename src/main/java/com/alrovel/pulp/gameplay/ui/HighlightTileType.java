/*
 * Lists every kind of highlight, path piece and reticle the grid can draw. Each has a skin region
 * name, an optional outline region name, an outline sort index and a grid layer. setSkin must run
 * before any drawing: it resolves the region names against a Skin and loads tint colours from a
 * colour table file, giving each type four tint slots. HighlightTileGrid reads getLayer to pick a
 * cell slot, getOutlineSortIndex to decide which of two neighbours draws their shared border, and
 * tint to colour each draw.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.pulp.graphics.utils.ColorTable;

import java.io.IOException;

/**
 * A helper enum used to specify what kind of cell to draw at specified coordinate in the game
 * world.
 */
public enum HighlightTileType
{
    /**
     * Arguments are region name, outline region name or null, outline sort index and layer.
     * Several types share a region and differ only in tints, layer and sort index.
     */
    AttackActionRange       ("highlightTile",               "highlightTileOutline", 1, 0),
    AttackActionRangeCover  ("highlightTileCover",          "highlightTileOutline", 1, 0),
    /**
     * A type with no outline still counts when neighbours are compared. Its index 10 makes an
     * ImpactRange cell beside it on layer 1 drop the shared edge.
     */
    AttackActionTarget      ("ambushFriendlyTile",          null, 10, 1),

    DefenseActionRange      ("highlightTile",               "highlightTileOutline", 1, 0),
    DefenseActionRangeCover ("highlightTileCover",          "highlightTileOutline", 1, 0),
    DefenseActionTarget     ("ambushFriendlyTile",          null, 10, 1),

    ImpactRange             ("highlightTile",               "highlightTileOutline", 2, 1),

    WalkRange               ("highlightTile",               "highlightTileOutline", 2, 0),
    WalkRangeCover          ("highlightTileCover",          "highlightTileOutline", 2, 0),
    WalkRangeAmbush         ("ambushFriendlyTile",          "highlightTileOutline", 2, 0),

    AttackTarget            ("highlightTile",               "highlightTileOutline", 1, 0),
    AttackCloseCombatTarget ("highlightTile",               "highlightTileOutline", 1, 0),

    AmbushInfo              ("ambushFriendlyTile",          null, 5, 2),
    AmbushFriendly          ("ambushFriendlyTile",          null, 5, 2),
    AmbushHostile           ("ambushFriendlyTile",          null, 4, 2),

    DiveRoll                ("highlightTile",               "highlightTileOutline", 1, 0),

    AttackBurstTarget       ("highlightTile",               "highlightTileOutline", 1, 0),
    AttackBurstCloseCombatTarget("highlightTile",           "highlightTileOutline", 1, 0),

    UseMedKitTarget         ("highlightTile",               "highlightTileOutline", 1, 1),
    UseRepairKitTarget      ("highlightTile",               "highlightTileOutline", 1, 1),

    DropZone                ("highlightTile",               "highlightTileOutline", 1, 0),

    /**
     * Every path piece sits on layer 3, the grid's path layer, and has no outline.
     */
    PathStartNorth          ("pathStartNorth",              null, -1, 3),
    PathStartNorthEast      ("pathStartNorthEast",          null, -1, 3),
    PathStartEast           ("pathStartEast",               null, -1, 3),
    PathStartSouthEast      ("pathStartSouthEast",          null, -1, 3),
    PathStartSouth          ("pathStartSouth",              null, -1, 3),
    PathStartSouthWest      ("pathStartSouthWest",          null, -1, 3),
    PathStartWest           ("pathStartWest",               null, -1, 3),
    PathStartNorthWest      ("pathStartNorthWest",          null, -1, 3),

    PathNorthToSouth        ("pathNorthToSouth",            null, -1, 3),
    PathNorthToSouthJump    ("pathNorthToSouthJump",        null, -1, 3),
    PathWestToEast          ("pathWestToEast",              null, -1, 3),
    PathWestToEastJump      ("pathWestToEastJump",          null, -1, 3),

    PathNorthEastToSouthWest("pathNorthEastToSouthWest",    null, -1, 3),
    PathNorthWestToSouthEast("pathNorthWestToSouthEast",    null, -1, 3),
    PathSouthEastToNorthWest("pathSouthEastToNorthWest",    null, -1, 3),
    PathSouthWestToNorthEast("pathSouthWestToNorthEast",    null, -1, 3),

    PathNorthWestToSouth    ("pathNorthWestToSouth",        null, -1, 3),
    PathNorthEastToSouth    ("pathNorthEastToSouth",        null, -1, 3),
    PathSouthWestToNorth    ("pathSouthWestToNorth",        null, -1, 3),
    PathSouthEastToNorth    ("pathSouthEastToNorth",        null, -1, 3),
    PathSouthEastToWest     ("pathSouthEastToWest",         null, -1, 3),
    PathNorthEastToWest     ("pathNorthEastToWest",         null, -1, 3),
    PathSouthWestToEast     ("pathSouthWestToEast",         null, -1, 3),
    PathNorthWestToEast     ("pathNorthWestToEast",         null, -1, 3),

    PathNorthToSouthWest    ("pathNorthToSouthWest",        null, -1, 3),
    PathNorthToSouthEast    ("pathNorthToSouthEast",        null, -1, 3),
    PathSouthToNorthWest    ("pathSouthToNorthWest",        null, -1, 3),
    PathSouthToNorthEast    ("pathSouthToNorthEast",        null, -1, 3),
    PathEastToNorthWest     ("pathEastToNorthWest",         null, -1, 3),
    PathEastToSouthWest     ("pathEastToSouthWest",         null, -1, 3),
    PathWestToNorthEast     ("pathWestToNorthEast",         null, -1, 3),
    PathWestToSouthEast     ("pathWestToSouthEast",         null, -1, 3),

    PathNorthToEast         ("pathNorthToEast",             null, -1, 3),
    PathNorthToWest         ("pathNorthToWest",             null, -1, 3),
    PathSouthToEast         ("pathSouthToEast",             null, -1, 3),
    PathSouthToWest         ("pathSouthToWest",             null, -1, 3),

    PathEndNorth            ("pathEndNorth",                null, -1, 3),
    PathEndNorthEast        ("pathEndNorthEast",            null, -1, 3),
    PathEndEast             ("pathEndEast",                 null, -1, 3),
    PathEndSouthEast        ("pathEndSouthEast",            null, -1, 3),
    PathEndSouth            ("pathEndSouth",                null, -1, 3),
    PathEndSouthWest        ("pathEndSouthWest",            null, -1, 3),
    PathEndWest             ("pathEndWest",                 null, -1, 3),
    PathEndNorthWest        ("pathEndNorthWest",            null, -1, 3),

    /**
     * Constants built with three arguments default to layer 0.
     */
    TriangleUpHoverIcon     ("triangleUp",                  null, -1),

    UnitReticle             ("unit_reticle",                null, -1, 2),

    AttackReticle           ("attack_reticle",              null, -1, 2),
    DoubleShotReticle       ("attack_reticle",              null, -1, 2),

    /**
     * Marks an empty grid slot. Its null regions are never drawn because the grid skips Unused.
     */
    Unused                  (null,                          null, -1);

    private final String regionName;
    private final String regionOutlineName;
    /**
     * Compared between same-layer neighbours, where the higher index keeps the shared outline
     * edge. Every type with no outline other than the targets and ambush markers uses -1.
     */
    private final int outlineSortIndex;
    /**
     * Must be below the grid's four layers, matching its FLOOR, ACTION, AMBUSH and PATH indices 0
     * to 3.
     */
    private final int layer;
    /**
     * NUM_COLORS is a compile-time constant, so it can size this array in each constant's
     * initialiser even though the constants are built before the enum's other static fields.
     */
    private final Color[] tints = new Color[NUM_COLORS];
    /**
     * Null until setSkin resolves it, and it stays null for a null region name.
     */
    private TextureRegion region;
    private TextureRegion regionOutline;

    private static final int NUM_COLORS = 4;

    HighlightTileType(String regionName, String regionOutlineName, int outlineSortIndex)
    {
        this(regionName, regionOutlineName, outlineSortIndex, 0);
    }

    HighlightTileType(String regionName, String regionOutlineName, int outlineSortIndex, int layer)
    {
        this.regionName = regionName;
        this.regionOutlineName = regionOutlineName;
        this.outlineSortIndex = outlineSortIndex;
        this.layer = layer;
    }

    /**
     * Multiplies out component by component with the tint in slot index. When withAlpha is false,
     * alpha is left alone. index must be 0..3, and the slots are null until setSkin fills them.
     */
    public void tint(Color out, int index, boolean withAlpha)
    {
        out.r *= tints[index].r;
        out.g *= tints[index].g;
        out.b *= tints[index].b;
        out.a *= withAlpha ? tints[index].a : 1f;
    }

    public TextureRegion getRegion()
    {
        return region;
    }

    public TextureRegion getRegionOutline()
    {
        return regionOutline;
    }

    public int getOutlineSortIndex()
    {
        return outlineSortIndex;
    }

    public int getLayer()
    {
        return layer;
    }

    /**
     * Bridges the generic ColorTable loader to each type's tints array. set stores a fresh Color
     * per slot, and get copies one into out.
     */
    private static final ColorTable<HighlightTileType> colorTable = new ColorTable<HighlightTileType>(HighlightTileType.class) {
        @Override
        protected void set(HighlightTileType value, int index, float r, float g, float b, float a)
        {
            value.tints[index] = new Color(r, g, b, a);
        }

        @Override
        protected Color get(Color out, HighlightTileType value, int index)
        {
            return out.set(value.tints[index]);
        }
    };

    static void setSkin(Skin skin, FileHandle colorTablePath)
    {
        for(HighlightTileType value : values())
        {
            // A null name yields a null region instead of a skin lookup.
            value.region = value.regionName != null ? skin.getRegion(value.regionName) : null;
            value.regionOutline = value.regionOutlineName != null ? skin.getRegion(value.regionOutlineName) : null;
        }

        try
        {
            // The checked IOException is rethrown unchecked, so setSkin needs no throws clause and
            // callers see a GdxRuntimeException.
            colorTable.load(colorTablePath, NUM_COLORS, Color.CLEAR);
        }
        catch (IOException ex)
        {
            throw new GdxRuntimeException(ex);
        }

        // Any slot the table left unset becomes white, so tint leaves the colour unchanged for
        // that slot.
        for(HighlightTileType value : values())
            for(int i=0; i<NUM_COLORS; ++i)
                if(value.tints[i] == null)
                    value.tints[i] = new Color(Color.WHITE);
    }
}
