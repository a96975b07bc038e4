/*
 * Base for seeded level generators. The public generateLevel builds a XoRoShiRo128Plus from a
 * two-long seed, wraps it in the shared random field and logs the set and seed. It then runs the
 * subclass's package-private generateLevel(set), which must assign levelOutput. Finally it writes
 * the generator's state into that output's seed array.
 */
package com.alrovel.pulp.game.generator.generator;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.random.XoRoShiRo128Plus;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;

public abstract class LevelGenerator<T extends LevelGeneratorConfig> {

    protected T config;
    protected LevelGeneratorOutput levelOutput;
    protected RandomNumbers random;

    private XoRoShiRo128Plus prng;

    public LevelGenerator() {
    }

    public LevelGeneratorOutput generateLevel(String set, long[] seed) {
        prng = new XoRoShiRo128Plus(seed[0], seed[1]);
        random = new RandomNumbers(prng);

        PulpHero.log.info("=== generating level ===========================================================");
        PulpHero.log.info("generator: {}", set);
        PulpHero.log.info("seed: {}, {}", seed[0], seed[1]);
        PulpHero.log.info("================================================================================");

        LevelGeneratorOutput result = generateLevel(set);

        // Runs after the subclass pass, so levelOutput.seed gets what getSeed reports once all
        // draws are done, not the seed passed in.
        prng.getSeed(levelOutput.seed);

        return result;
    }

    abstract LevelGeneratorOutput generateLevel(String set);

    public void setConfig(T config) {
        this.config = config;
    }

    public void getSeed(long[] out) {
        prng.getSeed(out);
    }

    public LevelGeneratorOutput getLevelOutput() {
        return levelOutput;
    }
}
