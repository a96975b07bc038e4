/*
 * Draws a small vitals panel that floats above one entity on the map: a background chosen by side,
 * health and armor bars scaled to current over maximum values, and one status icon. The
 * constructor builds the actors and applies the entity's current position and attributes once by
 * calling the two handlers directly. It then subscribes those handlers to the entity's position
 * and attribute signals, so later changes redraw the panel. The shared static icons come from
 * setupDrawables, which has to run before any window shows a status or KO icon.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.graphics.Graphics;

public class VitalsWindow extends NoTransformGroup {

	private Image backgroundImage;
	private Image healthBar;
	private Image armorBar;
	private Image statusSymbol;

	private Entity entity;

	/**
	 * Six KO icons, loaded as "ko_icon_1" to "ko_icon_6"; attributeChanged picks one by the
	 * entity's remaining endurance.
	 */
	public static Drawable[] koSymbol;
	private static Drawable ambushSymbol;
	private static Drawable bleedSymbol;
	private static Drawable hunkerDownSymbol;
	private static Drawable lowProfileSymbol;
	private static Drawable finishedIcon;
	private static Drawable poisonedIcon;

	/**
	 * Scratch vector that positionChanged fills from the coordinate conversion and reuses on each
	 * call.
	 */
	private final IntVector2 tmpIVec2 = new IntVector2();

	public static void setupDrawables() {
		koSymbol = new Drawable[6];
		for (int i = 0; i< koSymbol.length; i++) {
			koSymbol[i] = Graphics.assets.uiSkin.getDrawable("ko_icon_"+(i+1));
		}
		ambushSymbol = Graphics.assets.uiSkin.getDrawable("ambush_icon");
		bleedSymbol = Graphics.assets.uiSkin.getDrawable("bleed_icon");
		hunkerDownSymbol = Graphics.assets.uiSkin.getDrawable("hunker_down_icon");
		lowProfileSymbol = Graphics.assets.uiSkin.getDrawable("low_profile_icon");
		finishedIcon = Graphics.assets.uiSkin.getDrawable("finished_icon");
		poisonedIcon = Graphics.assets.uiSkin.getDrawable("poisoned_icon");
	}

	public VitalsWindow(Entity entity) {
		// Assigned before setupUI, which reads the entity's type and attributes.
		this.entity = entity;

		setupUI();

		entity.positionChangeEvent.add(this::positionChanged);
		entity.attributeChangeEvent.add(this::attributeChanged);
	}

	private void setupUI() {
		// entity type 0 is an ally
		Drawable background = Graphics.assets.uiSkin.getDrawable(entity.type == 0 ? "ally_window" : "enemy_window");

		backgroundImage = new Image(background);
		addActor(backgroundImage);

		healthBar = new Image(Graphics.assets.uiSkin.getDrawable("vitals_hp_bar"));
		healthBar.setPosition(9, 5);
		addActor(healthBar);

		armorBar = new Image(Graphics.assets.uiSkin.getDrawable("vitals_armor_bar"));
		armorBar.setPosition(9, 2);
		addActor(armorBar);

		// Starts hidden with a placeholder drawable; updateStatus and attributeChanged swap in the
		// real icon and position, and Scaling.none keeps each icon at its own size.
		statusSymbol = new Image(Graphics.assets.uiSkin.getDrawable("poisoned_icon"), Scaling.none);
		statusSymbol.setPosition(15, 8);
		statusSymbol.setVisible(false);
		addActor(statusSymbol);

		// The handlers ignore the signal, so null is passed; these calls give the panel its first
		// position, bars and visibility before any event arrives.
		positionChanged(null, entity);
		attributeChanged(null, entity);
	}

	private void positionChanged(Signal<Entity> signal, Entity entity) {
		// The entity's y is raised by the animation's z, so the panel follows a unit that is drawn
		// above its tile.
		Queries.graphics.convertGameplayToGraphicsPosition(tmpIVec2, (int) entity.x, (int) entity.y + entity.getUnitAnimation().getGraphicsWorldPosition().z);
		// Centers the background over the tile, half a tile past the converted x, and places it 45
		// units above it.
		setPosition(tmpIVec2.x - backgroundImage.getPrefWidth() / 2 + (MapRenderer.HALF_TILE), tmpIVec2.y + 45);


		// Entities that are not alive hide the panel, allies always show it, and anyone else shows
		// it only while the human party can see them.
		if (entity.state != Entity.EntityState.Alive)
			this.setVisible(false);
		else if (entity.type == 0)
			this.setVisible(true);
		else
			this.setVisible(Queries.simulation.canPartySeeEntity(Queries.simulation.getHumanParty(), entity, false));
	}

	private void attributeChanged(Signal<Entity> signal, Entity entity) {

		// Runs first so the KO branch below can overwrite the icon it chose.
		updateStatus();

		int healthWidth = (int) healthBar.getDrawable().getMinWidth();
		// Bar width is the drawable's width scaled by current over maximum; CurrentHealth 15,
		// Health 20 and a 40-wide drawable give (15/20)*40 = 30. The float cast keeps the ratio
		// from truncating to 0.
		int desiredWidth = (int) ((float)entity.getAttribute(Entity.EntityAttribute.CurrentHealth) / entity.getAttribute(Entity.EntityAttribute.Health) * healthWidth);
		healthBar.setWidth(desiredWidth);

		if (entity.getAttribute(Entity.EntityAttribute.CurrentHealth) <= 0)
			healthBar.setVisible(false);
		else
			healthBar.setVisible(true);

		int armorWidth = (int) armorBar.getDrawable().getMinWidth();
		int desiredArmorWidth = (int) ((float)entity.getAttribute(Entity.EntityAttribute.CurrentArmor) / entity.getAttribute(Entity.EntityAttribute.Armor) * armorWidth);
		armorBar.setWidth(desiredArmorWidth);

		// The armor bar hides on the same condition as the health bar, which is zero or less
		// current health.
		if (entity.getAttribute(Entity.EntityAttribute.CurrentHealth) <= 0)
			armorBar.setVisible(false);
		else
			armorBar.setVisible(true);

		if (entity.type == 0) {
			setVisible(true);
			if (entity.state == Entity.EntityState.KO || entity.state == Entity.EntityState.UnassignedKO || entity.state == Entity.EntityState.AssigningKO) {
				statusSymbol.setVisible(true);

				// Endurance 4 with KOCount 1 gives index 2, the "ko_icon_3" drawable; the clamp
				// puts results outside 0..5 on the first or last icon.
				int koSymbolIndex = entity.getAttribute(Entity.EntityAttribute.Endurance) - 1 - entity.getAttribute(Entity.EntityAttribute.KOCount);
				koSymbolIndex = MathUtils.clamp(koSymbolIndex, 0, koSymbol.length-1);
				statusSymbol.setDrawable(koSymbol[koSymbolIndex]);
				statusSymbol.setPosition(16, 5);
			} else if (entity.state == Entity.EntityState.Dead || entity.state == Entity.EntityState.Assigning || entity.state == Entity.EntityState.Unassigned) {
				setVisible(false);
			}
		} else if (entity.state == Entity.EntityState.Dead || entity.state == Entity.EntityState.Unassigned) {
			setVisible(false);
		} else {
			setVisible(Queries.simulation.canPartySeeEntity(Queries.simulation.getHumanParty(), entity, false));
		}
	}

	public void updateStatus() {
		// The first matching state wins, in this order; the finished icon appears only for allies,
		// and with no match the icon is hidden.
		if (Queries.entities.isEntityLowProfile(entity)) {
			statusSymbol.setVisible(true);
			statusSymbol.setDrawable(lowProfileSymbol);
			statusSymbol.setPosition(19, 6);
		} else if (Queries.entities.isEntityHunkeredDown(entity)) {
			statusSymbol.setVisible(true);
			statusSymbol.setDrawable(hunkerDownSymbol);
			statusSymbol.setPosition(19, 6);
		} else if (Queries.simulation.doesEntityHoldAmbush(entity)) {
			statusSymbol.setVisible(true);
			statusSymbol.setDrawable(ambushSymbol);
			statusSymbol.setPosition(19, 6);
		} else if (Queries.entities.isEntityBleeding(entity)) {
			statusSymbol.setVisible(true);
			statusSymbol.setDrawable(bleedSymbol);
			statusSymbol.setPosition(19, 6);
		} else if (!Queries.entities.canEntityDoAnyAction(entity) && entity.type == 0) {
			statusSymbol.setVisible(true);
			statusSymbol.setDrawable(finishedIcon);
			statusSymbol.setPosition(19, 5);
		} else
			statusSymbol.setVisible(false);
	}
}
