/*
 * Keeps one area effect animation at a spawn point and creates it lazily in act from the spawn's
 * effect group id. The inner Controller reports a single instance at the spawn position. Its
 * onLoop answers true only while the group id and position still match those recorded when the
 * effect was created. Removing the instance clears the effect, so the next act call can build it
 * again.
 */
package com.alrovel.pulp.graphics.effects;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.AreaEffectAnimation;
import com.alrovel.pulp.gameplay.animation.AreaEffectAnimationController;
import com.alrovel.pulp.gameplay.effects.AreaEffectGroupData;
import com.alrovel.pulp.gameplay.objects.AreaEffectSpawn;

public class GraphicsSceneAreaEffect
{
    public final AreaEffectSpawn spawnData;

    private final Controller controller;
    private AreaEffectAnimation effect;
    private String effectGroupId;
    private int effectGroupPositionHash;

    public GraphicsSceneAreaEffect(AreaEffectSpawn spawn) {
        // In editor mode the passed spawn object itself is kept, so later changes to it reach this
        // effect; otherwise a private copy is used.
        if (PulpHero.isInEditorMode) {
            spawnData = spawn;
        } else {
            spawnData = new AreaEffectSpawn();
            spawn.copy(spawnData);
        }
        controller = new Controller();
    }

    public void act(float deltaSeconds) {
        // An unknown group id leaves effect null, so the lookup is repeated on every act call.
        if (effect == null && spawnData.effectGroupId != null && !spawnData.effectGroupId.isEmpty()) {
            final AreaEffectGroupData effectGroupData = PulpHero.areaEffectGroups.getEffectById(spawnData.effectGroupId);
            if (effectGroupData != null) {
                effect = new AreaEffectAnimation(controller, effectGroupData);
                effect.start();
            }
            effectGroupId = spawnData.effectGroupId;
            // Packs the position into one int, e.g. x 3 and y 5 give 3*65536+5 = 196613; onLoop
            // recomputes and compares this.
            effectGroupPositionHash = (spawnData.position.x << 16) + spawnData.position.y;
        }
    }

    private void signalDespawn() {
        effect = null;
    }

    private class Controller implements AreaEffectAnimationController
    {
        @Override
        public int getNumberOfInstances() {
            return 1;
        }

        @Override
        public SpawnData getSpawnData(final int instanceIndex) {
            SpawnData data = new SpawnData();
            data.position.set(spawnData.position.x, spawnData.position.y, 0);
            return data;
        }

        @Override
        public boolean onLoop(int instanceIndex) {
            final int positionHash = (spawnData.position.x << 16) + spawnData.position.y;
            return (effectGroupId.equals(spawnData.effectGroupId) && positionHash == effectGroupPositionHash);
        }

        @Override
        public void notifyRemoveInstance(int instanceIndex) {
            signalDespawn();
        }
    }
}
