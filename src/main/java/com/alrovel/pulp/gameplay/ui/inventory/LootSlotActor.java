/*
 * Shows one loot slot as a face-down card that flips to reveal its item. The slot starts Hidden,
 * with the item group invisible and untouchable. A click on the card or a call from the container
 * starts reveal, which adds the face-up card, fades the item in, and only switches to Revealed
 * when the flip animation ends. At that point it notifies the registered listener and may play a
 * rarity sound. refresh keeps the face-up card's drawable matched to the item's rarity and sets
 * visibility from the current state.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedImage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.RandomizedAnimatedImage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.graphics.Graphics;

public class LootSlotActor extends InventorySlotActor {

	public enum LootSlotActorState {
		Hidden,
		Revealed,
		Empty
	}

	/**
	 * Moves from Hidden to Revealed only inside the action that ends reveal.
	 */
	private LootSlotActorState state = LootSlotActorState.Hidden;
	private RandomizedAnimatedImage lootCardHidden;
	private AnimatedImage lootCardRevealed;
	private static ObjectMap<Item.Rarity, String> backgroundMapping = new ObjectMap<>();
	/**
	 * Unique has no entry here, so revealing a Unique item plays no rarity sound, only the general
	 * reveal sound.
	 */
	private static ObjectMap<Item.Rarity, String> sfxMapping = new ObjectMap<>();

	private Runnable revealedEvent;

	static {
		backgroundMapping.put(Item.Rarity.Common, "Common");
		backgroundMapping.put(Item.Rarity.Rare, "Rare");
		backgroundMapping.put(Item.Rarity.Epic, "Epic");
		backgroundMapping.put(Item.Rarity.Legendary, "Legendary");
		backgroundMapping.put(Item.Rarity.Unique, "Unique");

		sfxMapping.put(Item.Rarity.Common, "CommonItem");
		sfxMapping.put(Item.Rarity.Rare, "RareItem");
		sfxMapping.put(Item.Rarity.Epic, "EpicItem");
		sfxMapping.put(Item.Rarity.Legendary, "LegendaryItem");
	}

	public LootSlotActor(ItemSlot slot) {
		super(slot);
		backgroundImage.setVisible(false);
	}

	public LootSlotActorState getState() {
		return state;
	}

	@Override
	public void setup() {
		contextMenuMode = ContextMenuMode.None;
		super.setup();

		state = LootSlotActorState.Hidden;
		// The item group stays hidden and untouchable until a reveal starts, so the item can't be
		// dragged out of a face-down card.
		slotGroup.setVisible(false);
		slotGroup.setPosition(3, 4);
		slotGroup.setTouchable(Touchable.disabled);

		Drawable idleDrawable = Graphics.assets.uiSkin.getDrawable("lootIdle");
		Drawable revealDrawable = Graphics.assets.uiSkin.getDrawable("lootRevealCommon");

		lootCardHidden = new RandomizedAnimatedImage(idleDrawable, Scaling.none, 10);
		lootCardHidden.setOrigin(Align.center);
		lootCardHidden.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (state == LootSlotActorState.Hidden) {
					// A player click always reveals with sounds and no delay.
					reveal(0, true);
				}
			}
		});

		lootCardRevealed = new AnimatedImage(revealDrawable);
		lootCardRevealed.setOrigin(Align.center);
		lootCardRevealed.setPosition(-3, -4);

		// The actor takes its size from the face-down card image.
		setSize(lootCardHidden.getPrefWidth(), lootCardHidden.getPrefHeight());

		// Index 0 places the card under the item group, so the item draws on top of it.
		addActorAt(0, lootCardHidden);
	}

	@Override
	public void refresh() {
		super.refresh();
		if (!slot.isEmpty()) {
			Drawable idleDrawable = Graphics.assets.uiSkin.getDrawable("lootIdle");
			// The drawable name is built from the rarity's name, for example lootRevealEpic for an
			// Epic item.
			Drawable revealDrawable = Graphics.assets.uiSkin.getDrawable("lootReveal" + slot.getItem().rarity);

			lootCardHidden.setDrawable(idleDrawable);
			lootCardRevealed.setDrawable(revealDrawable);

			// An empty slot skips this block and keeps its earlier drawables and visibility.
			if (state == LootSlotActorState.Hidden) {
				lootCardRevealed.setVisible(false);
				lootCardHidden.setVisible(true);
				slotGroup.setVisible(false);
			}
			else if (state == LootSlotActorState.Revealed) {
				lootCardRevealed.setVisible(true);
				lootCardHidden.setVisible(false);
				slotGroup.setVisible(true);
			}
		}
	}

	public void reveal(float delay, boolean playSFX) {
		// The state turns Revealed only at the end of the flip, so a slot whose reveal has started
		// (its revealed card is added) returns here; the stats and sounds count once.
		if (lootCardRevealed.hasParent())
			return;
		addActorAt(0, lootCardRevealed);
		slotGroup.setTouchable(Touchable.enabled);
		lootCardHidden.setVisible(false);
		// With a delay of 0.4, the face-up card shows at 0.4 seconds and the state turns Revealed
		// at 0.85 seconds.
		lootCardRevealed.addAction(Actions.sequence(
				Actions.delay(delay),
				Actions.show(),
				Actions.delay(0.45f),
				Actions.run(() -> {
					state = LootSlotActorState.Revealed;
					if (revealedEvent != null) {
						revealedEvent.run();
					}
					if (!slot.isEmpty() && playSFX && sfxMapping.containsKey(slot.getItem().rarity)) {
						PulpHero.sounds.getSound("ui", sfxMapping.get(slot.getItem().rarity)).play();
					}
				})));
		// The item group starts its fade 0.3 seconds after the delay and is fully visible 0.2
		// seconds later.
		slotGroup.addAction(Actions.sequence(
				Actions.delay(0.3f + delay),
				Actions.fadeOut(0),
				Actions.show(),
				Actions.fadeIn(0.2f)));

		// The game stats are counted as soon as reveal is called, not when the flip finishes.
		if (!slot.isEmpty()) {

			if (slot.getItem().itemType == Item.ItemType.Weapon) {
				Weapon weaponItem = (Weapon)slot.getItem();

				if (weaponItem.weaponType == Weapon.WeaponType.Disintegrator) {
					PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.FoundDisintegrator, 1);
				}
			}

			if (slot.getItem().rarity == Item.Rarity.Legendary) {
				PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.FoundLegendaryItems, 1);
			}
		}

		if (playSFX) {
			// This sound plays at once, while the rarity sound waits for the end of the flip.
			PulpHero.sounds.getSound("ui", "RevealItem").play();
		}
	}

	public void setRevealedEvent(Runnable revealedEvent) {
		this.revealedEvent = revealedEvent;
	}
}
