/*
 * Main character-panel view: a header row with the stats and equipment category labels, then a row
 * with a StatsPane and an EquipmentPane beneath them. setEntity hands the same entity to both
 * panes. The EquipmentPane is built with its default constructor, so context menus are on and no
 * drag-and-drop is set.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;

/**
 * Main view for character panel
 * Has the stats pane and the equipment pane
 */
public class StatsEquipmentPane extends Table {

    private Entity entity;
    private Label statsCategoryLabel;
    private Label equipmentCategoryLabel;
    private StatsPane statsPane;
    private EquipmentPane equipmentPane;

    public StatsEquipmentPane() {
        setupUI();
    }

    private void setupUI() {
        setBackground(Graphics.assets.uiSkin.getDrawable("stats_equipment_background"));
        statsCategoryLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_Stats", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        equipmentCategoryLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_Equipment", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        add(statsCategoryLabel).padLeft(6).padTop(0).left().top();
        add(equipmentCategoryLabel).padLeft(7).padTop(0).left().top();
        row();
        statsPane = new StatsPane();
        equipmentPane = new EquipmentPane();
        // The stats column has a fixed width of 56 and takes the leftover space; the equipment
        // column is 140 wide.
        add(statsPane).padLeft(4).width(56).left().top().expand().fill();
        add(equipmentPane).padLeft(5).left().expandX().fillX().width(140);
    }

    /**
     * The entity must be non-null, because both panes read it right away in their refresh.
     */
    public void setEntity(Entity entity) {
        this.entity = entity;
        refresh();
    }

    private void refresh() {
        statsPane.setEntity(entity);
        equipmentPane.setEntity(entity);
    }

}
