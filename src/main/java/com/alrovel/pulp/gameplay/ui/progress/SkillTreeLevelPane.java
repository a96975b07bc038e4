/*
 * Shows one level row of the skill tree: a background bar, a level badge, a lock icon, a level-up
 * marker and a centered line of skill actors for that level's perks. setData stores the entity and
 * perks, and refreshUI does nothing until an entity is set. Once one is, refreshUI works out the
 * row mode, restyles the row and rebuilds every skill actor. Within a row at most one actor stays
 * selected: selecting one first deselects the rest, and every change is passed to the consumer so
 * the owner can keep its selection list.
 */
package com.alrovel.pulp.gameplay.ui.progress;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;

public class SkillTreeLevelPane extends NoTransformGroup {

    private Image backgroundImage;
    private Image levelBadge;
    private Image lockIcon;
    private Image lvlUpIndicator;

    public enum PaneMode {
        Locked,
        Unlocked,
        Selected
    }

    private PaneMode paneMode = PaneMode.Locked;
    private int level;
    private Entity entity;
    private Perk[] perks;
    private Table skillEntries;
    private SkillActor[] skillActors;
    private SkillActor selectedSkillActor;
    private Consumer<SkillActor> skillSelectedConsumer;
    private boolean choiceEnabled;

    public SkillTreeLevelPane(int level, boolean choiceEnabled) {
        this.level = level;
        this.choiceEnabled = choiceEnabled;
        setupUI();
    }

    private void setupUI() {
        setSize(245, 34);

        // Drawable names use level - 1, so the level 2 row uses variation1; refreshUI later swaps
        // between the available and unavailable bar of the same number.
        backgroundImage = new Image(Graphics.assets.uiSkin.getDrawable("row_bar_available_variation" + (level - 1)));

        levelBadge = new Image(GameUIStyles.getLevelBadge(level , true));
        // Centered on (32, 17), then the position is cut down to whole pixels.
        levelBadge.setPosition(32, 17, Align.center);
        levelBadge.setX((int)levelBadge.getX());
        levelBadge.setY((int)levelBadge.getY());

        lockIcon = new Image(Graphics.assets.uiSkin.getDrawable("row_locked_icon"));
        lockIcon.setPosition(239, 12);
        lockIcon.setVisible(false);

        lvlUpIndicator = new Image(Graphics.assets.uiSkin.getDrawable("lvl_up_indicator"));
        lvlUpIndicator.setPosition(6, 25);
        lvlUpIndicator.setVisible(false);

        skillEntries = new Table();
        skillEntries.setSize(187, 32);
        skillEntries.setPosition(56, 1);

        addActor(backgroundImage);
        addActor(lockIcon);
        addActor(levelBadge);
        addActor(skillEntries);
        addActor(lvlUpIndicator);
    }

    public void setData(Entity entity, Perk[] perks) {
        this.entity = entity;
        this.perks = perks;
        selectedSkillActor = null;
    }

    public void deselectAll() {
        for (SkillActor skillActor : skillActors) {
            if (skillActor != null) {
                skillActor.deselect();
            }
        }

        // The old selection is reported after its actor is deselected, so the consumer sees
        // isSelected false and drops it.
        if (skillSelectedConsumer != null && selectedSkillActor != null) {
            skillSelectedConsumer.accept(selectedSkillActor);
        }

        selectedSkillActor = null;
    }

    public void deselectSkill(SkillActor skillActor) {
        // Reached from a click that already cleared the flag, so the consumer sees isSelected
        // false before the border is hidden.
        skillSelectedConsumer.accept(skillActor);
        skillActor.deselect();
        selectedSkillActor = null;
    }

    public void select(SkillActor skillActor) {
        // Clearing the row also clears the new actor, which is why it is selected again
        // afterwards; with A selected, clicking B reports A as deselected and then B as selected.
        deselectAll();
        selectedSkillActor = skillActor;
        skillActor.select();

        if (skillSelectedConsumer != null) {
            skillSelectedConsumer.accept(selectedSkillActor);
        }
    }

    public void refreshUI() {
        if (entity == null) {
            return;
        }

        // With choice enabled, a level still listed in levelsToUnlock is open even when it is at
        // or below the entity level; without choice a row is only taken or locked, so no actor
        // becomes Available.
        if (choiceEnabled) {
            if (entity.levelsToUnlock.contains(level, false)) {
                paneMode = PaneMode.Unlocked;
            } else if (level <= entity.level) {
                paneMode = PaneMode.Selected;
            } else {
                paneMode = PaneMode.Locked;
            }
        } else {
            if (level <= entity.level) {
                paneMode = PaneMode.Selected;
            } else {
                paneMode = PaneMode.Locked;
            }
        }

        if (paneMode == PaneMode.Locked) {
            backgroundImage.setDrawable(Graphics.assets.uiSkin.getDrawable("row_bar_unavailable_variation" + (level - 1)));
            lockIcon.setVisible(true);
            levelBadge.getColor().a = 0.5f;
        } else {
            backgroundImage.setDrawable(Graphics.assets.uiSkin.getDrawable("row_bar_available_variation" + (level - 1)));
            lockIcon.setVisible(false);
            levelBadge.getColor().a = 1f;

            if (paneMode == PaneMode.Unlocked) {
                lvlUpIndicator.setVisible(true);
            } else {
                lvlUpIndicator.setVisible(false);
            }
        }

        // Actors are rebuilt from scratch, so each new one starts unselected; null perks leave a
        // null slot in skillActors.
        skillEntries.clearChildren();
        skillActors = new SkillActor[perks.length];
        for (int i = 0; i < perks.length; i++) {
            Perk perk = perks[i];
            if (perk == null) {
                continue;
            }
            SkillActor skillActor = null;
            if (paneMode == PaneMode.Locked) {
                skillActor = new SkillActor(perk, level, SkillActor.SkillActorMode.Unavailable);
            } else if (paneMode == PaneMode.Unlocked) {
                // A prerequisite id that names no known perk yields no actor, so that perk is left
                // out of the row.
                if (perk.prerequisitePerk != null) {
                    Perk prerequisite = PulpHero.perks.getPerkById(perk.prerequisitePerk);
                    if (prerequisite != null) {
                        if (prerequisite.doesEntityPossesSkillEffects(entity)) {
                            skillActor = new SkillActor(perk, level, SkillActor.SkillActorMode.Available);
                        } else {
                            skillActor = new SkillActor(perk, level, SkillActor.SkillActorMode.Unavailable);
                        }
                    }
                } else {
                    skillActor = new SkillActor(perk, level, SkillActor.SkillActorMode.Available);
                }
            } else if (paneMode == PaneMode.Selected) {
                // In a taken row only perks the entity holds show as Selected; the rest are
                // greyed.
                if (Queries.exploration.doesEntityPossessPerk(entity, perk.perkId)) {
                    skillActor = new SkillActor(perk, level, SkillActor.SkillActorMode.Selected);
                } else {
                    skillActor = new SkillActor(perk, level, SkillActor.SkillActorMode.Unavailable);
                }
            }

            if (skillActor != null) {
                skillActors[i] = skillActor;
                skillActor.setSkillClickedConsumer(skill -> {
                    if (skill.isSelected()) {
                        select(skill);
                    } else {
                        deselectSkill(skill);
                    }
                });

                // Each actor except the one at the last index gets 8 pixels of space to its right.
                if (i < perks.length - 1) {
                    skillEntries.add(skillActor).padRight(8);
                } else {
                    skillEntries.add(skillActor);
                }
            }
        }
        skillEntries.align(Align.center);
    }

    public void setSkillSelectedConsumer(Consumer<SkillActor> skillSelectedConsumer) {
        this.skillSelectedConsumer = skillSelectedConsumer;
    }
}
