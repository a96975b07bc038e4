/*
 * Shows one enemy as a portrait slot: a frame image, the enemy's portrait and a hidden cross icon
 * stacked in a group. The shared frame and unknown-portrait drawables are static, so
 * setupDrawables must fill them before slots are built or updated. The constructor subscribes
 * attributeChanged to the entity's attribute signal, so frame, portrait and cross follow the
 * entity's uncovered and alive or dead state, while select and deselect switch the frame only for
 * a live entity.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.graphics.Graphics;

public class EnemyInfoSlot extends NoTransformGroup
{

	private Image slotImage;
	private Image portrait;
	private Image diedCross;
	private Entity entity;
	private static Drawable defaultSlot;
	private static Drawable deadSlot;
	private static Drawable selectedSlot;
	private static Drawable unknownDrawable;
	private Drawable portraitDrawable;

	/**
	 * Remembers selection so a later attribute change on a live entity restores the selected frame
	 * instead of the default one.
	 */
	private boolean isCurrent = false;

	public static void setupDrawables()
	{
		deadSlot = Graphics.assets.uiSkin.getDrawable("grey_portrait_slot");
		defaultSlot = Graphics.assets.uiSkin.getDrawable("red_portrait_slot");
		selectedSlot = Graphics.assets.uiSkin.getDrawable("selected_portrait_slot");
		unknownDrawable = Graphics.assets.uiSkin.getDrawable("unknown_enemy_portrait");
	}

	public EnemyInfoSlot(Entity e)
	{
		entity = e;
		setupUI();

		entity.attributeChangeEvent.add(this::attributeChanged);
	}

	private void setupUI()
	{
		slotImage = new Image(defaultSlot);
		slotImage.setScaling(Scaling.none);
		addActor(slotImage);

		// The group itself takes no touches; only its children can be hit.
		setTouchable(Touchable.childrenOnly);

		// A failing lookup for the entity's own portrait is printed and leaves the drawable null,
		// so the fixed fallback below is used.
		try
		{
			portraitDrawable = Graphics.assets.uiSkin.getDrawable(entity.portrait + "_portrait_small");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (portraitDrawable == null)
		{
			portraitDrawable = Graphics.assets.uiSkin.getDrawable("soldierInfantryman_portrait_small");
		}

		if (portraitDrawable != null)
		{
			portrait = new Image(portraitDrawable);
			portrait.setScaling(Scaling.none);
			portrait.setPosition(3, 3);

			addActor(portrait);
		}

		diedCross = new Image(Graphics.assets.uiSkin.getDrawable("dead_cross_icon"));
		diedCross.setVisible(false);
		diedCross.setPosition(4, 4);
		addActor(diedCross);
	}

	private void attributeChanged(Signal<Entity> s, Entity e)
	{
		if (e.hasBeenUncovered())
		{
			portrait.setDrawable(portraitDrawable);
		}
		else
		{
			portrait.setDrawable(unknownDrawable);
		}

		if (e.state == Entity.EntityState.Dead)
		{
			slotImage.setDrawable(deadSlot);
			diedCross.setVisible(true);
			portrait.setColor(0, 0, 0, 1);
		}

		// States other than Dead and Alive leave the frame, cross and tint as they were.
		if (e.state == Entity.EntityState.Alive)
		{
			if (isCurrent)
				slotImage.setDrawable(selectedSlot);
			else
				slotImage.setDrawable(defaultSlot);

			diedCross.setVisible(false);
			portrait.setColor(1, 1, 1, 1);
		}
	}

	/**
	 * Ignored for a dead entity, so its grey frame stays and isCurrent keeps its old value.
	 */
	public void select()
	{
		if (entity.state == Entity.EntityState.Alive)
		{
			slotImage.setDrawable(selectedSlot);
			isCurrent = true;
		}
	}

	public void deselect()
	{
		if (entity.state == Entity.EntityState.Alive)
		{
			slotImage.setDrawable(defaultSlot);
			isCurrent = false;
		}
	}

	public Entity getEntity()
	{
		return entity;
	}
}
