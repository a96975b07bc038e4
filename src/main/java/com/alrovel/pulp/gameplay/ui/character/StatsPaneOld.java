/*
 * Builds a stats panel for one entity as a background-framed table of labels, with an optional
 * portrait column on its left. The constructor lays out every label once through setupUI, and no
 * text is set until setEntity stores the entity and calls refresh. Refresh hands the entity to the
 * shared GameUITextProcessor and then gives each label a key string such as CharacterStats_HP.
 * When the portrait is shown, refresh reads entity.portrait, so it needs a non-null entity by
 * then.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.graphics.Graphics;

public class StatsPaneOld extends Table {

    /**
     * Stays null when the pane is built without a portrait; refresh tests this null to decide
     * whether to swap the portrait drawable.
     */
    private Image characterPortrait;

    private Table characterTable, statsTable;

    private Label name;
    private Label health;
    private Label armor;
    private Label bravery;
    private Label aim;
    private Label intelligence;
    private Label agility;
    private Label vitality;
    private Label endurance;
    private Label will;
    private Label reflexes;
    private Label experience;
    private Label level;
    private Label characterType;
    /**
     * Set only through setEntity and read by every refresh, so a later refresh shows this same
     * entity's current values.
     */
    private Entity entity;

    public StatsPaneOld(boolean showCharacterPortrait) {
        setupUI(showCharacterPortrait);
    }

    private void setupUI(boolean showCharacterPortrait) {
        Label.LabelStyle style = Graphics.assets.uiSkin.get("pathwaySmall", Label.LabelStyle.class);

        // Left-aligning the outer defaults keeps the stats table against the portrait column
        // instead of centred in any spare width.
        defaults().left();
        pad(10);
        setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
        name = new GameUIStyles.GameUILabel(style);
        health = new GameUIStyles.GameUILabel(style);
        armor = new GameUIStyles.GameUILabel(style);
        bravery = new GameUIStyles.GameUILabel(style);
        aim = new GameUIStyles.GameUILabel(style);
        agility = new GameUIStyles.GameUILabel(style);
        intelligence = new GameUIStyles.GameUILabel(style);
        reflexes = new GameUIStyles.GameUILabel(style);
        will = new GameUIStyles.GameUILabel(style);
        endurance = new GameUIStyles.GameUILabel(style);
        vitality = new GameUIStyles.GameUILabel(style);
        experience = new GameUIStyles.GameUILabel(style);
        level = new GameUIStyles.GameUILabel(style);
        characterType = new GameUIStyles.GameUILabel("Fearless", style);
        characterType.setColor(Color.LIGHT_GRAY);

        // The portrait table is created only on request, and the same flag guards adding it below,
        // so characterTable is never added while null.
        if(showCharacterPortrait) {
            characterTable = new Table();
            characterPortrait = new Image(Graphics.assets.uiSkin.getDrawable("blank_portrait"));
            characterTable.add(characterPortrait);
        }

        // Rows: the name (cell 50 wide) alone; XP and level together; HP, AR and BR alone; then
        // vitality/will, aim/agility and intelligence/reflexes in pairs; endurance last. A 5 px
        // top pad separates the HP group and the attribute group.
        statsTable = new Table();
        statsTable.defaults().left();
        statsTable.add(name).width(50).padRight(5);
        statsTable.row();
        statsTable.add(experience);
        statsTable.add(level);
        statsTable.row();
        statsTable.add(health).padTop(5).row();
        statsTable.add(armor).row();
        statsTable.add(bravery).row();
        statsTable.add(vitality).padTop(5);
        statsTable.add(will).padTop(5).row();
        statsTable.add(aim);
        statsTable.add(agility).row();
        statsTable.add(intelligence);
        statsTable.add(reflexes).row();
        statsTable.add(endurance);

        if(showCharacterPortrait) {
            // A fixed 120 px portrait column keeps the stats starting at the same x whatever the
            // portrait's size.
            add(characterTable).width(120f);
        }
        add(statsTable);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        refresh();
    }

    /**
     * Call again after the entity's values change. The processor receives the entity before any
     * label gets its key string.
     */
    public void refresh() {
        GameUITextProcessor.setEntity(entity);
        name.setText("CharacterStats_Name");

        experience.setText("CharacterStats_XP");
        level.setText("CharacterStats_Level");

        health.setText("CharacterStats_HP");
        armor.setText("CharacterStats_AR");
        bravery.setText("CharacterStats_BR");
        aim.setText("CharacterStats_Aim");
        agility.setText("CharacterStats_Agility");
        intelligence.setText("CharacterStats_Intelligence");
        will.setText("CharacterStats_Will");
        endurance.setText("CharacterStats_Endurance");
        vitality.setText("CharacterStats_Vitality");
        reflexes.setText("CharacterStats_Reflex");

        if(characterPortrait != null) {
            // Looks up the entity's portrait name as a drawable in the UI skin.
            characterPortrait.setDrawable(Graphics.assets.uiSkin.getDrawable(entity.portrait));
        }
    }

}
