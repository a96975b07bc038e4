/*
 * A tab-backed close button that slides and fades in when the journal opens and fades out when it
 * closes; a click runs the supplied callback.
 */
package com.alrovel.pulp.gameplay.ui.journal;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;

public class JournalCloseButton extends NoTransformGroup {
	private Runnable onClose;

	/**
	 * Resting position, captured on the first show because the owner positions the button after
	 * construction.
	 */
	private float origX;
	private float origY;

	private boolean initial = true;

	public JournalCloseButton(Runnable onClose){
		this.onClose = onClose;

		Image closeButtonBack = new Image(Graphics.assets.uiSkin.getDrawable("close_button_tab"));

		Button closeButton = new Button(Graphics.assets.uiSkin.get("journalCloseButton", Button.ButtonStyle.class));
		closeButton.addListener(new SfxClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});

		closeButton.setPosition(2, 1);

		addActor(closeButtonBack);
		addActor(closeButton);

		getColor().a = 0f;
	}

	private void close() {
		onClose.run();
	}

	public void show() {
		if(initial) {
			origX = getX();
			origY = getY();
			initial = false;
		}

		// Alpha is reset to zero first so each fade-in starts from transparent; the button rises
		// 15 units above its resting point while fading in over 0.3 s.
		addAction(Actions.sequence(
				Actions.alpha(0f),
				Actions.visible(true),
				Actions.parallel(
					Actions.fadeIn(0.3f),
					Actions.moveTo(origX, origY + 15f, 0.3f, Interpolation.exp5Out)
				)
		));
	}

	public void hide() {
		// moveTo without a duration snaps back to the resting point at once while the fade runs,
		// and visibility is switched off only after the fade ends.
		addAction(Actions.sequence(
				Actions.parallel(
						Actions.fadeOut(0.3f),
						Actions.moveTo(origX, origY)
				),
				Actions.visible(false)
		));
	}
}
