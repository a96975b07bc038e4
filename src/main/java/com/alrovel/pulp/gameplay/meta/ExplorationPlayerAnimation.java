/*
 * Animates the player's marker on the exploration map, moving either a jeep built from eight
 * directional sprite-and-light sets or the party sprites on foot between exploration nodes.
 * Callers run setupAssets once, pick a route with moveToNode or setToNode, then each frame call
 * move to advance a state machine and update to reposition the jeep and report progress to the
 * exploration UI's waypoint display. In jeep mode the party runs from the start node into the
 * jeep, the jeep turns off its parking orbit, drives to a point on the target node's orbit, slides
 * to a stop, and the party runs out to the node; on foot the party runs straight to the target.
 * State changes start and stop looping sounds, and isAtTarget reports the return to WAITING.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstanceController;
import com.alrovel.pulp.audio.TimedPingPongSound;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.scene.ExplorationScene;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.utils.CameraPanner;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.scene.EffectSpriteLayerData;
import com.alrovel.pulp.graphics.scene.LightLayerData;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;

public class ExplorationPlayerAnimation {
    /**
     * Jeep trips run SPAWN_TEAM, RUN_TO_JEEP, TURN_TO_EXIT, MOVE_TO_TARGET, SLIDE_TO_STOP,
     * SPAWN_AT_JEEP, RUN_TO_LOCATION and back to WAITING; foot trips go SPAWN_TEAM,
     * RUN_TO_LOCATION, WAITING.
     */
    private enum State {
        WAITING, SPAWN_TEAM,
        RUN_TO_JEEP, TURN_TO_EXIT, MOVE_TO_TARGET, SLIDE_TO_STOP,
        SPAWN_AT_JEEP, RUN_TO_LOCATION
    }

    public enum TravelMode {
        Jeep,
        Foot
    }

    /**
     * One view per 45-degree sector of the heading, indexed as updateJeepView computes it; at most
     * one is shown at a time.
     */
    private final JeepView[] jeepViews = new JeepView[8];
    /**
     * Starts at -1 so the first updateJeepView call always differs and applies visibility to every
     * view.
     */
    private int currentJeepViewIndex = -1;

    private PartySprite[] partySprites;

    private DustSpriteController dustSprites;

    /**
     * Jeep anchor in map units; direction is kept as a unit heading and velocity is a scalar speed
     * in units per second.
     */
    private final Vector2 position = new Vector2();
    private final Vector2 direction = new Vector2(0f, 1f);
    private float velocity = 0f;

    private ExplorationNode currentNode;
    private ExplorationNode targetNode;
    /**
     * Set to the origin node by moveToNode and to the node itself by setToNode; only read through
     * getPreviousNode.
     */
    private ExplorationNode previousNode;

    /**
     * Path data filled by moveToNode and plotJeepMovement: start and target points of the jeep and
     * of the foot party, the tangent the jeep turns to on exit, the point that ends the exit turn,
     * the tangent of the target orbit and the heading frozen when the slide begins.
     */
    private final Vector2 startPosition = new Vector2();
    private final Vector2 pawnStartPosition = new Vector2();
    private final Vector2 startTangent = new Vector2();
    private final Vector2 startExitPosition = new Vector2();
    private final Vector2 targetPosition = new Vector2();
    private final Vector2 pawnTargetPosition = new Vector2();
    private final Vector2 targetTangent = new Vector2();
    private final Vector2 targetStopSlideDirection = new Vector2();

    /**
     * Progress value handed to the waypoint UI; MOVE_TO_TARGET overwrites it with s, then
     * SLIDE_TO_STOP keeps adding one per second without a cap.
     */
    private float slideDelta = 0f;

    private State state = State.WAITING;

    /**
     * Countdown to the next dust puff; it goes below zero to trigger a spawn and the overshoot is
     * carried into the next interval.
     */
    private float spawnDustTimeElapsed = 0f;

    /**
     * True while the jeep is still steering toward targetPosition after the exit turn; once false
     * the heading is left fixed.
     */
    private boolean continueTurnDuringMove;

    private final Vector2 tmpVec2 = new Vector2();
    private final IntVector3 tmpIVec3 = new IntVector3();
    private final PixmapRegion tmpRegion = new PixmapRegion();

    /**
     * The jeep parks this far from a node center; the approach radius of 31.25 starts the slide
     * slightly before the orbit is reached.
     */
    private static final float NODE_ORBIT_RADIUS = 25f;
    private static final float NODE_APPROACH_RADIUS = NODE_ORBIT_RADIUS * 1.25f;

    private TimedPingPongSound walkSound;
    private TravelMode travelMode = TravelMode.Jeep;

    private static final float PAWN_RUN_SPEED = 50f;
    private static final float PAWN_ONFOOT_SPEED = 35f;
    private static final float MAX_EXIT_TURN_VELOCITY = 64f;
    private static final float EXIT_TURN_RATE = 230f; // degrees/sec
    private static final float MAX_MOVE_VELOCITY = 55f;
    private static final float MOVE_TURN_RATE = 180f;
    private static final float SPAWN_DUST_TIME_DELAY = 0.08f;


    private static final boolean renderDebug = false;

    /**
     * Must run before update or move, which dereference the jeep views, party sprites and dust
     * controller without checks.
     */
    public void setupAssets(GraphicsScene graphicsScene, Party party) {
        setupJeepViews(graphicsScene);
        setupPartySprites(graphicsScene, party);
        setupDustSprites(graphicsScene);
    }

    /**
     * Repositions all eight jeep views every frame, hidden ones included, then reports trip
     * progress for the active state.
     */
    public void update(float deltaTime) {
        updateJeepView();
        for (JeepView view: jeepViews) {
            view.update(deltaTime, position);
        }

        // On foot, progress is measured from the first party sprite alone.
        if (travelMode == TravelMode.Foot && state == State.RUN_TO_LOCATION) {
            tmpVec2.set(pawnTargetPosition.x, pawnTargetPosition.y);
            tmpVec2.sub(pawnStartPosition.x, pawnStartPosition.y);
            final float totalDistance = tmpVec2.len();

            tmpVec2.set(partySprites[0].position.x, partySprites[0].position.y);
            tmpVec2.sub(pawnTargetPosition.x, pawnTargetPosition.y);
            final float distance = tmpVec2.len();

            // Fraction of the straight-line distance already covered, floored at zero; for a total
            // of 100 and 30 remaining, s is 0.7.
            final float s = Math.max(0f, 1f - (distance / totalDistance));
            updateWaypointState(s, false);
        } else if (state == State.MOVE_TO_TARGET) {
            tmpVec2.set(targetPosition.x, targetPosition.y);
            tmpVec2.sub(startPosition.x, startPosition.y);
            final float totalDistance = tmpVec2.len();

            tmpVec2.set(position.x, position.y);
            tmpVec2.sub(targetPosition.x, targetPosition.y);
            final float distance = tmpVec2.len();

            final float s = Math.max(0f, 1f - (distance / totalDistance));
            updateWaypointState(s, false);

            // Carried into slideDelta so the slide continues from the progress already shown
            // rather than restarting.
            slideDelta = s;
        } else if (state == State.SLIDE_TO_STOP) {
            slideDelta += 1f * deltaTime;
            updateWaypointState(slideDelta, false);
        }
    }

    /**
     * Advances the state machine by one step; SPAWN_TEAM and SPAWN_AT_JEEP each last a single
     * call.
     */
    public void move(float deltaTime) {
        if (state == State.WAITING) {
            return;
        } else if (state == State.SPAWN_TEAM) {
            final IntVector2 nodePos = currentNode.getPosition();

            // On foot each pawn aims for a point a few units around the target node and starts
            // scattered around the current node.
            if (travelMode == TravelMode.Foot) {
                final IntVector2 targetPos = targetNode.getPosition();
                for (PartySprite pawn: partySprites) {
                    pawn.targetPosition.x = targetPos.x + PulpHero.volatileRandom.nextInt(-5, 5);
                    pawn.targetPosition.y = targetPos.y + PulpHero.volatileRandom.nextInt(-5, 5);
                    tmpVec2.set(nodePos.x + PulpHero.volatileRandom.nextInt(-16, 16),
                            nodePos.y + PulpHero.volatileRandom.nextInt(-16, 16));
                    pawn.update(tmpVec2);
                    pawn.show(true);
                }
                switchState(State.RUN_TO_LOCATION);
            } else {
                for (PartySprite pawn: partySprites) {
                    tmpVec2.x = nodePos.x + PulpHero.volatileRandom.nextInt(-16, 16);
                    tmpVec2.y = nodePos.y + PulpHero.volatileRandom.nextInt(-16, 16);
                    // In jeep mode every pawn targets the jeep's current position.
                    pawn.targetPosition.set(position);
                    pawn.update(tmpVec2);
                    pawn.show(true);
                }
                switchState(State.RUN_TO_JEEP);
            }
        } else if (state == State.RUN_TO_JEEP) {
            // Each pawn is placed back on the line to its target, d units away after shrinking the
            // gap by speed times deltaTime; a pawn 10 units out at speed 50 and deltaTime 0.1 ends
            // 5 units out. A pawn hides once under 2.5 units and stays hidden, since later steps
            // keep it close. An empty party advances at once.
            int stillActive = 0;
            for (PartySprite pawn: partySprites) {
                tmpVec2.set(pawn.position).sub(pawn.targetPosition);
                float d = tmpVec2.len();
                tmpVec2.nor();
                d -= deltaTime * PAWN_RUN_SPEED;
                tmpVec2.scl(d);
                tmpVec2.add(pawn.targetPosition);
                pawn.update(tmpVec2);

                if (d < 2.5f) {
                    pawn.show(false);
                } else {
                    stillActive++;
                }
            }
            if (stillActive == 0) {
                // The camera heads for the destination only after every pawn has boarded.
                panCameraToNode(targetNode);
                switchState(State.TURN_TO_EXIT);
            }
        } else if (state == State.TURN_TO_EXIT) {
            // Closes 35% of the gap to the top speed per call, so how fast the jeep accelerates
            // depends on the call rate.
            velocity = MathUtils.lerp(velocity, MAX_EXIT_TURN_VELOCITY, 0.35f);
            // The turn is written into tmpVec2 and copied afterwards because turnToDirection
            // asserts that its output is not the current heading.
            turnToDirection(deltaTime, tmpVec2, direction, startTangent, EXIT_TURN_RATE);
            direction.set(tmpVec2);
            position.mulAdd(direction, velocity * deltaTime);

            updateSpawnDust(deltaTime);

            // A negative cosine means startExitPosition now lies behind the jeep, so the exit
            // point has been passed.
            tmpVec2.set(startExitPosition).sub(position).nor();
            float cosaToExit = direction.dot(tmpVec2);
            if (cosaToExit < 0f) {
                switchState(State.MOVE_TO_TARGET);
                continueTurnDuringMove = true;
                updateWaypointState(0f, true);
            }
        } else if (state == State.MOVE_TO_TARGET) {
            velocity = MathUtils.lerp(velocity, MAX_MOVE_VELOCITY, 0.35f);
            position.mulAdd(direction, velocity * deltaTime);

            // tmpVec2 serves as both target and output; turnToDirection copies the target into
            // locals before writing, so this aliasing is handled.
            if (continueTurnDuringMove) {
                tmpVec2.set(targetPosition).sub(position).nor();
                continueTurnDuringMove = turnToDirection(deltaTime, tmpVec2, direction, tmpVec2, MOVE_TURN_RATE);
                direction.set(tmpVec2);
            }

            updateSpawnDust(deltaTime);

            // Arrival is tested against the node center, not targetPosition, with the larger
            // approach radius.
            tmpVec2.set(targetNode.getPosition().x, targetNode.getPosition().y).sub(position);
            final float dist = tmpVec2.len();
            final float cosaToTarget = direction.dot(tmpVec2.nor());
            // Once steering has stopped, a cosine under 0.1 (node more than about 84 degrees off
            // the heading) treats the target as overshot.
            boolean pastTarget = (!continueTurnDuringMove && cosaToTarget < 0.1f);
            if (dist < NODE_APPROACH_RADIUS || pastTarget) {
                // The slide keeps the old heading for motion while direction snaps to whichever
                // sign of the orbit tangent lies closer to it, so the shown jeep view faces along
                // the orbit.
                targetStopSlideDirection.set(direction);
                final float d = direction.dot(targetTangent);
                direction.set(targetTangent).scl(d >= 0f ? 1f : -1f);
                switchState(State.SLIDE_TO_STOP);
            }
        } else if (state == State.SLIDE_TO_STOP) {
            // Loses 25% of speed per call; from 55 it needs 22 calls to fall below 0.1.
            velocity = MathUtils.lerp(velocity, 0f, 0.25f);
            position.mulAdd(targetStopSlideDirection, velocity * deltaTime);

            updateSpawnDust(deltaTime);

            if (velocity < 0.1f) {
                // The jeep path commits the destination here; foot travel does it when the party
                // has arrived.
                currentNode = targetNode;
                targetNode = null;
                velocity = 0f;
                switchState(State.SPAWN_AT_JEEP);
            }
        } else if (state == State.SPAWN_AT_JEEP) {
            // Pawns appear just around the jeep and each picks a random spot around the node to
            // run to.
            final IntVector2 nodePos = currentNode.getPosition();
            for (PartySprite pawn: partySprites) {
                pawn.targetPosition.x = nodePos.x + PulpHero.volatileRandom.nextInt(-16, 16);
                pawn.targetPosition.y = nodePos.y + PulpHero.volatileRandom.nextInt(-16, 16);
                tmpVec2.set(position.x + PulpHero.volatileRandom.nextInt(-5, 5), position.y + PulpHero.volatileRandom.nextInt(-3, 3));
                pawn.update(tmpVec2);
                pawn.show(true);
            }
            switchState(State.RUN_TO_LOCATION);
        } else if (state == State.RUN_TO_LOCATION) {
            int stillActive = 0;
            for (PartySprite pawn: partySprites) {
                tmpVec2.set(pawn.position).sub(pawn.targetPosition);
                float d = tmpVec2.len();
                tmpVec2.nor();
                // Foot travel uses the slower on-foot speed; leaving the jeep uses the run speed.
                d -= deltaTime * (travelMode == TravelMode.Foot ? PAWN_ONFOOT_SPEED : PAWN_RUN_SPEED);
                tmpVec2.scl(d);
                tmpVec2.add(pawn.targetPosition);
                pawn.update(tmpVec2);

                if (d < 2.5f) {
                    pawn.show(false);
                } else {
                    stillActive += 1;
                }
            }
            if (stillActive == 0) {
                if (travelMode == TravelMode.Foot) {
                    currentNode = targetNode;
                    targetNode = null;
                }
                switchState(State.WAITING);
            }
        }
    }

    /**
     * Guarded so it is a no-op unless an exploration scene is active; updateWaypointState has no
     * such guard.
     */
    private void resetWaypointState() {
        if (PulpHero.context != null &&
            PulpHero.context.sceneType == PulpHeroSceneType.Exploration &&
            PulpHero.context.explorationScene != null)
        {
            PulpHero.context.explorationScene.explorationUI.resetMoveToWaypoint();
        }
    }

    private void updateWaypointState(float dt, boolean startMoving) {
        PulpHero.context.explorationScene.explorationUI.setMoveToWaypoint(currentNode, targetNode, dt, startMoving);
    }

    /**
     * Vector2.angle gives degrees in 0 to 360; adding 22.5 and dividing by 45 centers each sector
     * on a multiple of 45. For 350 degrees, 372.5 / 45 gives 8, wrapped to 0; 100 degrees gives 2.
     */
    private void updateJeepView() {
        final float angle = direction.angle();
        int view = (int) ((angle + 22.5f) / 45f);
        view %= 8;

        // Visibility is only touched when the sector changes, so a view hidden elsewhere stays
        // hidden until the heading crosses a boundary.
        if (currentJeepViewIndex != view) {
            for (int i=0; i < jeepViews.length; i++) {
                jeepViews[i].show(i == view);
            }
            currentJeepViewIndex = view;
        }
    }

    /**
     * Spawns at most one puff per call, so puffs come no faster than the call rate even if the
     * interval is shorter.
     */
    private void updateSpawnDust(float deltaTime) {
        spawnDustTimeElapsed -= deltaTime;

        if (spawnDustTimeElapsed < 0f) {
            dustSprites.spawn(position, direction);
            spawnDustTimeElapsed += SPAWN_DUST_TIME_DELAY;
        }
    }

    public boolean isAtTarget() {
        return state == State.WAITING;
    }

    /**
     * Repeated states are ignored, so their sounds never restart. setToNode and moveToNode assign
     * state directly and skip these side effects.
     */
    private void switchState(State newState) {
        if (newState == state) { return; }
        state = newState;

        // The looping run sound starts when pawns begin to run and stops on TURN_TO_EXIT or
        // WAITING; the jeep engine sounds span the drive.
        if (newState == State.RUN_TO_JEEP) {
            walkSound = (TimedPingPongSound) PulpHero.sounds.getSound("jeep", "MapRun");
            walkSound.play();
            PulpHero.timedSounds.addTimedSound(walkSound);
        } else if (newState == State.TURN_TO_EXIT) {
            walkSound.stop();
            PulpHero.timedSounds.removeTimedSound(walkSound);
            PulpHero.sounds.getSound("jeep", "JeepStartEngine").play();
            PulpHero.sounds.getSound("jeep", "JeepRunning").play();
        } else if (newState == State.SLIDE_TO_STOP) {
            PulpHero.sounds.getSound("jeep", "JeepRunning").stop();
            PulpHero.sounds.getSound("jeep", "JeepStopping").play();
        } else if (newState == State.RUN_TO_LOCATION) {
            walkSound = (TimedPingPongSound) PulpHero.sounds.getSound("jeep", "MapRun");
            walkSound.play();
            PulpHero.timedSounds.addTimedSound(walkSound);
        } else if (newState == State.WAITING) {
            resetWaypointState();
            walkSound.stop();
            PulpHero.timedSounds.removeTimedSound(walkSound);
        }
    }

    /**
     * Places the jeep on the node's orbit offset along (1, -1) with heading (1, 1), unless the
     * node is the current target, in which case position and heading stay.
     */
    public void setToNode(ExplorationNode node) {
        if (targetNode != node) {
            pickPositionAndDirectionNearNode(node, position, direction);
        }
        currentNode = node;
        targetNode = null;
        previousNode = node;
        state = State.WAITING;
        resetWaypointState();
    }

    /**
     * Leaving jeep mode hides the current view; returning snaps back to the current node and shows
     * the view chosen last.
     */
    public void setTravelMode(TravelMode travelMode) {
        if (this.travelMode != travelMode) {
            if (this.travelMode == TravelMode.Jeep) {
                jeepViews[currentJeepViewIndex].show(false);
            } else {
                setToNode(currentNode);
                jeepViews[currentJeepViewIndex].show(true);
            }
            this.travelMode = travelMode;
        }
    }

    /**
     * The nodes and startPosition must be set before plotJeepMovement, which reads all three;
     * state is assigned directly so move starts with SPAWN_TEAM.
     */
    public void moveToNode(ExplorationNode from, ExplorationNode to) {
        currentNode = from;
        targetNode = to;
        previousNode = from;
        startPosition.set(position);
        pawnStartPosition.set(currentNode.getPosition().x, currentNode.getPosition().y);
        pawnTargetPosition.set(targetNode.getPosition().x, targetNode.getPosition().y);
        plotJeepMovement();
        state = State.SPAWN_TEAM;
    }

    public ExplorationNode getPreviousNode() {
        return previousNode;
    }

    public ExplorationNode getCurrentNodeIfNotInTransition() {
        return isAtTarget() ? currentNode : null;
    }

    private static void panCameraToNode(ExplorationNode node) {
        final ExplorationScene scene = PulpHero.context.explorationScene;
        scene.panner.moveTo(node.getPosition().x, node.getPosition().y, CameraPanner.defaultMovementFollow);
    }

    /**
     * For a node at (100, 100) the jeep lands near (117.68, 82.32), 25 units along the normalized
     * (1, -1).
     */
    private static void pickPositionAndDirectionNearNode(ExplorationNode node, Vector2 position, Vector2 direction) {
        position.set(node.getPosition().x, node.getPosition().y);
        direction.set(1f, -1f).nor();
        position.mulAdd(direction, NODE_ORBIT_RADIUS);
        direction.set(1f, 1f).nor();
    }

    /**
     * Computes targetPosition as the point on the target orbit facing startPosition: start (0, 0)
     * and target center (100, 0) give (75, 0). Its tangent turns one way or the other depending on
     * the sign MathUtilsExt returns for targetPosition against the source-to-target line.
     */
    private void plotJeepMovement() {
        final Vector2 centerTarget = new Vector2(targetNode.getPosition().x, targetNode.getPosition().y);
        final Vector2 centerSource = new Vector2(currentNode.getPosition().x, currentNode.getPosition().y);
        float sd;

        tmpVec2.set(startPosition).sub(centerTarget).nor();
        targetPosition.set(tmpVec2).scl(NODE_ORBIT_RADIUS).add(centerTarget);

        sd = MathUtilsExt.getSignedDistanceLinePoint(centerSource, centerTarget, targetPosition);
        targetTangent.set(targetPosition).sub(centerTarget);
        targetTangent.rotate90(sd > 0 ? -1 : 1);
        targetTangent.nor();

        // Intersector decides whether the straight run from startPosition to targetPosition meets
        // the circle around centerSource given by NODE_ORBIT_RADIUS; if so the jeep first leaves
        // along the source orbit's tangent.
        boolean obstructed = Intersector.intersectSegmentCircle(startPosition, targetPosition, centerSource, NODE_ORBIT_RADIUS);

        if (obstructed) {
            sd = MathUtilsExt.getSignedDistanceLinePoint(centerSource, centerTarget, startPosition);
            startTangent.set(startPosition).sub(centerSource);
            startTangent.rotate90(sd > 0 ? 1 : -1);
            startTangent.nor();

            // Flipped when needed so the exit tangent agrees with the current heading and the jeep
            // does not reverse.
            if (direction.dot(startTangent) < 0f) {
                startTangent.scl(-1f);
            }

            // Steps one unit at a time along the tangent until the value MathUtilsExt returns for
            // centerSource against the line from the exit point to targetPosition reaches the
            // orbit radius, stopping after 25 steps at most.
            float len = 0;
            startExitPosition.set(startPosition);
            do {
                startExitPosition.add(startTangent);
                len += 1;
                sd = MathUtilsExt.getSignedDistanceLinePoint(startExitPosition, targetPosition, centerSource);
            } while ((Math.abs(sd) < NODE_ORBIT_RADIUS) && len < NODE_ORBIT_RADIUS);
        } else {
            // With a clear path the jeep aims straight at targetPosition, and the exit point is
            // one unit ahead, so TURN_TO_EXIT ends almost at once.
            startTangent.set(targetPosition).sub(startPosition).nor();
            startExitPosition.set(startPosition).add(startTangent);
        }
    }

    /**
     * Rotates current by plus and minus the step angle and keeps whichever gives the larger dot
     * product with target; if neither beats current, out equals current and false is returned. At
     * deltaTime 0.016 and 180 degrees per second the step is 2.88 degrees, so turning stops within
     * one step of the target, as a smaller gap gets no better.
     */
    private static boolean turnToDirection(float deltaTime, Vector2 out, Vector2 current, Vector2 target, float degreesPerSecond) {
        assert out != current;

        final float tx = target.x, ty = target.y;
        final float degrees = deltaTime * degreesPerSecond;
        final float dc = current.dot(tx, ty);

        out.set(current).rotate(degrees);
        final float x0 = out.x, y0 = out.y;
        final float d0 = out.dot(tx, ty);
        final float r0 = Math.signum(out.angle());

        out.rotate(-2f * degrees);
        final float x1 = out.x, y1 = out.y;
        final float d1 = out.dot(tx, ty);
        final float r1 = Math.signum(out.angle());

        if (!(d0 > dc) && !(d1 > dc)) {
            out.set(current);
            return false;
        } else {
            if (d0 > d1) {
                out.set(x0, y0);
            } else {
                out.set(x1, y1);
            }
            return true;
        }
    }

    public void renderDebug(ShapeRenderer shapes) {
    }

    /**
     * Pairs a scene object with its integer offset from the moving anchor; the offset is copied so
     * later changes to the source vector do not move it.
     */
    private static class Track <T> {
        T               instance;
        IntVector3      relativePosition;

        Track(T instance, IntVector3 relativePosition) {
            this.instance = instance;
            this.relativePosition = new IntVector3(relativePosition);
        }
    }

    /**
     * One facing of the jeep: every object of a room's visible layers is added to the scene once
     * and then moved and toggled as a group, starting hidden.
     */
    private static class JeepView {
        final Array<Track<SpriteInstance>> sprites = new Array<>();
        final Array<Track<EffectSpriteInstance>> glows = new Array<>();
        final Array<Track<PointLightSource>> lights = new Array<>();

        JeepView(GraphicsScene scene, RoomData room) {
            setup(scene, room);
            show(false);
        }

        /**
         * Instance data is copied before being added so the scene objects do not share state with
         * the room asset; invisible layers are skipped entirely.
         */
        private void setup(GraphicsScene scene, RoomData room) {
            Iterables.forEach(room.spriteLayers, layer -> {
                if (!layer.visible) {
                    return;
                }

                Iterables.forEach(layer.sets, layerSet -> {
                    VoxelSprite2D sprite = Graphics.assets.spriteData.get(layerSet.setName);

                    Iterables.forEach(layerSet.sprites, instanceData -> {
                        SpriteInstanceData copy = new SpriteInstanceData(instanceData);
                        SpriteInstance instance = scene.addSprite(sprite, copy, layer.timeOfDay);
                        Track<SpriteInstance> track = new Track<>(instance, copy.position);
                        sprites.add(track);
                    });
                });
            });

            Iterables.forEach(room.effectSpriteLayers, (EffectSpriteLayerData layer) -> {
                if (!layer.visible) {
                    return;
                }

                Iterables.forEach(layer.sets, layerSet -> {
                    EffectSprite2D sprite = Graphics.assets.effectSpriteData.get(layerSet.setName);

                    Iterables.forEach(layerSet.effectSprites, (EffectSpriteInstanceData instanceData) -> {
                        EffectSpriteInstanceData copy = new EffectSpriteInstanceData(instanceData);
                        EffectSpriteInstance instance = scene.addEffectSprite(sprite, copy, layer.blendMode, layer.timeOfDay);
                        Track<EffectSpriteInstance> track = new Track<>(instance, new IntVector3(copy.position, copy.height));
                        glows.add(track);
                    });
                });
            });

            Iterables.forEach(room.lightLayers, (LightLayerData layer) -> {
                if (!layer.visible) {
                    return;
                }

                layer.forEachPointLight((PointLightData instanceData) -> {
                    PointLightData copy = instanceData.getCopy();
                    PointLightSource light = scene.addPointLight(copy, layer.timeOfDay);
                    Track<PointLightSource> track = new Track<>(light, copy.getPosition());
                    lights.add(track);
                });
            });
        }

        /**
         * Sprites also pause their animation when hidden; glows and lights only toggle activity.
         */
        void show(boolean active) {
            for (Track<SpriteInstance> sprite: sprites) {
                sprite.instance.setActive(active);
                sprite.instance.setPlaying(active);
            }
            for (Track<EffectSpriteInstance> glow: glows) {
                glow.instance.setActive(active);
            }
            for (Track<PointLightSource> light: lights) {
                light.instance.setActive(active);
            }
        }

        /**
         * The anchor is truncated to integers; effect sprites get only the x and y offsets, while
         * sprites and lights also receive their stored z.
         */
        void update(float deltaTime, Vector2 position) {
            final int rx = (int) position.x;
            final int ry = (int) position.y;

            for (Track<SpriteInstance> sprite: sprites) {
                sprite.instance.setPosition(rx + sprite.relativePosition.x, ry + sprite.relativePosition.y, sprite.relativePosition.z);
            }
            for (Track<EffectSpriteInstance> glow: glows) {
                glow.instance.setPosition(rx + glow.relativePosition.x, ry + glow.relativePosition.y);
            }
            for (Track<PointLightSource> light: lights) {
                light.instance.setPosition(rx + light.relativePosition.x, ry + light.relativePosition.y, light.relativePosition.z);
            }
        }
    }

    /**
     * Expects jeepRoomData to hold eight rooms ordered like the heading sectors from
     * updateJeepView.
     */
    private void setupJeepViews(GraphicsScene scene) {
        for (int i=0; i < 8; ++i) {
            RoomData room = Graphics.assets.jeepRoomData[i];
            jeepViews[i] = new JeepView(scene, room);
        }
    }

    /**
     * position keeps the unrounded location that the run logic reads back each step;
     * targetPosition is where the pawn is heading.
     */
    private static class PartySprite {
        Track<SpriteInstance> sprite;
        final Vector2 position = new Vector2();
        final Vector2 targetPosition = new Vector2();

        PartySprite(GraphicsScene scene, Entity entity) {
            String mapSpriteId = entity.mapSpriteId;
            // A null, empty or unknown map sprite id falls back to the default sprite so every
            // member gets a sprite.
            if (mapSpriteId== null || mapSpriteId.isEmpty() || !Graphics.assets.spriteData.containsKey(mapSpriteId)) {
                mapSpriteId = "maleSheffield";
            }
            VoxelSprite2D sprite = Graphics.assets.spriteData.get(mapSpriteId);
            SpriteInstanceData instanceData = new SpriteInstanceData(IntVector3.ZERO, true, false, false, false, 0f, true);
            SpriteInstance instance = scene.addSprite(sprite, instanceData, TimeOfDay.Always);
            this.sprite = new Track<>(instance, IntVector3.ZERO);

            show(false);
        }

        void show(boolean active) {
            sprite.instance.setActive(active);
        }

        void update(Vector2 position) {
            this.position.set(position);
            final int rx = (int) position.x;
            final int ry = (int) position.y;
            sprite.instance.setPosition(rx + sprite.relativePosition.x, ry + sprite.relativePosition.y, sprite.relativePosition.z);
        }
    }

    /**
     * One sprite per party member in the party's order, so partySprites[0] is the first member.
     */
    private void setupPartySprites(GraphicsScene scene, Party party) {
        Array<Entity> members = party.getMembers();
        partySprites = new PartySprite[members.size];
        for (int i=0; i < members.size; ++i) {
            Entity member = members.get(i);
            partySprites[i] = new PartySprite(scene, member);
        }
    }

    /**
     * Dust puffs are one-shot sprites: this controller refuses looping, and when an animation
     * reaches its loop point the sprite is detached and removed from the scene.
     */
    private static class DustSpriteController implements VoxelSprite2DInstanceController {
        final GraphicsScene scene;
        final VoxelSprite2D[] sprites;

        DustSpriteController(GraphicsScene scene) {
            this.scene = scene;
            this.sprites = new VoxelSprite2D[3];
            for (int i=0; i < sprites.length; ++i) {
                // Sprite ids are formed by appending 1, 2 and 3 to the dust prefix.
                sprites[i] = Graphics.assets.spriteData.get("dust0" + (i + 1));
            }
        }

        void spawn(Vector2 position, Vector2 direction) {
            int rand = PulpHero.volatileRandom.nextInt(sprites.length - 1);
            VoxelSprite2D sprite = sprites[rand];
            // Puffs appear about 5 units behind the anchor along the heading, with a few units of
            // random jitter, at ground height.
            final IntVector3 renderPosition = new IntVector3(
                    (int)(position.x - 5f * direction.x + PulpHero.volatileRandom.nextInt(-3, 3)),
                    (int)(position.y - 5f * direction.y + PulpHero.volatileRandom.nextInt(-3, 3)),
                    0
            );
            SpriteInstanceData instanceData = new SpriteInstanceData(renderPosition, false, false, false, false, 0f, false);
            SpriteInstance instance = scene.addSprite(sprite, instanceData, TimeOfDay.Always);
            instance.setController(this);
        }

        @Override
        public boolean canLoopAnimation(VoxelSprite2DInstance instance) {
            return false;
        }

        /**
         * Clears the controller before removal so the removed instance no longer references this
         * controller.
         */
        @Override
        public void notifyAnimationLooped(VoxelSprite2DInstance instance) {
            instance.setController(null);
            scene.removeSprite((SpriteInstance) instance);
        }
    }

    private void setupDustSprites(GraphicsScene scene) {
        dustSprites = new DustSpriteController(scene);
    }
}
