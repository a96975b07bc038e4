/*
 * A vertical journal tab whose label is rotated to read sideways and whose look switches between
 * active and inactive skin drawables and colors. Clicks go to a supplied check that returns
 * whether the switch happened, and the confirm sound plays only when it returns true.
 */
package com.alrovel.pulp.gameplay.ui.journal;

import com.badlogic.gdx.function.BooleanSupplier;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;

public class JournalTab extends NoTransformGroup {
	private Image background;
	private Label titleLabel;
	private boolean active;

	private Drawable activeDrawable;
	private Drawable inactiveDrawable;
	private Color activeColor;
	private Color inactiveColor;

	private Container<Label> journalLabelContainer;

	public JournalTab(String locaId, String baseDrawable, BooleanSupplier onClickRunnable) {
		final Skin uiSkin = Graphics.assets.uiSkin;
		setTouchable(Touchable.enabled);

		// Skin names are built from the base: "codex_title_tab" looks up "codex_title_tab_active"
		// and "codex_title_tab_inactive", so both entries must exist in the skin.
		activeDrawable = uiSkin.getDrawable(baseDrawable + "_active");
		inactiveDrawable = uiSkin.getDrawable(baseDrawable + "_inactive");

		// Tab size follows the active drawable, and the inactive drawable is drawn in the same
		// bounds.
		setSize(activeDrawable.getMinWidth(), activeDrawable.getMinHeight());

		// Copied so that later changes to these colors do not alter the skin's shared instances.
		activeColor = new Color(uiSkin.getColor("darkPurple"));
		inactiveColor = new Color(uiSkin.getColor("resourceBrown"));

		background = new Image(activeDrawable);
		addActor(background);

		titleLabel = new GameUIStyles.GameUILabel(locaId, uiSkin.get("pathwayLarge", Label.LabelStyle.class), true);
		titleLabel.setWidth(activeDrawable.getMinWidth());
		titleLabel.setAlignment(Align.center);

		journalLabelContainer = new Container<>(titleLabel);
		journalLabelContainer.setSize(activeDrawable.getMinWidth(), activeDrawable.getMinHeight());
		// With the origin at the container's center, the -90 degree turn rotates the label in
		// place. setTransform(true) is needed because a group without transform ignores rotation
		// when it draws.
		journalLabelContainer.setOrigin(journalLabelContainer.getWidth() / 2.f, journalLabelContainer.getHeight() / 2.f);
		journalLabelContainer.setPosition(-4, 3);
		journalLabelContainer.setRotation(-90);
		journalLabelContainer.setTransform(true);
		journalLabelContainer.center();

		addActor(journalLabelContainer);

		addListener(new SfxClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(onClickRunnable.getAsBoolean()) {
					confirmSfx();
				}
			}
		});
	}

	public void setLabelPosition(int x, int y) {
		journalLabelContainer.setPosition(x, y);
	}

	public Label getTitleLabel() {
		return titleLabel;
	}

	public void setActive(boolean active) {
		this.active = active;

		background.setDrawable(active ? activeDrawable : inactiveDrawable);
		titleLabel.setColor(active ? activeColor : inactiveColor);
	}
}
