/*
 * Rebuilds a two-column list of an entity's visible perks, each row a bullet image and a localized
 * name label with a hover tooltip from TooltipsHelper. setEntity clears the previous rows, so it
 * can be called again for a different entity. Event perks use their own bullet and label style.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTip;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTipManager;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;

/**
 * Character perks pane.
 * Shows the visible perks of an entity, each with a tooltip holding its information.
 */
public class PerksPane extends Table {

    /**
     * Leaves the table empty until setEntity is called.
     */
    public PerksPane() {}

    public PerksPane(Entity entity) {
        setEntity(entity);
    }

    public void setEntity(Entity entity) {
        Label.LabelStyle name = Graphics.assets.uiSkin.get("pathwaySmall", Label.LabelStyle.class);
        AdvancedToolTipManager toolTipManager = AdvancedToolTipManager.getInstance();
        clearChildren();
        for (Perk p : entity.getPerks()) {
            if (!p.visible) continue;

            // Every name label uses the same id, PerksPane_Label_Name, and this call is the only
            // per-perk input made before the label is created.
            GameUITextProcessor.setPerk(p);
            Label lname = new GameUIStyles.GameUILabel("PerksPane_Label_Name",
                    Graphics.assets.uiSkin.get(p.isEventPerk ? "eventTitleStyle" : "menuDecoDarkLarge",
                            Label.LabelStyle.class));
            Image bullet = new Image(Graphics.assets.uiSkin.getDrawable(p.isEventPerk ? "perk_temp_bullet_icon" : "perk_bullet_icon"));
            add(bullet).padRight(2).width(5).top();
            // row() closes the bullet and name pair, so each perk gets its own line.
            add(lname).fillX().expandX().left().padBottom(4).row();

            Table toolTip = new Table();
            toolTip.pad(4);
            toolTip.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
            TooltipsHelper.fillTableWithPerkTooltip(toolTip, p);

            lname.addListener(new AdvancedToolTip<Table>(toolTip, toolTipManager));
        }
    }
}
