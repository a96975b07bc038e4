/*
 * Draws one edge-of-screen marker for an entity in one of four directions, with a small background
 * and an expanded one that can show a hit-chance percentage or an out-of-sight or out-of-range
 * icon. The constructor builds and places every child for the chosen direction, then calls
 * refresh, which picks the status from held input and game queries and shows the matching pieces.
 * The group's size follows whichever background the last refresh made visible.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ActorTools;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;

public class TargetIndicatorActor extends NoTransformGroup {

    /**
     * Status shown by the marker; the constructor values give the span a caller snaps against
     * along the screen edge, 26 wide for each expanded status and 0 for Default, while every
     * height is 0.
     */
    public enum IndicatorStatus {
        Default(0, 0),
        ExpandedHitchance(26, 0),
        ExpandedOutOfRange(26, 0),
        ExpandedOutOfSight(26, 0);

        IndicatorStatus(int snapWidth, int snapHeight) {
            this.snapWidth = snapWidth;
            this.snapHeight = snapHeight;
        }

        int getSnapWidth() { return snapWidth; }
        int getSnapHeight() { return snapHeight; }

        int snapWidth = 0;
        int snapHeight = 0;
    }

    private IndicatorStatus status = IndicatorStatus.Default;

    private int direction;
    private Entity entity;

    // Default assets
    private Image background, backgroundExpanded, skullImage;

    // Expanded assets
    private Label hitchanceLabel;
    private Image outOfSight, outOfRange;


    /**
     * direction selects the layout: 0 north, 1 east, 2 south, 3 west; it must be one of these so
     * both backgrounds exist before setupUI adds them and refresh toggles them.
     */
    public TargetIndicatorActor(int direction, Entity entity) {
        this.direction = direction;
        this.entity = entity;


        setupUI();
    }

    private void setupUI() {
        Skin skin = Graphics.assets.uiSkin;

        skullImage = ActorTools.createImage(skin, "skull_icon");
        outOfSight = ActorTools.createImage(skin, "enemy_window_notvisible");
        outOfRange = ActorTools.createImage(skin, "enemy_window_outofrange");

        // The -1% text only stands until refresh writes a real hit chance; the fixed 48-pixel
        // width gives Align.center a known span to center within.
        hitchanceLabel = new Label("-1%", skin.get("pathwaySmall", Label.LabelStyle.class));
        hitchanceLabel.setWidth(48);
        hitchanceLabel.setAlignment(Align.center);

        if (direction == 0) { // North
            setPosition(-12, -30);

            background = ActorTools.createImage(skin, "enemy_indicator_north");
            backgroundExpanded = ActorTools.createImage(skin, "enemy_indicator_expanded_north");


            skullImage.setPosition(4, 4);
            outOfSight.setPosition(30, 4);
            outOfRange.setPosition(30, 4);
            hitchanceLabel.setX(18);
        }
        else if (direction == 1) { // East
            setPosition(-28, -14);

            background = ActorTools.createImage(skin, "enemy_indicator_east");
            backgroundExpanded = ActorTools.createImage(skin, "enemy_indicator_expanded_east");
            // The expanded east background starts 44 pixels left of the group origin, so it grows
            // inward from the right edge; the overlays at -32 and the label at -42 sit on that
            // extended part.
            backgroundExpanded.setPosition(-44, 0);

            skullImage.setPosition(4, 4);
            outOfSight.setPosition(-32, 4);
            outOfRange.setPosition(-32, 4);
            hitchanceLabel.setX(-42);
        }
        else if (direction == 2) { // South
            setPosition(-12, 0);

            background = ActorTools.createImage(skin, "enemy_indicator_south");
            backgroundExpanded = ActorTools.createImage(skin, "enemy_indicator_expanded_south");


            skullImage.setPosition(4, 12);
            outOfSight.setPosition(28,12);
            outOfRange.setPosition(28,12);
            hitchanceLabel.setPosition(18, 8);
        }
        else if (direction == 3) { // West
            setPosition(0, -14);

            background = ActorTools.createImage(skin, "enemy_indicator_west");
            backgroundExpanded = ActorTools.createImage(skin, "enemy_indicator_expanded_west");


            skullImage.setPosition(10, 4);
            outOfSight.setPosition(34, 4);
            outOfRange.setPosition(34, 4);
            hitchanceLabel.setX(22);
        }

        addActor(background);
        addActor(backgroundExpanded);

        addActor(skullImage);
        addActor(outOfSight);
        addActor(outOfRange);

        addActor(hitchanceLabel);

        refresh();
    }

    /**
     * refresh recomputes status from current input and game state, so the value passed here is
     * replaced at once.
     */
    public void setIndicatorStatus(IndicatorStatus status) {
        this.status = status;

        refresh();
    }

    public IndicatorStatus getStatus() {return status;}


    /**
     * Starts from Default with all overlays hidden; an expanded status is only reached while the
     * AlternateView action key is held, the current player is human and there is a current unit.
     */
    public void refresh() {
        outOfSight.setVisible(false);
        outOfRange.setVisible(false);
        hitchanceLabel.setVisible(false);

        status = IndicatorStatus.Default;

        if (Controls.isKeyPressedForAction(Controls.Action.AlternateView)) {
            if (Queries.simulation.getCurrentPlayer().playerType == Player.PlayerType.Human) {
                GameScene scene = PulpHero.context.scene;
                Entity current = Queries.simulation.getCurrentUnit();

                if (current != null) {
                    // Checks run in order: if the unit's weapon range lets the last tile attack
                    // the target, the hit chance shows; otherwise lack of sight wins over
                    // distance, so a target both unseen and too far shows out of sight. If sight
                    // and distance both pass but the attack check failed, status stays Default.
                    if (Queries.entities.canTileAttackEntity(scene.lastTileX, scene.lastTileY, entity, current.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
                        status = IndicatorStatus.ExpandedHitchance;

                        int hitchance = Queries.simulation.getHitchanceForTargetFromTile(current, entity, scene.lastTileX, scene.lastTileY);
                        hitchanceLabel.setText(hitchance + "%");
                        hitchanceLabel.setVisible(true);
                    }
                    else if (!Queries.tiles.canTileSeeTile(scene.lastTileX, scene.lastTileY, entity.tileX, entity.tileY)) {
                        status = IndicatorStatus.ExpandedOutOfSight;
                        outOfSight.setVisible(true);
                    }
                    else if (Queries.tiles.getTileDistance(scene.lastTileX, scene.lastTileY, entity.tileX, entity.tileY) > current.getWeaponAttribute(Weapon.WeaponAttribute.Range)) {
                        status = IndicatorStatus.ExpandedOutOfRange;
                        outOfRange.setVisible(true);
                    }
                }
            }
        }

        // The group takes the preferred size of the visible background; TargetIndicatorGroup reads
        // this size when clamping the marker along the edge.
        if (status == IndicatorStatus.Default) {
            background.setVisible(true);
            backgroundExpanded.setVisible(false);

            setSize(background.getPrefWidth(), background.getPrefHeight());
        }
        else if (status == IndicatorStatus.ExpandedOutOfSight || status == IndicatorStatus.ExpandedOutOfRange || status == IndicatorStatus.ExpandedHitchance) {
            background.setVisible(false);
            backgroundExpanded.setVisible(true);

            setSize(backgroundExpanded.getPrefWidth(), backgroundExpanded.getPrefHeight());
        }
    }
}
