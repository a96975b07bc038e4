/*
 * Keeps an on-screen pointer to an off-screen entity: each frame it hides all four directional
 * markers, finds which camera edge the entity's tile center lies beyond, clamps that point onto
 * the edge, converts it to UI coordinates, snaps it against the UI border bands and shows only
 * that side's marker. Nothing shows when the human party cannot see the entity, when it is not
 * alive, or when its center lies inside the padded camera rectangle.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.ui.EncounterUI;

public class TargetIndicatorGroup extends NoTransformGroup {

    private final Entity targetEntity;
    private final IntRectangle cameraRect = new IntRectangle();
    /**
     * Indexed by direction, 0 north, 1 east, 2 south, 3 west, matching TargetIndicatorActor's
     * layouts.
     */
    private final TargetIndicatorActor[] indicators = new TargetIndicatorActor[4];

    /**
     * Shared by every group and overwritten on each update, so it carries no state between calls.
     */
    private static Vector2 tmp = new Vector2();

    public TargetIndicatorGroup(Entity target) {
        targetEntity = target;
        setupUI(target);
    }

    private void setupUI(Entity target) {
        for (int i = 0; i < indicators.length; ++i) {
            indicators[i] = new TargetIndicatorActor(i, target);
            indicators[i].setIndicatorStatus(TargetIndicatorActor.IndicatorStatus.Default);
            addActor(indicators[i]);
        }
    }

    @Override
    public void act(float delta) {
        // Position and visibility are set before super.act runs the children's actions.
        update(delta);
        super.act(delta);
    }

    private void update(float delta) {
        for (TargetIndicatorActor indicator : indicators) {
            indicator.setVisible(false);
        }

        if (!Queries.simulation.canPartySeeEntity(Queries.simulation.getHumanParty(), targetEntity, false)) {
            return;
        }

        if (targetEntity.state != Entity.EntityState.Alive) {
            return;
        }

        Queries.graphics.getCurrentGameplayCameraViewRect(cameraRect);

        int direction = -1;
        int padding = 2;

        tmp.set(targetEntity.x + MapRenderer.HALF_TILE, targetEntity.y + MapRenderer.HALF_TILE);
        if (tmp.y < cameraRect.orig.y + padding) {
            // South
            tmp.y = cameraRect.orig.y + padding;
            direction = 2;
        }
        else if (tmp.y > cameraRect.orig.y + cameraRect.dims.y - padding ) {
            // North
            tmp.y = cameraRect.orig.y + cameraRect.dims.y - padding;
            direction = 0;
        }


        // The horizontal test runs after the vertical one and overwrites direction, so a target
        // past a corner gets the east or west marker; for example, below and left of the view
        // clamps both coordinates and picks 3.
        if (tmp.x < cameraRect.orig.x + padding ) {
            // West
            tmp.x = cameraRect.orig.x + padding;
            direction = 3;
        }
        else if (tmp.x > cameraRect.orig.x + cameraRect.dims.x - padding ) {
            // East
            tmp.x = cameraRect.orig.x + cameraRect.dims.x - padding;
            direction = 1;
        }

        if (direction < 0)
            return;


        TargetIndicatorActor actor = indicators[direction];

        switch (direction) {
            case 0: // North
            case 2: // South
                float w = actor.getWidth();
                // Keeps the marker at least its own size plus padding from either end of the edge;
                // with orig.x 0, dims.x 640, padding 2 and width 24, x stays within 26 to 614. The
                // size comes from the marker's previous refresh, since refresh runs only at the
                // end.
                tmp.x = MathUtils.clamp(tmp.x, cameraRect.orig.x + padding + w, cameraRect.orig.x + cameraRect.dims.x - padding - w);
                break;
            case 1: // East
            case 3: // West
                float h = actor.getHeight();
                tmp.y = MathUtils.clamp(tmp.y, cameraRect.orig.y + padding + h, cameraRect.orig.y + cameraRect.dims.y - padding - h);
                break;
        }

        Queries.graphics.convertGameplayToUIPosition(tmp, tmp.x, tmp.y);

        // This status also comes from the previous refresh, so the snap span lags one frame behind
        // a status change.
        TargetIndicatorActor.IndicatorStatus status = actor.getStatus();

        // Snap
        BorderBands[] paddingBands = ((EncounterUI) PulpHero.context.scene.gameUI).getBorderBands();
        switch (direction) {
            case 0: // North
            case 2: // South
                int snapWidth = status.getSnapWidth(); // should be pre-computed
                // For north and south the span is 26 when expanded and 0 for Default; a band is
                // applied only when getBorderBandAt returns one.
                BorderBands.BorderBand band = paddingBands[direction].getBorderBandAt((int)tmp.x, snapWidth);
                if (band != null) {
                    tmp.x = band.snapTo(tmp.x, snapWidth);
                }
                break;
            case 1: // East
            case 3: // West
                // Every status has snap height 0, so east and west always pass a zero span.
                int snapHeight = status.getSnapHeight(); // should be pre-computed
                band = paddingBands[direction].getBorderBandAt((int)tmp.y, snapHeight);
                if (band != null) {
                    tmp.y = band.snapTo(tmp.y, snapHeight);
                }
                break;
        }


        setPosition(tmp.x, tmp.y);

        indicators[direction].setVisible(true);
        indicators[direction].refresh();

        setVisible(true);
    }
}
