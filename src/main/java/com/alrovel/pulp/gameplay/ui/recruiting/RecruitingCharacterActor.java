/*
 * Places a vitals-and-bio pane above a stats-and-equipment pane on the recruitment background, and
 * shows one entity in both. setEntity stores the entity and calls refresh, which hands that same
 * entity to each pane.
 */
package com.alrovel.pulp.gameplay.ui.recruiting;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.character.CharacterVitalsBioPane;
import com.alrovel.pulp.gameplay.ui.character.StatsEquipmentPane;
import com.alrovel.pulp.graphics.Graphics;

public class RecruitingCharacterActor extends Table {

    private Entity entity;
    private StatsEquipmentPane statsEquipmentPane;
    private CharacterVitalsBioPane characterVitalsBioPane;



    public RecruitingCharacterActor()
    {
        setupUI();
    }

    private void setupUI()
    {
        setBackground(Graphics.assets.uiSkin.getDrawable("recruitment_background"));

        characterVitalsBioPane = new CharacterVitalsBioPane();
        statsEquipmentPane = new StatsEquipmentPane();

        add(characterVitalsBioPane).width(251).height(87).row();
        // The negative top padding pulls the lower pane 5 units up into the 87-high row above it.
        add(statsEquipmentPane).padLeft(2f).padTop(-5f);
    }

    public void setEntity(Entity entity)
    {
        this.entity = entity;
        refresh();
    }

    private void refresh()
    {
        statsEquipmentPane.setEntity(entity);
        characterVitalsBioPane.setEntity(entity);
    }
}
