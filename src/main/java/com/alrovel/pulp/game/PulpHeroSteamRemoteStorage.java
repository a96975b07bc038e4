package com.alrovel.pulp.game;

import com.badlogic.gdx.utils.Disposable;
import com.codedisaster.steamworks.SteamRemoteStorage;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;
import com.alrovel.pulp.game.progress.SteamGameSaves;

/**
 * Mirrors the local save slots to Steam Cloud. The matching of local slots and cloud saves is
 * done by SteamGameSaves on top of the remote storage API.
 */
class PulpHeroSteamRemoteStorage implements Disposable
{
    private final SteamRemoteStorage api;
    private final SteamGameSaves saves;

    PulpHeroSteamRemoteStorage()
    {
        api = new SteamRemoteStorage();
        saves = new SteamGameSaves(api);
    }

    @Override
    public void dispose()
    {
        api.dispose();
    }

    /**
     * @return number of cloud saves copied to local slots
     */
    int synchronizeSaves()
    {
        return saves.synchronizeSaves();
    }

    void save(GameSaveSlot slot)
    {
        saves.save(slot);
    }

    boolean deleteSave(GameSaveSlotIndex slotIndex)
    {
        return saves.delete(slotIndex);
    }
}
