/*
 * Builds and runs the team loadout menu: the player picks a roster member, moves items between
 * that member's equipment and a ten-slot inventory, buys fuel and ammo capacity with cash, and
 * departs. All edits go to the superclass's shared save slot copy. syncCurrentCharacter stores the
 * selected member's equipment before each switch, and syncStorage also stores the inventory. Only
 * on Depart does syncToRealSaveSlot apply the copy to the current save slot. setupLayout must run
 * before show, and setOnDepart must be called before Depart is clicked.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlotSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.JournalPanel;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.character.CharacterVitals;
import com.alrovel.pulp.gameplay.ui.character.EquipmentPane;
import com.alrovel.pulp.gameplay.ui.inventory.GlobalInventory;
import com.alrovel.pulp.gameplay.ui.inventory.TrashbagActor;
import com.alrovel.pulp.gameplay.ui.progress.SkillTreeWindowContent;
import com.alrovel.pulp.gameplay.ui.recruiting.RecruitingSkillsTabActor;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.i18n.I18NGroup;

/**
 * Team loadout screen working on the shared copy of the save slot, so that the real save slot is
 * not changed until the player departs.
 */

public class TeamEquipLayout extends AbstractTeamMenuLayout {

    //Character Info Panel
    private Group characterInfoGroup;
    private EquipmentPane equipmentPane;
    private CharacterVitals vitalsPane;
    private GlobalInventory globalInventory;
    private TextButton skillsButton;
    private Group skillsTab;
    private RecruitingSkillsTabActor skillsTabActor;
    /**
     * Sign of the next skills tab slide: -1 means the next toggle moves the tab 200 units left, +1
     * means it is out and the next move brings it back.
     */
    private int skillsTabSlideDirection = -1;
    private Group skillTreeWindowGroup;
    private SkillTreeWindowContent skillTreeWindowContent;
    private Container skillTreeContentGroup;
    /**
     * One instance is shared by the equipment pane and the global inventory, so items can be
     * dragged between the two.
     */
    private DragAndDrop dragAndDrop;
    /**
     * Local working inventory, refilled from the shared slot on every show and written back to it
     * in syncStorage.
     */
    private ItemContainer inventory;

    //Storage upgrade panel
    private StorageBuyButton buyFuelButton;
    private Label fuelAmountLabel;
    private StorageBuyButton buyAmmoButton;
    private Label ammoAmountLabel;

    private Label paperTitle;
    private Label adventureTitle; //The chosen adventure's name

    /**
     * Wrapper built by setOnDepart; it syncs the shared slot into the real one before calling the
     * caller's consumer.
     */
    private BiConsumer<String, Array<String>> onDepart;

    public TeamEquipLayout() {
        super(false, false);
    }

    @Override
    public void setupLayout(StageLayout layout, JournalPanel panel) {
        super.setupLayout(layout, panel, "TeamLoadout");
        shadow("TeamLoadoutPaperShadow");

        //Depart button
        TextButton departBtn = layout.get("TeamLoadoutDepart", TextButton.class);
        departBtn.getLabelCell().padTop(3);
        departBtn.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The listener removes itself first, so a second click during the fade cannot
                // start a second departure.
                departBtn.removeListener(this);
                // Departure runs only when the main window fade ends; the other three fades carry
                // no callback.
                fadeOut(mainWindowGroup, () -> onDepart.accept(adventure.id, formation));
                fadeOut(backButtonGroup);
                fadeOut(cashDisplayGroup);
                fadeOut(codexButtonGroup);
            }
        });

        dragAndDrop = new DragAndDrop();
        // A drag starts only after the pointer is held for 100 milliseconds.
        dragAndDrop.setDragTime(100);
        // The dragged actor is drawn offset by 12 and -11 from the pointer.
        dragAndDrop.setDragActorPosition(12, -11);

        equipmentPane = new EquipmentPane(false);
        equipmentPane.setPosition(88, 44);
        equipmentPane.setWidth(140);
        equipmentPane.setHeight(80);
        equipmentPane.setDragAndDrop(dragAndDrop);
        // The inventory grid and vitals are redrawn after every equipment change, so they stay in
        // step with what the member wears.
        equipmentPane.setSlotsChangedListener(() -> {
            globalInventory.refresh();
            vitalsPane.refresh();
        });

        vitalsPane = new CharacterVitals(false);
        vitalsPane.setPosition(-43, 73);

        // Holds ten slots and allows both taking and putting; its contents are replaced with each
        // show.
        inventory = new ItemContainer(10, ItemContainer.ItemContainerType.TakeAndPut, ItemSlot.ItemSlotOwnership.Global);
        globalInventory = new GlobalInventory(dragAndDrop, inventory, GlobalInventory.GlobalInventoryType.TeamLoadOut, TrashbagActor.TrashbagMode.Default,
            PulpHero.currentPlayerData.getTrashbag());
        globalInventory.setPosition(90, -2);

        characterInfoGroup = layout.get("TeamLoadoutCharInfoPane", LayoutGroup.class);
        characterInfoGroup.addActor(equipmentPane);
        characterInfoGroup.addActor(vitalsPane);
        characterInfoGroup.addActor(globalInventory);

        skillsButton = new TextButton(I18NGroup.GameUI.localize("CharacterPanel_Label_Skills"), skin.get("skillsButton", TextButton.TextButtonStyle.class));
        skillsButton.setPosition(-36,55);
        skillsButton.addListener(new SfxClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                toggleSkills();
            }
        });
        characterInfoGroup.addActor(skillsButton);

        skillsTab = layout.get("TeamLoadoutSkillsTab", LayoutGroup.class);
        shadow("TeamLoadoutSkillsTabShadow");

        skillTreeWindowGroup = layout.get("SkillTreeWindowGroup", LayoutGroup.class);
        // Created once and reused for every member; confirming closes the window again.
        skillTreeWindowContent = new SkillTreeWindowContent();

        skillTreeWindowContent.setOnConfirm(this::hideSkillTreeWindow);
        skillTreeContentGroup = layout.get("SkillTreeWindow", Container.class);
        skillTreeContentGroup.setActor(skillTreeWindowContent);
        shadow("SkillTreeWindowBGShadow");

        //Storage upgrade buttons
        buyFuelButton = new StorageBuyButton(ResourceType.MaxFuel, 1, this.skin, "loadoutBuyFuel");
        buyFuelButton.setPosition(28, -84);
        buyFuelButton.setOnClick(this::buyFuel);
        TooltipsHelper.addResourceUpgradeTooltip(buyFuelButton, "ResourceUpgrade_FuelTitle", "ResourceUpgrade_FuelDescription", Item.ItemType.Fuel);

        Label fuelLabel = new Label(I18NGroup.GameUI.localize("TeamEquip_Fuel"), skin, "pathwaySmall");
        fuelLabel.setPosition(-25, -68);
        fuelLabel.setSize(50, 12);
        fuelLabel.setAlignment(Align.right);

        // Starting text only; refreshStorage overwrites it each time show runs.
        fuelAmountLabel = new Label("10/15", skin, "pathwayLarge");
        fuelAmountLabel.setPosition(-25, -79);
        fuelAmountLabel.setSize(50, 12);
        fuelAmountLabel.setAlignment(Align.right);

        // Each ammo purchase raises ammo capacity by 5.
        buyAmmoButton = new StorageBuyButton(ResourceType.MaxAmmo, 5, this.skin, "loadoutBuyAmmo");
        buyAmmoButton.setPosition(170, -84);
        buyAmmoButton.setOnClick(this::buyAmmo);
        TooltipsHelper.addResourceUpgradeTooltip(buyAmmoButton, "ResourceUpgrade_AmmoTitle", "ResourceUpgrade_AmmoDescription", Item.ItemType.Ammo);

        Label ammoLabel = new Label(I18NGroup.GameUI.localize("TeamEquip_Ammo"), skin, "pathwaySmall");
        ammoLabel.setPosition(112, -68);
        ammoLabel.setSize(50, 12);
        ammoLabel.setAlignment(Align.right);

        ammoAmountLabel = new Label("50/75", skin, "pathwayLarge");
        ammoAmountLabel.setPosition(112, -79);
        ammoAmountLabel.setSize(50, 12);
        ammoAmountLabel.setAlignment(Align.right);

        characterInfoGroup.addActor(buyFuelButton);
        characterInfoGroup.addActor(fuelLabel);
        characterInfoGroup.addActor(fuelAmountLabel);
        characterInfoGroup.addActor(buyAmmoButton);
        characterInfoGroup.addActor(ammoLabel);
        characterInfoGroup.addActor(ammoAmountLabel);

        paperTitle = layout.get("TeamLoadoutInfoPaperHeader", Label.class);
        adventureTitle = layout.get("TeamLoadoutAdventureTitle", Label.class);
        adventureTitle.setWrap(true);
    }

    private void toggleSkills() {
        // moveBy is relative, so where the tab ends up depends only on how many toggles have run.
        // Each slide eases out over 0.3 seconds.
        skillsTab.addAction(Actions.moveBy(200 * skillsTabSlideDirection, 0, 0.3f, Interpolation.exp5Out));
        skillsTabSlideDirection = -skillsTabSlideDirection;
    }
    /**
     * Retracts the tab only if it is out. Trace: direction starts at -1; toggleSkills moves it by
     * -200 and sets +1; hideSkill sees +1, moves it by +200 and sets -1, back to the start.
     */
    private void hideSkill() {
        if (skillsTabSlideDirection > 0) {
            skillsTab.addAction(Actions.moveBy(200 * skillsTabSlideDirection, 0, 0.3f, Interpolation.exp5Out));
            skillsTabSlideDirection = -skillsTabSlideDirection;
        }
    }

    /**
     * The consumer is not stored as is. The wrapper first writes equipment and inventory into the
     * shared slot, then applies that slot to the real save, so the callback sees the final state.
     */
    public void setOnDepart(BiConsumer<String, Array<String>> consumer) {
        this.onDepart = (adventureId, formation) -> {
            syncStorage();
            syncToRealSaveSlot();
            consumer.accept(adventureId, formation);
        };
    }

    @Override
    protected void onBackButton(Runnable onBack) {
        super.onBackButton(onBack);
        syncStorage();
        equipmentPane.setShowEquipQuotes(false);
    }

    @Override
    public void show(String id, Array<String> formation, String lastSelectedChar) {
        super.show(id, formation, lastSelectedChar);
        // Drops the window 20 units at once, then slides it back up over 0.3 seconds.
        mainWindowGroup.addAction(Actions.sequence(
            Actions.moveBy(0, -20),
            Actions.moveBy(0, 20, 0.3f, Interpolation.exp5Out)
        ));
        // The 0.3 second delay matches the slide, so the codex notification appears once the
        // window has settled.
        mainWindowGroup.addAction(Actions.sequence(
            Actions.delay(0.3f),
            Actions.run(() -> showCodexNotification(CodexType.JeepStorage, false))
        ));

        adventureTitle.setText(I18NGroup.GameUI.localize(adventure.desc.locaGroupId + "_Title"));

        // Copies the shared slot's inventory into the local container; later edits touch only the
        // container until syncStorage.
        Array<ItemSlotSerializeData> vault = new Array<>();
        sharedSaveSlot.getCopyOfGlobalInventory(vault);
        inventory.setToItems(vault);
        globalInventory.setTrashbag(sharedSaveSlot.getGlobalTrashbag());

        equipmentPane.setShowEquipQuotes(true);
        refreshStorage();
    }

    @Override
    protected void select(TeamRosterActor actor) {
        syncCurrentCharacter();
        if (actor.isHospitalized()) return;
        super.select(actor);

        // entity is set by super.select; when it is null there is no member to show, so the paper
        // title and info panels are hidden.
        if (entity != null) {
            // A newly selected member always opens with the skills tab retracted.
            hideSkill();
            paperTitle.setText(I18NGroup.GameUI.localize("TeamEquip_PaperHeader"));
            paperTitle.setVisible(true);
            equipmentPane.setEntity(entity);
            vitalsPane.setEntity(entity, !actor.isUnlocked(), actor.isHospitalized(), actor.isDead());
            globalInventory.setEntity(entity);

            // The previous member's skills actor is removed before a new one is built, so tabs
            // from earlier picks do not stack up in skillsTab.
            if (skillsTabActor != null) {
                skillsTab.removeActor(skillsTabActor);
                skillsTabActor = null;
            }
            skillsTabActor = new RecruitingSkillsTabActor(entity);
            skillsTabActor.setOnSkillsTreeButton(this::showSkillTreeWindow);
            skillsTab.addActor(skillsTabActor);
            characterInfoGroup.setVisible(true);
        } else {
            paperTitle.setVisible(false);
            characterInfoGroup.setVisible(false);
        }

    }

    /**
     * Each label shows the current amount over the current capacity that the button reads. For
     * example, 10 fuel with a fuel capacity of 15 shows "10/15". refresh then re-checks whether
     * another purchase is allowed.
     */
    private void refreshStorage() {
        int amount = sharedSaveSlot.getResource(ResourceType.Fuel);
        int maxAmount = buyFuelButton.getAmount();
        buyFuelButton.refresh(sharedSaveSlot);
        fuelAmountLabel.setText(amount + "/" + maxAmount);

        amount = sharedSaveSlot.getResource(ResourceType.Ammo);
        maxAmount = buyAmmoButton.getAmount();
        buyAmmoButton.refresh(sharedSaveSlot);
        ammoAmountLabel.setText(amount + "/" + maxAmount);
    }

    /**
     * Both the capacity and the cash change, so both the storage labels and the cash display are
     * redrawn.
     */
    private void buyFuel() {
        buyFuelButton.buy(sharedSaveSlot);
        refreshStorage();
        refreshCashDisplay();
    }

    private void buyAmmo() {
        buyAmmoButton.buy(sharedSaveSlot);
        refreshStorage();
        refreshCashDisplay();
    }

    /**
     * Writes the selected member and the whole local inventory into the shared slot.
     */
    private void syncStorage() {
        syncCurrentCharacter();

        Array<ItemSlotSerializeData> items = new Array<>();
        inventory.writeItems(items);
        sharedSaveSlot.storeGlobalInventory(items);
    }

    private void syncCurrentCharacter() {
        if (entity != null) {
            //Save all equip changes made so far into the temp save slot
            ExplorationMemberSerializeData data = entity.writeToEntityData(new ExplorationMemberSerializeData(), true);
            sharedSaveSlot.storeGlobalRosterCharacter(data);
        }
    }

    /**
     * Applies the shared copy to the current save slot and drops it, so nothing here should read
     * sharedSaveSlot after departing.
     */
    private void syncToRealSaveSlot() {
        PulpHero.currentSaveSlot.applyTeamSelectAndEquipChanges(sharedSaveSlot);
        sharedSaveSlot = null;
    }

    //Skill Tree windows

    private void showSkillTreeWindow(Entity entity)
    {
        // The content is set again and then raised with a large z-index, which scene2d clamps to
        // the top of its parent's children.
        skillTreeContentGroup.setActor(skillTreeWindowContent);
        skillTreeWindowContent.setEntity(entity);
        skillTreeWindowContent.setZIndex(99999);
        // Visibility changes through an action, so it takes effect on the group's next act.
        skillTreeWindowGroup.addAction(Actions.visible(true));
    }

    private void hideSkillTreeWindow()
    {
        skillTreeWindowGroup.addAction(Actions.visible(false));
    }

    /**
     * Button for one capacity upgrade. It keeps the step and the price, and shows its amount and
     * cost labels only while a purchase is possible.
     */
    private static class StorageBuyButton extends Button {
        private final ResourceType resourceType;
        private final int incAmount;
        private final int incCost;
        private final Label addAmountLabel;
        private final Label addCostLabel;

        StorageBuyButton(ResourceType resourceType, int amount, Skin skin, String styleName) {
            super(skin, styleName);
            this.resourceType = resourceType;
            this.incAmount = amount;
            // getCost switches on resourceType, so resourceType has to be assigned before this
            // line.
            this.incCost = getCost();

            // Global value 0 is set just before each localize call, so the amount label and the
            // cost label each take up their own number.
            GameUITextProcessor.setGlobalValue(0, amount);
            addAmountLabel = new Label(I18NGroup.GameUI.localize("TeamEquip_AmountLabel"), skin, "eventTitleStyle");
            addAmountLabel.setPosition(2, 11);
            addAmountLabel.setSize(30, 12);
            addAmountLabel.setAlignment(Align.right);
            addAmountLabel.setVisible(false);

            GameUITextProcessor.setGlobalValue(0, incCost);
            addCostLabel = new Label(I18NGroup.GameUI.localize("TeamEquip_CostLabel"), skin, "descriptionStyle");
            addCostLabel.setPosition(2, 2);
            addCostLabel.setSize(30, 12);
            addCostLabel.setAlignment(Align.right);
            addCostLabel.setVisible(false);

            addActor(addAmountLabel);
            addActor(addCostLabel);
            // Starts disabled with its labels hidden until the first refresh.
            setDisabled(true);
        }

        void buy(GameSaveSlot saveSlot) {
            // Relies on a refresh since the last change, because the disabled flag is the only
            // guard checked here.
            if (isDisabled()) return;
            // Capacity is added only if the cash change returns true, so a refused payment buys
            // nothing.
            if (saveSlot.changeResource(ResourceType.Cash, -incCost)) {
                saveSlot.changeResource(resourceType, incAmount);
            }
        }

        void refresh(GameSaveSlot saveSlot) {
            int cur = saveSlot.getResource(resourceType);
            int max = getMaxAmount();
            // Worked case for a step of 1 and a balancing cap of 16: at a capacity of 15, 16 > 16
            // is false and the button is enabled; at 16, 17 > 16 disables it. The cap itself can
            // be reached.
            boolean tooMany = cur + incAmount > max;
            boolean notEnoughCash = saveSlot.getResource(ResourceType.Cash) < incCost;
            setDisabled(tooMany || notEnoughCash);
            // The amount and cost labels follow the enabled state and are shown only while a
            // purchase is possible.
            addAmountLabel.setVisible(!isDisabled());
            addCostLabel.setVisible(!isDisabled());
        }

        /**
         * Price from the resource balancing; any type other than MaxFuel or MaxAmmo costs 0.
         */
        int getCost() {
            int cost = 0;
            switch (resourceType) {
                case MaxFuel:
                    cost = PulpHero.resourceBalancing.fuelUpgradeCost;
                    break;
                case MaxAmmo:
                    cost = PulpHero.resourceBalancing.ammoUpgradeCost;
                    break;
            }
            return cost;
        }

        /**
         * Current capacity read from the shared slot, shown as the denominator in refreshStorage;
         * 0 for other types.
         */
        int getAmount() {
            int max = 0;
            switch (resourceType) {
                case MaxFuel:
                    max = sharedSaveSlot.getResource(ResourceType.MaxFuel);
                    break;
                case MaxAmmo:
                    max = sharedSaveSlot.getResource(ResourceType.MaxAmmo);
                    break;
            }
            return max;
        }

        /**
         * Upper capacity limit from the resource balancing, used by refresh; 0 for other types.
         */
        int getMaxAmount() {
            int max = 0;
            switch (resourceType) {
                case MaxFuel:
                    max = PulpHero.resourceBalancing.maxFuelCapacity;
                    break;
                case MaxAmmo:
                    max = PulpHero.resourceBalancing.maxAmmoCapacity;
                    break;
            }
            return max;
        }

        /**
         * Each call adds one more listener; the click first runs SfxClickListener's handling and
         * then the given action.
         */
        void setOnClick(Runnable runnable) {
            addListener(new SfxClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    runnable.run();
                }
            });
        }
    }
}
