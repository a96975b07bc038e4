/*
 * Shows a small non-interactive tooltip for a perk choice. setPerkOptionNode stores the option,
 * its locked state and an icon, then calls refresh. refresh turns the option's perk effect name
 * into a localized title, picks the info or locked-info text and packs the table. show parents the
 * window to the hovered button so its offset is in that button's local space, and hide detaches
 * it.
 */
package com.alrovel.pulp.gameplay.ui.exploration;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.gameplay.meta.event.tree.options.PerkOptionNode;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class PerkTooltipWindow extends Table {

    private Image perkIcon;
    private Label perkLabel;

    private PerkOptionNode optionNode;
    private boolean locked;
    Label itemDescription;

    public PerkTooltipWindow() {
        setupUI();
        align(Align.center);
    }

    private void setupUI() {
        // Disabled touch keeps the tooltip from taking pointer events away from the button it sits
        // on.
        setTouchable(Touchable.disabled);
        Skin skin = Graphics.assets.uiSkin;

        perkLabel = new Label("DAREDEVIL", skin.get("pathwayLargePerk", Label.LabelStyle.class));
        perkIcon = new Image(skin.getDrawable("white_daredevil"), Scaling.none);
        setBackground(skin.getDrawable("generic_context_window"));

        setWidth(150f);

        pad(4);

        Table titleTable = new Table();
        titleTable.add(perkIcon).padRight(4);
        titleTable.add(perkLabel).padTop(3);
        titleTable.row();

        add(titleTable).left().expandX().row();
        add(new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"))).fillX().expandX().height(3).padTop(2).padBottom(3).row();


        // Placeholder key; refresh replaces it depending on the locked flag.
        itemDescription = new GameUIStyles.GameUILabel("GamblePerkOption_Info", skin.get("pathwaySmall", Label.LabelStyle.class));
        itemDescription.setWrap(true);
        itemDescription.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));

        add(itemDescription).width(130f).left().padLeft(2);
    }

    public void refresh() {
        if (optionNode == null)
            return;

        // valueOf throws IllegalArgumentException when perkEffect is not the exact name of a
        // constant in the enum.
        EntityAdjustments.EventAdjustmentType type = EntityAdjustments.EventAdjustmentType.valueOf(optionNode.perkEffect);
        perkLabel.setText(I18NGroup.Perks.localize("EventAdjustmentType_" + type));
        // Sets a localization key, not translated text. The choice depends only on the locked flag
        // given to setPerkOptionNode.
        itemDescription.setText(!locked ? "GamblePerkOption_Info" : "GamblePerkOption_LockedInfo");
        pack();
    }

    public void setPerkOptionNode(PerkOptionNode optionNode, EventChoiceButton.EventChoiceIcon icon, boolean locked) {
        this.optionNode = optionNode;
        this.locked = locked;
        // The icon drawable is looked up by prefixing the icon's type string with "purple_".
        perkIcon.setDrawable(Graphics.assets.uiSkin.getDrawable("purple_" + icon.getTypeString()));
        refresh();
    }

    public void show(TextButton button, int x, int y) {
        clearActions();
        setVisible(false);
        // As a child of the button, the window moves with it, and the coordinates below are
        // relative to the button.
        button.addActor(this);
        setPosition(x + 140,y + 16);
        // Both alpha actions have no duration, so the window becomes fully visible without a fade.
        addAction(Actions.sequence(
                Actions.alpha(0f),
                Actions.show(),
                Actions.alpha(1.0f)));
    }

    public void hide() {
        clearActions();
        // Hides and then detaches from the button without a fade; clearActions first stops any
        // unfinished show sequence.
        addAction(Actions.sequence(Actions.hide(), Actions.run(() -> { remove(); })));

    }
}
