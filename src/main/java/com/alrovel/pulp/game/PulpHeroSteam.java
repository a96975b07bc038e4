package com.alrovel.pulp.game;

import com.badlogic.gdx.utils.Host;
import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamAPIWarningMessageHook;
import com.codedisaster.steamworks.SteamException;
import com.codedisaster.steamworks.SteamUtils;
import com.codedisaster.steamworks.SteamUtilsCallback;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;
import com.alrovel.pulp.game.progress.GameStatsType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.lwjgl.system.Library;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the PulpHeroSocial interface for Steam.
 *
 * This class is solely responsible for interacting with the Steamworks4j library.
 *
 * Functionality is split up into different helper classes for features like
 * achievements, remote saving or screenshots.
 */
public class PulpHeroSteam implements PulpHeroSocial
{
    private boolean enabled;
    private static boolean librariesLoaded = false;
    private static boolean librariesLoadAttempted = false;

    private PulpHeroSteamScreenshots screenshots;
    private PulpHeroSteamUserStats userStats;
    private PulpHeroSteamRemoteStorage remoteStorage;
    private SteamUtils utils;

    private static final Logger LOG = LoggerFactory.getLogger("Steam");

    /**
     * Loads the required native library (.dll/.so) files, attempting this only once.
     *
     * @return whether the libraries were loaded
     */
    private static boolean loadLibraries()
    {
        // The result is cached, failures included, so later calls return it without retrying.
        if(!librariesLoadAttempted)
        {
            // Release builds on Windows load the native libraries through LWJGL
            // by their plain names.
            if(PulpHeroVersion.RELEASE && Host.os == Host.OS.Windows)
            {
                try
                {
                    Library.loadSystem("com.codedisaster.steamworks", "steam_api64");
                    Library.loadSystem("com.codedisaster.steamworks", "steamworks4j64");

                    librariesLoaded = true;

                    // The libraries are already loaded, so Steamworks4j must not load them again.
                    SteamAPI.skipLoadLibraries();
                }
                catch(Throwable t)
                {
                    t.printStackTrace();
                    librariesLoaded = false;
                }
            }
            else
            {
                try
                {
                    SteamAPI.loadLibraries();
                    librariesLoaded = true;
                }
                catch(SteamException e)
                {
                    e.printStackTrace();
                    librariesLoaded = false;
                }
            }

            librariesLoadAttempted = true;
        }

        return librariesLoaded;
    }


    /**
     * Tries to restart the game from Steam.
     *
     * @return false if the app is not run from Steam or the libraries could not be loaded,
     *         otherwise see SteamAPI#restartAppIfNecessary result.
     */
    public static boolean restartAppIfNecessary(boolean runFromSteam)
    {
        if(!runFromSteam)
            return false;

        // Requires the native libraries; if they fail to load, the game goes on without a restart.
        if(!loadLibraries())
            return false;

        try
        {
            return SteamAPI.restartAppIfNecessary(546430);
        }
        catch(SteamException e)
        {
            e.printStackTrace();
            return false;
        }
    }


    public PulpHeroSteam(boolean runFromSteam)
    {
        // Library loading is deferred until initialize()
        enabled = runFromSteam;
    }


    @Override
    public void initialize()
    {
        // Stays enabled only if the libraries load and SteamAPI.init succeeds. The helpers exist
        // only then, so every method checks enabled first.
        enabled = enabled && loadLibraries();

        if(!enabled)
            return;

        try
        {
            enabled = SteamAPI.init();
            SteamAPI.printDebugInfo(System.out);
        } 
        catch (SteamException e)
        {
            enabled = false;
            e.printStackTrace();
        }

        if(!enabled)
            return;

        screenshots = new PulpHeroSteamScreenshots();
        userStats = new PulpHeroSteamUserStats();
        remoteStorage = new PulpHeroSteamRemoteStorage();
        utils = new SteamUtils(new UtilsCallback());
        utils.setWarningMessageHook(warningMessageHook);
    }


    @Override
    public void shutdown()
    {
        if(!enabled)
            return;

        // wait for asynchronous stats store
        try
        {
            // Stats are stored asynchronously and the completion arrives through a callback, so
            // callbacks are pumped while waiting.
            CountDownLatch latch = new CountDownLatch(1);
            userStats.storeStats(latch::countDown);

            // Up to 21 waits of 100 ms, about 2.1 seconds, before giving up and disposing anyway.
            int timeout = 20;
            boolean done;

            do
            {
                SteamAPI.runCallbacks();
                done = latch.await(100, TimeUnit.MILLISECONDS);
                timeout--;
            }
            while(!done && timeout >= 0);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }

        // the helpers are disposed explicitly
        screenshots.dispose();
        userStats.dispose();
        remoteStorage.dispose();
        utils.dispose();

        SteamAPI.shutdown();
    }


    @Override
    public void update()
    {
        if(!enabled)
            return;

        // Callbacks are pumped only while the Steam client is running.
        if(SteamAPI.isSteamRunning())
            SteamAPI.runCallbacks();
    }


    @Override
    public void requestStatsAndAchievements()
    {
        if(!enabled)
            return;

        userStats.requestStatsAndAchievements();
    }


    @Override
    public void adjustStat(GameStatsType type, int delta)
    {
        if(!enabled)
            return;

        userStats.adjustStat(type, delta);
    }


    @Override
    public int synchronizeSaves()
    {
        // Reports 0 when Steam is disabled.
        if(!enabled)
            return 0;

        return remoteStorage.synchronizeSaves();
    }


    @Override
    public void save(GameSaveSlot slot)
    {
        if(!enabled)
            return;

        remoteStorage.save(slot);
    }


    @Override
    public boolean deleteSave(GameSaveSlotIndex slotIndex)
    {
        // With Steam disabled there is no remote copy, so deletion counts as successful.
        if(!enabled)
            return true;

        return remoteStorage.deleteSave(slotIndex);
    }


    private final SteamAPIWarningMessageHook warningMessageHook = (severity, message) ->
            LOG.warn("({}) {}", severity, message);


    private class UtilsCallback implements SteamUtilsCallback
    {
        @Override
        public void onSteamShutdown()
        {
            // Only logged; the game is not shut down from here.
            LOG.info("shutdown requested by Steam client");
        }
    }
}
