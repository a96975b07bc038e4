/*
 * Drives one scene's journal views: an optional team journal, a codex and an achievements view,
 * plus a journal button with a notification icon. setupLayout wires these to named layout actors
 * and must run before any other method, because the fields it sets are used without null checks.
 * Each view's group uses touchability as its open flag, which slide-in and slide-out action
 * sequences switch. Each view's close button fades that view out and then tells the listener.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.achievements.AchievementsActor;
import com.alrovel.pulp.gameplay.ui.achievements.AchievementsGrid;
import com.alrovel.pulp.gameplay.ui.codex.CodexLayout;
import com.alrovel.pulp.gameplay.ui.journal.TeamJournalActor;
import com.alrovel.pulp.gameplay.ui.utils.NotificationIcon;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class JournalPanel {

    public enum Type {
        MainMenu, Exploration, Encounter
    }

    private final Type type;
    private final JournalPanelListener listener;

    // Team journal
    private Group teamJournalGroup;
    private TeamJournalActor teamJournalActor;

    // Codex
    private CodexLayout codex;

    // Achievements
    private Group achievementsGroup;
    private AchievementsActor achievementsActor;

    private Button journalButton;
    private NotificationIcon notificationIcon;

    public JournalPanel(Type type, JournalPanelListener listener) {
        this.type = type;
        this.listener = listener;
    }

    /**
     * Expects layout actors named AchievementsGroup and AchievementsContainer. TeamJournalGroup
     * and TeamJournalContainer are also needed in Exploration, and ButtonCodex in Exploration and
     * Encounter. Groups start untouchable, which the fade methods read as closed.
     */
    public void setupLayout(StageLayout layout, DesaturateSceneStack desaturateSceneStack) {

        if (type == Type.Exploration) {
            teamJournalGroup = layout.get("TeamJournalGroup", LayoutGroup.class);
            teamJournalGroup.setTouchable(Touchable.disabled);
            Container teamJournalContainer = layout.get("TeamJournalContainer", Container.class);
            teamJournalActor = new TeamJournalActor(listener);
            teamJournalContainer.setActor(teamJournalActor);
            teamJournalActor.setOnCloseRunnable(this::onCloseTeamJournal);
            // Each view registers its close-button alpha with the desaturation stack; the codex
            // and achievements suppliers are added for every scene type.
            desaturateSceneStack.addSupplier(() -> teamJournalActor.getCloseButtonAlpha());
        }

        codex = new CodexLayout();
        codex.setupLayout(layout, listener);
        codex.setOnCloseRunnable(this::onCloseCodex);
        desaturateSceneStack.addSupplier(() -> codex.getCloseButtonAlpha());

        achievementsGroup = layout.get("AchievementsGroup", LayoutGroup.class);
        achievementsGroup.setTouchable(Touchable.disabled);
        Container achievementsContainer = layout.get("AchievementsContainer", Container.class);
        achievementsActor = new AchievementsActor(listener, type == Type.MainMenu ? AchievementsGrid.AchievementsMode.MainMenu : AchievementsGrid.AchievementsMode.Default);
        achievementsContainer.setActor(achievementsActor);
        achievementsActor.setOnCloseRunnable(this::onCloseAchievements);
        desaturateSceneStack.addSupplier(() -> achievementsActor.getCloseButtonAlpha());

        if (type == Type.Exploration || type == Type.Encounter) {
            // Codex
            journalButton = layout.get("ButtonCodex", Button.class);
            journalButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Asks the listener only while the codex is closed, and ignores the result of
                    // tryShowCodex.
                    if (!isCodexActive() && listener.onClickJournalButton()) {
                        listener.tryShowCodex();
                    }
                }
            });
            // The main menu gets no icon here, so linkToJournalButton must supply one before codex
            // notifications are shown or cleared.
            notificationIcon = new NotificationIcon(journalButton, true, false);
        }
    }

    public void linkToJournalButton(Button button) {
        notificationIcon = new NotificationIcon(button, true, true);
    }

    Button getJournalButton() {
        return journalButton;
    }

    public void showCodexNotification(CodexType type, boolean overlay) {
        // With the setting off, the pending topic and the icon stay as they were.
        if (!PulpHero.settings.game.showCodexTooltipNotifications) return;

        // A topic that should notify becomes the codex's opening topic and animates the icon. Any
        // other topic resets the codex to Unknown and hides the icon, dropping an earlier
        // notification.
        boolean show = type.shouldShowNotification();
        if (show) {
            codex.setOpenAtTopic(type);
            notificationIcon.playNotificationAnimation(overlay);
        } else {
            codex.setOpenAtTopic(CodexType.Unknown);
            notificationIcon.hide();
        }
    }

    void setCodexOpenAtTopic(CodexType type) {
        codex.setOpenAtTopic(type);
    }

    public void clearCodexNotification(CodexType type) {
        // Clears only when the given topic is the pending one, so clearing some other topic keeps
        // the current notification.
        if (type == codex.getOpenAtTopic()) {
            codex.setOpenAtTopic(CodexType.Unknown);
            notificationIcon.hide();
        }
    }

    // == Team Journal ==

    public void fadeInTeamJournal() {
        // A second call while the journal is open does nothing, and scenes other than Exploration
        // have no team journal and return here.
        if (type != Type.Exploration || teamJournalGroup.isTouchable()) return;

        teamJournalActor.setParty(Queries.exploration.getPlayer().party);
        teamJournalActor.show();
        teamJournalActor.selectDefault();
        // Becomes touchable and visible first, then slides to y 0 over 0.3 seconds.
        teamJournalGroup.addAction(sequence(
                touchable(Touchable.enabled),
                visible(true),
                moveTo(teamJournalGroup.getX(), 0, 0.3f, Interpolation.exp5Out)
        ));
    }

    public void fadeOutTeamJournal() {
        if (type != Type.Exploration || !teamJournalGroup.isTouchable()) return;

        teamJournalActor.hide();
        // Input is cut off first, and visibility turns off only after the 0.3 second slide to y
        // -343, so the slide stays on screen.
        teamJournalGroup.addAction(sequence(
                touchable(Touchable.disabled),
                moveTo(teamJournalGroup.getX(), -343, 0.3f, Interpolation.exp5Out),
                visible(false)
        ));
    }

    /**
     * Valid only in Exploration, where the group exists; isAnyActive checks the type before
     * calling this.
     */
    boolean isTeamJournalActive() {
        return teamJournalGroup.isTouchable();
    }

    void refreshTeamJournal() {
        if (type != Type.Exploration || !teamJournalGroup.isTouchable()) return;
        teamJournalActor.refresh();
    }

    /**
     * Unlike refreshTeamJournal, this has no type check, so callers must be in an Exploration
     * scene.
     */
    void refreshTeamJournalResources() {
        teamJournalActor.refreshResources();
    }

    /**
     * Reloads the player's party before selecting, so the selection runs against the current
     * party; needs an Exploration scene.
     */
    void selectTeamJournalEntity(Entity entity) {
        teamJournalActor.setParty(Queries.exploration.getPlayer().party);
        teamJournalActor.select(entity);
    }

    /**
     * Called from the team journal's close button; the slide-out starts before the listener is
     * told.
     */
    private void onCloseTeamJournal() {
        fadeOutTeamJournal();
        listener.onCloseJournalPanel();
    }

    // == Codex ==

    public void fadeInCodex() {
        if (codex.isActive()) return;
        codex.show();
    }

    public void fadeOutCodex() {
        if (!codex.isActive()) return;
        codex.hide();
        codex.fadeOut();
    }

    public boolean isCodexActive() {
        return codex.isActive();
    }

    private void onCloseCodex() {
        fadeOutCodex();
        listener.onCloseJournalPanel();
    }

    // == Achievements ==

    public void fadeInAchievements() {
        // Uses the same touchable-as-open guard as the team journal, but achievements exist in
        // every scene type and turn visible before they become touchable.
        if (achievementsGroup.isTouchable()) return;

        achievementsActor.show();
        achievementsGroup.addAction(sequence(
                visible(true),
                touchable(Touchable.enabled),
                moveTo(achievementsGroup.getX(), 0, 0.3f, Interpolation.exp5Out)
        ));
    }

    public void fadeOutAchievements() {
        if (!achievementsGroup.isTouchable()) return;

        achievementsActor.hide();
        achievementsGroup.addAction(sequence(
                touchable(Touchable.disabled),
                moveTo(achievementsGroup.getX(), -343, 0.3f, Interpolation.exp5Out),
                visible(false)
        ));
    }

    public boolean isAchievementsActive() {
        return achievementsGroup.isTouchable();
    }

    private void onCloseAchievements() {
        fadeOutAchievements();
        listener.onCloseJournalPanel();
    }

    // == General ==

    public boolean isAnyActive() {
        // Counts the team journal only in Exploration; for example, an Encounter with only
        // achievements open returns true.
        boolean active = isCodexActive() || isAchievementsActive();
        if (type == Type.Exploration) {
            active |= isTeamJournalActive();
        }
        return active;
    }

}
