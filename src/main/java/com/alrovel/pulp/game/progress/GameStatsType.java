/*
 * Every tracked game stat, each given a subtype by the constructor it uses. No arguments gives a
 * Counter, a GameStatsSubtype argument gives that subtype, and string arguments give a CodexUnlock
 * that holds those entity id prefixes. byName and byEntityId map strings back to constants and
 * fall back to Unknown. forEach visits every constant in declaration order through a cached array.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.function.Consumer;

public enum GameStatsType {
    /**
     * The fallback returned by both lookups when nothing matches.
     */
    Unknown,

    NaziKills,
    UndeadKills,
    ZombieKills,

    BleedKills,
    DoubleShotKills,
    AmbushKills,
    BurstKills,
    BlastKills,
    LanceKills,

    SingleShotKills,
    SniperKills,
    PistolKills,
    ShotgunKills,
    KnifeKills,
    DisintegratorKills,
    RifleKills,

    Evades,
    Misses,
    CriticalHits,

    FoundFenris(GameStatsSubtype.Toggle),
    FoundDonut(GameStatsSubtype.Toggle),

    AdventureFailures,

    MoneyCollected,
    WatchesSold,
    TrashSold,

    TwoKillsInOne(GameStatsSubtype.Toggle),
    ThreeKillsInOne(GameStatsSubtype.Toggle),
    FourKillsInOne(GameStatsSubtype.Toggle),

    HealthRestored,
    ArmorRestored,
    RevivedCharacter,
    CharacterRecruited,
    UsedRestingPlace,
    FoundDisintegrator(GameStatsSubtype.Toggle),
    FoundLegendaryItems,
    TravelledNodesCount,

    FinishAdventure01(GameStatsSubtype.Toggle),
    FinishAdventure02(GameStatsSubtype.Toggle),
    FinishAdventure03(GameStatsSubtype.Toggle),
    FinishAdventure05(GameStatsSubtype.Toggle),
    FinishAdventure06(GameStatsSubtype.Toggle),
    FinishAdventure03WomenOnly(GameStatsSubtype.Toggle),

    SickBeduinCamel(GameStatsSubtype.Toggle),
    TankLeak,
    AloneRescue(GameStatsSubtype.Toggle),
    FriendlyBeduins(GameStatsSubtype.Toggle),
    StargateFragment(GameStatsSubtype.Toggle),
    DeadNaziCourier(GameStatsSubtype.Toggle),
    LostRockTemple(GameStatsSubtype.Toggle),
    UnholyVault(GameStatsSubtype.Toggle),
    TarantulaCorpse(GameStatsSubtype.Toggle),
    MurderousIdol(GameStatsSubtype.Toggle),

    Adventure01Clue01(GameStatsSubtype.Toggle),
    Adventure01Clue03(GameStatsSubtype.Toggle),
    Adventure02Clue01(GameStatsSubtype.Toggle),
    Adventure02Clue02(GameStatsSubtype.Toggle),
    Adventure02Clue03(GameStatsSubtype.Toggle),
    Adventure03MapArrival02(GameStatsSubtype.Toggle),
    Adventure05Clue01(GameStatsSubtype.Toggle),
    Adventure05Clue02(GameStatsSubtype.Toggle),
    Adventure05Clue03(GameStatsSubtype.Toggle),
    Adventure06Clue01(GameStatsSubtype.Toggle),

    /**
     * These use the String varargs constructor, so each is a CodexUnlock with one entity id
     * prefix.
     */
    Infanterist("infantrist"),
    Dog("dog"),
    Shotgunner("shotgunner"),
    Sniper("sniper"),
    Medic("medic"),
    Officer("officer"),
    EliteDog("eliteDog"),
    Teslaborg("eliteInfantrist"),
    Cultist("cultist"),
    Zombie("zombie"),
    Infected("infected"),
    Sporebearer("sporeBearer"),
    HighPriestess("necromancer");

    public final GameStatsSubtype subtype;
    /**
     * Null for every constant that is not a CodexUnlock; byEntityId reads it only for CodexUnlock
     * constants.
     */
    private final String[] entityIds;
    GameStatsType() {
        this(GameStatsSubtype.Counter, null);
    }
    GameStatsType(GameStatsSubtype subtype) {
        this(subtype, null);
    }
    /**
     * A single GameStatsSubtype argument selects the constructor above, so only string arguments
     * reach this one.
     */
    GameStatsType(String... entityIds) {
        this(GameStatsSubtype.CodexUnlock, entityIds);
    }
    GameStatsType(GameStatsSubtype subtype, String[] entityIds) {
        this.subtype = subtype;
        this.entityIds = entityIds;
    }

    public static GameStatsType byName(String name) {
        for(GameStatsType value : values) {
            // The match is exact and case-sensitive on the constant name; a null name throws a
            // NullPointerException.
            if (name.equals(value.name())) return value;
        }
        return Unknown;
    }
    /**
     * Prefix match in declaration order, where the first hit wins. For "infected_2", the earlier
     * ids "zombie" and others fail startsWith and "infected" matches, giving Infected.
     */
    public static GameStatsType byEntityId(String entityId) {
        for(GameStatsType value : values) {
            if (value.subtype == GameStatsSubtype.CodexUnlock) {
                for(String id : value.entityIds) {
                    if (entityId.startsWith(id)) return value;
                }
            }
        }
        return Unknown;
    }
    /**
     * Declared after the constants, so it is filled once the enum constants exist and is reused
     * instead of cloning values() on each call.
     */
    private static final GameStatsType[] values = values();
    public static void forEach(Consumer<GameStatsType> consumer) {
        for(GameStatsType value : values) {
            consumer.accept(value);
        }
    }
}
