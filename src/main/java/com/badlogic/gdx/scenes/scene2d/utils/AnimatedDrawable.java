package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.lang.reflect.Array;

/**
 * Drawable that can be animated using specific regions of a TextureRegion.The regions are stored in 1 texture,
 * in either horizontal or vertical orientation.
 */
public class AnimatedDrawable extends TextureRegionDrawable {

    public enum AnimationMode {
        Normal,
        Loop
    }

    private float animationDuration = 0f;

    private float stateTime = 0f;

    /**
     * End time of each frame in seconds, counted from the start. For durations 0.1, 0.2 and 0.3
     * this holds 0.1, 0.3 and 0.6, and animationDuration is 0.6.
     */
    private float frameOffsets[];

    private TextureRegion[] frames;

    private AnimationMode mode = AnimationMode.Normal;

    /**
     * Initializes the AnimatedDrawable with all regions on the TextureRegion having equal dimensions.
     * @param animationRegion TextureRegion containing regions for the animation.
     * @param numFrames Number of frames in the animation.
     * @param frameDuration Duration in seconds to display each frame.
     * @param frameWidth Width of each frame.
     * @param frameHeight Height of each frame.
     */
    public AnimatedDrawable(TextureRegion animationRegion, int numFrames, float frameDuration, int frameWidth, int frameHeight) {
        float frameDurations[] = new float[numFrames];
        for(int i = 0; i < numFrames; ++i) {
            frameDurations[i] = frameDuration;
        }

        // split gives rows of columns. Flattening row first orders frames left to right, then top
        // to bottom. The frame count is rows*cols, not numFrames; only the first
        // frameOffsets.length frames can ever be chosen.
        frames = flattenArray(animationRegion.split(frameWidth, frameHeight), TextureRegion.class, true);
        setRegion(frames[0]);

        setupFrameOffsets(frameDurations);
    }

    /**
     * Initializes the AnimatedDrawable with all regions on the TextureRegion having equal dimensions.
     * @param animationRegion TextureRegion containing regions for the animation.
     * @param frameDurations[] Duration in seconds to display each frame.
     * @param frameWidth Width of each frame.
     * @param frameHeight Height of each frame.
     */
    public AnimatedDrawable(TextureRegion animationRegion, float frameDurations[], int frameWidth, int frameHeight) {
        frames = flattenArray(animationRegion.split(frameWidth, frameHeight), TextureRegion.class, true);
        setRegion(frames[0]);

        setupFrameOffsets(frameDurations);
    }

    /**
     * animationDuration is added to, never reset, so this must run once per instance. Only the
     * constructors call it.
     */
    private void setupFrameOffsets(float[] frameDurations) {
        frameOffsets = new float[frameDurations.length];
        for (int i = 0; i < frameDurations.length; ++i) {
            if (i > 0) {
                frameOffsets[i] = frameOffsets[i - 1] + frameDurations[i];
            } else {
                frameOffsets[i] = frameDurations[i];
            }
            animationDuration += frameDurations[i];
        }
    }

    /**
     * Sets the state time of the animation in seconds.
     * @param stateTime Time in seconds.
     */
    public void setStateTime(float stateTime) {
        this.stateTime = stateTime;
        refreshRegion();
    }

    /**
     * Sets the animation mode.
     * @param mode Sets the mode to either play the animation once (Normal) or looped (Loop)
     */
    public void setMode(AnimationMode mode) {
        this.mode = mode;
    }

    /**
     * Advances the animation with the delta value.
     * @param delta Time in seconds to advance.
     */
    public void act(float delta) {
        stateTime += delta;
        refreshRegion();
    }

    private void refreshRegion() {
        TextureRegion newRegion = null;
        if(mode == AnimationMode.Loop) {
            // Only one period is subtracted. A stateTime still at or past the end matches no
            // offset, so the current region is kept.
            if(stateTime >= animationDuration) {
                stateTime -= animationDuration;
            }
            for(int i = 0; i < frameOffsets.length; ++i) {
                // The comparison is strict, so a time exactly at a frame's end time shows the next
                // frame. A negative time shows frame 0.
                if (stateTime < frameOffsets[i]) {
                    newRegion = frames[i];
                    break;
                }
            }
        } else if(mode == AnimationMode.Normal) {
            // Normal mode holds the last frame once the total duration has passed.
            if(stateTime >= animationDuration)  {
                newRegion = frames[Math.min(frameOffsets.length, frames.length) - 1];
            } else {
                for(int i = 0; i < frameOffsets.length; ++i) {
                    if (stateTime < frameOffsets[i]) {
                        newRegion = frames[i];
                        break;
                    }
                }
            }
        }

        // When no frame was chosen, including when mode is null, the region shown stays as it was.
        if(newRegion != null) {
            setRegion(newRegion);
        }
    }

    /**
     * Resets the animation to beginning.
     */
    public void reset() {
        stateTime = 0f;
        setRegion(frames[0]);
    }

    /**
     * @return True if the animation has played all frames at least once.
     */
    public boolean isFinished() {
        // In Loop mode refreshRegion wraps stateTime, so this is usually false after act or
        // setStateTime.
        return stateTime >= animationDuration;
    }

    /**
     * @return Total duration of the animation in seconds.
     */
    public float getAnimationDuration() {
        return animationDuration;
    }

    /**
     * @return State time of the animation in seconds.
     */
    public float getStateTime() {
        return stateTime;
    }

    /**
     * Every row is assumed to be as long as arrays[0]. An empty outer array throws. With rowFirst
     * false, the order is column by column.
     */
    private <T> T[] flattenArray(T arrays[][], Class<?> type, boolean rowFirst) {
        T[] flattened;
        int offset = 0;

        if(rowFirst) {
            int rows = arrays.length;
            int cols = arrays[0].length;

            flattened = (T[]) Array.newInstance(type, rows * cols);

            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < cols; ++j) {
                    flattened[offset++] = arrays[i][j];
                }
            }
        } else {
            int rows = arrays.length;
            int cols = arrays[0].length;

            flattened = (T[]) Array.newInstance(type, rows * cols);

            for (int i = 0; i < cols; ++i) {
                for (int j = 0; j < rows; ++j) {
                    flattened[offset++] = arrays[j][i];
                }
            }
        }

        return flattened;
    }
}
