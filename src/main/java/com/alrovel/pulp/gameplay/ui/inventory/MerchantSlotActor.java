/*
 * Shows a merchant slot with its buy price on a label under the item, and sets the mouse cursor on
 * hover to show whether the player can afford one unit.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.resources.Cursors;

public class MerchantSlotActor extends InventorySlotActor {

	/**
	 * Shows the price text; input is disabled so it never blocks the slot under it.
	 */
	private TextButton costLabel;

	public MerchantSlotActor(ItemSlot slot) {
		super(slot, InventorySlotActorType.Merchant);
	}

	@Override
	public void setup() {
		contextMenuMode = ContextMenuMode.None;
		super.setup();

		slotGroup.setPosition(3, 8);

		costLabel = new TextButton("0", Graphics.assets.uiSkin.get("priceLabel", TextButton.TextButtonStyle.class));
		costLabel.setTouchable(Touchable.disabled);
		costLabel.setPosition(0, -10);
		costLabel.setWidth(34);
		costLabel.padTop(3f);
		costLabel.getLabel().setAlignment(Align.center);

		addActor(costLabel);
	}

	@Override
	protected InputListener getHoverListener() {
		return new InputListener() {
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if (slot.isEmpty()) {
					return;
				}

				// This compares the price of one unit, so cash of exactly 50 against a buyPrice of
				// 50 shows the buy cursor, even though dragging checks the price of the whole
				// stack.
				if (slot.getItem().buyPrice <= Queries.exploration.getPlayerData().getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash)) {
					Cursors.set(Cursors.ARROW_BUY);
				}
				else {
					Cursors.set(Cursors.ARROW_BLOCKED);
				}
			}

			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				// The cursor is reset on every exit, including after entering an empty slot, where
				// it was never changed.
				Cursors.set(Cursors.ARROW);
			}
		};
	}


	@Override
	public void refresh() {
		super.refresh();

		// An empty slot hides the label instead of showing a price.
		if (slot.isEmpty()) {
			costLabel.setVisible(false);
		}
		else {
			costLabel.setText("$" + slot.getItem().buyPrice);
			costLabel.setVisible(true);
			costLabel.layout();
			costLabel.pack();
		}
	}
}
