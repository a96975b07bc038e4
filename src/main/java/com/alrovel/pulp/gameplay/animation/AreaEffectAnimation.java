/*
 * Plays a configured area effect in three nested layers: this class creates one GroupInstance per
 * index the outer controller reports, each GroupInstance creates one Instance per listed effect,
 * and each Instance places several sprite copies with optional glow, point light and decals in the
 * graphics scene. Start and stop flow down; sprite callbacks flow back up, with loop decisions
 * going through onLoop and removal through notifyRemoveInstance, each layer substituting its own
 * index before forwarding. Each layer passes itself as the controller of the layer below, so spawn
 * positions and delays come from the outer controller's getSpawnData.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.assets.meta.MetaData;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstanceController;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.effects.AreaEffectData;
import com.alrovel.pulp.gameplay.effects.AreaEffectGroupData;
import com.alrovel.pulp.gameplay.effects.DecalEffectSupplier;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.scene.EffectSpriteBlendMode;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;

public class AreaEffectAnimation implements AreaEffectAnimationController {
    private final AreaEffectAnimationController controller;
    /**
     * Indexed by the outer controller's instance index; entries stay null until start creates
     * them.
     */
    private GroupInstance[] groupInstances;
    private final AreaEffectGroupData effectGroupData;

    /**
     * Per-copy state; animationTime starts negative as a countdown and reaching zero is what makes
     * the sprite appear.
     */
    private static class InstanceData {
        SpriteInstance sprite;
        EffectSpriteInstance glow;
        PointLightSource light;
        float animationTime;
    }

    /**
     * Owns the copies of one effect within a group and receives the sprite callbacks for all of
     * them; each callback finds its copy by comparing the sprite against instanceData.
     */
    private static class Instance implements VoxelSprite2DInstanceController {
        private final AreaEffectData jsonData;
        private final AreaEffectAnimationController controller;

        private final int groupIndex;
        private final InstanceData[] instanceData;

        /**
         * Set when the effect defines decals and cleared after the first spawn, so decals are
         * added once per Instance rather than once per copy.
         */
        private boolean checkDecalSpawn = false;
        /**
         * Starts from the effect data and can only be turned off, by onLoop returning false or by
         * GroupInstance.stop.
         */
        private boolean loop;

        /**
         * Static scratch objects shared by every Instance and overwritten on each constructor
         * iteration, so their values must be used before the next copy is built.
         */
        private static final Vector2 tmpDir = new Vector2();
        private static final IntVector3 tmpPosition = new IntVector3();
        private static final PixmapRegion tmpRegion = new PixmapRegion();
        private static final TextureRegion tmpTextureRegion = new TextureRegion();

        Instance (AreaEffectAnimationController controller,
                  int groupIndex,
                  GraphicsScene scene,
                  AreaEffectGroupData.Effect groupJsonData,
                  AreaEffectData jsonData) {
            RandomNumbers random = PulpHero.volatileRandom;

            this.jsonData = jsonData;
            this.controller = controller;
            this.groupIndex = groupIndex;

            loop = jsonData.loop;

            // groupIndex here is the effect's slot inside its GroupInstance, which answers with
            // the spawn data it fetched for its own group.
            SpawnData spawnData = controller.getSpawnData(groupIndex);
            this.instanceData = new InstanceData[groupJsonData.count];

            // Spreads copies evenly over the timespan: count 5 and timespan 2 put each copy 0.5 s
            // after the previous one; with count 1 the division is skipped and the only copy,
            // index 0, gets no stagger.
            float delayPerInstance = groupJsonData.timespan;
            if (groupJsonData.count > 1) {
                delayPerInstance /= (groupJsonData.count - 1);
            }

            for (int i = 0; i < groupJsonData.count; i++) {

                instanceData[i] = new InstanceData();

                // Random offset around the spawn point: a direction at a random whole-degree
                // angle, scaled by minus a distance picked in thousandths between minDistance and
                // maxDistance, truncated to whole units; z is kept.
                tmpDir.set(Vector2.X).setAngle(random.nextInt(0, 359));
                tmpDir.scl(-0.001f * random.nextInt((int)(jsonData.spawn.minDistance*1000), (int)(jsonData.spawn.maxDistance*1000)));
                tmpPosition.set(spawnData.position.x + (int) tmpDir.x, spawnData.position.y + (int) tmpDir.y, spawnData.position.z);

                //Delay the animation time
                instanceData[i].animationTime = -0.001f * random.nextInt((int)(jsonData.spawn.minDelay*1000), (int)(jsonData.spawn.maxDelay*1000));
                // Random delay plus spawn delay, clamped to at most -0.001 so every copy waits at
                // least one update, then staggered: random 0.2 and spawn delay 0.1 give -0.3, and
                // copy 2 with a 0.5 stagger ends at -1.3.
                instanceData[i].animationTime -= spawnData.delay;
                instanceData[i].animationTime = Math.min(instanceData[i].animationTime, -0.001f);
                instanceData[i].animationTime -= i * delayPerInstance;

                String spriteName = jsonData.sprites[random.nextInt(jsonData.sprites.length - 1)];

                VoxelSprite2D sprite = Graphics.assets.spriteData.get(spriteName);
                // Returning here leaves this and every later entry of instanceData null;
                // getIndexForInstance and the removal checks treat null entries as already gone.
                if (sprite == null) {
                    PulpHero.log.error("No explosion sprite '{}' found", spriteName);
                    return;
                }
                sprite.getPixmapRegion(0, tmpRegion); //initial frame
                SpriteInstanceData spriteInstanceData = new SpriteInstanceData(tmpPosition, jsonData.castShadow, false, false, false, 0, false);

                instanceData[i].sprite = scene.addSprite(sprite, spriteInstanceData, TimeOfDay.Always);
                // Added hidden and paused; notifyUpdate switches the sprite on once its negative
                // animationTime reaches zero.
                instanceData[i].sprite.setActive(false);
                instanceData[i].sprite.setPlaying(false);
                // Routes all of this sprite's update, frame and loop callbacks back to this
                // Instance.
                instanceData[i].sprite.setController(this);

                //Add Glow
                if (jsonData.glow != null && jsonData.glow.sprite != null) {
                    //Center the glow over the origin of the sprite
                    EffectSprite2D glow = Graphics.assets.effectSpriteData.get(jsonData.glow.sprite);
                    if (glow != null) {
                        Graphics.assets.getEffectSpriteTextureRegion(tmpTextureRegion, glow);
                        final int glowWidth = tmpTextureRegion.getRegionWidth();
                        final int glowHeight = tmpTextureRegion.getRegionHeight();
                        EffectSpriteInstanceData glowData = new EffectSpriteInstanceData();
                        // Offsets by half the glow texture size to centre it on the sprite
                        // position; integer halves round toward zero, so a 33 wide glow shifts by
                        // 16.
                        glowData.position = new IntVector2(tmpPosition.x - glowWidth / 2, tmpPosition.y - glowHeight / 2);
                        glowData.dimensions = new IntVector2(glowWidth, glowHeight);
                        glowData.height = tmpPosition.z + 4;
                        glowData.occlude = true;

                        instanceData[i].glow = scene.addEffectSprite(glow, glowData, EffectSpriteBlendMode.Additive, TimeOfDay.Always);
                        instanceData[i].glow.setActive(false);
                        // Scales the glow's existing tint by the configured 0 to 255 channels
                        // converted to 0 to 1 factors.
                        instanceData[i].glow.getTint().mul(jsonData.glow.tint.r / 255.0f,jsonData.glow.tint.g / 255.0f, jsonData.glow.tint.b / 255.0f, jsonData.glow.tint.a / 255.0f);
                    } else {
                        PulpHero.log.error("No glow '{}' found", jsonData.glow.sprite);
                    }
                }

                //Add Light
                if (jsonData.light != null && jsonData.light.source != null) {
                    // The position goes on the result of getCopy, not on jsonData.light.source,
                    // whose intensity is read later as the fade's starting value.
                    PointLightData lightData = jsonData.light.source.getCopy();
                    lightData.position.set(tmpPosition.x, tmpPosition.y, tmpPosition.z + 24);
                    instanceData[i].light = scene.addPointLight(lightData, TimeOfDay.Always);
                    // Glow and light start inactive; notifyAnimationFrame turns them on at their
                    // startAtFrame.
                    instanceData[i].light.setActive(false);
                }

                if (jsonData.decal != null && jsonData.decal.count > 0) {
                    checkDecalSpawn = true;
                }
            }
        }

        /**
         * Removes one copy's sprite, glow and light from the scene, nulling the slot first so
         * later lookups and the removal check no longer see it.
         */
        public void dispose(int instanceIndex) {
            final GraphicsScene scene = PulpHero.context.getGraphicsScene();
            final InstanceData instanceData = this.instanceData[instanceIndex];

            this.instanceData[instanceIndex] = null;

            scene.removeSprite(instanceData.sprite);
            if (instanceData.glow != null) {
                scene.removeEffectSprite(instanceData.glow);
            }
            if (instanceData.light != null) {
                scene.removePointLight(instanceData.light);
            }
        }

        /**
         * Linear search over live copies; throws IllegalStateException when the sprite matches
         * none, for example a copy already disposed.
         */
        private int getIndexForInstance(VoxelSprite2DInstance instance) {
            for (int i = 0; i < instanceData.length; i++) {
                if (instanceData[i] != null && instanceData[i].sprite == instance) {
                    return i;
                }
            }

            throw new IllegalStateException();
        }

        /**
         * Counts the start delay down: at -0.3 with timeDelta 0.1 the time becomes -0.2 and
         * nothing shows; once a delta would reach zero the sprite is activated and played and the
         * full delta is added, leaving the time just above zero.
         */
        @Override public void notifyUpdate(VoxelSprite2DInstance instance, float timeDelta) {
            //for animations that start / delay
            InstanceData instanceData = this.instanceData[getIndexForInstance(instance)];
            if (instanceData.animationTime < 0.0f) {
                if (instanceData.animationTime + timeDelta < 0.0f) {
                    instanceData.animationTime += timeDelta;
                    return;
                } else {
                    instanceData.sprite.setActive(true);
                    instanceData.sprite.setPlaying(true);
                }
            }
            instanceData.animationTime += timeDelta;
        }

        /**
         * One flag answers for every copy, so clearing it affects all copies of this effect.
         */
        @Override public boolean canLoopAnimation(VoxelSprite2DInstance instance) {
            return loop;
        }
        @Override public void notifyAnimationLooped(VoxelSprite2DInstance instance) {
            int instanceIndex = getIndexForInstance(instance);

            // Only copy 0 asks the group whether to continue, so the decision is made once per
            // loop of the first copy; the && keeps loop false once cleared.
            if (instanceIndex == 0) {
                loop = loop && controller.onLoop(groupIndex);
            }

            // With looping off, each copy is disposed on its own loop callback, so copies vanish
            // one by one and the group hears only when the last slot is null.
            if (!loop) {
                dispose(instanceIndex);

                //Check if all instances have been disposed
                boolean anyActive = false;
                for (int i = 0; !anyActive && i < instanceData.length; i++) {
                    anyActive = instanceData[i] != null;
                }
                if (!anyActive) {
                    controller.notifyRemoveInstance(groupIndex);
                }
            }
        }

        @Override public void notifyAnimationFrame(VoxelSprite2DInstance instance, int frameIndex, ObjectMap<String, MetaData> frameMetaData) {
            InstanceData instanceData = this.instanceData[getIndexForInstance(instance)];

            // Glow and light switch on when each copy shows its configured start frame; copies
            // reach it independently.
            if (instanceData.glow != null && frameIndex == jsonData.glow.startAtFrame) {
                instanceData.glow.setActive(true);
            }
            if (instanceData.light != null && frameIndex == jsonData.light.startAtFrame) {
                instanceData.light.setActive(true);
            }

            // Only the first copy to show decal.startAtFrame spawns decals, because the flag is
            // then cleared for the whole Instance.
            if (checkDecalSpawn && frameIndex == jsonData.decal.startAtFrame) {
                PulpHero.context.forGraphicsScene((GraphicsScene scene) -> {

                    // Each decal lands at a random point within spread units of the copy's current
                    // position, at a random whole-degree angle, truncated to integers.
                    Supplier<IntVector2> position = () -> {
                        RandomNumbers random = PulpHero.volatileRandom;
                        IntVector3 p = instanceData.sprite.getPosition(new IntVector3());
                        float rotate = random.nextInt(359);
                        float distance = random.nextInt(jsonData.decal.spread);
                        Vector2 tmpVec2 = new Vector2(1,0).setAngle(rotate);
                        tmpVec2.scl(distance);
                        p.add((int)tmpVec2.x, (int)tmpVec2.y, 0);
                        return new IntVector2(p.x, p.y);
                    };

                    scene.addDecals(new DecalEffectSupplier(jsonData.decal.decals, jsonData.decal.count, position), scene.getTopDecalLayerSortIndex(1, 0), null);
                    scene.voxels.refresh(Graphics.executor, false);
                });

                checkDecalSpawn = false;
            }
        }
        @Override public void notifyAnimationUpdate(VoxelSprite2DInstance instance, float animationTime, float timeDelta) {
            InstanceData instanceData = this.instanceData[getIndexForInstance(instance)];

            if (instanceData.glow != null) {
                float startTime = instanceData.sprite.getAnimationTimeForFrame(jsonData.glow.startAtFrame);
                float endTime = instanceData.sprite.getAnimationTimeForFrame(jsonData.glow.endAtFrame);
                // Linear fade between the two frames' animation times: start 0.2, end 0.6 and
                // animationTime 0.4 give alpha 0.5 and a tint alpha of 0.5; past alpha 1 the glow
                // is deactivated.
                float alpha = (animationTime - startTime) / (endTime - startTime);
                if (alpha <= 1.0f) {
                    instanceData.glow.getTint().a = (1.0f - alpha);
                } else {
                    instanceData.glow.setActive(false);
                }
            }
            if (instanceData.light != null) {
                float startTime = instanceData.sprite.getAnimationTimeForFrame(jsonData.light.startAtFrame);
                float endTime = instanceData.sprite.getAnimationTimeForFrame(jsonData.light.endAtFrame);
                float alpha = (animationTime - startTime) / (endTime - startTime);
                if (alpha <= 1.0f) {
                    // The light fades the same way by scaling the configured intensity, so at
                    // alpha 0.5 a source intensity of 2 gives 1.
                    instanceData.light.setIntensity(jsonData.light.source.intensity * (1.0f - alpha));
                } else {
                    instanceData.light.setActive(false);
                }
            }
        }
    }

    /**
     * Holds one Instance per effect listed in the group data, all reporting upward under this
     * group's index; getNumberOfInstances, start(int, int) and stop() throw IllegalStateException,
     * so only start() and stop(int) work here.
     */
    private static class GroupInstance implements AreaEffectAnimationController {
        private final AreaEffectGroupData jsonData;
        private final AreaEffectAnimationController controller;
        private final Instance[] instances;
        private final SpawnData[] spawnData;
        private final int groupIndex;

        GroupInstance (AreaEffectAnimationController controller, int index, AreaEffectGroupData jsonData){
            this.groupIndex = index;
            this.jsonData = jsonData;
            this.controller = controller;
            this.instances = new Instance[jsonData.effects.length];
            this.spawnData = new SpawnData[jsonData.effects.length];
            // Every effect slot asks the outer controller for spawn data under this same group
            // index.
            for (int i = 0; i < spawnData.length; i++) {
                spawnData[i] = controller.getSpawnData(index);
            }
        }

        @Override public int getNumberOfInstances() { throw new IllegalStateException(); }
        @Override public SpawnData getSpawnData(int index) { return spawnData[index]; }
        /**
         * The effect index passed in is ignored; the group's own index is forwarded instead.
         */
        @Override public boolean onLoop(int index) {
            return controller.onLoop(groupIndex);
        }

        @Override
        public void start(int startIndex, int endIndex) { throw new IllegalStateException(); }
        @Override
        public void start() {
            final GraphicsScene scene = PulpHero.context.getGraphicsScene();
            for (int i = 0; i < jsonData.effects.length; i++){
                AreaEffectGroupData.Effect effect = jsonData.effects[i];

                // Effects with a count below 1 or an unknown id are skipped and their slot stays
                // null.
                AreaEffectData effectData = PulpHero.areaEffects.getEffectById(effect.id);
                if (effect.count < 1 || effectData == null) {
                    continue;
                }

                this.instances[i] = new Instance(this, i, scene, effect, effectData);
            }
        }

        @Override public void stop() { throw new IllegalStateException(); }
        /**
         * Clears looping on every effect in the group regardless of index; playback is not cut off
         * here.
         */
        @Override public void stop(int index) {
            for (Instance instance : instances) {
                if (instance != null) {
                    instance.loop = false;
                }
            }
        }

        /**
         * Called by an Instance when its last copy is gone; the group reports upward only when
         * every effect slot is null, including slots start never filled.
         */
        @Override public void notifyRemoveInstance(int index) {
            instances[index] =null;
            //Check if all instances have been disposed
            boolean anyActive = false;
            for (int i = 0; !anyActive && i < instances.length; i++) {
                anyActive = instances[i] != null;
            }
            if (!anyActive) {
                controller.notifyRemoveInstance(groupIndex);
            }
        }
    }

    public AreaEffectAnimation(AreaEffectAnimationController controller, AreaEffectGroupData jsonData){
        this.effectGroupData = jsonData;
        this.controller = controller;
        // The number of groups is fixed at construction from the outer controller.
        int size = this.controller.getNumberOfInstances();
        groupInstances = new GroupInstance[size];
    }
    /**
     * The count always comes from the wrapped controller; calling this on the wrapper throws.
     */
    @Override public int getNumberOfInstances() { throw new IllegalStateException(); }
    @Override public SpawnData getSpawnData(int index) {
        return controller.getSpawnData(index);
    }
    @Override public boolean onLoop(int index) {
        return controller.onLoop(index);
    }
    /**
     * Creates and starts groups for startIndex inclusive to endIndex exclusive, replacing any
     * group already at those indices.
     */
    @Override public void start(int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++){
            groupInstances[i] = new GroupInstance(this, i, effectGroupData);
            groupInstances[i].start();
        }
    }
    @Override public void start() {
        start(0, controller.getNumberOfInstances());
    }
    @Override public void stop() {
        for (int i = 0; i < groupInstances.length; i++){
            stop(i);
        }
    }
    @Override public void stop(int index)  {
        // Indices that were never started are ignored.
        if (groupInstances != null && groupInstances[index] != null) {
            groupInstances[index].stop(index);
        }
    }

    /**
     * Receives a group index once all of that group's effects have finished and passes it to the
     * outer controller.
     */
    @Override public void notifyRemoveInstance(int index) {
        controller.notifyRemoveInstance(index);
    }
}
