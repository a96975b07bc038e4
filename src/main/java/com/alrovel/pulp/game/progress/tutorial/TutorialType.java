package com.alrovel.pulp.game.progress.tutorial;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;

/**
 * Tutorial tips. Each type keeps a 4-bit counter in the save slot (ids 0..59); a tip is shown when the
 * counter, after being increased, meets the type's condition, so with the default condition it is shown once.
 */
public enum TutorialType {
    AdventureSelectShowCodexTip(0, CodexType.Adventures, Align.CODEX),
    TravelGoal(1, CodexType.TravelSummary, Align.CENTER),
    TravelToNextPoint(2, CodexType.TravelSummary, Align.CENTER),
    InventoryOpen(3, CodexType.TeamScreen, Align.CENTER);

    public enum Align {
        CENTER, CODEX, TEAMSELECT
    }

    @FunctionalInterface
    public interface Filter {
        boolean test();
    }

    @FunctionalInterface
    public interface Condition {
        boolean apply(long counter);
    }

    public final int id;
    public final CodexType codexTopic;
    public final Align align;
    public final Filter filter;
    public final Condition condition;

    TutorialType(int id, CodexType codexTopic, Align align) {
        this(id, codexTopic, align, () -> true, counter -> counter == 1);
    }

    TutorialType(int id, CodexType codexTopic, Align align, Filter filter, Condition condition) {
        this.id = id;
        this.codexTopic = codexTopic;
        this.align = align;
        this.filter = filter;
        this.condition = condition;
    }

    /**
     * Counts this tip once more in the current save slot and tells whether it must be shown now.
     */
    public boolean trigger() {
        return PulpHero.currentSaveSlot.addTutorial(this);
    }
}
