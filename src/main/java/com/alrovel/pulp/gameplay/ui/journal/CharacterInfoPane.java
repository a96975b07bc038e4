/*
 * Lays out the character sheet for one selected entity: a stats column, item skills, perks and an
 * equipment pane at fixed offsets, with category labels and a skill tree button. setEntity is the
 * entry point for switching characters. It pulses the highlight frame, decides whether the
 * equipment pane joins the shared drag-and-drop, then pushes the entity into every subpane through
 * refresh. The caller owns the DragAndDrop, so this pane only attaches the equipment pane to it or
 * detaches it.
 */
package com.alrovel.pulp.gameplay.ui.journal;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.character.CombinedSkillsPane;
import com.alrovel.pulp.gameplay.ui.character.EquipmentPane;
import com.alrovel.pulp.gameplay.ui.character.PerksPane;
import com.alrovel.pulp.gameplay.ui.character.StatsPane;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class CharacterInfoPane extends NoTransformGroup {
	private StatsPane statsPane;
	private CombinedSkillsPane skillsPane;
	private PerksPane perksPane;
	/**
	 * Public so the owner can hook slot-change callbacks directly onto the equipment pane.
	 */
	public EquipmentPane equipmentPane;
	private TextButton skillsTreeButton;
	private Entity entity;
	/**
	 * Kept so setEntity can reattach the equipment pane after a Dog detached it.
	 */
	private DragAndDrop dragAndDrop;

	/**
	 * Frame behind the stats column; setEntity fades it out and back in as a selection cue.
	 */
	private Image borderHighlight;

	public CharacterInfoPane(DragAndDrop dragAndDrop){
		this.dragAndDrop = dragAndDrop;
		setupUI(dragAndDrop);
	}

	private void setupUI(DragAndDrop dragAndDrop) {

		borderHighlight = new Image(Graphics.assets.uiSkin.getDrawable("stats_selected_frame"));
		borderHighlight.setPosition(-259, -41);

		statsPane = new StatsPane();
		statsPane.setPosition(-251, 6);
		statsPane.setWidth(56);

		skillsPane = new CombinedSkillsPane();
		skillsPane.setPosition(-38, 38);

		perksPane = new PerksPane();
		perksPane.setPosition(96, -32);
		perksPane.setHeight(79);
		perksPane.align(Align.topLeft);

		equipmentPane = new EquipmentPane();
		equipmentPane.setPosition(-189, -41);
		equipmentPane.setWidth(140);
		equipmentPane.setHeight(80);

		// Attaches drag-and-drop before any entity is set; setEntity later keeps or removes it
		// depending on the entity type.
		equipmentPane.setDragAndDrop(dragAndDrop);

		addActor(borderHighlight);
		addActor(statsPane);
		addActor(skillsPane);
		addActor(perksPane);
		addActor(equipmentPane);

		GameUIStyles.GameUILabel itemSkillsLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_ItemSkills", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class),true);
		itemSkillsLabel.setPosition(-38, 50);

		GameUIStyles.GameUILabel statsCategoryLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_Stats", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class),true);
		statsCategoryLabel.setPosition(-251, 50);
		GameUIStyles.GameUILabel equipmentCategoryLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_Equipment", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class),true);
		equipmentCategoryLabel.setPosition(-187, 50);
		Label perksLabel = new GameUIStyles.GameUILabel("CharacterPanel_Label_Perks", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class),true);
		perksLabel.setPosition(96, 50);

		addActor(itemSkillsLabel);
		addActor(statsCategoryLabel);
		addActor(equipmentCategoryLabel);
		addActor(perksLabel);

		skillsTreeButton = new TextButton(I18NGroup.GameUI.localize("CharacterPanel_Label_SkillTree"), Graphics.assets.uiSkin.get("skillsButton", TextButton.TextButtonStyle.class));
		skillsTreeButton.setPosition(171, -34);
		skillsTreeButton.addListener(new SfxClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				confirmSfx();
				// Reads the entity field at click time, so the tree opens for whichever character
				// setEntity chose last.
				PulpHero.context.explorationScene.explorationUI.showSkillTreeWindow(CharacterInfoPane.this.entity);
				super.clicked(event, x, y);
			}
		});

		addActor(skillsTreeButton);
	}

	public void setEntity(Entity entity){
		// Clearing first restarts the pulse when the selection changes quickly, instead of
		// stacking sequences; the frame dips out over 0.1 s and returns over 0.3 s.
		borderHighlight.clearActions();
		borderHighlight.addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.fadeIn(0.3f, Interpolation.smooth2)));

		this.entity = entity;

		//Dogs get no drag and drop on the equipment pane
		if(entity.entityType == Entity.EntityType.Dog){
			// The first call detaches the pane from its current DragAndDrop. The second clears the
			// stored reference until a non-dog entity restores it.
			equipmentPane.removeDragAndDrop();
			equipmentPane.setDragAndDrop(null);
		} else {
			equipmentPane.setDragAndDrop(dragAndDrop);
		}

		refresh();
	}

	public void setShowEquipQuotes(boolean val) {
		equipmentPane.setShowEquipQuotes(val);
	}

	/**
	 * Only the stats column recomputes here, without pushing the entity into the other panes
	 * again.
	 */
	public void refreshStats(){
		statsPane.refresh();
	}

	/**
	 * Pushes the same entity into all four subpanes; the field is null until setEntity runs.
	 */
	public void refresh(){
		statsPane.setEntity(entity);
		skillsPane.setEntity(entity);
		perksPane.setEntity(entity);
		equipmentPane.setEntity(entity);
	}
}
