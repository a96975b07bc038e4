package com.alrovel.game.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.ColorSpace;
import com.badlogic.gdx.math.MathUtils;

/**
 * The four arrays are indexed as source or target, fowSource or fowTarget, sourceExp or targetExp,
 * and fowSourceExp or fowTargetExp. Each array needs at least four entries.
 */
public class ColorRampBlend {
    /**
     * current effective sources: blended based on alpha
     */
    public ColorRampPalette source, fowSource, sourceExp, fowSourceExp;
    /**
     * current desired target
     */
    public ColorRampPalette target, fowTarget, targetExp, fowTargetExp;
    /**
     * alpha goes from 0 (source) to 1 (target) over {@link #duration}
     */
    public float alpha;
    /**
     * blend duration, zero when not blending
     */
    private float duration;

    private Color[] tmpColors = { new Color(), new Color() };

    public ColorRampBlend(ColorRampPalette[] sources) {
        source = sources[0];
        fowSource = sources[1];
        sourceExp = sources[2];
        fowSourceExp = sources[3];

        target = sources[0];
        fowTarget = sources[1];
        targetExp = sources[2];
        fowTargetExp = sources[3];

        alpha = 0;
        duration = 0;
    }

    public void update(float timeDelta) {
        if (duration > 0) {
            // Alpha is turned back into elapsed time so the step follows the duration. With a
            // duration of 2, an alpha of 0.25 and a delta of 0.5, time becomes 1.0 and alpha
            // becomes 0.5.
            float time = (alpha * duration);
            time += timeDelta;
            if (time < duration) {
                alpha = time / duration;
            } else {
                // blend finished: the target becomes the new source
                alpha = 0;
                duration = 0;
                source = target;
                fowSource = fowTarget;
                sourceExp = targetExp;
                fowSourceExp = fowTargetExp;
            }
        }
    }

    public void blendTo(ColorRampPalette[] targets, float duration) {
        target = targets[0];
        fowTarget = targets[1];
        targetExp = targets[2];
        fowTargetExp = targets[3];

        this.alpha = 0;
        // Each call restarts at alpha 0 from the current source. With a duration of 0, the target
        // becomes the source at once.
        this.duration = duration;
        if (duration <= 0) {
            source = target;
            fowSource = fowTarget;
            sourceExp = targetExp;
            fowSourceExp = fowTargetExp;
        }
    }

    /**
     * Returns the whole blend duration rather than the time remaining. It is zero when no blend
     * runs.
     */
    public float getBlendDurationLeft() { return duration; }

    /*
     * blend the source color towards the target color by alpha
     */
    public void blendColor(Color out, int sourceColorIndex, int targetColorIndex, float intensity) {
        // Intensity 1 selects ramp 0 and intensity 0 selects the last ramp. With 4 ramps and an
        // intensity of 0.6, the blend value is 1.6, the ramps are 2 and 1, and the result is
        // weighted 0.6 toward ramp 2. Only source and target are read here.
        float rampAlpha = 1f - intensity;

        int targetRamps = target.getNumRamps();
        float targetBlend = targetRamps * rampAlpha;
        int targetRamp0 = MathUtils.ceil(targetBlend), targetRamp1 = targetRamp0 - 1;
        targetBlend = targetRamp0 - targetBlend;

        // At the ends, ramp0 can reach the ramp count and ramp1 can reach -1, so both are clamped
        // into range.
        targetRamp0 = MathUtils.clamp(targetRamp0, 0, targetRamps - 1);
        targetRamp1 = MathUtils.clamp(targetRamp1, 0, targetRamps - 1);

        Color.rgba8888ToColor(tmpColors[1], target.lookupColor(targetRamp0, targetColorIndex));
        Color.rgba8888ToColor(tmpColors[0], target.lookupColor(targetRamp1, targetColorIndex));

        // mix the two neighbouring ramps
        tmpColors[0].lerp(tmpColors[1], 1f - targetBlend);

        float tR = tmpColors[0].r;
        float tG = tmpColors[0].g;
        float tB = tmpColors[0].b;

        int sourceRamps = source.getNumRamps();
        float sourceBlend = sourceRamps * rampAlpha;
        int sourceRamp0 = MathUtils.ceil(sourceBlend), sourceRamp1 = sourceRamp0 - 1;
        sourceBlend = sourceRamp0 - sourceBlend;

        sourceRamp0 = MathUtils.clamp(sourceRamp0, 0, sourceRamps - 1);
        sourceRamp1 = MathUtils.clamp(sourceRamp1, 0, sourceRamps - 1);

        Color.rgba8888ToColor(tmpColors[1], source.lookupColor(sourceRamp0, sourceColorIndex));
        Color.rgba8888ToColor(tmpColors[0], source.lookupColor(sourceRamp1, sourceColorIndex));

        // mix the two neighbouring ramps
        tmpColors[0].lerp(tmpColors[1], 1f - sourceBlend);

        out.set(tmpColors[0]);
        // Final mix from the source color toward the target color by the blend alpha.
        out.lerp(tR, tG, tB, 1f, alpha);
    }

    public void blendLightColor(Color out, Color lightColor) {
        // A light whose channels fall within 2/255 of gray counts as gray.
        boolean grayscale = ColorSpace.isGrayScale(lightColor, 2f / 255);
        if (grayscale) { // grayscale: palette color scaled by the light's intensity
            blendColor(out, 0, 0, 1f);
            // For gray lights the red channel serves as the intensity for all three channels.
            out.r *= lightColor.r;
            out.g *= lightColor.r;
            out.b *= lightColor.r;
        } else {
            out.set(lightColor);
        }
    }

    public void blendEffectColor(Color out, Color effectColor) {
        boolean grayscale = ColorSpace.isGrayScale(effectColor, 2f / 255);
        if (grayscale) { // grayscale: pick the palette ramp by the effect's intensity
            // The effect never reaches ramp 0: with 4 ramps, a white effect gives intensity 0.75,
            // which lands on ramp 1. Black lands on the last ramp.
            float intensity = 1f - 1f / source.getNumRamps();
            intensity *= effectColor.r;
            blendColor(out, 0, 0, intensity);
        } else {
            out.set(effectColor);
        }
    }
}
