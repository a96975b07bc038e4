/*
 * Loads the game's data once for the whole class, then plays a one-room encounter. In it, a party
 * unit gets a sequence of a half-second delay followed by a visibility change, and the test checks
 * that the unit's animation flag is off once the sequence has run.
 */
package com.alrovel.pulp.gameplay;

import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeUnitVisibilityCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Unit commands queued in a sequence on an encounter's timeline take effect when the sequence
 * reaches them.
 */
class EntityCommandsTest {

    /**
     * Static, so every test shares this folder: the data is loaded once in BeforeAll and released
     * in AfterAll.
     */
    @TempDir
    static File temp;

    @BeforeAll
    static void loadGame() throws Exception {
        HeadlessCombat.loadGame(temp);
    }

    @AfterAll
    static void unloadGame() throws Exception {
        HeadlessCombat.unloadGame();
    }

    @Test
    void aUnitIsHiddenOnlyWhenTheSequenceReachesTheVisibilityChange() {
        HeadlessCombat.play(HeadlessCombat.room("infantrist01",
                "..A..B.E.."), combat -> {
            Entity natalya = combat.member("natalya");
            natalya.state = Entity.EntityState.Unassigned;   // as a script hides units, so the sight pass leaves it alone
            SequenceCommand<Entity> sequence = new SequenceCommand<>(natalya,
                    new DelayCommand(0.5f), new ChangeUnitVisibilityCommand(natalya, false));
            assertTrue(natalya.isUnitAnimationEnabled(), "queued behind the delay");
            // execute queues the sequence and steps frames until it reports finished, then runs
            // two more frames, so the half-second delay passes in game time before the check.
            combat.execute(sequence);
            assertFalse(natalya.isUnitAnimationEnabled());
        });
    }
}
