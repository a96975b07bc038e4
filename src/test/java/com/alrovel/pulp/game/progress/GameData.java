/*
 * Fills the PulpHero statics with the shipped weapons, items, armors, balancing, perks and player
 * characters, read from the project's assets folder, so tests can build profiles without starting
 * the game. Call load before anything that reads those statics. Each call replaces what an earlier
 * call or test put there.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.files.FileHandle;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSteam;
import com.alrovel.pulp.gameplay.data.Armors;
import com.alrovel.pulp.gameplay.data.Entities;
import com.alrovel.pulp.gameplay.data.EntityList;
import com.alrovel.pulp.gameplay.data.ExperienceProgression;
import com.alrovel.pulp.gameplay.data.Items;
import com.alrovel.pulp.gameplay.data.PerkTrees;
import com.alrovel.pulp.gameplay.data.Perks;
import com.alrovel.pulp.gameplay.data.ResourceBalancing;
import com.alrovel.pulp.gameplay.data.Weapons;

/**
 * Loads the shipped data a profile needs (units and what they carry), from the assets folder of
 * the project, the way PulpHero.initializeGameAssets does; Steam stays off.
 */
public class GameData {

    /**
     * The handle wraps a plain relative path, so it resolves against the working directory. Tests
     * must therefore run from the folder that holds assets.
     */
    public static FileHandle asset(String path) {
        return new FileHandle("assets/" + path);
    }

    public static void load() {
        // The class cache is set up first, before any reader below runs.
        ClassCache.setup(PulpHero.class);
        PulpHero.social = new PulpHeroSteam(false);
        PulpHero.weapons = Weapons.loadAll(asset("config/items/weapon/"), 1, 1);
        PulpHero.items = Items.loadAll(asset("config/items/item/"));
        PulpHero.armors = Armors.loadAll(asset("config/items/armor/"), 1);
        PulpHero.experienceProgression = ExperienceProgression.readJson(asset("config/balancing/experienceProgression.json"));
        PulpHero.resourceBalancing = ResourceBalancing.readJson(asset("config/balancing/resourceBalancing.json"));
        PulpHero.perks = Perks.readAll(asset("config/perks/"));
        PulpHero.perkTrees = PerkTrees.readJson(asset("config/perkTrees/perkTrees.json"));
        // A fresh Entities replaces any earlier one. Only the player-character list is registered
        // in it.
        PulpHero.entities = new Entities();
        PulpHero.entities.addEntityList(EntityList.EntityListType.PlayerCharacters,
                EntityList.readJson(asset("config/units/characters.json"), 1, 1));
    }
}
