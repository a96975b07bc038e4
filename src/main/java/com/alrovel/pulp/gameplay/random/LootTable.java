/*
 * Picks weighted random items. Each added drop claims the next slice of a running weight total,
 * and evaluate() rolls a number and returns the entry whose slice contains it. With drop tracking
 * on, each entry also carries a remaining count that evaluate() decrements. Depleted entries are
 * skipped, and the table reports empty once every count reaches zero. An optional filter rejects
 * picks and forces a reroll, with a fallback to an unfiltered pick.
 */
package com.alrovel.pulp.gameplay.random;

import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.random.XoRoShiRo128Plus;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;

public class LootTable<T> {

    private Array<LootTableEntry<T>> lootTableEntries = new Array<>();

    private RandomNumbers random;

    /**
     * Running total of all weights; it is also where the next entry's range begins.
     */
    private int oddSum;

    private boolean trackDropNumbers;

    public LootTable(boolean trackDropNumbers) {
        this(trackDropNumbers, new RandomNumbers(new XoRoShiRo128Plus(MathUtils.random.nextLong(), MathUtils.random.nextLong())));
    }

    public LootTable(boolean trackDropNumbers, RandomNumbers random) {
        this.random = random;
        this.trackDropNumbers = trackDropNumbers;
    }

    public void setRandom(RandomNumbers random) {
        this.random = random;
    }

    public void addDrop(T drop, int weight, int number) {

        LootTableEntry<T> entry = new LootTableEntry<>();

        entry.drop = drop;

        // Ranges are half-open [begin, end): weights 3 then 5 give [0,3) and [3,8) with oddSum 8.
        // A weight of 0 yields an empty range that no roll matches.
        entry.dropRangeBegin = oddSum;

        oddSum += weight;

        entry.dropRangeEnd = oddSum;

        // If tracking is off when the drop is added, its count stays 0. Turning tracking on later
        // then makes hasDropsLeft() false and evaluate() return null.
        if (trackDropNumbers) entry.dropNumber = number;

        lootTableEntries.add(entry);
    }


    /**
     * The weight doubles as the number of times this drop can be given out.
     */
    public void addDrop(T drop, int weight) {
        addDrop(drop, weight, weight);
    }

    public void addAll(Array<T> drops, int dropWeight) {
        for (T drop : drops) {
            addDrop(drop, dropWeight);
        }
    }

    public T evaluate() {
      return evaluate(null);
    }

    public T evaluate(Function<T, Boolean> filter) {

        if (trackDropNumbers && !hasDropsLeft()) {
            PulpHero.log.info("No more drops left in LootTable. Returning null.");
            return null;
        }

        if (oddSum <= 0) {
            return null;
        }

        int maxExcludeMatches = 20;

        while (maxExcludeMatches > 0) {

            int roll = random.nextInt(oddSum-1);

            for (int i = 0; i < lootTableEntries.size; i++) {

                LootTableEntry<T> entry = lootTableEntries.get(i);

                if (trackDropNumbers && entry.dropNumber <= 0) continue;

                if (entry.dropRangeBegin <= roll && roll < entry.dropRangeEnd) {

                    // A filter returning true rejects the entry. Each rejection spends one of the
                    // 20 retries and forces a fresh roll.
                    if (filter != null && filter.apply(entry.drop)) {
                        maxExcludeMatches--;
                        continue;
                    }

                    if (trackDropNumbers) entry.dropNumber--;

                    return entry.drop;
                }
            }
        }

        // After 20 rejections the pick is repeated with no filter, so the result can be an item
        // the filter excluded.
        if (maxExcludeMatches == 0) {
            PulpHero.log.warn("No drop found because of exclude rules. May cause unexpected results.");
            return evaluate(null);
        }

        return null;
    }

    public void manuallyReduce(T drop) {
        if (!trackDropNumbers) return;

        for (int i = 0; i < lootTableEntries.size; i++) {

            LootTableEntry<T> entry = lootTableEntries.get(i);

            // Matches by identity, and every entry holding that same instance loses one from its
            // count.
            if (entry.drop == drop ) {
                entry.dropNumber--;
            }
        }
    }

    public boolean hasDropsLeft() {
        // Reads the counts whether or not tracking is enabled.
        for (int i = 0; i < lootTableEntries.size; i++) {

            LootTableEntry<T> entry = lootTableEntries.get(i);

            if (entry.dropNumber > 0 ) {
                return true;
            }
        }
        return false;
    }

    public Array<LootTableEntry<T>> getLootTableEntries() {
        return lootTableEntries;
    }

    public void clear() {
        lootTableEntries.clear();
        // Resetting oddSum lets newly added drops start again at range 0.
        oddSum = 0;
    }


    public void setTrackDropNumbers(boolean trackDropNumbers) {
        this.trackDropNumbers = trackDropNumbers;
    }

    private static class LootTableEntry<T> {
        int dropRangeBegin;
        int dropRangeEnd;
        int dropNumber;

        T drop;
    }
}
