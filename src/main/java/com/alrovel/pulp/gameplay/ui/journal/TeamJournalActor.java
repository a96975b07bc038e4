/*
 * Assembles the team journal screen: a party vitals strip, the character sheet, the inventory, the
 * resource notebook, a close button and three side tabs. Selecting a member in the vitals strip
 * feeds that entity to the character sheet and the inventory. Changing equipment slots refreshes
 * inventory, vitals and stats together. One DragAndDrop instance is handed to both the inventory
 * and the equipment pane. setParty must be called before selectDefault, which reads the first
 * party member.
 */
package com.alrovel.pulp.gameplay.ui.journal;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.JournalPanelListener;
import com.alrovel.pulp.gameplay.ui.inventory.GlobalInventory;
import com.alrovel.pulp.gameplay.ui.inventory.TrashbagActor;

public class TeamJournalActor extends NoTransformGroup {
	private Party party;
	private GlobalInventory globalInventory;

	private CharacterInfoPane characterInfoPane;
	private NotebookActor notebook;
	private Image teamJournalTab;
	private Label teamJournalTabLabel;

	private TeamVitalsPane vitalsPane;

	private DragAndDrop dragAndDrop;

	private JournalCloseButton closeButton;

	/**
	 * Defaults to a no-op, so clicking close before setOnCloseRunnable does nothing instead of
	 * failing.
	 */
	private Runnable onCloseRunnable = Functions.NOOP_RUNNABLE;

	public TeamJournalActor(JournalPanelListener journalPanelListener){
		setupUI(journalPanelListener);
	}

	private void setupUI(JournalPanelListener journalPanelListener){
		dragAndDrop = new DragAndDrop();
		// A drag starts after 100 ms of holding, and the dragged actor is drawn offset by (12,
		// -11) from the pointer.
		dragAndDrop.setDragTime(100);
		dragAndDrop.setDragActorPosition(12, -11);

		globalInventory = new GlobalInventory(dragAndDrop, Queries.exploration.getPlayer().inventory, GlobalInventory.GlobalInventoryType.TeamJournal, TrashbagActor.TrashbagMode.Default, PulpHero.currentPlayerData.getTrashbag());
		globalInventory.setPosition(-125, -105);

		characterInfoPane = new CharacterInfoPane(dragAndDrop);
		characterInfoPane.setPosition(0,0);

		// vitalsPane is read when the callback runs, not when it is created, so assigning it later
		// in this method works as long as no slot changes during setup.
		characterInfoPane.equipmentPane.setSlotsChangedListener(() -> {
			globalInventory.refresh();
			vitalsPane.refresh();
			characterInfoPane.refreshStats();
		});

		notebook = new NotebookActor();
		notebook.setPosition(3, -161);

		// The team tab is the current page, so its check returns false and a click plays no sound;
		// the other tabs ask the listener whether switching worked.
		JournalTab teamTab = new JournalTab("CharacterPanel_Label_TeamJournal", "journal_title_tab", () -> false);
		teamTab.setActive(true);
		teamTab.setPosition(277, 45);

		JournalTab codexTab = new JournalTab("CharacterPanel_Label_Codex", "codex_title_tab", journalPanelListener::tryShowCodex);
		codexTab.setActive(false);
		codexTab.setLabelPosition(-2, 1);
		codexTab.setPosition(280, -40);

		JournalTab achievementsTab = new JournalTab("CharacterPanel_Label_Achievements", "achievements_title_tab", journalPanelListener::tryShowAchievements);
		achievementsTab.setActive(false);
		achievementsTab.setLabelPosition(-1, 1);
		achievementsTab.setPosition(279, -126);

		vitalsPane = new TeamVitalsPane();
		vitalsPane.setPosition(12, 107);
		// Keeps the character sheet and the inventory on the same selected character.
		vitalsPane.setOnEntitySelect((Entity e) -> {
			characterInfoPane.setEntity(e);
			globalInventory.setEntity(e);
		});


		closeButton = new JournalCloseButton(this::onClose);
		closeButton.setPosition(223, 135);
		closeButton.setVisible(false);
		// Hidden and transparent until show runs its fade-in.
		closeButton.getColor().a = 0f;

		// Later actors draw on top, so the tabs added last overlap the panes.
		addActor(globalInventory);
		addActor(characterInfoPane);
		addActor(notebook);

		addActor(vitalsPane);

		addActor(closeButton);

		addActor(teamTab);
		addActor(codexTab);
		addActor(achievementsTab);
	}

	public void setParty(Party party) {
		this.party = party;
		refresh();
	}

	public void selectDefault() {
		vitalsPane.selectEntity(party.getMembers().first());
		globalInventory.setEntity(party.getMembers().first());
	}

	public void select(Entity entity) {
		vitalsPane.selectEntity(entity);
		characterInfoPane.setEntity(entity);
		globalInventory.setEntity(entity);
	}

	public void setOnCloseRunnable(Runnable onCloseRunnable) {
		this.onCloseRunnable = onCloseRunnable;
	}

	private void onClose() {
		onCloseRunnable.run();
	}

	public void show(){
		closeButton.show();
		characterInfoPane.setShowEquipQuotes(true);
	}

	public void hide() {
		closeButton.hide();
		characterInfoPane.setShowEquipQuotes(false);
	}

	public float getCloseButtonAlpha() {
		return closeButton.getColor().a;
	}

	public void refresh() {
		vitalsPane.setParty(party);
	}

	public void refreshResources() {
		notebook.refresh();
	}
}
