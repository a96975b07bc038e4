/*
 * Builds a fixed 328×74 panel that stands in for a locked jeep storage slot. The mode chosen at
 * construction picks the background, the description text and its width. Only Loadout mode adds a
 * purchase button. The button's buy method takes cash from a save slot and then unlocks storage.
 * Callers supply the click action through setOnUnlock and toggle the button through
 * setUnlockButtonDisabled.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class LockedJeepStorageActor extends Table {
    private LockedJeepStorageMode mode;

    private Label description;

    public static class StorageUnlockButton extends Button {

        private final int incAmount;
        private final int incCost;
        private int index;

        private final Label addAmountLabel;
        private final Label addCostLabel;

        StorageUnlockButton(int amount, int index, Skin skin, String styleName) {
            super(skin, styleName);
            // The button takes twice its style's preferred size, and its two labels are placed at
            // fixed offsets inside it.
            this.setWidth(getPrefWidth()*2);
            this.setHeight(getPrefHeight()*2);

            incAmount = amount;
            // The cost is read once here, so later balancing changes do not reach an existing
            // button.
            incCost = PulpHero.resourceBalancing.storageUpgradeCost;
            this.index = index;

            // Global slot 0 is set just before each localize call and is overwritten with the cost
            // below, so each label is built right after its own value is set.
            GameUITextProcessor.setGlobalValue(0, amount);
            addAmountLabel = new Label(I18NGroup.GameUI.localize("TeamEquip_AmountLabel"), skin, "eventTitleStyle");
            addAmountLabel.setPosition(4, 22);
            addAmountLabel.setSize(60, 24);
            addAmountLabel.setAlignment(Align.right);

            GameUITextProcessor.setGlobalValue(0, incCost);
            addCostLabel = new Label(I18NGroup.GameUI.localize("TeamEquip_CostLabel"), skin, "descriptionStyle");
            addCostLabel.setPosition(4, 4);
            addCostLabel.setSize(60, 24);
            addCostLabel.setAlignment(Align.right);

            addActor(addAmountLabel);
            addActor(addCostLabel);


        }

        /**
         * Returns -1 if the button is disabled or the cash change fails; otherwise it returns
         * unlockJeepStorage's result. Payment comes first, so nothing is unlocked when it fails.
         */
        public int buy(GameSaveSlot saveSlot) {
            if(isDisabled()) { return -1; }

            if(saveSlot.changeResource(ResourceType.Cash, -incCost)) {
                return saveSlot.unlockJeepStorage();
            }

            return -1;

        }

        void setOnClick(Runnable runnable) {
            this.addListener(new SfxClickListener() {
                @Override
                public void clicked( InputEvent event, float x, float y ) {
                    super.clicked(event, x, y);
                    runnable.run();
                }
            });
        }

    }


    public enum LockedJeepStorageMode {
        Loadout,
        Default
    }

    private StorageUnlockButton unlockButton;

    public LockedJeepStorageActor(LockedJeepStorageMode mode) {
        this.mode = mode;
        setupUI();
    }

    private void setupUI() {
        Skin skin = Graphics.assets.uiSkin;

        this.setBackground(skin.getDrawable(mode==LockedJeepStorageMode.Loadout?"jeep-storage-locked-border":
                "jeep-storage-locked-border-locked"));

        this.setSize(328, 74);

        // In Default mode unlockButton stays null.
        if(mode == LockedJeepStorageMode.Loadout) {
            unlockButton = new StorageUnlockButton(10, 1, skin, "loadoutBuyStorage");
            unlockButton.setPosition(252, 2);
            addActor(unlockButton);
        }

        description = new GameUIStyles.GameUILabel(
                mode==LockedJeepStorageMode.Default?"TeamEquip_StorageUpgradeDescriptionLocked":
                        "TeamEquip_StorageUpgradeDescription",
                skin.get("pathwaySmall", Label.LabelStyle.class));
        description.setWrap(true);
        // In Loadout mode the text spans x 72 to 242, clear of the button at x 252; in Default
        // mode it spans 72 to 312 of the 328 width.
        description.setWidth(mode==LockedJeepStorageMode.Loadout?170:240);
        description.setPosition(72,26);
        addActor(description);
    }

    /**
     * Requires Loadout mode, because unlockButton is null otherwise.
     */
    public void setOnUnlock(Runnable onUnlock) {
        this.unlockButton.setOnClick(onUnlock);
    }

    /**
     * Returns null in Default mode.
     */
    public StorageUnlockButton getUnlockButton() {
        return unlockButton;
    }

    void setUnlockButtonDisabled(boolean disabled) {
        if(unlockButton != null) {
            unlockButton.setDisabled(disabled);
        }
    }

}
