/*
 * A details sheet for one character: the bio across the top, then a stats pane beside a column
 * that holds skills above equipment. setEntity passes the same entity to the bio actor and to all
 * three panes in one call.
 */
package com.alrovel.pulp.gameplay.ui.recruiting;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.character.CharacterSkillsPane;
import com.alrovel.pulp.gameplay.ui.character.EquipmentPane;
import com.alrovel.pulp.gameplay.ui.character.StatsPaneOld;

public class TeamSelectionDetailsActor extends Table
{
    private StatsPaneOld statsPane;
    private EquipmentPane equipmentPane;
    private CharacterSkillsPane perksPane;
    private CharacterBioActor bioActor;

    private Entity entity;

    public TeamSelectionDetailsActor()
    {
        setupUI();
    }

    private void setupUI()
    {
        bioActor = new CharacterBioActor();
        statsPane = new StatsPaneOld(false);
        equipmentPane = new EquipmentPane();
        perksPane = new CharacterSkillsPane(false, false);

        // colspan 2 with width 250 matches the row below, which is 130 for stats plus 120 for the
        // second column.
        add(bioActor).width(250).colspan(2).row();

        Table secondColumn = new Table();
        add(statsPane).width(130).top();
        add(secondColumn).width(120).top();
        secondColumn.add(perksPane).width(120);
        secondColumn.row();
        secondColumn.add(equipmentPane).width(120).height(60);
    }

    public void setEntity(Entity entity)
    {
        this.entity = entity;
        // The bio actor reads the entity's bio and portrait directly, so a null entity cannot be
        // passed here.
        bioActor.setEntity(entity);
        statsPane.setEntity(entity);
        equipmentPane.setEntity(entity);
        perksPane.setEntity(entity);
    }
}
