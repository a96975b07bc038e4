/*
 * Draws the parts of a day dial as drawables whose texture region depends on the exploration time.
 * update copies the hour and minute, asks the subclass for a region index and cross-fades from the
 * previous region to the new one over BLEND_TIME seconds. draw paints the old region under the new
 * one until the blend finishes. The factory methods return sky and ground variants with four
 * time-of-day regions, and a celestial variant that switches between sun and moon and moves along
 * an arc.
 */
package com.alrovel.pulp.gameplay.ui.exploration;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;

public abstract class SundialDrawable extends TextureRegionDrawable {
    int hour;
    int minute;

    private final TextureRegion[] regions;
    /**
     * The value -1 marks that update has not run yet. draw indexes regions with these fields, so
     * update must be called first.
     */
    private int srcIndex = -1;
    private int dstIndex = -1;
    private float blend = 0;

    private final static float BLEND_TIME = 2.0F;
    /**
     * Night runs from hour 22 through hour 4, and both ends count as night.
     */
    private final static int MOON_HOURS[] = { 22, 4 };

    SundialDrawable(Skin skin, String... regions) {
        this.regions = new TextureRegion[regions.length];
        for (int i = 0; i < regions.length; i++) {
            this.regions[i] = skin.getRegion(regions[i]);
        }
    }

    abstract int getRegionIndexForTime();

    public void update(float deltaTime, ExplorationTime explorationTime) {
        hour = explorationTime.getHour();
        minute = explorationTime.getMinute();

        int index = getRegionIndexForTime();

        // The first update snaps to the current region with no fade.
        if (srcIndex == -1) {
            dstIndex = index;
            srcIndex = index;
            blend = 1;
        }
        else if (dstIndex != index) {
            dstIndex = index;
            blend = 0;
        }
        else {
            // Blend only advances on frames where the index is unchanged, taking 2 seconds to go
            // from 0 to 1.
            blend += deltaTime / BLEND_TIME;
            blend = MathUtils.clamp(blend, 0, 1);

            if (blend >= 1) {
                srcIndex = dstIndex;
            }
        }
    }

    /**
     * By default the old region stays opaque underneath while the new one fades in over it.
     */
    float getSrcAlpha(float blend) {
        return 1;
    }

    private float getDstAlpha(float blend) {
        return blend;
    }

    boolean isSun() {
        // For example, 21:30 gives t 21.5, which is daytime, and 4:00 gives 4.0, which is night.
        float t = hour + (minute / 60.0f);

        if (t >= MOON_HOURS[0] || t <= MOON_HOURS[1])
            return false;

        return true;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        if (blend < 1) {
            batch.setColor(1, 1, 1, getSrcAlpha(blend));
            batch.draw(regions[srcIndex], x, y, width, height);
        }

        batch.setColor(1, 1, 1, getDstAlpha(blend));
        batch.draw(regions[dstIndex], x, y, width, height);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX,
                     float scaleY, float rotation) {
        throw new GdxRuntimeException("");
    }

    // drawable that has 4 sections (day, evening, night, morning)
    private static abstract class HourlyDrawable extends SundialDrawable {
        HourlyDrawable(Skin skin, String... regions) {
            super(skin, regions);
        }

        @Override
        int getRegionIndexForTime() {
            if (isSun()) {
                float t = hour + (minute / 60.0f);
                // BLEND_TIME is reused here as hours: the two hours before 22 show the evening
                // region and the two after 4 show the morning region. For example, t 21 gives 22 −
                // 21 = 1 < 2, so the index is 1.
                if (MOON_HOURS[0] - t < BLEND_TIME)
                    return 1;
                else if (t - MOON_HOURS[1] < BLEND_TIME)
                    return 3;
                return 0;
            }
            return 2;
        }
    }

    private static class SkyDrawable extends HourlyDrawable {
        SkyDrawable(Skin skin) {
            super(skin, "sun_dial_sky_day", "sun_dial_sky_evening", "sun_dial_sky_night", "sun_dial_sky_morning");
        }
    }

    public static SundialDrawable getSkyDrawable(Skin skin) {
        return new SkyDrawable(skin);
    }

    private static class GroundDrawable extends HourlyDrawable {
        GroundDrawable(Skin skin) {
            super(skin, "sun_dial_ground_day", "sun_dial_ground_evening", "sun_dial_ground_night", "sun_dial_ground_morning");
        }
    }

    public static SundialDrawable getGroundDrawable(Skin skin) {
        return new GroundDrawable(skin);
    }

    private static class CelestialDrawable extends SundialDrawable {
        private static final Vector2 tmpVec2 = new Vector2();

        CelestialDrawable(Skin skin) {
            super(skin, "sun_dial_sun", "sun_dial_moon");
        }

        @Override
        int getRegionIndexForTime() {
            return isSun() ? 0 : 1;
        }

        @Override
        float getSrcAlpha(float blend) {
            // Sun and moon cross-fade, since an opaque old body would otherwise stay visible under
            // the new one.
            return 1.0f - blend;
        }

        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            // The moon is always drawn at the top of the arc, at azimuth 0.
            float azimuth = 0;
            // Daylight time is mapped to an angle in degrees, with range 22 − 4 − 1 = 17. For
            // example, t 5 gives (0 − 8.5) × −115 / 17 = 57.5, t 13.5 gives 0, and later hours
            // give negative angles.
            float range = MOON_HOURS[0] - MOON_HOURS[1] - 1;

            if (isSun()) {
                azimuth = hour + (minute / 60.0f) - MOON_HOURS[1] - 1;
                azimuth -= range / 2;
                azimuth = azimuth * -115 / range;
            }

            float h = 28;

            tmpVec2.x = 0;
            tmpVec2.y = h;
            // Rotating (0, 28) and subtracting 28 keeps the body on a circle of radius 28 whose
            // top is the unshifted position. Positive angles turn counterclockwise, so at 57.5
            // degrees it moves about 23.6 px left and 13 px down.
            tmpVec2.rotate(azimuth);

            // Flooring snaps the drawn position to whole pixels.
            x = MathUtils.floor(x + tmpVec2.x);
            y = MathUtils.floor(y + tmpVec2.y - h);

            super.draw(batch, x, y, width, height);
        }
    }

    public static SundialDrawable getCelestialDrawable(Skin skin) {
        return new CelestialDrawable(skin);
    }

}
