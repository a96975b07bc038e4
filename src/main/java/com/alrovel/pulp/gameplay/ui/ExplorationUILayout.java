/*
 * Builds and drives the exploration screen's UI from the shared layout JSON: the event window, the
 * recruitment skills tab, the level-up, skill-tree and dismiss windows, the exploration bar with
 * four party slots, the sundial and the cash, fuel and ammo counters. setupLayout assigns nearly
 * every widget field, so the other methods rely on it having run. The event window counts as
 * active exactly while its group is touchable. When the journal, codex, achievements or main menu
 * opens over an active event, the event window is hidden and windowDelegation records which panel
 * took over, so closing that panel brings the event back. Two block flags, one for intro mode and
 * one for running intro, outro or stats cutscenes, stop these panels from opening. update advances
 * the counter animations and the sundial drawables every frame.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.pulp.audio.MusicManager;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.progress.tutorial.TutorialType;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.exploration.AdventureCutsceneActor;
import com.alrovel.pulp.gameplay.ui.exploration.AdventureStatsActor;
import com.alrovel.pulp.gameplay.ui.exploration.ExplorationBarDamageActor;
import com.alrovel.pulp.gameplay.ui.exploration.ExplorationTooltipWindow;
import com.alrovel.pulp.gameplay.ui.exploration.PerkTooltipWindow;
import com.alrovel.pulp.gameplay.ui.exploration.ResourceLabelWrapper;
import com.alrovel.pulp.gameplay.ui.exploration.SundialDrawable;
import com.alrovel.pulp.gameplay.ui.mainmenu.MainMenuLayout;
import com.alrovel.pulp.gameplay.ui.progress.CharacterLevelUpWindow;
import com.alrovel.pulp.gameplay.ui.progress.SkillTreeWindowContent;
import com.alrovel.pulp.gameplay.ui.recruiting.DismissWindowContent;
import com.alrovel.pulp.gameplay.ui.recruiting.RecruitingSkillsTabActor;
import com.alrovel.pulp.gameplay.ui.scene.VitalsWindow;
import com.alrovel.pulp.gameplay.ui.utils.TutorialOverlay;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

class ExplorationUILayout extends AbstractGameUILayout implements JournalPanelListener {

	/**
	 * Records which panel hid the active event window, so that closing that panel can call
	 * resumeEventWindow. hideMainMenuWindow acts only on MenuToEvent, while onCloseJournalPanel
	 * acts on JournalToEvent, CodexToEvent and AchievementToEvent. None means there is nothing to
	 * resume.
	 */
	public enum WindowControlDelegation {
		AchievementToEvent,
		JournalToEvent,
		CodexToEvent,
		MenuToEvent,
		None,
	}

	private JournalPanel journalPanel;
	private TutorialOverlay tutorialOverlay;

	private Group eventWindowGroup;
	private Group eventSceneGroup;
	private Group eventTextGroup;
	private Label eventTitleLabel;
	private Container eventContainer;
	private Table eventContentTable;

	private Group recruitmentSkillsTab;
	private RecruitingSkillsTabActor tabActor;

	private Group levelUpWindowGroup;
	private CharacterLevelUpWindow characterLevelUpWindow;

	private Group skillTreeWindowGroup;
	private SkillTreeWindowContent skillTreeWindowContent;

	private Group dismissWindowGroup;
	private DismissWindowContent dismissWindowContent;

	private Image sceneViewImage;
	private Image eventSceneBlend;

	private Group explorationBarGroup;
	private Image explorationBarBG;
	private Drawable explorationBarDefault;
	private Drawable explorationBarHover;
	private Drawable explorationBarOpen;

	/**
	 * Each of these four-element arrays is indexed by party position: member i of the player's
	 * party maps to slot i. The loops in refreshExplorationBar and the indicator methods therefore
	 * rely on the party having at most four members.
	 */
	private Image[] characterSlots = new Image[4];
	private Image[] characterSlotsBG = new Image[4];
	private Image[] characterSlotsLvlUp = new Image[4];
	private Image[] characterSlotsStatus = new Image[4];
	private Image[] characterSlotsXPUp = new Image[4];
	private ExplorationBarDamageActor[] damageActors = new ExplorationBarDamageActor[4];

	private Image sundialSky;
	private SundialDrawable sundialSkyDrawable;
	private Image sundialGround;
	private SundialDrawable sundialGroundDrawable;
	private Image sundialCelestial;
	private SundialDrawable sundialCelestialDrawable;

	private Label cashLabel;
	private Label fuelLabel;
	private Label ammoLabel;

	private ResourceLabelWrapper cashLabelWrapper;
	private ResourceLabelWrapper fuelLabelWrapper;
	private ResourceLabelWrapper ammoLabelWrapper;

	private ActivityLog activityLog;

	ExplorationTooltipWindow explorationTooltipWindow;
	PerkTooltipWindow perkTooltipWindow;

	/**
	 * Set by setIntroMode from outside. While it is true, the main menu, journal, codex and
	 * achievements refuse to open, and isAnyLayoutActive reports true.
	 */
	private boolean blockBecauseOfIntroMode = false;
	/**
	 * Set while an intro, outro or stats actor is on screen. Each actor's finish callback clears
	 * it again, just before the caller's own callback runs.
	 */
	private boolean blockBecauseOfIntroExtro = false;
	/**
	 * Starts as None and is reset to None by resumeEventWindow.
	 */
	private WindowControlDelegation windowDelegation = WindowControlDelegation.None;

	ExplorationUILayout(StageLayoutListener listener) {
		super(listener);
	}

	@Override
	protected FileHandle[] getLayoutFiles() {
		return getSharedLayoutFiles("base/ui/explorationWidgets.json");
	}

	@Override
	protected void setupLayout() throws IOException {
		// The journal panel is created and laid out first, because setupSharedLayout receives it
		// as an argument.
		journalPanel = new JournalPanel(JournalPanel.Type.Exploration, this);
		journalPanel.setupLayout(layout, Graphics.desaturateSceneStack);
		setupSharedLayout(MainMenuLayout.Type.EXPLORATION, journalPanel);

		Skin skin = Graphics.assets.uiSkin;

		layout.get("EventTextShadow", Image.class).setColor(dropShadowColor);
		layout.get("EventSceneWindowShadow", Image.class).setColor(dropShadowColor);
		layout.get("ButtonMenuShadow", Image.class).setColor(dropShadowColor);

		layout.get("RecruitmentTabShadow", Image.class).setColor(dropShadowColor);

		layout.get("LevelUpWindowBGShadow", Image.class).setColor(dropShadowColor);
		layout.get("SkillTreeWindowBGShadow", Image.class).setColor(dropShadowColor);
		layout.get("DismissMemberWindowShadow", Image.class).setColor(dropShadowColor);

		sceneViewImage = layout.get("EventSceneImage", Image.class);
		// The event scene image shows the event scene's render target through EventSceneDrawable,
		// not a texture from the skin.
		sceneViewImage.setDrawable(new EventSceneDrawable());

		eventSceneBlend = layout.get("EventSceneBlend", Image.class);

		// make sure we're using the correct texture view size
		Graphics.eventSceneViewSize.set((int)sceneViewImage.getWidth(), (int)sceneViewImage.getHeight());
		// The cast to int truncates any fractional width or height, so the render target matches
		// the image's whole-pixel size as laid out.
		Graphics.eventSceneView.resize(Graphics.eventSceneViewSize.x, Graphics.eventSceneViewSize.y, false);

		eventWindowGroup = layout.get("EventWindowGroup", LayoutGroup.class);
		// The window starts fully transparent and untouchable, so isEventWindowActive is false
		// until showEventWindow runs. The supplier hands the group's current alpha to the
		// desaturation stack, so that stack reads the fade level each time it queries.
		eventWindowGroup.getColor().a = 0;
		eventWindowGroup.setTouchable(Touchable.disabled);
		Graphics.desaturateSceneStack.addSupplier(() -> eventWindowGroup.getColor().a);

		eventSceneGroup = layout.get("EventSceneGroup", LayoutGroup.class);
		eventTextGroup = layout.get("EventTextGroup", LayoutGroup.class);

		eventContainer = layout.get("EventTextContent", Container.class);
		eventContentTable = new Table();
		// The table fills the container. setEventContent and clearEventContent replace only this
		// table's children, never the container's actor.
		eventContentTable.setFillParent(true);
		eventContainer.setActor(eventContentTable);

		eventTitleLabel = layout.get("EventTitleLabel", Label.class);

		recruitmentSkillsTab = layout.get("RecruitmentTab", LayoutGroup.class);

		explorationBarBG = layout.get("ExplorationBarBG", Image.class);

		explorationBarDefault = skin.getDrawable("exploration_bar_default");
		explorationBarOpen = skin.getDrawable("exploration_bar_open");
		explorationBarHover = skin.getDrawable("exploration_bar_hover");

		explorationBarGroup = layout.get("ExplorationBarGroup", LayoutGroup.class);
		explorationBarGroup.addListener(new ClickListener() {
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				// Enter also fires when the pointer moves between child actors of the bar.
				// Returning early when the hover drawable is already set keeps the hover sound
				// from replaying.
				if(explorationBarBG.getDrawable() == explorationBarHover) return;
				explorationBarBG.setDrawable(explorationBarHover);
				PulpHero.sounds.getSound("ui", "InventoryHover").play();
			}

			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				// Leaving toward a child of the bar keeps the hover look. Only leaving the whole
				// group, or leaving to no actor, restores the default drawable.
				if(toActor != null && toActor.isDescendantOf(explorationBarGroup)) return;
				explorationBarBG.setDrawable(explorationBarDefault);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				tryShowJournal();
				explorationBarBG.setDrawable(explorationBarDefault);
			}
		});

		// The slot widgets are looked up by name with the index appended, from characterSlot0 to
		// characterSlot3. The four loops below follow the same pattern for each prefix.
		for(int i = 0; i < 4; i++) {
			characterSlots[i] = layout.get("characterSlot" + i, Image.class);
		}

		for(int i = 0; i < 4; i++) {
			characterSlotsBG[i] = layout.get("characterSlotBG" + i, Image.class);
		}

		for(int i = 0; i < 4; i++) {
			characterSlotsLvlUp[i] = layout.get("characterSlotLvlUp" + i, Image.class);
		}

		for(int i = 0; i < 4; i++) {
			characterSlotsStatus[i] = layout.get("characterSlotStatus" + i, Image.class);
		}

		for(int i = 0; i < 4; i++) {
			characterSlotsXPUp[i] = layout.get("characterSlotXPUp" + i, Image.class);
		}

		for(int i = 0; i < 4; i++) {
			damageActors[i] = new ExplorationBarDamageActor();
			// Each damage actor is offset from its slot by 57 pixels plus 24 for each index, and
			// by 4 pixels up. Slot 2, for example, gets x + 105 and y + 4. The actor is added to
			// the slot's parent so both use the same coordinate space.
			damageActors[i].setPosition(characterSlots[i].getX() + 57 + i * 24, characterSlots[i].getY() + 4);
			characterSlots[i].getParent().addActor(damageActors[i]);
		}

		sundialSky = layout.get("SundialSky", Image.class);
		// The drawable references are kept in fields so that update can advance them every frame.
		sundialSky.setDrawable(sundialSkyDrawable = SundialDrawable.getSkyDrawable(skin));

		sundialCelestial = layout.get("SundialSun", Image.class);
		sundialCelestial.setDrawable(sundialCelestialDrawable = SundialDrawable.getCelestialDrawable(skin));

		sundialGround = layout.get("SundialGround", Image.class);
		sundialGround.setDrawable(sundialGroundDrawable = SundialDrawable.getGroundDrawable(skin));

		cashLabel = layout.get("CashLabel", ShadowLabel.class);
		cashLabel.setAlignment(Align.right);
		// The third argument matches the index each resource uses with
		// GameUITextProcessor.setGlobalValue in refreshExplorationBar: fuel 0, cash 1, ammo 2.
		cashLabelWrapper = new ResourceLabelWrapper(cashLabel, "ExplorationStats_Cash", 1);
		// The current and target amounts are both set to the player's present cash, so the counter
		// starts at rest on that value.
		cashLabelWrapper.setCurrentAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash));
		cashLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash), false);

		fuelLabel = layout.get("FuelLabel", Label.class);
		fuelLabel.setAlignment(Align.right);
		fuelLabelWrapper = new ResourceLabelWrapper(fuelLabel, "ExplorationStats_Fuel", 0);
		fuelLabelWrapper.setCurrentAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel));
		fuelLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel), false);

		ammoLabel = layout.get("AmmoLabel", Label.class);
		ammoLabel.setAlignment(Align.right);
		ammoLabelWrapper = new ResourceLabelWrapper(ammoLabel, "ExplorationStats_Ammo", 2);
		ammoLabelWrapper.setCurrentAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo));
		ammoLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo), false);

		Label cashTitleLabel = layout.get("CashTitle", Label.class);
		cashTitleLabel.setAlignment(Align.right);
		cashTitleLabel.setText(I18NGroup.GameUI.localize("ExplorationStats_CashTitle").toUpperCase());

		Label fuelTitleLabel = layout.get("FuelTitle", Label.class);
		fuelTitleLabel.setAlignment(Align.right);
		fuelTitleLabel.setText(I18NGroup.GameUI.localize("ExplorationStats_FuelTitle").toUpperCase());

		Label ammoTitleLabel = layout.get("AmmoTitle", Label.class);
		ammoTitleLabel.setAlignment(Align.right);
		ammoTitleLabel.setText(I18NGroup.GameUI.localize("ExplorationStats_AmmoTitle").toUpperCase());

		levelUpWindowGroup = layout.get("LevelUpWindowGroup", LayoutGroup.class);
		levelUpWindowGroup.getColor().a = 0;
		// The level-up window's alpha feeds the desaturation stack the same way the event window's
		// does.
		Graphics.desaturateSceneStack.addSupplier(() -> levelUpWindowGroup.getColor().a);

		Label levelUpTitleLabel = layout.get("LevelUpWindowTitle", Label.class);
		levelUpTitleLabel.setText(I18NGroup.GameUI.localize("CharacterLevelUp_Title"));

		characterLevelUpWindow = new CharacterLevelUpWindow();

		Container levelUpContent = layout.get("LevelUpWindow", Container.class);
		levelUpContent.setActor(characterLevelUpWindow);

		skillTreeWindowGroup = layout.get("SkillTreeWindowGroup", LayoutGroup.class);

		Label skillTreeTitleLabel = layout.get("SkillTreeWindowTitle", Label.class);
		skillTreeTitleLabel.setText(I18NGroup.GameUI.localize("CharacterPanel_Label_SkillTree"));
		
		skillTreeWindowContent = new SkillTreeWindowContent();
		// The confirm callback closes the window through
		// PulpHero.context.explorationScene.explorationUI instead of calling this instance
		// directly.
		skillTreeWindowContent.setOnConfirm(() -> {
			PulpHero.context.explorationScene.explorationUI.hideSkillTreeWindow();
		});
		
		Container skillTreeContentGroup = layout.get("SkillTreeWindow", Container.class);
		skillTreeContentGroup.setActor(skillTreeWindowContent);

		dismissWindowGroup = layout.get("DismissMemberWindow", LayoutGroup.class);

		Label dismissWindowTitle = layout.get("DismissWindowTitle", Label.class);
		dismissWindowTitle.setText(I18NGroup.GameUI.localize("CharacterDismiss_Title").toUpperCase());
		
		dismissWindowContent = new DismissWindowContent();
		
		Container dismissWindowContainer = layout.get("DismissWindowContainer", Container.class);
		dismissWindowContainer.setActor(dismissWindowContent);

		explorationTooltipWindow = new ExplorationTooltipWindow();
		perkTooltipWindow = new PerkTooltipWindow();
		activityLog = new ActivityLog();

		Container activityContainer = layout.get("ActivityLog", Container.class);
		activityContainer.align(Align.bottomRight);
		activityContainer.setActor(activityLog);
		// The log is anchored bottom-right. It is made untouchable so it never takes clicks meant
		// for widgets beneath it.
		activityContainer.setTouchable(Touchable.disabled);

		// These calls bring the bar, the KO markers and the level-up markers in line with the
		// current party before the first frame.
		refreshExplorationBar();
		updateKOCounterIndicator();
		updateLevelUpIndicator();
	}

	void printToActivityLog(String line) {
		activityLog.printLn(line);
		// A new line can change the log's preferred size, so the whole layout is resized after
		// each print.
		layout.resizeAll();
	}

	/**
	 * The window becomes touchable, and so counts as active, at once. The fade from alpha 0 to
	 * full takes 0.2 seconds. Only after that does the runnable run and default scene rendering
	 * get skipped. Meanwhile, over 0.35 seconds, the scene group jumps 25 pixels left and the text
	 * group 25 pixels right, and both slide back, so their net offset is zero.
	 */
	void showEventWindow(ExplorationNode node, Runnable runnable) {
		eventTitleLabel.setText(node.getEventTitle().toUpperCase());

		eventWindowGroup.setTouchable(Touchable.enabled);
		eventWindowGroup.addAction(Actions.sequence(
			Actions.alpha(0),
			Actions.visible(true),
			Actions.fadeIn(0.2f),
			Actions.run(() -> {
				runnable.run();
				GraphicsScenes.Default.setSkipRender(true);
			})
		));
		eventSceneGroup.addAction(Actions.sequence(
			Actions.moveBy(-25,0, 0f),
			Actions.moveBy( 25,0, 0.35f, Interpolation.exp5Out)
		));
		eventTextGroup.addAction(Actions.sequence(
			Actions.moveBy(25,0, 0f),
			Actions.moveBy(-25,0, 0.35f, Interpolation.exp5Out)
		));
	}

	/**
	 * Plays the same fade and slide as showEventWindow, but without a runnable and without
	 * touching scene rendering. It clears the delegation so that a later panel close does not
	 * resume the window twice.
	 */
	void resumeEventWindow() {
		windowDelegation = WindowControlDelegation.None;
		eventWindowGroup.setTouchable(Touchable.enabled);
		eventWindowGroup.addAction(Actions.sequence(
			Actions.alpha(0),
			Actions.visible(true),
			Actions.fadeIn(0.2f)
		));
		eventSceneGroup.addAction(Actions.sequence(
			Actions.moveBy(-25,0, 0f),
			Actions.moveBy( 25,0, 0.35f, Interpolation.exp5Out)
		));
		eventTextGroup.addAction(Actions.sequence(
			Actions.moveBy(25,0, 0f),
			Actions.moveBy(-25,0, 0.35f, Interpolation.exp5Out)
		));
	}

	/**
	 * The runnable runs at the start of the sequence, before the 0.25-second fade. Touch is turned
	 * off at once, so isEventWindowActive is already false while the window fades. Each group
	 * slides 25 pixels outward and then snaps back, so its position is unchanged for the next
	 * show.
	 */
	void hideEventWindow(Runnable runnable) {
		eventWindowGroup.setTouchable(Touchable.disabled);
		eventWindowGroup.addAction(Actions.sequence(
			Actions.run(runnable),
			Actions.fadeOut(0.25f),
			Actions.visible(false)
		));
		eventSceneGroup.addAction(Actions.sequence(
			Actions.moveBy(-25,0, 0.25f, Interpolation.exp5Out),
			Actions.moveBy(25,0, 0f)
		));
		eventTextGroup.addAction(Actions.sequence(
			Actions.moveBy(25,0, 0.25f, Interpolation.exp5Out),
			Actions.moveBy(-25,0, 0f)
		));
	}

	void showRecruitmentTab() {
		recruitmentSkillsTab.setVisible(true);
	}

	void hideRecruitmentTab() {
		// An open skills tab is slid back and removed before the group is hidden, so the next
		// slide-out starts from the home position.
		if(tabActor != null) slideInRecruitmentTab();
		recruitmentSkillsTab.setVisible(false);
	}

	/**
	 * Works as a toggle. If a tab actor already exists, the call slides it back in and returns.
	 * Otherwise it builds a tab for the entity and slides the group 200 pixels left over 0.3
	 * seconds.
	 */
	void slideOutRecruitmentTab(final Entity entity) {
		if(tabActor != null) {
			slideInRecruitmentTab();
			return;
		}
		tabActor = new RecruitingSkillsTabActor(entity);
		tabActor.setOnSkillsTreeButton(e -> PulpHero.context.explorationScene.explorationUI.showSkillTreeWindow(e));
		recruitmentSkillsTab.addActor(tabActor);
		recruitmentSkillsTab.addAction(Actions.moveBy(-200, 0, 0.3f, Interpolation.exp5Out));
	}

	/**
	 * Requires tabActor to be non-null; both callers check this first. The instant move of 200
	 * pixels undoes the slide-out offset, so the two values must stay equal.
	 */
	void slideInRecruitmentTab() {
		recruitmentSkillsTab.moveBy(200, 0);
		tabActor.remove();
		tabActor = null;
	}

	void showLevelUpWindow(Entity entity, Runnable onCloseRunnable) {
		characterLevelUpWindow.setEntity(entity);
		// In libGDX, a z-index past the last child is clamped to the last position, so 99999 puts
		// the window above its siblings.
		characterLevelUpWindow.setZIndex(99999);
		characterLevelUpWindow.setOnCloseRunnable(onCloseRunnable);
		characterLevelUpWindow.setActive(true);
		
		// The team journal is faded out so it does not stay behind the level-up window.
		journalPanel.fadeOutTeamJournal();

		levelUpWindowGroup.addAction(Actions.sequence(
			Actions.alpha(0),
			Actions.visible(true),
			Actions.fadeIn(0.2f, Interpolation.exp5Out)
		));
	}

	/**
	 * Resetting alpha to 0 after hiding leaves the group in the same state that
	 * showLevelUpWindow's sequence expects. isLevelUpWindowActive reads the window's own flag,
	 * which this method does not change.
	 */
	void hideLevelUpWindow() {
		levelUpWindowGroup.addAction(Actions.sequence(
			Actions.fadeOut(0.2f, Interpolation.exp5Out),
			Actions.visible(false),
			Actions.alpha(0)
		));
	}

	boolean isLevelUpWindowActive() {
		return characterLevelUpWindow.isActive();
	}

	/**
	 * The visibility change is queued as an action and applies only when the group next acts.
	 * isSkillTreeWindowVisible therefore still reports the old state directly after this call. The
	 * same holds for hideSkillTreeWindow and for both dismiss-window methods.
	 */
	void showSkillTreeWindow(Entity entity) {
		skillTreeWindowContent.setEntity(entity);
		skillTreeWindowContent.setZIndex(99999);

		skillTreeWindowGroup.addAction(Actions.visible(true));
	}

	void hideSkillTreeWindow() {
		skillTreeWindowGroup.addAction(Actions.visible(false));
	}

	/**
	 * The listener and the data are set before the window is shown, so its content is ready when
	 * it becomes visible.
	 */
	void showDismissWindow(Entity toRecruit, Party party, Consumer<Entity> onFinishedListener) {
		dismissWindowGroup.setZIndex(99999);
		dismissWindowContent.setOnFinishedListener(onFinishedListener);
		dismissWindowContent.setData(toRecruit, party);
		
		dismissWindowGroup.addAction(Actions.visible(true));
	}

	void hideDismissWindow() {
		dismissWindowGroup.addAction(Actions.visible(false));
	}

	void showDamageForEntity(int damage, Entity entity) {
		// The lookup compares by identity, so member i of the entity's party drives damage actor
		// i.
		int index = entity.party.getMembers().indexOf(entity, true);
		damageActors[index].show(damage);
	}

	boolean isEventWindowActive() {
		// Uses the touchable flag, which the show, resume and hide methods change at once, rather
		// than alpha or visibility, which change only during the fades.
		return eventWindowGroup.isTouchable();
	}

	void fadeOutEventScene(Runnable afterFadeOut) {
		// The image tint goes to black over 0.5 seconds before the callback runs. fadeInEventScene
		// restores a white, untinted tint the same way.
		sceneViewImage.addAction(Actions.sequence(
			Actions.color(Color.BLACK, 0.5f),
			Actions.run(afterFadeOut)));
	}

	void fadeInEventScene(Runnable afterFadeIn) {
		sceneViewImage.addAction(Actions.sequence(
			Actions.color(Color.WHITE, 0.5f),
			Actions.run(afterFadeIn)));
	}

	public void fadeInExplorationBar() {
		// Touch is enabled first, then the bar slides up to y = 0 over 0.5 seconds, keeping its
		// current x.
		explorationBarGroup.addAction(Actions.sequence(
			Actions.touchable(Touchable.enabled),
			Actions.moveTo(explorationBarGroup.getX(), 0, 0.5f, Interpolation.exp5Out)));
	}

	public void fadeOutExplorationBar() {
		// Pending actions, such as a slide-in still running, are cleared first so the two moves do
		// not fight. Touch is disabled and the bar slides down to y = -40.
		explorationBarGroup.clearActions();
		explorationBarGroup.addAction(Actions.sequence(
			Actions.touchable(Touchable.disabled),
			Actions.moveTo(explorationBarGroup.getX(), -40, 0.5f, Interpolation.exp5Out)));
	}

	@Override
	void showMainMenuWindow() {
		// do not bring up the main menu UI when the intro/outro has not finished
		// or when the intro mode was not explicitly disabled
		if(blockBecauseOfIntroMode || blockBecauseOfIntroExtro) return;

		super.showMainMenuWindow();

		fadeOutExplorationBar();

		// If an event is active, it is hidden and the menu takes over its resume.
		if(isEventWindowActive()) {
			hideEventWindow(Functions.NOOP_RUNNABLE);
			windowDelegation = WindowControlDelegation.MenuToEvent;
		} else if(windowDelegation != WindowControlDelegation.None) {
			// the event window is currently hidden by another panel; make sure it
			// goes back into view after the main menu closes
			windowDelegation = WindowControlDelegation.MenuToEvent;
		}

		// Every journal panel is closed, because the main menu replaces them.
		journalPanel.fadeOutTeamJournal();
		journalPanel.fadeOutCodex();
		journalPanel.fadeOutAchievements();
	}

	@Override
	void hideMainMenuWindow() {
		super.hideMainMenuWindow();

		fadeInExplorationBar();

		// Only a menu that took over the event window brings it back.
		if(windowDelegation == WindowControlDelegation.MenuToEvent) {
			resumeEventWindow();
		}
	}

	@Override
	public boolean onClickJournalButton() {
		if(blockBecauseOfIntroExtro || blockBecauseOfIntroMode) return false;
		if(isLevelUpWindowActive()) return false;

		// The lambda cannot assign a local variable, so a box carries the result out. If forType
		// never calls the lambda, the box stays false and the journal is allowed.
		Box.Boolean isActionBeingExecuted = new Box.Boolean(false);

		// if there is an event scene running and it's executing an action,
		// don't allow the journal to open
		if(isEventWindowActive()) {
			PulpHeroSceneType.forType(PulpHeroSceneType.Event, context -> {
				isActionBeingExecuted.set(Queries.getTacticalSimulation().isActionBeingExecuted());
			});
			
			// Returns whether the journal button may open the journal. During an event, the
			// journal is refused while the tactical simulation is still carrying out an action.
			return !isActionBeingExecuted.get();
		}
		
		// otherwise always show the team journal
		return true;
	}

	@Override
	public void onCloseJournalPanel() {
		fadeInExplorationBar();

		// MenuToEvent and None fall through without resuming, so a menu's claim on the event
		// window survives the journal closing.
		switch(windowDelegation) {
			case JournalToEvent:
				// if we're still in skill tree mode, close the window first
				if(isSkillTreeWindowVisible()) {
					hideSkillTreeWindow();
				}

				resumeEventWindow();
				break;
			case CodexToEvent:
			case AchievementToEvent:
				resumeEventWindow();
				break;
		}

		// This clears the notification that tryShowJournal shows when it opens the team screen.
		clearCodexNotification(CodexType.TeamScreen);

		PulpHero.sounds.getSound("ui", "JournalClose").play();
	}

	@Override
	public boolean tryShowJournal() {
		// no journal while the main menu is open
		if(isMainMenuActive()) return false;

		// do not bring up the journal UI when the intro/outro has not finished
		// or when the intro mode was not explicitly disabled
		if(blockBecauseOfIntroMode || blockBecauseOfIntroExtro) return false;

		// Only an active event window is hidden and claimed here. If there is none, the current
		// delegation is left as it is.
		fadeOutExplorationBar();

		if(isEventWindowActive()) {
			hideEventWindow(Functions.NOOP_RUNNABLE);
			windowDelegation = WindowControlDelegation.JournalToEvent;
		}

		journalPanel.fadeInTeamJournal();
		journalPanel.fadeOutCodex();
		journalPanel.fadeOutAchievements();

		PulpHero.sounds.getSound("ui", "JournalOpen").play();

		showCodexNotification(CodexType.TeamScreen);

		return true;
	}

	@Override
	public boolean canShowJournal() {
		// Always allows the journal; tryShowJournal does the checks itself.
		return true;
	}

	void tryHideJournal() {
		// After fading the journal out, this runs the same close handling as a user close: the bar
		// returns and any claimed event window resumes.
		journalPanel.fadeOutTeamJournal();
		onCloseJournalPanel();
	}

	@Override
	public boolean tryShowCodex() {
		// no codex while the main menu is open
		if(isMainMenuActive()) return false;

		// do not bring up codex when current scene state doesn't allow for it
		if(blockBecauseOfIntroMode || blockBecauseOfIntroExtro) return false;

		fadeOutExplorationBar();

		if(isEventWindowActive()) {
			hideEventWindow(Functions.NOOP_RUNNABLE);
			// Claims the event window for the codex, so onCloseJournalPanel resumes it later.
			windowDelegation = WindowControlDelegation.CodexToEvent;
		}

		journalPanel.fadeInCodex();
		journalPanel.fadeOutTeamJournal();
		journalPanel.fadeOutAchievements();

		PulpHero.sounds.getSound("ui", "JournalOpen").play();

		return true;
	}

	@Override
	public void showCodexNotification(CodexType type) {
		journalPanel.showCodexNotification(type, false);
	}

	/**
	 * The overlay is attached above the codex button's group; its codex link opens the codex at the tip's topic.
	 */
	void showTutorialOverlay(TutorialType type) {
		// The overlay is created once and reused. Its callback sets the codex topic before
		// tryShowCodex, which can still refuse under the main menu or a block flag, leaving the
		// topic set.
		if(tutorialOverlay == null) {
			tutorialOverlay = new TutorialOverlay(topic -> {
				journalPanel.setCodexOpenAtTopic(topic);
				tryShowCodex();
			});
		}
		tutorialOverlay.show(type, journalPanel.getJournalButton());
	}

	@Override
	public boolean tryShowAchievements() {
		// no achievements while the main menu is open
		if(isMainMenuActive()) return false;

		// do not bring up the achievements UI when the intro/outro has not finished
		// or when the intro mode was not explicitly disabled
		if(blockBecauseOfIntroMode || blockBecauseOfIntroExtro) return false;

		fadeOutExplorationBar();

		if(isEventWindowActive()) {
			hideEventWindow(Functions.NOOP_RUNNABLE);
			// Claims the event window for the achievements panel, with the same resume path as the
			// codex.
			windowDelegation = WindowControlDelegation.AchievementToEvent;
		}

		journalPanel.fadeInAchievements();
		journalPanel.fadeOutTeamJournal();
		journalPanel.fadeOutCodex();

		PulpHero.sounds.getSound("ui", "JournalOpen").play();

		return true;
	}

	/**
	 * Shows the open drawable and plays the equip sound, then restores the default drawable after
	 * 0.35 seconds. The sequence runs on the bar group, so fadeOutExplorationBar's clearActions
	 * also removes any part of it still pending.
	 */
	void nudgeJournalInOut() {
		explorationBarGroup.addAction(Actions.sequence(
			Actions.run(() -> {
				explorationBarBG.setDrawable(explorationBarOpen);
				PulpHero.sounds.getSound("default-unit", "EquipSuit").play();
			}),
			Actions.delay(0.35f),
			Actions.run(() -> {
				explorationBarBG.setDrawable(explorationBarDefault);
			})
		));
	}

	void refreshJournal() {
		journalPanel.refreshTeamJournal();
	}

	void selectEntityInJournal(Entity entity) {
		journalPanel.selectTeamJournalEntity(entity);
	}

	boolean isWindowActive() {
		// Combines the event window, team journal, level-up window, achievements and codex states.
		return isEventWindowActive() || isJournalActive() || isLevelUpWindowActive() || isAchievementsActive() || isCodexWindowActive();
	}

	public void refreshExplorationBar() {
		// The global text values are indexed 0 for fuel, 1 for cash and 2 for ammo.
		GameUITextProcessor.setGlobalValue(0, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel));
		GameUITextProcessor.setGlobalValue(1, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash));
		GameUITextProcessor.setGlobalValue(2, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo));

		fuelLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel), false);
		fuelLabelWrapper.refresh();
		cashLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash), false);
		cashLabelWrapper.refresh();
		ammoLabelWrapper.setTargetAmount(PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo), false);
		ammoLabelWrapper.refresh();

		journalPanel.refreshTeamJournalResources();

		// Slot 0 is then set to the day number plus one (day 0 gives 1), replacing the fuel value
		// stored there above.
		GameUITextProcessor.setGlobalValue(0, PulpHero.context.explorationScene.simulation.time.getDay() + 1);

		final Party party = Queries.exploration.getPlayer().party;

		// All four slots are reset to a blank, hidden portrait, and their listeners are cleared so
		// click handlers do not pile up across refreshes.
		for(int i=0; i<4; i++) {
			characterSlots[i].setDrawable(Graphics.assets.uiSkin.getDrawable("blank_portrait_small"));
			characterSlots[i].setVisible(false);
			characterSlotsBG[i].setVisible(false);
			characterSlots[i].clearListeners();
		}

		for(int i=0; i<party.getMembers().size; i++) {
			final Entity entity = party.getMembers().get(i);
			// A knocked-out member shows the skin drawable named by its portrait plus
			// "_dead_small". Any other member uses "_small".
			if(entity.state == Entity.EntityState.KO) {
				characterSlots[i].setDrawable(Graphics.assets.uiSkin.getDrawable(entity.portrait + "_dead_small"));
			} else {
				characterSlots[i].setDrawable(Graphics.assets.uiSkin.getDrawable(entity.portrait + "_small"));
			}
			characterSlots[i].setVisible(true);
			characterSlotsBG[i].setVisible(true);
			// Each listener captures its own final entity, so clicking slot i opens the journal
			// with member i selected.
			characterSlots[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					tryShowJournal();
					selectEntityInJournal(entity);
				}
			});
		}
	}

	void showEventTooltip(ExplorationNode node) {
		explorationTooltipWindow.setNode(node);
		explorationTooltipWindow.show(Graphics.assets.sceneStage);
	}

	boolean isEventTooltipVisible() {
		// A tooltip window counts as visible while it is attached to a stage. isPerkTooltipVisible
		// applies the same test.
		return explorationTooltipWindow.getStage() != null;
	}

	void hideEventTooltip() {
		explorationTooltipWindow.hide();
	}

	boolean isPerkTooltipVisible() {
		return perkTooltipWindow.getStage() != null;
	}

	boolean isSkillTreeWindowVisible() {
		return skillTreeWindowGroup.isVisible();
	}

	boolean isJournalActive() {
		return journalPanel.isTeamJournalActive();
	}

	boolean isCodexWindowActive() {
		return journalPanel.isCodexActive();
	}

	boolean isAchievementsActive() {
		return journalPanel.isAchievementsActive();
	}

	public void updateLevelUpIndicator() {
		// Every marker is hidden first, so members who left the party or have no levels pending
		// lose theirs.
		for (int i = 0; i < characterSlotsLvlUp.length; i++) {
			characterSlotsLvlUp[i].setVisible(false);
		}

		for (int i = 0; i < Queries.exploration.getPlayer().party.getMembers().size; i++) {
			Entity entity = Queries.exploration.getPlayer().party.getMembers().get(i);
			if(entity.levelsToUnlock.size > 0) {
				characterSlotsLvlUp[i].setVisible(true);
			}
		}
	}

	public void showXPUpIndicator(Entity entity) {
		int index = Queries.exploration.getPlayer().party.getMembers().indexOf(entity, true);

		// An index of -1 means the entity is not in the player's party, and nothing happens.
		if(index != -1) {
			if (characterSlotsLvlUp[index].isVisible()) {
				// An XP cycle lasts 1 second in plus 0.5 seconds out, and there are six of them, 9
				// seconds in all. The level-up marker is hidden for that same 9 seconds and then
				// fades back in over 0.3 seconds, so the two markers do not show together.
				characterSlotsLvlUp[index].addAction(Actions.sequence(
					Actions.visible(false),
					Actions.alpha(0f),
					Actions.delay(9f),
					Actions.visible(true),
					Actions.fadeIn(0.3f)));
			}

			characterSlotsXPUp[index].addAction(Actions.sequence(
				Actions.visible(false),
				Actions.alpha(0f),
				Actions.visible(true),
				Actions.fadeIn(1f, Interpolation.exp5Out),
				Actions.fadeOut(0.5f, Interpolation.exp5Out),
				Actions.fadeIn(1f, Interpolation.exp5Out),
				Actions.fadeOut(0.5f, Interpolation.exp5Out),
				Actions.fadeIn(1f, Interpolation.exp5Out),
				Actions.fadeOut(0.5f, Interpolation.exp5Out),
				Actions.fadeIn(1f, Interpolation.exp5Out),
				Actions.fadeOut(0.5f, Interpolation.exp5Out),
				Actions.fadeIn(1f, Interpolation.exp5Out),
				Actions.fadeOut(0.5f, Interpolation.exp5Out),
				Actions.fadeIn(1f, Interpolation.exp5Out),
				Actions.fadeOut(0.5f, Interpolation.exp5Out),
				Actions.visible(false)));
		}
	}

	public void showEventSceneBlend(float duration, Color color) {
		// Clearing the pending actions cancels any blend still running. The new color then starts
		// from alpha 0, flashes in over 0.2 seconds and fades out over the given duration.
		eventSceneBlend.setVisible(false);
		eventSceneBlend.setColor(color);
		eventSceneBlend.clearActions();

		eventSceneBlend.addAction(Actions.sequence(
			Actions.alpha(0f),
			Actions.visible(true),
			Actions.fadeIn(0.2f, Interpolation.exp5In),
			Actions.fadeOut(duration, Interpolation.exp5Out),
			Actions.visible(false)));
	}

	public void updateKOCounterIndicator() {
		for(int i=0;i<characterSlotsStatus.length;i++) {
			characterSlotsStatus[i].setVisible(false);
		}

		for(int i=0;i<Queries.exploration.getPlayer().party.getMembers().size;i++) {
			Entity entity = Queries.exploration.getPlayer().party.getMembers().get(i);
			if(entity.state == Entity.EntityState.KO) {
				characterSlotsStatus[i].setVisible(true);

				// The index is Endurance minus one minus KOCount, clamped to the range 0 to 5. For
				// example, Endurance 4 with KOCount 1 gives 2, and Endurance 1 with KOCount 2
				// gives -2, which clamps to 0.
				int koSymbolIndex = (entity.getAttribute(Entity.EntityAttribute.Endurance) - 1) - entity.getAttribute(Entity.EntityAttribute.KOCount);
				koSymbolIndex = MathUtils.clamp(koSymbolIndex, 0, 5);

				characterSlotsStatus[i].setDrawable(VitalsWindow.koSymbol[koSymbolIndex]);
			}
		}
	}

	/**
	 * The actor is placed inside an inner table whose width and height come from the container's
	 * current size at call time. It is aligned top-left, fills its cell, and gets 8 pixels of
	 * bottom padding.
	 */
	public void setEventContent(Actor actor) {
		eventContentTable.clearChildren();

		Table table = new Table();
		eventContentTable.add(table).width(eventContainer.getWidth()).height(eventContainer.getHeight());
		table.add(actor).top().left().fill().padBottom(8).expand();
	}

	public void clearEventContent() {
		eventContentTable.clearChildren();
	}

	@Override
	protected FileHandle[] getSceneLayoutFiles() {
		return new FileHandle[] {
			PathResolver.resolveFile("base/ui/explorationSceneWidgets.json")
		};
	}

	@Override
	protected void setupSceneLayout() throws IOException {

	}

	@Override
	protected void reloadDebugLayout() {

	}

	@Override
	protected void update(float timeDelta) {
		// Each counter wrapper advances by the frame time, moving toward the target set in
		// refreshExplorationBar.
		cashLabelWrapper.act(timeDelta);
		ammoLabelWrapper.act(timeDelta);
		fuelLabelWrapper.act(timeDelta);

		ExplorationTime explorationTime = PulpHero.context.explorationScene.simulation.time;

		// The sky, ground and celestial drawables each update from the same exploration time.
		sundialSkyDrawable.update(timeDelta, explorationTime);
		sundialGroundDrawable.update(timeDelta, explorationTime);
		sundialCelestialDrawable.update(timeDelta, explorationTime);
	}

	void showAdventureIntro(Runnable onFinish) {
		// The block is set before the cutscene shows and cleared before onFinish runs, so onFinish
		// can already open panels.
		blockBecauseOfIntroExtro = true;

		AdventureCutsceneActor cutsceneActor = new AdventureCutsceneActor(AdventureCutsceneActor.AdventureCutsceneType.Intro, PulpHero.currentAdventure, () -> {
			blockBecauseOfIntroExtro = false;
			onFinish.run();
		});

		cutsceneActor.show(Graphics.assets.uiStage);
	}

	/**
	 * Same flow as the intro, but the cutscene actor is returned to the caller.
	 */
	AdventureCutsceneActor showAdventureExtro(Runnable onFinish) {
		blockBecauseOfIntroExtro = true;

		AdventureCutsceneActor cutsceneActor = new AdventureCutsceneActor(AdventureCutsceneActor.AdventureCutsceneType.Extro, PulpHero.currentAdventure, () -> {
			blockBecauseOfIntroExtro = false;
			onFinish.run();
		});

		cutsceneActor.show(Graphics.assets.uiStage);
		return cutsceneActor;
	}
	
	AdventureStatsActor showAdventureStats(MusicManager.AudioTrackLayer music, Runnable postRunnable, boolean isGameOver) {
		blockBecauseOfIntroExtro = true;
		// The bar is hidden outright, not slid away, and nothing in this method shows it again.
		explorationBarGroup.setVisible(false);
		
		AdventureStatsActor statsActor = new AdventureStatsActor(() -> {
			blockBecauseOfIntroExtro = false;
			postRunnable.run();
		}, isGameOver);

		statsActor.setMusic(music);
		statsActor.show(Graphics.assets.uiStage);
		
		return statsActor;
	}

	void setIntroMode(boolean introMode) {
		blockBecauseOfIntroMode = introMode;
	}

	@Override
	boolean isAnyLayoutActive() {
		// While either block flag is set, the layout reports itself as active regardless of its
		// panels.
		if(blockBecauseOfIntroMode || blockBecauseOfIntroExtro) {
			return true;
		}

		return super.isAnyLayoutActive();
	}

	/**
	 * Draws the event scene's render target, and only while the Event scene is set or allows empty
	 * rendering.
	 */
	private static class EventSceneDrawable extends TextureRegionDrawable {
		@Override
		public void draw(Batch batch, float x, float y, float width, float height) {
			// only draw the buffer when an event scene was rendered (or empty rendering is allowed)
			boolean draw = GraphicsScenes.isSet(GraphicsScenes.Event) || GraphicsScenes.Event.getRenderEmpty();
			if(!draw) return;

			Graphics.eventSceneView.drawRenderTarget(batch, x, y, width, height);
		}

		@Override
		public void draw(Batch batch, float x, float y, float originX, float originY, float width,
										 float height, float scaleX, float scaleY, float rotation) {
			// Image calls this overload when it is scaled or rotated, so the event scene image has
			// to stay unscaled and unrotated.
			throw new GdxRuntimeException("");
		}
	}

}
