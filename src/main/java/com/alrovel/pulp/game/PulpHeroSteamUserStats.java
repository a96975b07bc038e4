/*
 * Mirrors the game's counter stats and achievements onto Steam user stats and pushes local changes
 * back to Steam. requestStatsAndAchievements rebuilds the local tables from GameStatsType and the
 * achievement list, then asks Steam for the current values. onUserStatsReceived fills those values
 * in and sets hasStatsReceived. After that, adjustStat updates one counter or toggle achievement,
 * stores it, and rechecks every achievement's conditions. Each store request sets the callback
 * that onUserStatsStored runs once and then resets to a no-op.
 */
package com.alrovel.pulp.game;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.codedisaster.steamworks.SteamID;
import com.codedisaster.steamworks.SteamLeaderboardEntriesHandle;
import com.codedisaster.steamworks.SteamLeaderboardHandle;
import com.codedisaster.steamworks.SteamResult;
import com.codedisaster.steamworks.SteamUserStats;
import com.codedisaster.steamworks.SteamUserStatsCallback;
import com.alrovel.pulp.game.progress.GameStatsSubtype;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.game.progress.achievements.AchievementCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PulpHeroSteamUserStats implements SteamUserStatsCallback, Disposable {

    private static class SteamStat {
        /**
         * Compared with the value Steam holds under VERSION_NAME when stats arrive; a mismatch
         * resets all stats.
         */
        static final int VERSION = 2;
        static final String VERSION_NAME = "STATS_VERSION";

        final GameStatsType type;
        /**
         * Running total, loaded from Steam on receive and raised by adjustStat before being sent
         * with setStatI.
         */
        int value;

        SteamStat(GameStatsType type) {
            this.type = type;
        }
    }

    private static class SteamAchievement {
        static final int VERSION = 2;
        static final String VERSION_NAME = "ACHIEVEMENTS_VERSION";

        final Achievement type;
        /**
         * Cached unlock state, so already unlocked achievements are skipped instead of being set
         * again.
         */
        boolean fulfilled;

        SteamAchievement(Achievement type) {
            this.type = type;
        }
    }

    private final SteamUserStats api;
    private final ObjectMap<GameStatsType, SteamStat> statsByType = new ObjectMap<>();
    private final ObjectMap<String, SteamAchievement> achievementsByName = new ObjectMap<>();
    /**
     * Keyed by the stat type of each achievement's first condition; if two achievements share that
     * type, the later put replaces the earlier one.
     */
    private final ObjectMap<GameStatsType, SteamAchievement> achievementsByStat = new ObjectMap<>();
    /**
     * A second store request made before Steam answers replaces the earlier callback, so only the
     * last one runs.
     */
    private Runnable statsStoreCallback = Functions.NOOP_RUNNABLE;
    /**
     * Stays false until a successful receive, which keeps validateAllAchievements from acting on
     * unloaded fulfilled flags.
     */
    private boolean hasStatsReceived = false;

    private static final Logger LOG = LoggerFactory.getLogger("Steam");

    PulpHeroSteamUserStats() {
        api = new SteamUserStats(this);
    }

    @Override
    public void dispose() {
        api.dispose();
    }

    /**
     * Call this before adjustStat. Clearing the maps drops cached values and flags until Steam
     * answers. Only Counter subtypes get a SteamStat, and achievements without conditions are
     * absent from achievementsByStat.
     */
    void requestStatsAndAchievements() {
        statsByType.clear();
        GameStatsType.forEach(type -> {
            if (type.subtype != GameStatsSubtype.Counter) return;
            statsByType.put(type, new SteamStat(type));
        });

        achievementsByName.clear();
        for (Achievement type : PulpHero.achievements.getAchievements()) {
            achievementsByName.put(type.id, new SteamAchievement(type));
        }

        achievementsByStat.clear();
        for (SteamAchievement achievement : achievementsByName.values()) {
            AchievementCondition[] conditions = achievement.type.conditions;
            if (conditions == null || conditions.length == 0) continue;
            final GameStatsType statsType = conditions[0].type;
            achievementsByStat.put(statsType, achievement);
        }

        // Asynchronous; the results arrive in onUserStatsReceived.
        api.requestCurrentStats();
    }

    /**
     * Toggle stats unlock their mapped achievement and Counter stats add amount to the running
     * total. Any other subtype returns early and skips revalidation.
     */
    void adjustStat(GameStatsType type, int amount) {
        switch (type.subtype) {
            case Toggle: {
                final SteamAchievement achievement = achievementsByStat.get(type);
                if (achievement != null) {
                    if (achievement.fulfilled) break;
                    if (api.setAchievement(achievement.type.id)) {
                        storeStats();
                        achievement.fulfilled = true;
                    } else {
                        LOG.warn("failed to set Steam achievement '{}'", achievement.type.id);
                    }
                } else {
                    LOG.error("no Steam achievement found for '{}'", type.name());
                }
                break;
            }
            case Counter: {
                final SteamStat stat = statsByType.get(type);
                if (stat != null) {
                    // For example, a stored value of 4 with amount 1 sends 5 to Steam.
                    stat.value += amount;
                    if (api.setStatI(type.name(), stat.value)) {
                        storeStats();
                    } else {
                        LOG.warn("failed to set Steam user stat '{}' = {}", type.name(), stat.value);
                    }
                } else {
                    LOG.error("no Steam user stat found for '{}'", type.name());
                }
                break;
            }
            default: return;
        }
        // Runs after both branches, failures included, so achievements whose conditions are now
        // met get unlocked too.
        validateAllAchievements();
    }

    private void storeStats() {
        storeStats(Functions.NOOP_RUNNABLE);
    }

    /**
     * The callback runs when Steam reports the store, whatever its result.
     */
    void storeStats(Runnable callback) {
        statsStoreCallback = callback;
        api.storeStats();
    }

    private void validateAllAchievements() {
        if (!hasStatsReceived) return;

        int unlocked = 0;
        for (ObjectMap.Entry<String, SteamAchievement> entry : achievementsByName) {
            final SteamAchievement achievement = entry.value;
            if (achievement.fulfilled) continue;
            if (!achievement.type.areConditionsMet()) continue;
            // A failed set is skipped and not counted toward the store below.
            if (!api.setAchievement(achievement.type.id)) continue;
            unlocked++;
        }

        // One store covers every achievement unlocked in this pass.
        if (unlocked > 0) {
            storeStats();
        }
    }

    @Override
    public void onUserStatsReceived(long gameId, SteamID steamIDUser, SteamResult result) {
        if (result == SteamResult.OK) {
            // The default equals VERSION, so a missing version stat counts as current and causes
            // no reset.
            final int statVersion = api.getStatI(SteamStat.VERSION_NAME, SteamStat.VERSION);
            final boolean resetStats = statVersion != SteamStat.VERSION;
            final int achievementsVersion = api.getStatI(SteamAchievement.VERSION_NAME, SteamAchievement.VERSION);
            final boolean resetAchievements = achievementsVersion != SteamAchievement.VERSION;

            if (resetStats) {
                LOG.info("resetting user stats (with achievements: {})", resetAchievements);
                // Passing true also clears achievements, so both versions are handled in one call.
                api.resetAllStats(resetAchievements);
            } else if (resetAchievements) {
                LOG.info("resetting achievements");
                // Only achievements known locally are cleared.
                for (SteamAchievement achievement : achievementsByName.values()) {
                    api.clearAchievement(achievement.type.id);
                }
            }
            // Writing both versions back means the next receive finds them matching and does not
            // reset again.
            if (resetStats || resetAchievements) {
                api.setStatI(SteamStat.VERSION_NAME, SteamStat.VERSION);
                api.setStatI(SteamAchievement.VERSION_NAME, SteamAchievement.VERSION);
                api.storeStats();
            }

            // Read after any reset, so a cleared or missing stat loads as 0.
            for (SteamStat stat : statsByType.values()) {
                stat.value = api.getStatI(stat.type.name(), 0);
            }

            for (SteamAchievement achievement : achievementsByName.values()) {
                achievement.fulfilled = api.isAchieved(achievement.type.id, false);
            }

            hasStatsReceived = true;
        } else {
            LOG.error("onUserStatsReceived() with error: {}", result.name());
            // On failure validation stays disabled until a later successful receive.
            hasStatsReceived = false;
        }
    }

    @Override
    public void onUserStatsStored(long gameId, SteamResult result) {
        statsStoreCallback.run();
        statsStoreCallback = Functions.NOOP_RUNNABLE;
    }

    @Override
    public void onUserStatsUnloaded(SteamID steamIDUser) {}

    @Override
    public void onUserAchievementStored(long gameId, boolean isGroupAchievement, String achievementName, int curProgress, int maxProgress) {}

    @Override
    public void onLeaderboardFindResult(SteamLeaderboardHandle leaderboard, boolean found) {}

    @Override
    public void onLeaderboardScoresDownloaded(SteamLeaderboardHandle leaderboard, SteamLeaderboardEntriesHandle entries, int numEntries) {}

    @Override
    public void onLeaderboardScoreUploaded(boolean success, SteamLeaderboardHandle leaderboard, int score, boolean scoreChanged, int globalRankNew, int globalRankPrevious) {}

    @Override
    public void onGlobalStatsReceived(long gameId, SteamResult result) {}
}
