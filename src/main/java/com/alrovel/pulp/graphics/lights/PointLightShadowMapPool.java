/*
 * Hands out point-light shadow maps from one pool per allowed size, keeping lists of every map
 * created and of those currently obtained. A request is rounded to a configured size, and that
 * pool's obtain clears the map's evict flag and records it as in use. free sends a map back to the
 * pool keyed by its own size. A settings change that alters shadow quality flags every in-use map
 * for eviction. dispose unsubscribes from settings events and disposes every created map, freed or
 * not.
 */
package com.alrovel.pulp.graphics.lights;

import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;
import com.alrovel.game.event.Observer;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.graphics.Graphics;

@AutoDisposable
public class PointLightShadowMapPool implements Disposable {

    @AutoDisposable
    public static class ShadowMap {
        @AutoDispose PointLightShadowMap cubemap;
        /**
         * Set by a shadow-quality change and cleared each time the map is obtained again.
         */
        private boolean evict = false;
        ShadowMap (int shadowMapSize) {
            cubemap = new PointLightShadowMap(shadowMapSize, 0, 1);
        }

        boolean needEvict() {
            return evict;
        }

        void setNeedEvict(boolean set) {
            evict = set;
        }
    }
    private int[] shadowMapSizes;
    private final IntMap<Pool<ShadowMap>> pools = new IntMap<>();
    /**
     * Both arrays are unordered, so removeValue may move the last entry into the gap; in-use
     * removal compares by identity.
     */
    private final Array<ShadowMap> shadowMapsCreated = new Array<>(false, 32);
    private final Array<ShadowMap> shadowMapsInUse = new Array<>(false, 32);

    private PulpHeroSettings.ShadowQuality currentQuality;

    public PointLightShadowMapPool(int... shadowMapSizes) {
        currentQuality = PulpHero.settings.visuals.shadows;
        this.shadowMapSizes = shadowMapSizes;
        for (int i=0; i<shadowMapSizes.length; i++) {
            final int size = shadowMapSizes[i];
            // A size repeated in the arguments replaces the earlier pool for that key.
            pools.put(size, new Pool<ShadowMap>() {
                @Override
                protected ShadowMap newObject() {
                    ShadowMap shadowMap = new ShadowMap(size);
                    shadowMapsCreated.add(shadowMap);
                    return shadowMap;
                }

                @Override
                public ShadowMap obtain() {
                    ShadowMap shadowMap = super.obtain();
                    shadowMap.setNeedEvict(false);
                    shadowMapsInUse.add(shadowMap);
                    return shadowMap;
                }

                @Override
                public void free(ShadowMap object) {
                    super.free(object);
                    shadowMapsInUse.removeValue(object, true);
                }
            });
        }
        PulpHero.events.subscribe(settingsChangeObserver, PulpHeroSettings.ChangeEvent.class);
    }

    @Override
    public void dispose() {
        PulpHero.events.unsubscribe(settingsChangeObserver, PulpHeroSettings.ChangeEvent.class);
        Graphics.log.info("disposing {} shadow maps ({} as marked in use)", shadowMapsCreated.size, shadowMapsInUse.size);
        for (ShadowMap shadowMap : shadowMapsCreated) {
            AutoDisposer.dispose(shadowMap);
        }
        shadowMapsInUse.clear();
        shadowMapsCreated.clear();
    }

    /**
     * currentQuality is updated even when unchanged, so radius scaling always uses the latest
     * setting.
     */
    private final Observer<PulpHeroSettings.ChangeEvent> settingsChangeObserver = event -> {
        PulpHeroSettings.ShadowQuality quality = PulpHero.settings.visuals.shadows;
        if (currentQuality != quality) {
            for (ShadowMap map : shadowMapsInUse) {
                map.setNeedEvict(true);
            }
        }
        Graphics.log.info("evict {} shadow maps", shadowMapsInUse.size);
        currentQuality = quality;
    };

    int getMapSizeFromRadius(IntVector3 lightRadius) {
        // Scales the largest radius component by the quality factor and truncates, so a factor of
        // 1.5 with radius (10,40,20) gives 60.
        int radius = (int) (currentQuality.pointLightRadiusScale * (float)lightRadius.max());
        return getMapSizeToUse(radius);
    }

    /**
     * Starting from the first size, keeps each next entry while it is at least cubemapSize and
     * stops at the first smaller one, so sizes {1024,512,256} map 300 to 512, 100 to 256 and 2000
     * to 1024; the array must not be empty.
     */
    private int getMapSizeToUse(int cubemapSize) {
        int sizeToUse = shadowMapSizes[0];
        for (int i = 1; i< shadowMapSizes.length; i++) {
            if (shadowMapSizes[i] < cubemapSize) {
                break;
            }
            sizeToUse = shadowMapSizes[i];
        }
        return sizeToUse;
    }

    ShadowMap obtain(int cubemapSize) {
        int sizeToUse = getMapSizeToUse(cubemapSize);
        // sizeToUse is always one of the constructor's sizes, so a pool exists for it.
        Pool<ShadowMap> pool = pools.get(sizeToUse);
        return pool.obtain();
    }

    void free(ShadowMap shadowMap) {
        // A map with a null cubemap is ignored and goes back to no pool.
        if (shadowMap.cubemap == null) {
            return;
        }
        // The map's reported max size must equal one of the constructor's sizes, or no pool is
        // found for it.
        int cubemapSize = shadowMap.cubemap.getMaxMapSize();
        Pool<ShadowMap> pool = pools.get(cubemapSize);
        pool.free(shadowMap);
    }
}
