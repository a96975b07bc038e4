/*
 * Base listener for extra windows that throttles rendering while unfocused and reports resizes to
 * Graphics.windows under its id's hash code.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.checksum.CRC32;

public class GraphicsWindow extends ApplicationAdapter {
    CRC32 id = CRC32.Zero;
    boolean hasFocus;

    private float accumDeltaTime;
    private float noFocusFrameTime = 1.0f;

    void setNoFocusTargetFps(int fps) {
        noFocusFrameTime = 1.0f / fps;
    }

    protected boolean shouldSkipRender() {
        // Without focus, frames are skipped until the accumulated delta reaches the target. At 10
        // fps with 16 ms frames, six calls skip, the seventh renders, and the extra 12 ms carries
        // into the next period.
        if (!hasFocus) {
            accumDeltaTime += Gdx.graphics.getRawDeltaTime();
            if (accumDeltaTime < noFocusFrameTime) {
                return true;
            }
            accumDeltaTime -= noFocusFrameTime;
        }
        return false;
    }

    @Override
    public void resize(int width, int height) {
        Graphics.windows.resize(id.hashCode(), width, height);
    }
}
