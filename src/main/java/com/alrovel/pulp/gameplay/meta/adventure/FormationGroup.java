/*
 * Maps difficulty levels to a formation group id and a loot drop group id. After JSON fills
 * formations, init copies them into an IntMap keyed by difficulty, and getFormationGroup then
 * looks them up by difficulty.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.IntMap;

@JsonSerializable
public class FormationGroup {

    @JsonSerializable
    public static class FormationDifficultyGroup {

        @JsonSerialize
        public int difficulty;

        @JsonSerialize(name = "groupId")
        public String formationGroupId;

        @JsonSerialize
        public String lootDropGroup;
    }

    @JsonSerialize
    public String id;

    @JsonSerialize
    public FormationDifficultyGroup[] formations;

    /**
     * Filled only by init; it stays empty until init runs.
     */
    private IntMap<FormationDifficultyGroup> formationGroupsByDifficulty = new IntMap<FormationDifficultyGroup>();

    /**
     * Must run after formations is loaded and before getFormationGroup. If two entries share a
     * difficulty, the later one wins.
     */
    public void init() {
        // formations must be non-null here, so a group loaded without that array fails in init.
        for( FormationDifficultyGroup group : formations ) {
            formationGroupsByDifficulty.put(group.difficulty, group);
        }
    }

    /**
     * Returns null for a difficulty that has no entry, or when init has not run.
     */
    public FormationDifficultyGroup getFormationGroup( int difficulty ) {
        return formationGroupsByDifficulty.get(difficulty);
    }
}
