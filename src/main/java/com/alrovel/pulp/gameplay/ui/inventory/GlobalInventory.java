/*
 * Assembles an inventory panel: an item grid in a table cell, plus a title label and a trashbag
 * placed at fixed coordinates. The GlobalInventoryType constant picks the background, the label
 * and bag positions, the grid size and top padding, and the context-menu mode. After construction,
 * the public methods forward owner, callbacks, menu mode and trashbag to the grid or bag actor
 * they wrap.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.objects.inventory.Trashbag;
import com.alrovel.pulp.gameplay.ui.inventory.InventorySlotActor.ContextMenuMode;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class GlobalInventory extends Table {

	public enum GlobalInventoryType {
		/**
		 * Arguments follow the constructor order (background, labelX, labelY, sizeX, sizeY,
		 * padTop, bagX, bagY), not the field order; for Default that puts the label at (25, 100),
		 * makes the grid 246 by 113 with 2 top padding, and puts the bag at (205, 48).
		 */
		Default("inventory_background", 25, 100, 246, 113, 2, 205, 48),
		TeamJournal("team_journal_inventory", -98, 42, 246, 113, 2, 80, -10),
		TeamLoadOut("loadout_storage_inventory", -98, 31, 245, 153, 18, 83, -22);
		
		private final String background;
		private final int labelX;
		private final int labelY;
		private final int bagX;
		private final int bagY;
		private final int sizeX;
		private final int sizeY;
		private final int padTop;
		
		GlobalInventoryType(String background, int labelX, int labelY, int sizeX, int sizeY, int padTop, int bagX, int bagY) {
			this.background = background;
			this.labelX = labelX;
			this.labelY = labelY;
			this.sizeX = sizeX;
			this.sizeY = sizeY;
			this.padTop = padTop;
			this.bagX = bagX;
			this.bagY = bagY;
		}
	}
	
	private final GlobalInventoryType type;
	private final ItemContainer container;
	private ItemContainerActor itemContainerActor;
	private TrashbagActor trashbagActor;

	public GlobalInventory(DragAndDrop dragAndDrop, ItemContainer container, GlobalInventoryType type, TrashbagActor.TrashbagMode trashbagMode, Trashbag trashbag) {
		this.container = container;
		this.type = type;
		setupUI(dragAndDrop, trashbagMode, trashbag);
	}
	
	private void setupUI(DragAndDrop dragAndDrop, TrashbagActor.TrashbagMode trashbagMode, Trashbag trashbag) {

		// Only TeamLoadOut switches to the LoadOut menu; TeamJournal uses Default like the plain
		// type.
		ContextMenuMode mode = ContextMenuMode.Default;
		if (type == GlobalInventoryType.TeamLoadOut) {
			mode = ContextMenuMode.LoadOut;
		}
		
		// Five slots per row; 8 fills the constructor's align parameter and true turns on
		// comparison.
		itemContainerActor = new InventoryContainerActor(container, dragAndDrop, mode, true, 5, 8);
		itemContainerActor.setBackground(Graphics.assets.uiSkin.getDrawable(type.background));
		String text = I18NGroup.GameUI.localize("GlobalInventory_Label_Inventory");
		Label label = new Label(text.toUpperCase(), Graphics.assets.uiSkin.get("darkBrownLargeStyle", Label.LabelStyle.class));
		label.setWidth(128);
		label.setAlignment(Align.center);
		// The label and bag are added with addActor rather than as cells, so their coordinates are
		// relative to this table and the table's layout does not move them; only the grid is laid
		// out.
		label.setPosition(type.labelX, type.labelY);
		
		add(itemContainerActor).padTop(type.padTop).width(type.sizeX).height(type.sizeY);
		trashbagActor = new TrashbagActor(trashbag, trashbagMode);
		trashbagActor.setPosition(type.bagX, type.bagY);
		addActor(trashbagActor);
		// Added last, so it draws over the grid and the bag.
		addActor(label);
	}
	
	public void refresh() {
		itemContainerActor.refresh();
	}
	
	public void setEntity(Entity entity) {
		itemContainerActor.setGlobalOwner(entity);
	}
	
	public void setNonDragConsumer(BiConsumer<ItemSlot, ItemContainerActor.InteractionType> consumer) {
		itemContainerActor.setNonDragConsumer(consumer);
	}
	
	public void setShowContextMenu(ContextMenuMode contextMenuMode) {
		itemContainerActor.setShowContextMenu(contextMenuMode);
	}
	
	public void setTrashbagListener(Consumer<TrashbagActor> listener) {
		trashbagActor.setOnRightClickListener(listener);
	}
	
	public void setTrashbag(Trashbag trashbag) {
		trashbagActor.setTrashbag(trashbag);
	}
}
