package com.alrovel.pulp.audio;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;

/**
 * A round robin sound that only plays a certain percentage of the time.
 */
public class ChanceRoundRobinSound extends RoundRobinSound {

    private ChanceRoundRobinSoundData chanceData;

    /**
     * The chance that a play goes through. A call is skipped unless the random draw is below it,
     * so 0.5 lets about half through.
     */
    public static class ChanceRoundRobinSoundData extends RoundRobinSoundData {
        @JsonSerialize public float chance = .5f;
    }

    public ChanceRoundRobinSound(ChanceRoundRobinSoundData chanceData) {
        super(chanceData);
        this.chanceData = chanceData;
    }

    @Override
    public void play(int index) {
        // Only play at the configured chance
        if (PulpHero.volatileRandom.nextFloat() < chanceData.chance) {
            super.play(index);
        }
    }
}
