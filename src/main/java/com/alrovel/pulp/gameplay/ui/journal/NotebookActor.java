/*
 * Draws the adventure notebook: the current adventure's title, counters for cash, fuel and ammo
 * read from the player's attributes, and a sector progress line. Each counter is a ShadowLabel
 * driven by a ResourceLabelWrapper. The wrapper is given a current and a target amount and is
 * advanced from act, so refresh only hands it new targets. refresh also writes the shared
 * GameUITextProcessor global value slots in a fixed order before localizing text.
 */
package com.alrovel.pulp.gameplay.ui.journal;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.exploration.ResourceLabelWrapper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class NotebookActor extends NoTransformGroup {
	Image notebookBG;
	Label adventureTitleLabel;
	ResourceLabelWrapper cashLabelWrapper;
	ResourceLabelWrapper ammoLabelWrapper;
	ResourceLabelWrapper fuelLabelWrapper;
	Label cashLabel;
	Label ammoLabel;
	Label fuelLabel;
	Label cashTitle;
	Label ammoTitle;
	Label fuelTitle;

	Label resourcesLabel;
	Label progressLabel;
	ShadowLabel progressText;

	public NotebookActor(){
		setupUI();
	}

	private void setupUI(){
		notebookBG = new Image(Graphics.assets.uiSkin.getDrawable("adventure_notebook"));

		// The title key is the adventure's loca group id plus "_Title", so each adventure needs
		// that entry.
		adventureTitleLabel = new GameUIStyles.GameUILabel(PulpHero.currentAdventure.desc.locaGroupId+"_Title", "eventTitleStyle");
		adventureTitleLabel.setAlignment(Align.center);
		adventureTitleLabel.setWidth(230);
		adventureTitleLabel.setPosition(19, 76);

		resourcesLabel = new GameUIStyles.GameUILabel("Notebook_Label_Resources", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class),true);
		resourcesLabel.setPosition(23, 43);
		progressLabel = new GameUIStyles.GameUILabel("Notebook_Label_Progress", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class),true);
		progressLabel.setPosition(184, 43);

		// Titles are right-aligned in 40-unit boxes: the cash title ends at 31+40=71, the same x
		// as the cash value's 16+55, so the two texts share a right edge.
		cashTitle = new GameUIStyles.GameUILabel("ExplorationStats_CashTitle","pathwaySmallResource",true);
		cashTitle.setAlignment(Align.right);
		cashTitle.setWidth(40);
		cashTitle.setPosition(31, 33);

		fuelTitle = new GameUIStyles.GameUILabel("ExplorationStats_FuelTitle","pathwaySmallResource",true);
		fuelTitle.setAlignment(Align.right);
		fuelTitle.setWidth(40);
		fuelTitle.setPosition(78, 33);

		ammoTitle = new GameUIStyles.GameUILabel("ExplorationStats_AmmoTitle","pathwaySmallResource",true);
		ammoTitle.setAlignment(Align.right);
		ammoTitle.setWidth(40);
		ammoTitle.setPosition(128, 33);

		cashLabel = new ShadowLabel("".toUpperCase(), Graphics.assets.uiSkin.get("brownShadowLarge", ShadowLabel.ShadowLabelStyle.class));
		cashLabel.setAlignment(Align.right);
		cashLabel.setWidth(55);
		cashLabel.setPosition(16, 26);

		// The last argument matches the slot that refresh writes this resource into (cash 1, fuel
		// 0, ammo 2). Current and target both start at the player's stored cash.
		cashLabelWrapper = new ResourceLabelWrapper(cashLabel, "ExplorationStats_Cash", 1);
		cashLabelWrapper.setCurrentAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash));
		cashLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash), false);

		fuelLabel = new ShadowLabel("".toUpperCase(), Graphics.assets.uiSkin.get("brownShadowLarge", ShadowLabel.ShadowLabelStyle.class));
		fuelLabel.setAlignment(Align.right);
		fuelLabel.setWidth(55);
		fuelLabel.setPosition(62, 26);

		fuelLabelWrapper = new ResourceLabelWrapper(fuelLabel, "ExplorationStats_Fuel", 0);
		fuelLabelWrapper.setCurrentAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel));
		fuelLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel), false);

		ammoLabel = new ShadowLabel("".toUpperCase(), Graphics.assets.uiSkin.get("brownShadowLarge", ShadowLabel.ShadowLabelStyle.class));
		ammoLabel.setAlignment(Align.right);
		ammoLabel.setWidth(55);
		ammoLabel.setPosition(112, 26);

		ammoLabelWrapper = new ResourceLabelWrapper(ammoLabel, "ExplorationStats_Ammo", 2);
		ammoLabelWrapper.setCurrentAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo));
		ammoLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo), false);

		// Placeholder text; the refresh at the end of setup replaces it with the localized sector
		// line.
		progressText = new ShadowLabel("Sector".toUpperCase(), Graphics.assets.uiSkin.get("brownShadowLarge", ShadowLabel.ShadowLabelStyle.class));
		progressText.setAlignment(Align.center);
		progressText.setWidth(40);
		progressText.setPosition(197, 25);

		// Background first so every label draws over it.
		addActor(notebookBG);
		addActor(adventureTitleLabel);

		addActor(ammoTitle);
		addActor(cashTitle);
		addActor(fuelTitle);

		addActor(cashLabel);
		addActor(ammoLabel);
		addActor(fuelLabel);

		addActor(resourcesLabel);
		addActor(progressLabel);
		addActor(progressText);

		refresh();
	}

	/**
	 * The wrappers are not added to the actor tree, so they are stepped here each frame after the
	 * group's own actions.
	 */
	@Override
	public void act(float delta){
		super.act(delta);
		cashLabelWrapper.act(delta);
		ammoLabelWrapper.act(delta);
		fuelLabelWrapper.act(delta);
	}

	public void refresh(){
		// Slots 0-2 receive fuel, cash and ammo before the wrappers refresh, matching the indices
		// each wrapper was created with.
		GameUITextProcessor.setGlobalValue(0, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel));
		GameUITextProcessor.setGlobalValue(1, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash));
		GameUITextProcessor.setGlobalValue(2, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo));
		fuelLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel), false);
		fuelLabelWrapper.refresh();

		cashLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash), false);
		cashLabelWrapper.refresh();
		ammoLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo), false);
		ammoLabelWrapper.refresh();

		// Slots 0 and 1 are reused for the current sector and the total sector count right before
		// the sector text is localized. These lines must therefore stay after the wrapper
		// refreshes, because afterwards the slots no longer hold fuel and cash.
		GameUITextProcessor.setGlobalValue(0, PulpHero.currentAdventure.sector);
		GameUITextProcessor.setGlobalValue(1, PulpHero.currentAdventure.totalSectors);
		// Upper-cased like the other ShadowLabel texts in the notebook.
		progressText.setText(I18NGroup.GameUI.localize("Notebook_Sector").toUpperCase());
	}
}
