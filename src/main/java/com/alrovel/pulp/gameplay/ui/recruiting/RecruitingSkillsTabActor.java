/*
 * A fixed panel for one entity that shows its combined skills, its perks and a Skill Tree button,
 * each placed at absolute coordinates in the group. The entity is given to the constructor and
 * cannot be changed afterwards. The button's listener captures that entity and passes it to the
 * skill tree callback.
 */
package com.alrovel.pulp.gameplay.ui.recruiting;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.character.CombinedSkillsPane;
import com.alrovel.pulp.gameplay.ui.character.PerksPane;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class RecruitingSkillsTabActor extends NoTransformGroup
{
    private CombinedSkillsPane skillsPanel;
    private PerksPane perksPane;
    private GameUIStyles.GameUILabel itemSkillsLabel, perksLabel;

    private TextButton skillsTreeButton;
    /**
     * Starts as a callback that does nothing, so a click before a callback is set has no effect.
     */
    private Consumer<Entity> onSkillsTreeButton = e -> {};


    public RecruitingSkillsTabActor(Entity entity)
    {
        skillsPanel = new CombinedSkillsPane(entity);
        skillsPanel.setPosition(50, 183);

        perksPane = new PerksPane(entity);
        perksPane.setPosition(24, 17);
        // The pane starts at y 17 and is 79 high, so it ends at y 96, just below the Perks label
        // at y 99. Top-left alignment keeps the perks starting right under that label.
        perksPane.setHeight(79);
        perksPane.align(Align.topLeft);

        itemSkillsLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_ItemSkills", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        itemSkillsLabel.setPosition(49, 190);

        perksLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_Perks", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        perksLabel.setPosition(25, 99);

        skillsTreeButton = new TextButton(I18NGroup.GameUI.localize("CharacterPanel_Label_SkillTree"),
                Graphics.assets.uiSkin.get("skillsButton", TextButton.TextButtonStyle.class));
        skillsTreeButton.setPosition(105, 15);
        skillsTreeButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The base listener's click handling runs before the callback.
                super.clicked(event, x, y);
                onSkillsTreeButton.accept(entity);
            }
        });

        addActor(skillsPanel);
        addActor(perksPane);
        addActor(itemSkillsLabel);
        addActor(perksLabel);
        addActor(skillsTreeButton);
    }

    public void setOnSkillsTreeButton(Consumer<Entity> consumer)
    {
        this.onSkillsTreeButton = consumer;
    }
}
