/*
 * Lays out a character sheet as a table. The first row holds the Stats and Equipment headings. The
 * second row holds the stats, equipment and skills panes. The panes are created in the
 * constructor, so the setters can be used right away. setEntity passes the entity on to all three
 * panes, while the equip-quote flag and drag-and-drop go only to the equipment pane.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;

public class CharacterPanel extends Table  {

    private StatsPaneOld statsPane;
    private EquipmentPane equipmentPane;
    private CharacterSkillsPane perksPane;

    public CharacterPanel() {
        setupUI();
    }

    private void setupUI() {
        align(Align.topLeft);
        // These defaults apply to cells added after this call: left-aligned, 70 wide, with 7
        // padding on top. Cells that set their own width or padding below override them.
        defaults().left().width(70).padTop(7);

        statsPane = new StatsPaneOld(false);
        equipmentPane = new EquipmentPane();
        // Built with the skill-tree button and the section headings both turned on.
        perksPane = new CharacterSkillsPane(true, true);

        GameUIStyles.addLargeLabel(this, "CharacterPanel_Label_Stats");
        GameUIStyles.addLargeLabel(this, "CharacterPanel_Label_Equipment");
        row();

        add(statsPane).width(150f).height(100).top().padLeft(10);
        add(equipmentPane).width(120).height(100).padLeft(10).top();
        // The negative top padding replaces the default 7 and lifts the skills pane 10 units above
        // the other two panes.
        add(perksPane).width(120).height(100).padLeft(10).top().padTop(-10);
    }

    public void setShowEquipQuotes(boolean showEquipQuotes) {
        equipmentPane.setShowEquipQuotes(showEquipQuotes);
    }

    public void setEntity(Entity entity) {
        statsPane.setEntity(entity);
        equipmentPane.setEntity(entity);
        perksPane.setEntity(entity);
    }

    public void setDragAndDrop(DragAndDrop dragAndDrop) {
        equipmentPane.setDragAndDrop(dragAndDrop);
    }
}
