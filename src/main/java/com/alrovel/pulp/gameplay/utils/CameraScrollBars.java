/*
 * Turns the pointer position into edge scrolling. Four strips, each 5% of the screen deep along
 * one edge, call the panner's pan methods with a speed that rises toward the screen edge. Any axis
 * with no strip hit and no scroll key held is then cleared on the panner. The strips are
 * zero-sized until onResize sets them.
 */
package com.alrovel.pulp.gameplay.utils;

import com.badlogic.gdx.math.IntRectangle;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CameraScrollBars {

    private final CameraPanner panner;
    private IntRectangle[] scrollAreas = new IntRectangle[4];
    private boolean scrollAreasEnabled;
    private static final float screenPercentage = 0.05f;

    public CameraScrollBars(CameraPanner panner) {
        this.panner = panner;

        // Initialize the scroll bars. We'll do the math also when the viewport
        // is resized.
        for ( int i = 0; i < scrollAreas.length; ++i ) {
            scrollAreas[i] = new IntRectangle(0, 0, 0, 0);
        }
        scrollAreasEnabled = true;
    }

    public void onResize(int width, int height) {
        int areaHorizontal = (int)(width * screenPercentage);
        int areaVertical = (int)(height * screenPercentage);

        // Strip 0 runs along y = 0 and drives panUp, strip 1 is the right edge for panRight, strip
        // 2 runs along y = height for panDown, and strip 3 is the left edge for panLeft. At
        // 1280x720 the strips are 36 rows or 64 columns deep.
        scrollAreas[0].orig.x = 0;
        scrollAreas[0].orig.y = 0;
        scrollAreas[0].dims.x = width;
        scrollAreas[0].dims.y = areaVertical;

        scrollAreas[1].orig.x = width-areaHorizontal;
        scrollAreas[1].orig.y = 0;
        scrollAreas[1].dims.x = areaHorizontal;
        scrollAreas[1].dims.y = height;

        scrollAreas[2].orig.x = 0;
        scrollAreas[2].orig.y = height-areaVertical;
        scrollAreas[2].dims.x = width;
        scrollAreas[2].dims.y = areaVertical;

        scrollAreas[3].orig.x = 0;
        scrollAreas[3].orig.y = 0;
        scrollAreas[3].dims.x = areaHorizontal;
        scrollAreas[3].dims.y = height;

    }

    public void setScrollAreasEnabled(boolean enabled) {
        scrollAreasEnabled = enabled;
    }

    public void checkScrollAreas(int screenX, int screenY) {

        float factor;
        boolean horizontal = false, vertical = false;

        boolean isMouseOverUI = Queries.graphics.isMouseOverUI();

        // In a corner both a horizontal and a vertical strip match, so the camera scrolls
        // diagonally.
        if ( scrollAreasEnabled && !isMouseOverUI ) {
            if ( scrollAreas[0].contains(screenX, screenY) ) {
                // The factor is 1 at the screen edge and falls toward 0 at the strip's inner
                // border. For example, screenY 9 in a 36-deep strip gives 0.75, which is a speed
                // of 675.
                factor = 1.0f - (float)(screenY-scrollAreas[0].orig.y) / scrollAreas[0].dims.y;
                panner.panUp(factor, true);
                vertical = true;
            }
            if ( scrollAreas[1].contains(screenX, screenY) ) {
                factor = (float)(screenX - scrollAreas[1].orig.x) / scrollAreas[1].dims.x;
                panner.panRight(factor, true);
                horizontal = true;
            }
            if ( scrollAreas[2].contains(screenX, screenY) ) {
                factor = (float)(screenY - scrollAreas[2].orig.y) / scrollAreas[2].dims.y;
                panner.panDown(factor, true);
                vertical = true;
            }
            if ( scrollAreas[3].contains(screenX, screenY) ) {
                factor = 1.0f - (float)(screenX - scrollAreas[3].orig.x) / scrollAreas[3].dims.x;
                panner.panLeft(factor, true);
                horizontal = true;
            }
        }

        // A held scroll key keeps its axis marked, so keyboard scrolling isn't cleared when the
        // pointer leaves the strips.
        if ( Controls.isKeyPressedForAction(Controls.Action.CameraScrollLeft) ||
                Controls.isKeyPressedForAction(Controls.Action.CameraScrollRight) ) {
            horizontal = true;
        }

        if ( Controls.isKeyPressedForAction(Controls.Action.CameraScrollUp) ||
                Controls.isKeyPressedForAction(Controls.Action.CameraScrollDown) ) {
            vertical = true;
        }

        // clearScroll takes the axes to clear, so the flags are negated.
        panner.clearScroll(!horizontal, !vertical);
    }
}
