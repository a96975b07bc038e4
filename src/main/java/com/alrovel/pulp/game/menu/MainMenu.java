/*
 * Builds the main menu's pages (main, adventure select, team select, team equip, options) on a
 * shared StageLayout and wires their buttons into one navigation flow. Each page shares one
 * JournalPanel, which is created first. Each show method rebinds the page's back and journal
 * buttons, shows it, records it as the active window group and plays a UI sound. Opening the codex
 * or achievements slides the active group off screen and makes it untouchable. Closing the panel
 * or switching pages slides it back to its saved height. The menu's JournalPanelListener methods
 * drive these transitions; the journal-specific ones decline.
 */
package com.alrovel.pulp.game.menu;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.events.ExitGameEvent;
import com.alrovel.pulp.gameplay.ui.JournalPanel;
import com.alrovel.pulp.gameplay.ui.JournalPanelListener;
import com.alrovel.pulp.gameplay.ui.mainmenu.AdventureSelectLayout;
import com.alrovel.pulp.gameplay.ui.mainmenu.MainMenuLayout;
import com.alrovel.pulp.gameplay.ui.mainmenu.TeamEquipLayout;
import com.alrovel.pulp.gameplay.ui.mainmenu.TeamSelectLayout;
import com.alrovel.pulp.gameplay.ui.options.OptionsMenuLayout;
import com.alrovel.pulp.graphics.Graphics;

/**
 * <p>Handles the UI for the Main Menu.</p>
 */
class MainMenu implements JournalPanelListener {
    /**
     * Supplies the stage widgets to every page; the parent screen owns it.
     */
    private final StageLayout layout;
    private final MainMenuListener listener;

    private MainMenuLayout main;
    private AdventureSelectLayout adventures;
    private TeamSelectLayout team;
    private TeamEquipLayout equip;
    private OptionsMenuLayout options;
    private JournalPanel journalPanel;

    /**
     * Window group of the page now shown; null until the first show call, and only replaced by
     * resetJournalPanel.
     */
    private Group currentWindowGroup = null;
    /**
     * Y saved when the active group slides out, so it can slide back to the same height.
     */
    private float currentWindowGroupPosY;

    MainMenu(StageLayout layout, MainMenuListener listener) {
        this.layout = layout;
        this.listener = listener;

        // Must run first: every later setup passes journalPanel into its page, which would
        // otherwise receive null.
        setupJournal();
        setupMainMenu();
        setupAdventureSelectMenu();
        setupTeamSelectMenu();
        setupTeamEquipMenu();
        setupOptionsMenu();

        // The lambdas read the page fields lazily, so they report each page's current alpha
        // whenever the desaturate stack queries them.
        Graphics.desaturateSceneStack.addSupplier(() -> main.getMainWindowGroupAlpha());
        Graphics.desaturateSceneStack.addSupplier(() -> main.getProfileGroupAlpha());
        Graphics.desaturateSceneStack.addSupplier(() -> options.getWindowGroupAlpha());
        Graphics.desaturateSceneStack.addSupplier(() -> adventures.getMainWindowGroupAlpha());
        Graphics.desaturateSceneStack.addSupplier(() -> team.getWindowGroupAlpha());
        Graphics.desaturateSceneStack.addSupplier(() -> equip.getWindowGroupAlpha());

        // In demo mode the main and adventure pages are bypassed and team select opens for the
        // fixed "adventureTutorial" adventure with no formation or selection.
        if(!PulpHero.rezzedDemoMode) showMainMenu();
        else showTeamSelectMenu("adventureTutorial", null, null);
    }

    private void setupMainMenu() {
        main = new MainMenuLayout(MainMenuLayout.Type.MAIN);
        main.setupLayout(layout, journalPanel);
        main.setOnContinueButton(listener::onContinueGame);
        main.setOnButton(0, this::showAdventureSelectMenu);
        main.setOnButton(1, this::showOptionsMenu);
        main.setOnButton(2, this::loadCredits);
        main.setOnButton(3, this::exitMainMenu);
    }

    private void showMainMenu() {
        main.show();
        resetJournalPanel(main.getMainWindowGroup());
        PulpHero.sounds.getSound("ui", "JournalClose").play();
    }

    private void setupAdventureSelectMenu() {
        adventures = new AdventureSelectLayout();
        adventures.setupLayout(layout, journalPanel);
        adventures.setOnConfirm(adventureId -> showTeamSelectMenu(adventureId, null, null));
    }

    private void showAdventureSelectMenu() {
        adventures.backButton(this::showMainMenu);
        adventures.journalButton(this::tryShowCodexFromButton);
        adventures.show();
        resetJournalPanel(adventures.getMainWindowGroup());
        PulpHero.sounds.getSound("ui", "JournalOpen").play();
    }

    private void setupTeamSelectMenu() {
        team = new TeamSelectLayout();
        team.setupLayout(layout, journalPanel);

        if(!PulpHero.rezzedDemoMode) team.setOnEquip(this::showTeamEquipMenu);
        else team.setOnEquip((adventureId, formation, selectedChar) -> listener.onStartNewGame(formation, adventureId)); //don't equip characters, go directly to gameplay screen if in demo mode
    }

    /**
     * Null formation and selectedChar are passed when entering fresh; the equip page's back button
     * passes real values to restore them.
     */
    private void showTeamSelectMenu(String adventureId, Array<String> formation, String selectedChar) {
        team.backButton(this::showAdventureSelectMenu);
        team.journalButton(this::tryShowCodexFromButton);
        team.show(adventureId, formation, selectedChar);
        resetJournalPanel(team.getMainWindowGroup());
        PulpHero.sounds.getSound("ui", "JournalOpen").play();
    }

    private void setupTeamEquipMenu() {
        equip = new TeamEquipLayout();
        equip.setupLayout(layout, journalPanel);
        equip.setOnDepart((adventureId, formation) -> listener.onStartNewGame(formation, adventureId));
    }

    private void showTeamEquipMenu(String adventureId, Array<String> formation, String selectedChar) {
        // getSelectedCharacterId is evaluated when back is pressed, not now, so returning to team
        // select keeps whichever character was picked on the equip page.
        equip.backButton(() -> showTeamSelectMenu(adventureId, formation, equip.getSelectedCharacterId()));
        equip.journalButton(this::tryShowCodexFromButton);
        equip.show(adventureId, formation, selectedChar);
        resetJournalPanel(equip.getMainWindowGroup());
        PulpHero.sounds.getSound("ui", "JournalOpen").play();
    }

    private void setupOptionsMenu() {
        options = new OptionsMenuLayout();
        options.setupLayout(layout, false);
        // hide takes showMainMenu as a callback, so the main page reappears only after the options
        // window finishes hiding.
        options.onClose(() -> options.hide(this::showMainMenu));
    }

    private void showOptionsMenu() {
        options.show();
        PulpHero.sounds.getSound("ui", "JournalOpen").play();
    }

    private void setupJournal() {
        journalPanel = new JournalPanel(JournalPanel.Type.MainMenu, this);
        journalPanel.setupLayout(layout, Graphics.desaturateSceneStack);
    }

    void onChangeLanguage() {
        main.onChangeLanguage();
        options.onChangeLanguage();
    }

    private void loadCredits() {
        listener.onLoadCredits();
    }

    private void exitMainMenu() {
        PulpHero.events.signal(ExitGameEvent.class, EventHandler.SignalMode.DEFERRED);
    }

    /**
     * Captured keys go only to the options page while it is visible; otherwise false is returned
     * so the key is not consumed.
     */
    boolean onCapturedKeyDown(int keycode) {
        if(options.isVisible()) return options.onCapturedKeyDown(keycode);
        return false;
    }

    boolean onCapturedKeyUp(int keycode) {
        if(options.isVisible()) return options.onCapturedKeyUp(keycode);
        return false;
    }

    @Override
    public boolean tryShowJournal() {
        return false;
    }

    @Override
    public boolean tryShowCodex() {
        // Returns false without animating when the codex is already up; otherwise the page slides
        // out and the codex replaces any open achievements view.
        if(journalPanel.isCodexActive()) return false;
        fadeOutMenuPage();
        adventures.hideCashDisplay();
        journalPanel.fadeInCodex();
        journalPanel.fadeOutAchievements();
        return true;
    }

    private void tryShowCodexFromButton() {
        // Unlike tryShowCodex, the button does nothing while achievements are open, so it opens
        // the codex only from the plain page.
        if(!journalPanel.isCodexActive() && !journalPanel.isAchievementsActive()) {
            tryShowCodex();
        }
    }

    @Override
    public boolean tryShowAchievements() {
        // Same pattern as tryShowCodex, but the cash display is left as it is.
        if(journalPanel.isAchievementsActive()) return false;
        fadeOutMenuPage();
        journalPanel.fadeInAchievements();
        journalPanel.fadeOutCodex();
        return true;
    }

    @Override
    public boolean canShowJournal() {
        return false;
    }

    @Override
    public boolean onClickJournalButton() {
        return false;
    }

    @Override
    public void onCloseJournalPanel() {
        // Slides the page back and restores the cash display hidden by tryShowCodex.
        fadeInMenuPage();
        adventures.showCashDisplay();
    }

    /**
     * fadeInMenuPage runs before the field is replaced, so it restores the previous page if a
     * codex or achievements view had slid it out; only then does the new group become active.
     */
    private void resetJournalPanel(Group activeWindowGroup) {
        fadeInMenuPage();
        journalPanel.fadeOutCodex();
        journalPanel.fadeOutAchievements();
        currentWindowGroup = activeWindowGroup;
    }

    private void fadeInMenuPage() {
        // Null on the very first show; a touchable group is already in place, so nothing is
        // animated.
        if(currentWindowGroup == null || currentWindowGroup.isTouchable()) return;
        // Touchable is re-enabled at the start of the sequence, so input works while it slides
        // back over 0.3 seconds.
        currentWindowGroup.addAction(Actions.sequence(
                        Actions.touchable(Touchable.enabled),
                        Actions.moveTo(currentWindowGroup.getX(), currentWindowGroupPosY, 0.3f, Interpolation.exp5Out)));
    }

    private void fadeOutMenuPage() {
        // An untouchable group is already out; returning keeps the saved Y from being overwritten
        // with -300. For example a group at y=120 saves 120, slides to -300, and fadeInMenuPage
        // later moves it back to 120.
        if(!currentWindowGroup.isTouchable()) return;
        currentWindowGroupPosY = currentWindowGroup.getY();
        // Touch is disabled first so the page ignores clicks while it slides away.
        currentWindowGroup.addAction(Actions.sequence(
                        Actions.touchable(Touchable.disabled),
                        Actions.moveTo(currentWindowGroup.getX(), -300, 0.3f, Interpolation.exp5Out)));

    }
}
