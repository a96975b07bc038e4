/*
 * Moves the gameplay camera of a GameSceneView in three modes, and the most recent call picks the
 * mode. Scroll is driven by the pan methods at a fixed velocity after an optional delay. Lock
 * follows the midpoint of tracked objects. MoveTo eases from the current position to a target over
 * a duration. update must run every frame and returns at once while moving is false. moveTo and
 * jumpTo take gameplay units and scale them by the pixel upscale before reaching the view, while
 * moveBy passes its offsets straight through. blockAllNewMovement makes the public movement
 * methods return early, including when update itself calls them.
 */
package com.alrovel.pulp.gameplay.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameSceneView;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CameraPanner implements CommandActor {

    public static enum PanningMode {
        Lock,
        MoveTo,
        Scroll
    }

    // Static movement settings.
    public static float defaultMovementFollow = 1.0f;
    public static float defaultAttackSnap = 0.3f;
    public static float defaultSpeed = 900.0f;
    /**
     * Time in seconds a delayed scroll waits before it moves. Pans that aren't delayed start
     * currentTime at this value, so they move on the first update with a positive dt.
     */
    public static float scrollDelay = 0.3f;
    public static float scrollFriction = 500.0f;

    private final GameSceneView view;
    /**
     * Holds which axes are still requested. clearScroll zeroes an axis here, and velocity keeps
     * its speed until update notices the cleared axis.
     */
    private Vector2 direction = new Vector2();
    private Vector2 velocity = new Vector2();
    private float currentTime = 0.0f;
    private boolean moving = false;
    /**
     * Objects followed in Lock mode. The camera aims at the average of their positions.
     */
    private Array<CameraTrackable> lockedTrackables = new Array<CameraTrackable>();

    private Vector2 startingPosition = new Vector2();
    private Vector2 endPosition = new Vector2();
    /**
     * Length of a MoveTo in seconds. A value of 0 makes update jump to the target straight away.
     */
    private float duration;
    private static final Interpolation defaultInterpolation = Interpolation.pow2Out;
    private Interpolation interpolation = Interpolation.pow2Out;

    private final Vector2 tmpVec2 = new Vector2();
    private final IntVector2 tmpIVec2 = new IntVector2();


    // State variables
    private PanningMode mode = PanningMode.Scroll;
    /**
     * Two slots indexed by the type passed to storePositionFor. Each slot stays null until it is
     * first stored.
     */
    private Vector2[] storedPosition = new Vector2[2];
    /**
     * Last target written in Lock mode. It is used to measure how far the tracked midpoint has
     * moved.
     */
    private Vector2 lastTrackablePosition = new Vector2();

    public boolean blockAllNewMovement = false;


    public CameraPanner(GameSceneView view) {
        this.view = view;
    }

    /**
     * Sets the velocity to scroll left using a multiplier of the default scroll speed.
     * @param speedModifier speed multiplier.
     */
    public void panLeft(float speedModifier, boolean delayScroll) {
        // currentTime is reset only when the camera isn't moving yet, so repeated pan calls while
        // scrolling don't restart the delay.
        if ( blockAllNewMovement ) return;
        // Reset time
        if ( !moving ) currentTime = (delayScroll ? 0.0f : scrollDelay);
        moving = true;
        mode = PanningMode.Scroll;
        direction.x = -1;
        // For example, a speedModifier of 0.5 gives -450 units per second.
        velocity.x = direction.x*(defaultSpeed*speedModifier);

    }

    /**
     * Sets the velocity to scroll right using a multiplier of the default scroll speed.
     * @param speedModifier speed multiplier.
     */
    public void panRight(float speedModifier, boolean delayScroll) {
        if ( blockAllNewMovement ) return;
        if ( !moving ) currentTime = (delayScroll ? 0.0f : scrollDelay);
        moving = true;
        mode = PanningMode.Scroll;
        direction.x = 1;
        velocity.x = direction.x*(defaultSpeed*speedModifier);
    }

    /**
     * Sets the velocity to scroll up using a multiplier of the default scroll speed.
     * @param speedModifier speed multiplier.
     */
    public void panUp(float speedModifier, boolean delayScroll) {
        if ( blockAllNewMovement ) return;
        if ( !moving ) currentTime = (delayScroll ? 0.0f : scrollDelay);
        moving = true;
        mode = PanningMode.Scroll;
        direction.y = 1;
        velocity.y = direction.y*(defaultSpeed*speedModifier);
    }

    /**
     * Sets the velocity to scroll down using a multiplier of the default scroll speed.
     * @param speedModifier speed multiplier.
     */
    public void panDown(float speedModifier, boolean delayScroll) {
        if ( blockAllNewMovement ) return;
        if ( !moving ) currentTime = (delayScroll ? 0.0f : scrollDelay);
        moving = true;
        mode = PanningMode.Scroll;
        direction.y = -1;
        velocity.y = direction.y*(defaultSpeed*speedModifier);
    }



    /**
     * Mode is left unchanged. Because moving is false, update does nothing until a new movement
     * starts.
     */
    public void stop() {
        if ( blockAllNewMovement ) return;
        velocity.set(0, 0);
        direction.x=direction.y=0;
        moving = false;
    }

    /**
     * Only the direction is cleared. update later sets that axis's velocity to 0 and snaps the
     * coordinate to a whole unit.
     */
    public void clearScroll(boolean x, boolean y) {
        if ( blockAllNewMovement ) return;
        direction.set(
                x ? 0 : direction.x,
                y ? 0 : direction.y
        );
    }

    public void update(float dt) {

        if ( !moving )
            return;

        if ( mode == PanningMode.Scroll ) {
            currentTime += dt;
            if ( currentTime > scrollDelay ) {
                // When both axes have stopped, scrolling ends with the camera snapped to its
                // truncated position. Two-argument moveTo moves the view without changing mode.
                if ( velocity.x == 0 && velocity.y == 0 ) {
                    stop();
                    Queries.graphics.getCurrentGameplayCameraPosition(endPosition);
                    endPosition.x = (int)endPosition.x ;
                    endPosition.y = (int)endPosition.y ;
                    moveTo(endPosition.x, endPosition.y);
                }
                else {
                    // A released axis loses its velocity and its coordinate is truncated, for
                    // example 103.7 becomes 103 and -2.5 becomes -2.
                    if (direction.x == 0) {
                        velocity.x = 0;
                        Queries.graphics.getCurrentGameplayCameraPosition(endPosition);
                        endPosition.x = (int) endPosition.x;
                        moveTo(endPosition.x, endPosition.y);
                    }

                    if (direction.y == 0) {
                        velocity.y = 0;
                        Queries.graphics.getCurrentGameplayCameraPosition(endPosition);
                        endPosition.y = (int) endPosition.y;
                        moveTo(endPosition.x, endPosition.y);
                    }

                    // The offset is passed to the view without the pixel-upscale scaling that
                    // moveTo applies.
                    view.moveBy(velocity.x * dt, velocity.y * dt);
                }
            }
        }
        else if ( mode == PanningMode.Lock ) {
            // Find the average of the trackables.
            getTrackablesMidpoint(tmpVec2);

            // A midpoint within 0.001 of the origin is not followed. With a 0.5 margin the dead
            // zone shrinks to a point at the screen centre, for example 0x0 at (640, 360) on
            // 1280x720, so only a midpoint landing exactly there is also skipped.
            boolean followTrackables = tmpVec2.len() > 0.001f && !isInsideDeadzone(tmpVec2.x, tmpVec2.y, 0.5f);
            if (followTrackables) {
                float targetX = tmpVec2.x;
                float targetY = tmpVec2.y;
                Queries.graphics.getCurrentGameplayCameraPosition(tmpVec2);
                // The distance is measured from the last target written here, not from the
                // camera's actual position.
                float targetDist = Vector2.dst(lastTrackablePosition.x, lastTrackablePosition.y, targetX, targetY);

                // When the midpoint is more than 5 units away, the camera moves 5*dt of the
                // remaining way each frame, for example 8% at dt 0.016, and keeps fractional
                // positions. Between 1 and 5 units it does the same but truncates to whole units.
                // At 1 unit or less it holds its truncated position.
                if ( targetDist > 5 ) {
                    float x = MathUtils.lerp(tmpVec2.x, targetX, 5 * dt);
                    float y = MathUtils.lerp(tmpVec2.y, targetY, 5 * dt);
                    moveTo(x, y);
                    lastTrackablePosition.set(x, y);
                }
                else if ( targetDist > 1 ) {
                    float x = MathUtils.lerp(tmpVec2.x, targetX, 5*dt);
                    float y = MathUtils.lerp(tmpVec2.y, targetY, 5*dt);
                    moveTo((int)x, (int)y);
                    lastTrackablePosition.set((int)x, (int)y);
                }
                else {
                    Queries.graphics.getCurrentGameplayCameraPosition(tmpVec2);
                    moveTo((int)tmpVec2.x, (int)tmpVec2.y);
                    lastTrackablePosition.set((int)tmpVec2.x, (int)tmpVec2.y);
                }
            }
            else {
                Queries.graphics.getCurrentGameplayCameraPosition(tmpVec2);
                moveTo((int)tmpVec2.x, (int)tmpVec2.y);
            }
        }
        else if ( mode == PanningMode.MoveTo ) {
            if ( duration == 0 ) {
                jumpTo(endPosition.x, endPosition.y);
                stop();
            }
            else {
                currentTime += dt;
                // For example, with duration 1 and currentTime 0.25, pow2Out gives 1 - 0.75^2 =
                // 0.4375 of the way from start to end.
                float alpha = currentTime / duration;
                if ( alpha < 1.0f ) {
                    float newX = interpolation.apply(startingPosition.x, endPosition.x, alpha);
                    float newY = interpolation.apply(startingPosition.y, endPosition.y, alpha);
                    // Unlike moveTo, this step is not stopped by blockAllNewMovement.
                    forceMoveTo(newX, newY);
                }
                else {
                    jumpTo(endPosition.x, endPosition.y);
                    stop();
                }
            }
        }
    }

    /**
     * Averages the tracked positions and clamps the result to the camera bounds. With an empty
     * list the averages are 0/0, which is NaN in float arithmetic, before clamping.
     */
    private void getTrackablesMidpoint( Vector2 out ) {
        out.set(0, 0);
        for (CameraTrackable trackable : lockedTrackables) {
            out.x += trackable.getX();
            out.y += trackable.getY();
        }
        out.x /= lockedTrackables.size;
        out.y /= lockedTrackables.size;
        view.ensureCameraBoundariesOfPoint(out);
    }

    /**
     * Replaces the tracked set. It seeds lastTrackablePosition with the current midpoint so the
     * first update measures movement from there.
     */
    public void lockToTrackable(CameraTrackable... trackables) {
        if ( blockAllNewMovement ) return;
        mode = PanningMode.Lock;
        currentTime = 0;
        moving = true;
        lockedTrackables.clear();
        lockedTrackables.addAll(trackables);
        getTrackablesMidpoint(lastTrackablePosition);
    }


    /**
     * Mode stays Lock, but with moving false update ignores it. The camera snaps to its truncated
     * position.
     */
    public void releaseLock() {
        if ( blockAllNewMovement ) return;
        moving = false;
        lockedTrackables.clear();
        Queries.graphics.getCurrentGameplayCameraPosition(tmpVec2);
        moveTo((int)tmpVec2.x, (int)tmpVec2.y);
    }

    public void moveTo(float destX, float destY, float duration) {
        moveTo(destX, destY, duration, null);
    }

    /**
     * A null interpolation falls back to pow2Out. The end point is clamped to the camera bounds.
     * Any target less than 5 units away takes 0.2 s whatever duration was passed, even 0.
     */
    public void moveTo(float destX, float destY, float duration, Interpolation interpolation) {
        if ( blockAllNewMovement ) return;
        if ( interpolation == null )
            this.interpolation = defaultInterpolation;
        else
            this.interpolation = interpolation;

        mode = PanningMode.MoveTo;
        moving = true;
        currentTime = 0.0f;

        this.duration = duration;

        Queries.graphics.getCurrentGameplayCameraPosition(startingPosition);

        endPosition.set(destX, destY);
        view.ensureCameraBoundariesOfPoint(endPosition);

        float targetDist = Vector2.dst(startingPosition.x, startingPosition.y, endPosition.x, endPosition.y);
        if ( targetDist < 5 ) {
            this.duration = 0.2f;
        }
    }

    public void moveToTile(int tileX, int tileY, float duration) {
        if ( blockAllNewMovement ) return;
        // The target is the tile's centre in pixels, taken from Queries.graphics.
        Queries.graphics.getTileCenterInPixels(tmpIVec2, tileX, tileY);
        moveTo(tmpIVec2.x, tmpIVec2.y, duration);
    }

    public void moveToTileIfOutsideDeadzone(int tileX, int tileY, float duration) {
        if ( blockAllNewMovement ) return;
        // Uses a default margin of 5% of the screen on each side.
        moveToTileIfOutsideDeadzone(tileX, tileY, duration, 0.05f);
    }

    public void moveToTileIfOutsideDeadzone(int tileX, int tileY, float duration, float deadZonePercentage) {
        if ( blockAllNewMovement ) return;
        // A scroll the user is driving is not interrupted by tile moves.
        if ( moving && mode == PanningMode.Scroll ) return;
        Queries.graphics.getTileCenterInPixels(tmpIVec2, tileX, tileY);
        moveToIfOutsideDeadzone(tmpIVec2.x, tmpIVec2.y, duration, deadZonePercentage);
    }

    public void moveToIfOutsideDeadzone(float x, float y, float duration, float deadZonePercentage) {
        if ( blockAllNewMovement ) return;
        if ( !isInsideDeadzone(x, y, deadZonePercentage) ) {
            moveTo(x, y, duration);
        }
    }

    /**
     * True when the point's screen position lies inside the screen minus a margin of the given
     * fraction on each side. For example, 1280x720 at 0.05 gives margins of 64 and 36 and a
     * rectangle of (64, 36, 1152, 648).
     */
    private boolean isInsideDeadzone(float gameplayX, float gameplayY, float deadZonePercentage) {

        int deadzoneWidth = (int)(Gdx.graphics.getWidth() * deadZonePercentage);
        int deadZoneHeight = (int)(Gdx.graphics.getHeight() * deadZonePercentage);
        Rectangle deadZone = new Rectangle(
                deadzoneWidth,
                deadZoneHeight,
                Gdx.graphics.getWidth()-deadzoneWidth*2,
                Gdx.graphics.getHeight()-deadZoneHeight*2
        );

        Vector2 cameraScreen = new Vector2();
        Queries.graphics.convertGameplayToScreenPosition(cameraScreen, gameplayX, gameplayY);
        return deadZone.contains(cameraScreen);
    }

    private void forceMoveTo(float x, float y) {
        float scale = PulpHero.context.getGraphicsSceneView().getPixelUpscale(0);
        view.moveTo(x*scale, y*scale, false);
    }

    /**
     * Scales by the pixel upscale and moves the view. It doesn't change mode or moving. It passes
     * false where jumpTo passes true.
     */
    public void moveTo(float x, float y) {
        if ( blockAllNewMovement ) return;
        float scale = PulpHero.context.getGraphicsSceneView().getPixelUpscale(0);
        view.moveTo(x*scale, y*scale, false);
    }

    public void jumpTo(float x, float y) {
        if ( blockAllNewMovement ) return;
        float scale = PulpHero.context.getGraphicsSceneView().getPixelUpscale(0);
        view.moveTo(x*scale, y*scale, true);
    }

    public void moveBy(float x, float y) {
        if ( blockAllNewMovement ) return;
        view.moveBy(x, y);
    }

    public void ensurePositionInCameraBounds(Vector2 position) {
        view.ensureCameraBoundariesOfPoint(position);
    }

    /**
     * The point is clamped through a float vector and the result is truncated back to integers.
     */
    public void ensurePositionInCameraBounds(IntVector2 position) {
        tmpVec2.set(position.x, position.y);
        view.ensureCameraBoundariesOfPoint(tmpVec2);
        position.set((int) tmpVec2.x, (int) tmpVec2.y);
    }

    /**
     * type must be 0 or 1. The slot's vector is allocated once and then overwritten with the
     * current camera position.
     */
    public void storePositionFor(int type) {
        if ( storedPosition[type] == null ) storedPosition[type] = new Vector2();
        Queries.graphics.getCurrentGameplayCameraPosition(storedPosition[type]);
    }

    /**
     * Returns the stored vector itself, so a later storePositionFor with the same id changes it in
     * place.
     */
    public Vector2 getStoredPosition(int storeId) {
        if ( storedPosition[storeId] == null ) return null;
        return storedPosition[storeId];
    }

}
