/*
 * Spawns short-lived trail sprites at a moving position on a fixed time interval chosen at random
 * from the configured list. Each spawned instance is controlled by this object and removes itself
 * when its animation loops. With null data the interval falls back to 999 and spawn returns
 * without adding anything.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstanceController;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;

public class TrailSpriteController implements VoxelSprite2DInstanceController {
    private final GraphicsScene scene;
    private final TrailSpriteData trailData;
    private float delayTime;

    public TrailSpriteController(GraphicsScene scene, TrailSpriteData trailData) {
        this.scene = scene;
        this.trailData = trailData;
        // The countdown starts at one full interval, so the first spawn comes only after delay has
        // elapsed.
        this.delayTime = (trailData != null) ? trailData.delay : 999;
    }

    public void update(float timeDelta, Vector3 position, Vector2 direction) {
        // The interval is added back instead of reset, carrying the overshoot: with a delay of 0.1
        // and deltas of 0.06, the second tick reaches -0.02, spawns, and restarts at 0.08. At most
        // one spawn happens per update.
        delayTime -= timeDelta;
        if (delayTime < 0) {
            spawn(position, direction);
            delayTime += (trailData != null) ? trailData.delay : 999;
        }
    }

    private void spawn(Vector3 position, Vector2 direction) {
        if (trailData == null || trailData.sprites == null || trailData.sprites.length == 0)
            return;

        String[] sprites = trailData.sprites;
        int rand = PulpHero.volatileRandom.nextInt(sprites.length - 1);
        VoxelSprite2D sprite = Graphics.assets.spriteData.get(sprites[rand]);

        // Truncates the float position to ints before adding the configured offset.
        IntVector3 renderPosition = new IntVector3((int) position.x, (int) position.y, (int) position.z);
        renderPosition.add(trailData.offset);

        SpriteInstanceData instanceData = new SpriteInstanceData(renderPosition, trailData.castShadow, false, false, false, 0, false);

        SpriteInstance instance = scene.addSprite(sprite, instanceData, TimeOfDay.Always);
        instance.setController(this);
    }

    @Override
    public boolean canLoopAnimation(VoxelSprite2DInstance instance) { return false; }

    @Override
    public void notifyAnimationLooped(VoxelSprite2DInstance instance) {
        instance.setController(null);
        scene.removeSprite((SpriteInstance) instance);
    }
}
