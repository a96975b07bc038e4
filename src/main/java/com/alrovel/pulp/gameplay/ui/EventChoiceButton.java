/*
 * Text button that draws a skin icon near its right edge and, while disabled, a lock icon at its
 * left. The icon's drawable name is a colour chosen from the button state (grey when disabled,
 * white when hovered, brown otherwise) joined to the icon type's string. It is looked up again on
 * every draw, so the icon follows state changes. Each icon type carries its own pixel offsets, and
 * setOffsets adds vertical shifts per button.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.alrovel.pulp.graphics.Graphics;

public class EventChoiceButton extends TextButton {

	private TextureRegionDrawable iconImage, lockImage;

	/**
	 * Each constant names the skin drawable suffix plus x and y draw offsets; constants built with
	 * one argument keep zero offsets.
	 */
	public enum EventChoiceIcon {
		Continue("arrow"),
		Done("check"),
		Recruit("check"),
		Locked("lock", 0, -3),
		Perk("arrow"),
		Battle("combat", 0, -4),
		Trader("trader", 0, -4),
		RestingPlace("restingPlace", 0, 0),
		Recruiter("recruiter", 0, -3),
		LootAll("lootall", 0, -4),
		Cancel("X", 0, 0),
		Reload("reload", 0, -4),
		Gamble("gamble", 0, -4),

		Daredevil("daredevil", -1, -2),
		Languages("languages", -2, -2),
		Stealth("stealth", -2, -2),
		Survival("survival", -2, -2),
		Medical("medical", -2, 0),
		Technical("technical", -2, -2),
		Occult("occult", -2, -2),
		RawStrength("rawStrength", -2, 0),
		Intimidate("intimidate", -2, -1),
		Detection("detection", -2, 2),
		TrickNPC("trickNPC", -2, 0),

		None("X");



		private String typeString;
		private int xOffset, yOffset;

		EventChoiceIcon(String typeString) {
			this.typeString = typeString;
			this.yOffset = 0;
		}

		EventChoiceIcon(String typeString, int offset, int yOffset) {
			this.typeString = typeString;
			this.yOffset = yOffset;
			this.xOffset = offset;
		}

		public String getTypeString() {
			return typeString;
		}
	}
	private EventChoiceIcon type;

	private int lockOffsetY = 0;
	private int iconOffsetY = 0;

	public EventChoiceButton(String text, Skin skin, EventChoiceIcon type) {
		super(text, skin);
		setType(type);
	}

	public EventChoiceButton(String text, Skin skin, String styleName, EventChoiceIcon type) {
		super(text, skin, styleName);
		setType(type);
	}

	public EventChoiceButton(String text, TextButtonStyle style, EventChoiceIcon type) {
		super(text, style);
		setType(type);
	}

	/**
	 * This must run before draw, which reads type; the icon cached here is replaced again on every
	 * draw.
	 */
	public void setType(EventChoiceIcon type) {
		this.type = type;
		iconImage =  (TextureRegionDrawable)getIconImage();
		lockImage = (TextureRegionDrawable)Graphics.assets.uiSkin.getDrawable("perk_locked_icon");
	}

	private Drawable getIconImage() {
		String color = "brown";
		if (isDisabled()) {
			color = "grey";
		} else if (isOver()) {
			color = "white";
		}
		return Graphics.assets.uiSkin.getDrawable(color + "_" + type.getTypeString());
	}

	public void setOffsets(int iconOffsetY, int lockOffsetY) {
		this.iconOffsetY = iconOffsetY;
		this.lockOffsetY = lockOffsetY;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// None draws only the button itself, with no icon and no lock.
		if(type == EventChoiceIcon.None) {
			return;
		}

		iconImage =  (TextureRegionDrawable)getIconImage();
		// Resets the batch tint to white with the parent alpha, so the icons fade together with
		// the button.
		batch.setColor(1f, 1f, 1f, parentAlpha);
		// The icon is right-aligned 4 inside the button width, shifted by the type's offsets and
		// the per-button vertical offset, and drawn at its region size with coordinates truncated
		// to int.
		iconImage.draw(batch, (int)(getX() + getWidth() - iconImage.getMinWidth() - 4 + type.xOffset), (int)(getY() + iconImage.getMinHeight()/2 + 1 + type.yOffset + iconOffsetY ), iconImage.getRegion().getRegionWidth(), iconImage.getRegion().getRegionHeight());

		if(isDisabled()) {
			lockImage.draw(batch, (int)(getX() + 8), (int)(getY() + 4 + lockOffsetY), lockImage.getMinWidth(), lockImage.getMinHeight());
		}
	}
}
