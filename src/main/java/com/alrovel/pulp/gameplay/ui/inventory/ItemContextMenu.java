/*
 * Builds the right-click action popup for one item slot. A "Reload" entry appears for ranged
 * weapons, and a "use with" submenu with one entry per party member appears for medkits and
 * repairkits; both show only in Default mode. A "convert to trash" entry is always added. Reload
 * and use actions enqueue command sequences on the exploration simulation. Trash conversion
 * changes the trashbag, stats and slot at once. The title tab is inserted as the popup's first
 * child and positioned above it each time the menu is shown.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.Sizes;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStats;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.gameplay.objects.Repairkit;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.mainmenu.AbstractMenuLayout;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class ItemContextMenu extends Table {
    private PopupMenu popupMenu;
    private ItemSlot itemSlot;
    private Table titleTable;
    private Vector2 tmpVector = new Vector2();
    private AdvancedMenuItem.MenuItemStyleAdvanced buttonStyle;
    /**
     * Shared by all menus; its border size also offsets the menu's horizontal position in
     * showMenu.
     */
    private static Sizes sizes = new Sizes();
    private InventorySlotActor.ContextMenuMode contextMenuMode;

    public ItemContextMenu(ItemSlot itemSlot, InventorySlotActor.ContextMenuMode contextMenuMode, PopupMenu.PopupMenuStyle popupStyle) {
        // Lets input reach child actors while the table itself ignores touches.
        setTouchable(Touchable.childrenOnly);

        popupMenu = new PopupMenu(sizes, popupStyle);
        buttonStyle = Graphics.assets.uiSkin.get("itemContextButton", AdvancedMenuItem.MenuItemStyleAdvanced.class);
        this.contextMenuMode = contextMenuMode;

        this.itemSlot = itemSlot;
        setupUI(popupStyle);
    }

    private void setupUI(PopupMenu.PopupMenuStyle style) {
        popupMenu.pad(5);
        popupMenu.padBottom(2);
        popupMenu.defaults().padBottom(3);

        titleTable = new Table();
        titleTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window_bottomcut"));
        titleTable.setWidth(60);
        titleTable.setHeight(12);

        Label titleLabel = new Label("ACTIONS", Graphics.assets.uiSkin.get("pathwaySmallItemContext", Label.LabelStyle.class));
        titleTable.add(titleLabel).padLeft(2).padRight(2);

        Item item = itemSlot.getItem();
        if(item.itemType == Item.ItemType.Weapon && contextMenuMode == InventorySlotActor.ContextMenuMode.Default) {
            Weapon weapon = (Weapon) item;
            // close combat weapons get no reload entry
            if(weapon.weaponType != Weapon.WeaponType.CloseCombat) {
                MenuItem reload = getMenuItem("ItemContext_Reload", true);
                // Reload is enabled only when the player has ammo and the magazine is not full;
                // with 20 ammo, a current magazine of 6 and a size of 8 it is enabled, and at 8 of
                // 8 it is disabled.
                boolean allowReload = Queries.exploration.getPlayerData().getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo) > 0;
                Entity owner = itemSlot.getOwnership() == ItemSlot.ItemSlotOwnership.Entity ? itemSlot.getOwner() : null;
                int currentMag = weapon.getItemAttribute(Weapon.WeaponAttribute.CurrentMag);
                // An entity-owned slot uses the owner's effective magazine size for this weapon;
                // otherwise the weapon's own attribute is used.
                int magSize = owner != null ? owner.getWeaponAttribute(Weapon.WeaponAttribute.MagSize, weapon) : weapon.getItemAttribute(Weapon.WeaponAttribute.MagSize);
                allowReload = allowReload && currentMag < magSize;
                reload.setDisabled(!allowReload);
                // A disabled entry gets no click listener at all.
                if (allowReload) {
                    reload.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            Entity owner = itemSlot.getOwner();
                            ItemSlot.ItemSlotOwnership ownership = itemSlot.getOwnership();
                            // Ownership is read again at click time, so it can differ from what
                            // was read when the menu was built.
                            SequenceCommand commandSeq = Queries.command.getReloadSequence(ownership == ItemSlot.ItemSlotOwnership.Entity ? owner : null, weapon, false, false, false);
                            // Appended last so the slot notifies its listeners after the reload
                            // commands have run, which refreshes the slot actors.
                            commandSeq.addCommand(new RunnableCommand(() -> itemSlot.notifyListeners()));
                            Queries.getExplorationSimulation().enqueueCommand(commandSeq);
                        }
                    });
                }
                popupMenu.addItem(reload);
            }
        } else if(contextMenuMode == InventorySlotActor.ContextMenuMode.Default && (item.itemType == Item.ItemType.Medkit || item.itemType == Item.ItemType.Repairkit)) {
            PopupMenu subMenu = new PopupMenu(style);
            subMenu.pad(5);
            subMenu.padBottom(2);
            subMenu.defaults().padBottom(3);

            Party party = Queries.exploration.getPlayer().party;
            for(Entity member : party.getMembers()) {
                String memberName = I18NGroup.GameUI.localize(member.name);
                // Knocked-out members stay selectable and are only marked by a suffix.
                String listName = member.state == Entity.EntityState.KO ? memberName + " (KO)" : memberName;
                MenuItem useOn = getMenuItem(listName, false);
                useOn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SequenceCommand sequenceCommand = new SequenceCommand<>(null);

                        if(item.itemType == Item.ItemType.Medkit) {
                            // The amount comes from the party member with the highest medkit bonus
                            // and falls back to the target; that entity's attribute is applied to
                            // the target's health.
                            Entity source = Queries.exploration.getEntityWithHighestMedkitBonus(member.party);
                            if(source == null) source = member;

                            Medkit medkit = (Medkit) item;
                            int amount = source.getMedkitAttribute(Medkit.MedkitAttribute.HealthAmount, medkit);

                            sequenceCommand.addCommand(new AdjustAttributeCommand(member, Entity.EntityAttribute.CurrentHealth, amount));
                            sequenceCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("items", "MedkitUse")));
                            sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.HealthRestored, amount));
                            // The kit is used up immediately on click, while the health change
                            // only happens when the enqueued sequence executes.
                            itemSlot.decrease(1);

                            // Only medkits revive; a KO target is healed first and then revived.
                            if(member.state == Entity.EntityState.KO) {
                                sequenceCommand.addCommand(Queries.command.getExplorationReviveCommandsForEntity(member));
                                sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.RevivedCharacter, 1));
                            }
                        } else if(item.itemType == Item.ItemType.Repairkit) {
                            Entity source = Queries.exploration.getEntityWithHighestRepairkitBonus(member.party);
                            if(source == null) source = member;

                            Repairkit repairkit = (Repairkit) item;
                            int amount = source.getRepairkitAttribute(Repairkit.RepairkitAttribute.RepairAmount, repairkit);

                            sequenceCommand.addCommand(new AdjustAttributeCommand(member, Entity.EntityAttribute.CurrentArmor, amount));
                            sequenceCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("items", "RepairkitUse")));
                            sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.ArmorRestored, amount));
                            itemSlot.decrease(1);
                        }

                        // Runs after every effect above so the journal, exploration bar and KO
                        // counter show the new values.
                        sequenceCommand.addCommand(new RunnableCommand(() -> {
                            PulpHero.context.explorationScene.explorationUI.refreshJournal();
                            PulpHero.context.explorationScene.explorationUI.refreshExplorationbar();
                            PulpHero.context.explorationScene.explorationUI.refreshKOCounter();
                        }));

                        Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
                    }
                });
                subMenu.addItem(useOn);
            }

            MenuItem use = getMenuItem("ItemContext_UseWith", true);
            use.setSubMenu(subMenu);
            popupMenu.addItem(use);
        }

        // Added for every item in every mode, so the menu always has at least this entry.
        MenuItem drop = getMenuItem("ItemContext_ConvertToTrash", true);
        drop.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(contextMenuMode == InventorySlotActor.ContextMenuMode.LoadOut) {
                    // LoadOut mode credits the shared save slot's global trashbag, and other modes
                    // credit the exploration player's trashbag; the value is amount times sell
                    // price, so 3 items at 5 give 15.
                    AbstractMenuLayout.getSharedSaveSlot().getGlobalTrashbag().addItem(itemSlot.getItem().itemId, itemSlot.getAmount() * itemSlot.getItem().sellPrice);
                } else {
                    Queries.exploration.getPlayerData().getTrashbag().addItem(itemSlot.getItem().itemId, itemSlot.getAmount() * itemSlot.getItem().sellPrice);
                }

                // Each matching watch id adds the stack size to WatchesSold, and any id containing
                // "trash" adds it to TrashSold.
                for(String watchId : GameStats.watchIds) {
                    if(itemSlot.getItem().itemId.equals(watchId))
                        PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.WatchesSold, itemSlot.getAmount());
                }
                if(itemSlot.getItem().itemId.contains("trash"))
                    PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.TrashSold, itemSlot.getAmount());

                // Every read of the item and amount happens above, before the slot is emptied.
                itemSlot.setEmpty();
                PulpHero.sounds.getSound("ui", "DropItem").play();
            }
        });
        popupMenu.addItem(drop);

        // Inserted after the items so it becomes child 0; its position is set in showMenu.
        popupMenu.addActorAt(0, titleTable);
    }

    /**
     * Member names are passed already localized, so callers set localize to false for them. The
     * image cell is collapsed to zero and the shortcut cell reserves 5 by 5. Layout and pack run
     * so the item has its size before the popup measures it.
     */
    private MenuItem getMenuItem(String text, boolean localize) {
        if(localize) text = I18NGroup.GameUI.localize(text);
        MenuItem item = new AdvancedMenuItem(text, (Drawable) null, buttonStyle);
        item.getLabelCell().padTop(2);
        item.getLabel().setAlignment(Align.left);
        item.align(Align.left);
        item.getImageCell().size(0,0);
        item.getShortcutCell().size(5,5);
        item.layout();
        item.pack();

        return item;
    }

    public void showMenu(Stage stage, float x, float y) {
        // The tab's top-right corner sits 3 in from the popup's right edge and 12 above its top,
        // which matches the tab height of 12.
        titleTable.setPosition(popupMenu.getWidth() - 3, popupMenu.getHeight() + 12, Align.topRight);

        popupMenu.showMenu(stage, x, y);
    }

    public void showMenu(Stage stage, Actor context) {
        Vector2 pos = context.localToStageCoordinates(tmpVector.setZero());

        // Places the menu 10 units right of the context actor, less the border size; an actor at x
        // 100 with width 40 gives 150 minus the border.
        float menuX = pos.x + context.getWidth() + 10 - sizes.borderSize;

        showMenu(stage, menuX, (int) (pos.y + popupMenu.getHeight()/2));
    }
}
