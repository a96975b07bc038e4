/*
 * Maps each UI cursor kind to a region of the UI skin and turns those regions into hardware
 * cursors, or draws them itself when the mode is Software. initialize looks up every region,
 * scales its pixels from the skin extras pixmap into one shared square size and builds one cursor
 * per region constant. set then switches the platform cursor, and draw paints the current region
 * with a batch in Software mode. The static current, currentMode and currentUpscale are shared by
 * all these calls, and set only yields a custom cursor once initialize has built it.
 */
package com.alrovel.pulp.graphics.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PixmapUtils;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.graphics.Graphics;

public enum Cursors {
    /**
     * SYSTEM has no region, so it never gets a Cursor of its own. It is the default arrow: the
     * stock backend has no null system cursor.
     */
    SYSTEM(Cursor.SystemCursor.Arrow),
    /**
     * Each region constant takes a region name, a second region used in Fallback mode, and a
     * hotspot in unscaled skin pixels; every shown hotspot is 0,0, the top-left corner.
     */
    WAIT("unavailable_cursor", "unavailable_cursor", 0, 0),

    ARROW("arrow_cursor_default", "arrow_cursor_default", 0, 0),
    ARROW_MOVE("arrow_cursor_movement", "arrow_cursor_default", 0, 0),
    ARROW_MOVE_CONFIRM("arrow_cursor_movement_confirm", "arrow_cursor_default", 0, 0),
    ARROW_SCROLL("arrow_cursor_scroll", "arrow_cursor_default", 0, 0),
    ARROW_BLOCKED("arrow_cursor_blocked", "arrow_cursor_default", 0, 0),
    ARROW_ATTACK("arrow_cursor_shoot", "arrow_cursor_default", 0, 0),
    ARROW_INVESTIGATE("arrow_cursor_investigate", "arrow_cursor_default", 0, 0),
    ARROW_TRAVEL("arrow_cursor_travel", "arrow_cursor_default", 0, 0),
    ARROW_GRAB("arrow_cursor_grab", "arrow_cursor_default", 0, 0),
    ARROW_BUY("arrow_cursor_buy", "arrow_cursor_default", 0, 0),
    ARROW_SELL("arrow_cursor_sell", "arrow_cursor_default", 0, 0),
    ;

    private final String regionName;
    private final String fallbackName;
    private final int hotspotX;
    private final int hotspotY;
    /**
     * Unscaled region size, filled in by initialize; it stays 0 until then and is kept after
     * dispose.
     */
    private int cursorWidth;
    private int cursorHeight;

    /**
     * Built by initialize and released by dispose; while it is null, set falls back to the system
     * arrow.
     */
    private Cursor cursor;
    private TextureRegion region;
    private final Cursor.SystemCursor systemCursor;

    Cursors(String regionName, String fallbackName, int hotspotX, int hotspotY) {
        this.regionName = regionName;
        this.fallbackName = fallbackName;
        this.hotspotX = hotspotX;
        this.hotspotY = hotspotY;
        this.systemCursor = null;
    }

    Cursors(Cursor.SystemCursor systemCursor) {
        this.regionName = null;
        this.fallbackName = null;
        this.hotspotX = 0;
        this.hotspotY = 0;
        this.systemCursor = systemCursor;
    }

    public int getCursorWidth() {
        return cursorWidth;
    }

    public int getCursorHeight() {
        return cursorHeight;
    }

    /**
     * Last cursor accepted by set, or SYSTEM when the requested one had no cursor built; it is
     * tracked even in Software mode so draw knows what to paint.
     */
    public static Cursors current = SYSTEM;

    /**
     * Cached because values() returns a new array on each call.
     */
    private static final Cursors[] values = values();

    /**
     * -1 matches no real scale factor, so the first initialize and the first one after invalidate
     * always rebuild.
     */
    private static int currentUpscale = -1;

    private static PulpHeroSettings.CursorMode currentMode = PulpHeroSettings.CursorMode.Default;

    public static void set(Cursors cursor) {
        // Repeated calls with the active cursor do nothing, so a mode change alone does not
        // reapply it.
        if (current == cursor) return;
        if (cursor.cursor != null) {
            // In Software mode the platform cursor is left as it is and only current changes; draw
            // paints the cursor instead.
            if (currentMode != PulpHeroSettings.CursorMode.Software) {
                Gdx.graphics.setCursor(cursor.cursor);
            }
            current = cursor;
        } else if (cursor.systemCursor != null) {
            if (currentMode != PulpHeroSettings.CursorMode.Software) {
                Gdx.graphics.setSystemCursor(cursor.systemCursor);
            }
            current = cursor;
        } else {
            // A region cursor with nothing built yet, for example before initialize or after
            // dispose, is shown and recorded as SYSTEM.
            if (currentMode != PulpHeroSettings.CursorMode.Software) {
                Gdx.graphics.setSystemCursor(SYSTEM.systemCursor);
            }
            current = SYSTEM;
        }
    }

    public static void draw(Batch batch, float x, float y) {
        checkDebugInput();
        // SYSTEM has no region, so nothing is drawn for it even in Software mode.
        if (currentMode == PulpHeroSettings.CursorMode.Software && current.region != null) {
            batch.begin();
            batch.setColor(Color.WHITE);
            // x, y is taken as the cursor's top-left corner in y-up coordinates, so the region is
            // moved down by its height; it is drawn at its unscaled size, not multiplied by the
            // upscale factor.
            batch.draw(current.region, x, y - current.cursorHeight);
            batch.end();
        }
    }

    /** @return true if the upscale factor was changed and the cursor textures re-upscaled */
    public static boolean initialize(int pixelUpscale, PulpHeroSettings.CursorMode mode) {
        // Only the scale factor is compared, so a new mode with the same scale is ignored unless
        // invalidate ran first.
        if (pixelUpscale == currentUpscale) return false;

        // dispose resets current to SYSTEM, so the cursor in use is saved here and restored at the
        // end.
        Cursors currentBeforeDispose = Cursors.current;
        dispose();
        int loaded = 0;
        boolean fallback = mode == PulpHeroSettings.CursorMode.Fallback;
        // Starting at 32 keeps the shared size at no less than 32 times the scale.
        int w = 32, h = 32;
        for (Cursors cursor : values) {
            if (cursor.regionName != null) {
                String regionName = fallback? cursor.fallbackName : cursor.regionName;
                TextureRegion region = Graphics.assets.uiSkin.getRegion(regionName);
                cursor.region = region;
                w = Math.max(w, region.getRegionWidth());
                h = Math.max(h, region.getRegionHeight());
            }
        }
        // Example: regions up to 20x16 at scale 3 give 32*3 = 96 on both axes, rounded up to 128,
        // so every cursor becomes a 128x128 pixmap.
        w = MathUtils.nextPowerOfTwo(w * pixelUpscale);
        h = MathUtils.nextPowerOfTwo(h * pixelUpscale);
        int size = Math.max(w, h);
        for (Cursors cursor : values) {
            if (cursor.region != null) {
                TextureRegion region = cursor.region;
                cursor.cursorWidth = region.getRegionWidth();
                cursor.cursorHeight = region.getRegionHeight();
                Pixmap src = Graphics.assets.uiSkinExtrasPixmap;
                Pixmap dst = PixmapUtils.create(size, size, Pixmap.Format.RGBA8888);
                dst.setFilter(Pixmap.Filter.NearestNeighbour);
                // Region coordinates are read from uiSkinExtrasPixmap, so the skin regions must
                // sit at the same positions in that pixmap; the pixels are scaled with
                // nearest-neighbour into the top-left corner.
                dst.drawPixmap(
                        src,
                        region.getRegionX(), region.getRegionY(),
                        cursor.cursorWidth, cursor.cursorHeight,
                        0, 0,
                        cursor.cursorWidth * pixelUpscale, cursor.cursorHeight * pixelUpscale
                );
                // The hotspot is scaled along with the image; the pixmap is disposed right after
                // the cursor is made from it.
                cursor.cursor = Gdx.graphics.newCursor(
                        dst,
                        cursor.hotspotX * pixelUpscale, cursor.hotspotY * pixelUpscale
                );
                dst.dispose();
                loaded++;
            }
        }
        // The mode is stored before set so the restored cursor is applied or skipped according to
        // the new mode.
        currentMode = mode;
        Cursors.set(currentBeforeDispose);
        currentUpscale = pixelUpscale;
        Graphics.log.info("{} cursors loaded, scale={}, mode={}", loaded, pixelUpscale, mode.name());
        return true;
    }

    public static void dispose() {
        // Switches to the system arrow first so none of the hardware cursors being disposed is
        // still the active one; regions are cleared too, so draw shows nothing until the next
        // initialize.
        Cursors.set(Cursors.SYSTEM);
        for (Cursors cursor : values) {
            if (cursor.cursor != null) {
                cursor.cursor.dispose();
                cursor.cursor = null;
            }
            cursor.region = null;
        }
    }

    /** @apiNote causes cursor graphics to be reloaded with the next call to {@link #initialize(int, PulpHeroSettings.CursorMode)} */
    public static void invalidate() {
        // Only marks the cursors stale; nothing is released or reloaded until initialize is called
        // again.
        currentUpscale = -1;
    }

    /** Ctrl+M toggles between the default and the software cursor. */
    private static void checkDebugInput() {
        if ((Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT))
                && Gdx.input.isKeyJustPressed(Input.Keys.M)) {
            PulpHeroSettings.VisualOptions visuals = PulpHero.settings.visuals;
            // Fallback or any other mode is left unchanged here, but the cursors are still
            // invalidated below.
            switch (visuals.cursor) {
            case Default:
                visuals.cursor = PulpHeroSettings.CursorMode.Software;
                break;

            case Software:
                visuals.cursor = PulpHeroSettings.CursorMode.Default;
                break;
            }
            Cursors.invalidate();
        }
    }
}
