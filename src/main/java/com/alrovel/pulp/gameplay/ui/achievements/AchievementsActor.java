/*
 * Builds the achievements page of the journal: a category list on the left, a vertically scrolling
 * grid of achievements, headings, and three vertical tabs for the team journal, the codex and this
 * page. Clicking a category button scrolls the pane to that category's title row, using the Y
 * position the grid recorded for the title during its last layout. show() rebuilds the grid from
 * the current unlock state and then reveals the close button. Closing runs whatever runnable the
 * owner supplied through setOnCloseRunnable.
 */
package com.alrovel.pulp.gameplay.ui.achievements;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.game.progress.achievements.AchievementsCategoryButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.JournalPanelListener;
import com.alrovel.pulp.gameplay.ui.journal.JournalCloseButton;
import com.alrovel.pulp.gameplay.ui.journal.JournalTab;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;

public class AchievementsActor extends NoTransformGroup {
    /**
     * Starts as a no-op, so pressing close before setOnCloseRunnable has been called does nothing
     * instead of failing.
     */
    private Runnable onCloseRunnable = Functions.NOOP_RUNNABLE;
    private JournalCloseButton closeButton;
    private AchievementsGrid achievementsGrid;
    private GameUIStyles.GameUILabel achievementsTabLabel;
    private Table categoriesTable;

    /**
     * Collects every category button in AchievementType order, so each button's click handler can
     * reach all of them, including buttons created after it.
     */
    private Array<AchievementsCategoryButton> categoryButtons = new Array<>();

    public AchievementsActor(JournalPanelListener journalPanelListener, AchievementsGrid.AchievementsMode mode) {
        setupUI(journalPanelListener, mode);
    }

    private void setupUI(JournalPanelListener journalPanelListener, AchievementsGrid.AchievementsMode mode) {
        closeButton = new JournalCloseButton(this::onClose);
        closeButton.setPosition(223, 124);
        // The close button starts hidden and fully transparent; show() is what brings it in, and
        // getCloseButtonAlpha reports this alpha.
        closeButton.setVisible(false);
        closeButton.getColor().a = 0;

        JournalTab teamTab = new JournalTab("CharacterPanel_Label_TeamJournal", "journal_title_tab", journalPanelListener::tryShowJournal);
        teamTab.setActive(false);
        teamTab.setPosition(276, 34);

        // When the journal cannot be shown, the tab is still added with its tryShowJournal action,
        // but it gets a lighter label, a lock icon and a tooltip saying the journal is
        // unavailable.
        if (!journalPanelListener.canShowJournal()) {
            teamTab.getTitleLabel().setColor(Graphics.assets.uiSkin.getColor("veryLightPaperBrown"));
            Image lockIcon = new Image(Graphics.assets.uiSkin.getDrawable("tab_lock_brown"));
            lockIcon.setPosition(8, 9);
            teamTab.addActor(lockIcon);

            TooltipsHelper.addGenericTooltip(teamTab, "CharacterPanel_Label_JournalNotAvailable");
        }

        JournalTab codexTab = new JournalTab("CharacterPanel_Label_Codex", "codex_title_tab", journalPanelListener::tryShowCodex);
        codexTab.setActive(false);
        codexTab.setLabelPosition(-2, 1);
        codexTab.setPosition(279, -51);

        // This tab stands for the page already on screen, so its action does nothing and returns
        // false.
        JournalTab achievementsTab = new JournalTab("CharacterPanel_Label_Achievements", "achievements_title_tab", () -> false);
        achievementsTab.setActive(true);
        achievementsTab.setLabelPosition(-1, 1);
        achievementsTab.setPosition(278, -137);
        Container<Label> achievementsLabelContainer = new Container<>(achievementsTabLabel);
        achievementsLabelContainer.setOrigin(achievementsLabelContainer.getPrefWidth() / 2, achievementsLabelContainer.getPrefHeight() / 2);
        achievementsLabelContainer.setPosition(250, 30);
        achievementsLabelContainer.setRotation(-90);
        achievementsLabelContainer.setTransform(true);

        GameUIStyles.GameUILabel filtersLabel = new GameUIStyles.GameUILabel("Achievements_Label_Filters", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        filtersLabel.setPosition(-244, 126);
        GameUIStyles.GameUILabel informationLabel = new GameUIStyles.GameUILabel("Achievements_Label_Information", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        informationLabel.setPosition(-118, 127);

        // Five achievements per row; setAchievements runs a refresh right away, so category title
        // positions exist before any category button can be clicked.
        achievementsGrid = new AchievementsGrid(5, mode);
        achievementsGrid.setAchievements(PulpHero.achievements);
        ScrollPane scrollPane = new ScrollPane(achievementsGrid, Graphics.assets.uiSkin, "optionsScroll");
        // Locks the pane to vertical scrolling only.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setVariableSizeKnobs(false);
        scrollPane.setPosition(-140, -143);
        scrollPane.setSize(414, 264);

        Container<Table> categoriesContainer = new Container<>();
        categoriesContainer.setSize(109, 264);
        categoriesContainer.top().left();
        categoriesContainer.setPosition(-250, -140);
        categoriesTable = new Table();

        for (Achievement.AchievementType type : Achievement.AchievementType.values()) {
            AchievementsCategoryButton button = new AchievementsCategoryButton("Achievement_Type_" + type + "_Short", () -> {
                // Scrolls so a 10 by 150 area at the category title's Y, in grid coordinates,
                // comes into view, then clears the selected state on every category button.
                scrollPane.scrollTo(0, achievementsGrid.getCategoryY(type), 10, 150);
                for (AchievementsCategoryButton btn : categoryButtons) {
                    btn.setSelected(false);
                }
            });
            categoriesTable.add(button).width(109).row();
            categoryButtons.add(button);
        }
        categoriesContainer.setActor(categoriesTable);

        // Children are drawn in the order they are added, so the tabs, added last, draw over the
        // panel contents.
        addActor(categoriesContainer);
        addActor(closeButton);
        addActor(scrollPane);
        addActor(achievementsLabelContainer);
        addActor(filtersLabel);
        addActor(informationLabel);

        addActor(teamTab);
        addActor(codexTab);
        addActor(achievementsTab);

        // The listener sits on the whole group, so it receives events that bubble up from any
        // child, not only from the scroll pane.
        addListener(new AutoScrollFocusListener(scrollPane));
    }

    public void show() {
        // Rebuilds the grid before showing, so achievements unlocked since the last refresh
        // appear.
        achievementsGrid.refresh();
        closeButton.show();
    }

    /**
     * Only the close button is hidden; the group itself and its contents stay as they are.
     */
    public void hide() {
        closeButton.hide();
    }

    public void setOnCloseRunnable(Runnable onCloseRunnable) {
        this.onCloseRunnable = onCloseRunnable;
    }

    private void onClose() {
        onCloseRunnable.run();
    }

    public float getCloseButtonAlpha() {
        return closeButton.getColor().a;
    }
}
