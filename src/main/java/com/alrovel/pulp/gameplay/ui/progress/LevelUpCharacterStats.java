/*
 * Lays out an entity's vitals, stats, item skills and perks with their category labels at fixed
 * offsets for the level-up window. Children are added with addActor rather than as table cells, so
 * each keeps the position set here, and the negative offsets place them left of and below this
 * actor's origin. setEntity hands the entity to every pane, and refreshUI updates them afterward.
 */
package com.alrovel.pulp.gameplay.ui.progress;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.character.CharacterVitals;
import com.alrovel.pulp.gameplay.ui.character.CombinedSkillsPane;
import com.alrovel.pulp.gameplay.ui.character.PerksPane;
import com.alrovel.pulp.gameplay.ui.character.StatsPane;
import com.alrovel.pulp.graphics.Graphics;

public class LevelUpCharacterStats extends Table {

    private Entity entity;
    private CharacterVitals characterVitals;
    private StatsPane statsPane;
    private CombinedSkillsPane skillsPane;
    private PerksPane perksPane;

    public LevelUpCharacterStats() {
        setupUI();
    }

    private void setupUI() {
        characterVitals = new CharacterVitals(false);
        characterVitals.setPosition(-198, 62);

        statsPane = new StatsPane();
        statsPane.setPosition(-230, 5);
        statsPane.setWidth(56);

        skillsPane = new CombinedSkillsPane();
        skillsPane.setPosition(-163, 41);

        perksPane = new PerksPane();
        perksPane.setPosition(-228, -134);
        perksPane.setHeight(79);
        perksPane.align(Align.topLeft);

        addActor(characterVitals);
        addActor(statsPane);
        addActor(perksPane);
        addActor(skillsPane);

        // All three labels share the category text style and are placed near the x offset of the
        // pane each one names.
        Label itemSkillsLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_ItemSkills",
                Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        itemSkillsLabel.setPosition(-164, 49);

        Label statsCategoryLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_Stats",
                Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        statsCategoryLabel.setPosition(-228, 49);

        Label perksLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_Perks",
                Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        perksLabel.setPosition(-228, -52);

        addActor(itemSkillsLabel);
        addActor(statsCategoryLabel);
        addActor(perksLabel);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        characterVitals.setEntity(entity);
        statsPane.setEntity(entity);
        perksPane.setEntity(entity);
        skillsPane.setEntity(entity);
    }

    public void refreshUI() {
        // Vitals and stats are refreshed in place, while the perks and skills panes are given the
        // stored entity again, so refreshUI relies on setEntity having run first.
        characterVitals.refresh();
        statsPane.refresh();
        perksPane.setEntity(entity);
        skillsPane.setEntity(entity);
    }
}
