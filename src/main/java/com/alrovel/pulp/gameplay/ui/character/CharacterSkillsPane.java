/*
 * Stacks an entity's combined skills pane and perks pane in one column. Section headings and a
 * skill-tree button at the bottom are optional. The two flags are fixed at construction. refresh
 * rebuilds every child from the current entity, so nothing is shown until setEntity is called.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;

public class CharacterSkillsPane extends Table {

    private Entity entity;
    private CombinedSkillsPane combinedSkillsPane;
    private PerksPane perksPane;

    private boolean showSkillTreeButton;
    private boolean showLabels;

    /**
     * setupUI runs before the flags are assigned, which works because only refresh reads them.
     */
    public CharacterSkillsPane(boolean showSkillTreeButton, boolean showLabels) {
        setupUI();
        this.showSkillTreeButton = showSkillTreeButton;
        this.showLabels = showLabels;
    }

    private void setupUI() {
        defaults();
        align(Align.top);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        refresh();
    }

    public void refresh() {
        // All old children are removed and fresh panes are built for the current entity, so
        // calling refresh again does not add duplicate rows.
        clearChildren();
        combinedSkillsPane = new CombinedSkillsPane(entity);
        Label.LabelStyle labelStyle = Graphics.assets.uiSkin.get("pathwayLarge", Label.LabelStyle.class);
        if(showLabels) {
            GameUIStyles.GameUILabel weaponSkillsLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_Skills", labelStyle);
            add(weaponSkillsLabel).expandX().left().padBottom(7).row();
        }
        add(combinedSkillsPane).width(120).row();

        perksPane = new PerksPane(entity);
        if(showLabels) {
            GameUIStyles.GameUILabel perksLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_Perks", labelStyle);
            add(perksLabel).expandX().left().padBottom(7).row();
        }
        add(perksPane).width(120).row();

        if(showSkillTreeButton) {
            // The button caption is a literal string, not a localization key like the section
            // headings.
            TextButton skillTree = new TextButton("[+] Show Skill Tree", Graphics.assets.uiSkin.get("smallFontButton", TextButton.TextButtonStyle.class));
            skillTree.pad(4);
            skillTree.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                }
            });
            add(skillTree).expandX().center().padTop(5);
        }
    }
}
