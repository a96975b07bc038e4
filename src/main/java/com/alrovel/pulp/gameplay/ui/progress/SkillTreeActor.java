/*
 * Stacks five level rows and keeps one list of the skill actors selected across all of them.
 * setEntity looks up the entity's perk tree, hands each row the perks unlocked at its level and
 * then rebuilds every row. Each row reports selection changes through skillSelected, which updates
 * the list and then runs the listener.
 */
package com.alrovel.pulp.gameplay.ui.progress;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.logic.perks.PerkTree;
import com.alrovel.pulp.gameplay.objects.Entity;

public class SkillTreeActor extends Table {

    private Entity entity;
    private SkillTreeLevelPane[] levelPanes = new SkillTreeLevelPane[5];
    private Array<SkillActor> selectedSkills = new Array<>();
    private Runnable selectionChangedListener;

    public SkillTreeActor(boolean choiceEnabled) {
        setClip(false);
        setupUI(choiceEnabled);
    }

    private void setupUI(boolean choiceEnabled) {
        defaults().padBottom(7f);
        for (int i = 0; i < levelPanes.length; i++) {
            // Index i shows level i + 2, so the rows cover levels 2 through 6.
            levelPanes[i] = new SkillTreeLevelPane(i + 2, choiceEnabled);
            levelPanes[i].setSkillSelectedConsumer(this::skillSelected);
            add(levelPanes[i]).row();
        }
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        PerkTree perkTree = PulpHero.perkTrees.getPerkTreeById(entity.perkTree);

        for (int i = 0; i < levelPanes.length; i++) {
            levelPanes[i].setData(entity, getPerksForLevel(i + 2, perkTree));
        }
        refreshUI();
    }

    private Perk[] getPerksForLevel(int level, PerkTree perkTree) {
        PerkTree.LevelUnlocks unlocks = perkTree.getUnlocksForLevel(level);
        // Unknown perk ids are logged and left as null entries, which the rows skip when they
        // build their icons.
        Perk[] perks = new Perk[unlocks.perkIds.size];
        for (int i = 0; i < perks.length; i++) {
            String perkId = unlocks.perkIds.get(i);
            perks[i] = PulpHero.perks.getPerkById(perkId);
            if (perks[i] == null) {
                PulpHero.log.error("Perk {} not found. Check perk tree.", perkId);
            }
        }
        return perks;
    }

    public void refreshUI() {
        for (int i = 0; i < levelPanes.length; i++) {
            levelPanes[i].refreshUI();
        }
    }

    private void skillSelected(SkillActor actor) {
        // Membership is checked by identity, so a report that already matches the list, such as a
        // repeated deselect, changes nothing, yet the listener still runs.
        if (actor.isSelected() && !selectedSkills.contains(actor, true)) {
            selectedSkills.add(actor);
        } else if (!actor.isSelected() && selectedSkills.contains(actor, true)) {
            selectedSkills.removeValue(actor, true);
        }
        if (selectionChangedListener != null) {
            selectionChangedListener.run();
        }
    }

    public void setSelectionChangedListener(Runnable runnable) {
        this.selectionChangedListener = runnable;
    }

    public Array<SkillActor> getSelectedSkills() {
        return selectedSkills;
    }

    @Override
    public void clear() {
        selectedSkills.clear();
    }
}
