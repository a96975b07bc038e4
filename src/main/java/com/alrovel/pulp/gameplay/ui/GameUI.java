/*
 * Defines the game UI contract on top of the command-actor and scene-UI-composer interfaces, for
 * code that shows tooltips, hitchances, highlights, reticles, cover info and notifications. Every
 * method declared here except prepareGameUI has an empty default body, so an implementation
 * overrides only the features it supports and silently ignores the rest. Some defaults forward to
 * another overload, so overriding the base overload also covers its variants. NoUI shows the
 * smallest complete implementation.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.ToBooleanFunction;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutListener;
import com.alrovel.game.graphics.voxel.VoxelSprite2DBatch;
import com.alrovel.game.ui.GameInputProcessor;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.progress.tutorial.TutorialType;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.objects.CoverCircleStrip;
import com.alrovel.pulp.gameplay.objects.CoverInfo;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.context.ContextWindowData;
import com.alrovel.pulp.gameplay.ui.scene.CombatStatsActor;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.GraphicsSceneUIComposer;
import com.alrovel.pulp.graphics.GraphicsSceneUIStage;

public interface GameUI extends CommandActor, GraphicsSceneUIComposer {

    /**
     * The only method declared here without a default, so every implementation must supply it
     * along with any abstract members it inherits.
     */
    void prepareGameUI(GameInputProcessor gameInputProcessor, StageLayoutListener layoutListener);

    /**
     * The callback returns a boolean for each text, but the default never calls it. Callers get no
     * texts from a UI that does not override this.
     */
    default void forEachInfoText(ToBooleanFunction<InfoText> callback) {}
    default void addInfoText(InfoText text) {}
    default void clearInfoTexts() {}
    default void setContextWindow(ContextWindowData contextWindowData) {}
    default void clearContextWindow() {}
    default void showEntityTooltip(Entity source, Entity target, TooltipsHelper.EntityTooltipAction type) {}
    default void showEntityTooltip(Entity source, Entity target, int tileX, int tileY, TooltipsHelper.EntityTooltipAction type) {}
    /**
     * The weapon forms show the same tooltip as the forms without it; the tooltip is built from the entities.
     */
    default void showEntityTooltip(Entity source, Entity target, Weapon w, TooltipsHelper.EntityTooltipAction type) { showEntityTooltip(source, target, type); }
    /**
     * Like the form above, this ignores the weapon and keeps the tile position when it forwards.
     */
    default void showEntityTooltip(Entity source, Entity target, Weapon w, int tileX, int tileY, TooltipsHelper.EntityTooltipAction type) { showEntityTooltip(source, target, tileX, tileY, type); }
    default void hideTooltip() {
    }
    default void addEntityHitchance(Entity source, Entity target, int tileX, int tileY, GameUILayout.HitchanceWindowMode mode) {}
    default void clearEntityHitchances() {}
    default void clearPath() {}
    default void forEachCoverCircleStrip(Consumer<CoverCircleStrip> callback) {}
    default void clearCoverCircleStrips() {}
    default void forEachCoverInfo(Consumer<CoverInfo> callback) {}
    default void addCoverInfoAtTile(int tileX, int tileY) {}
    default void clearCoverInfo() {}
    default void rebuildAmbushTiles() {}
    default void hideAllAmbushes() {}

    default void addEntityReticle(Entity entity, HighlightTileType reticleType) {}
    default void addEntityReticle(IntVector2 pos, HighlightTileType reticleType) {}
    default void clearEntityReticles(HighlightTileType targetKeepType) {}

    default void addEntityHighlight(HighlightObjectsType objectType, Entity entity) {}
    default void clearEntityHighlights() {}
    default void addInteractiveObjectHighlight(HighlightObjectsType objectType, InteractiveGameObject object) {}
    default void clearObjectHighlights() {}

    default void addHighlightedTile(int tileX, int tileY, HighlightTileType highlightType) {}
    default void addWeaponRangeHighlight(Entity selectedUnit, Weapon weapon, boolean includeSidesteps) {}
    default void addGenericRangeHighlight(Entity entity, int range, boolean includeToHitBonus) {}
    default void addGrenadeImpactHighlight(Entity entity, int tileX, int tileY) {}
    default void addBaitImpactHighlight(Entity entity, int impactRange, int minimumRange, int tbBonus) {}
    default void addWalkRangeHighlight(Entity entity, int walkDistance, boolean isNavigation) {}
    /**
     * Forwards with isNavigation set to false, so an implementation that overrides only the
     * three-argument form handles both calls.
     */
    default void addWalkRangeHighlight(Entity entity, int walkDistance) { addWalkRangeHighlight(entity, walkDistance, false); }
    default void clearHighlightedTilesLayer(int layerIndex) {}
    default void showCombatStats(CombatStatsActor.CombatStatsType type) {}

    default void updateEnemyIndicators(  ) {}

    enum DebugPopupWindowType {
        TrailerScenesAndScripts
    }

    default void showCodexNotification(CodexType type) {}
    default void clearCodexNotification(CodexType type) {}

    default void showTutorialOverlay(TutorialType type) { }
    /**
     * Both this and executeShowTutorialOverlays do nothing by default, the same as
     * showTutorialOverlay.
     */
    default void deferShowTutorialOverlay(TutorialType type) { }
    default void executeShowTutorialOverlays(){}

    /**
     * Overrides only prepareGameUI and the two inherited scene-UI methods, all with empty bodies.
     * Every other member falls back to its no-op default. Because NoUI is a concrete class, those
     * three overrides must cover every abstract member it inherits, so an instance can be used
     * wherever a GameUI is needed and will draw or handle nothing.
     */
    class NoUI implements GameUI {

        @Override
        public void prepareGameUI(GameInputProcessor gameInputProcessor, StageLayoutListener layoutListener) {
        }

        @Override
        public void updateInSceneUI() {

        }

        /**
         * The camera, batch, stage and ambient colour are all ignored, so nothing is drawn in the
         * scene.
         */
        @Override
        public void renderInSceneUI(Camera camera, VoxelSprite2DBatch batch, GraphicsSceneUIStage stage, Color ambientColor) {

        }
    }
}
