/*
 * Takes over Steam screenshot requests for the game. When Steam asks for a screenshot, the current
 * backbuffer is captured, flipped and handed to Steam, and dispose releases the Steam screenshots
 * interface.
 */
package com.alrovel.pulp.game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapUtils;
import com.badlogic.gdx.utils.Disposable;
import com.codedisaster.steamworks.SteamResult;
import com.codedisaster.steamworks.SteamScreenshotHandle;
import com.codedisaster.steamworks.SteamScreenshots;
import com.codedisaster.steamworks.SteamScreenshotsCallback;
import com.alrovel.pulp.graphics.Graphics;

class PulpHeroSteamScreenshots implements SteamScreenshotsCallback, Disposable
{
    private final SteamScreenshots api;

    PulpHeroSteamScreenshots()
    {
        api = new SteamScreenshots(this);
        api.hookScreenshots(true);
    }

    @Override
    public void dispose()
    {
        api.dispose();
    }


    @Override
    public void onScreenshotReady(SteamScreenshotHandle local, SteamResult result)
    {

    }


    /**
     * Called after pressing Steams' default Screenshot hotkey or after calling 'requestScreenshot'
     */
    @Override
    public void onScreenshotRequested()
    {
        // Before a renderer exists, a request is ignored and no image is written.
        if(Graphics.renderer == null)
            return;

        Pixmap pixmap = Graphics.renderer.captureBackbuffer();
        // Rows are flipped vertically before writing, and the pixmap is disposed only after
        // writeScreenshot has read its pixels.
        PixmapUtils.flipY(pixmap);
        api.writeScreenshot(pixmap.getPixels(), pixmap.getWidth(), pixmap.getHeight());
        pixmap.dispose();
    }
}
