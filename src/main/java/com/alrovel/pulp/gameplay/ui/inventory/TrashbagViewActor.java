/*
 * Draws a popup window showing a trash bag's contents as item icons scattered at seeded random
 * spots, or an "empty" caption when the bag holds nothing. A dirty flag, set by the bag's change
 * listener and by setTrashbag, delays rebuilding the icons until show is called, so changes made
 * while the popup is hidden cost no work. show places the popup horizontally centered on the given
 * point and adds it to a stage, and hide detaches it.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.Trashbag;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class TrashbagViewActor extends NoTransformGroup {

    private Image background;
    private Image backgroundShadow;
    private Label titleLable;
    private Label emptyLabel;

    private Group itemIcons;

    private Trashbag trashbag;
    private boolean isDirty;

    public TrashbagViewActor(Trashbag trashbag) {
        this.trashbag = trashbag;
        this.trashbag.addChangeListener(t -> isDirty = true);
        setupUI();
    }

    private void setupUI() {
        // The whole popup ignores input, so where it overlaps the bag it cannot take hover away
        // from it and trigger the bag's exit handler.
        setTouchable(Touchable.disabled);
        Skin uiSkin = Graphics.assets.uiSkin;
        background = new Image(uiSkin.getDrawable("trashbag_window"));
        // The group takes the window drawable's size, which is later used to center the empty
        // caption and, in show, the popup itself.
        setSize(background.getWidth(), background.getHeight());

        backgroundShadow = new Image(uiSkin.getDrawable("trashbag_window_shadow"));
        // The shadow is drawn at 40% opacity, 2 px below the window, and is added first so it
        // stays behind it.
        backgroundShadow.getColor().a = 0.4f;
        backgroundShadow.setPosition(0,-2);

        titleLable = new Label(I18NGroup.GameUI.localize("Trashbag_Title").toUpperCase(), uiSkin.get("darkBrownLargeStyle", Label.LabelStyle.class));
        titleLable.setPosition(26,97);
        titleLable.setWidth(80);
        titleLable.setAlignment(Align.center);
        titleLable.layout();

        emptyLabel = new Label(I18NGroup.GameUI.localize("Trashbag_Empty").toUpperCase(), uiSkin.get("menuDecoDarkLarge", Label.LabelStyle.class));
        // Centers the caption in the window using its preferred size, truncated to whole pixels.
        emptyLabel.setPosition((int)(getWidth()/2 - emptyLabel.getPrefWidth()/2), (int)(getHeight()/2 - emptyLabel.getPrefHeight()/2));
        emptyLabel.setVisible(false);

        itemIcons = new Group();

        addActor(backgroundShadow);
        addActor(background);
        addActor(titleLable);
        addActor(emptyLabel);
        addActor(itemIcons);

        isDirty = true;
    }


    private void refresh() {
        if(!isDirty)
            return;

        Array<Trashbag.TrashbagEntry> entries = trashbag.getEntries();
        emptyLabel.setVisible(entries.size == 0);

        Skin uiSkin = Graphics.assets.uiSkin;
        // Old icons are thrown away and rebuilt from scratch on every dirty refresh.
        itemIcons.clear();
        // seed from the bag value so the icon layout stays stable until the contents change
        PulpHero.volatileRandom.seed(trashbag.getTotalValue(), trashbag.getTotalValue()-1);
        for(int i=0; i<entries.size; i++) {
            Trashbag.TrashbagEntry entry = entries.get(i);

            // Each entry's item is looked up as a clone by its id, only to read its icon name.
            Item item = Queries.simulation.getItemCloneById(entry.itemId);
            Drawable drawable = ItemSlotActor.getIconDrawable(item.itemIcon, "limpDogBiscuit");

            Image image = new Image(drawable);
            // Each icon lands between 6 and 97 across and between 11 and 63 up inside the window,
            // drawn in entry order from the generator reseeded above.
            image.setPosition(PulpHero.volatileRandom.nextInt(6,97), PulpHero.volatileRandom.nextInt(11,63));
            itemIcons.addActor(image);
        }

        // Clearing the flag makes later show calls reuse these icons until the bag reports a
        // change.
        isDirty = false;
    }

    public void show(Stage uiStage, int x, int y) {

        if(isDirty)
            refresh();

        // Subtracting half the width centers the popup on x, and y becomes its bottom edge.
        setPosition(x - (int)(this.getWidth()/2), y);
        uiStage.addActor(this);
    }

    public void hide() {
        this.remove();
    }

    /**
     * Setting the flag makes the next show rebuild the icons from the new bag.
     */
    public void setTrashbag(Trashbag trashbag) {
        this.trashbag = trashbag;
        this.trashbag.addChangeListener(t -> isDirty = true);
        isDirty = true;
    }
}
