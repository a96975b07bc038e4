/*
 * Builds and drives the codex window: a slide-in panel with four category tabs, a paged list of
 * topic entries and a scrollable content pane showing the selected entry. setupLayout must run
 * first because it looks up the layout actors and creates the text processor that every later call
 * uses. Control then flows show → onTabActivate → fillTopics → onTopicSelect → setupEntry, and the
 * pagination buttons re-enter at fillTopics. The active tab and each tab's remembered topic index
 * live in static fields, so they are shared by every instance and kept across rebuilds.
 */
package com.alrovel.pulp.gameplay.ui.codex;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.function.IntConsumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexData;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.JournalPanelListener;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.journal.JournalCloseButton;
import com.alrovel.pulp.gameplay.ui.journal.JournalTab;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.i18n.I18NGroup;

public class CodexLayout {
    private CodexTextProcessor processor;
    private Group codexWindowGroup;
    /**
     * Four tab headers in the same order as the codex groups: tab i shows group i.
     */
    private Tab[] tabs;
    private Container<Group> topicContainer;
    private Container<ScrollPane> contentContainer;
    private AutoScrollFocusListener contentScrollListener;

    /**
     * Actors for the current page only; a slot is null when the page has fewer than
     * TOPICS_PER_PAGE entries or the tab has no group.
     */
    private CodexTopicActor[] topics = new CodexTopicActor[TOPICS_PER_PAGE];
    private Label paginationLabel;
    /**
     * Static, so the last viewed tab is remembered across instances and reopenings.
     */
    private static int activeTabId = 0;
    /**
     * One remembered entry index per tab, counted across the whole group rather than within a
     * page; the four slots limit the UI to four tabs.
     */
    private static int[] activeTopicIndex = new int[4];
    private static final int TOPICS_PER_PAGE = 12;

    /**
     * Defaults to a no-op so onClose can run it without a null check.
     */
    private Runnable onCloseRunnable = Functions.NOOP_RUNNABLE;
    private JournalCloseButton closeButton;
    /**
     * Unknown means "reopen on whatever was last viewed"; any other value jumps to that entry on
     * show.
     */
    private CodexType openAtTopic = CodexType.Unknown;

    public void setupLayout(StageLayout layout, JournalPanelListener journalPanelListener) {
        processor = new CodexTextProcessor();
        // Registers this processor with the Codex localisation group, so the localize calls in
        // setupEntry build their content into the processor's table.
        I18NGroup.Codex.changeProcessor(processor);

        Skin skin = Graphics.assets.uiSkin;
        Color dropShadowColor = skin.getColor("dropShadow");

        codexWindowGroup = layout.get("CodexWindowGroup", LayoutGroup.class);

        tabs = new Tab[] {
                new Tab(layout, "CodexTab1Group", "CodexTab1BGGroup", 0, this::onTabActivate),
                new Tab(layout, "CodexTab2Group", "CodexTab2BGGroup", 1, this::onTabActivate),
                new Tab(layout, "CodexTab3Group", "CodexTab3BGGroup", 2, this::onTabActivate),
                new Tab(layout, "CodexTab4Group", "CodexTab4BGGroup", 3, this::onTabActivate)
        };
        int numTabs = PulpHero.codex.getNumGroups();
        // A mismatch is only logged: missing groups leave a tab empty (fillTopics handles null),
        // and extra groups cannot be reached.
        if (numTabs < tabs.length) {
            PulpHero.log.warn("only {} groups in codex, but {} tabs in UI", numTabs, tabs.length);
        } else if (numTabs > tabs.length) {
            PulpHero.log.warn("{} groups in codex, but only {} tabs in UI", numTabs, tabs.length);
        }
        // Guards the static per-tab array, which holds one slot per tab.
        if (tabs.length > activeTopicIndex.length) {
            throw new IllegalStateException();
        }

        topicContainer = layout.get("CodexTopicContainer", Container.class);
        contentContainer = layout.get("CodexContentContainer", Container.class);

        closeButton = new JournalCloseButton(this::onClose);
        // Starts hidden and fully transparent; show() positions and reveals it, and
        // getCloseButtonAlpha reports this alpha.
        closeButton.setVisible(false);
        closeButton.getColor().a = 0;
        codexWindowGroup.addActor(closeButton);

        Label topicLabel = new GameUIStyles.GameUILabel("Codex_Category_1", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        Label infoLabel = new GameUIStyles.GameUILabel("Codex_Category_2", Graphics.assets.uiSkin.get("categoryTextStyle", Label.LabelStyle.class), true);
        // Fixed pixel positions inside the window group for the two column headings.
        topicLabel.setPosition(54, 298);
        infoLabel.setPosition(180, 298);
        codexWindowGroup.addActor(topicLabel);
        codexWindowGroup.addActor(infoLabel);

        paginationLabel = layout.get("CodexPaginationLabel", Label.class);
        Button paginationLeft = layout.get("CodexPaginationLeft", Button.class);
        paginationLeft.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Steps one page back; onTopicPageChange clamps, so pressing this on the first
                // page does nothing.
                onTopicPageChange(-1);
            }
        });
        Button paginationRight = layout.get("CodexPaginationRight", Button.class);
        paginationRight.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onTopicPageChange(1);
            }
        });

        layout.get("CodexWindowShadow", Image.class).setColor(dropShadowColor);

        JournalTab teamTab = new JournalTab(
                "CharacterPanel_Label_TeamJournal", "journal_title_tab",
                journalPanelListener::tryShowJournal);
        teamTab.setActive(false);
        teamTab.setPosition(574, 206);
        // When the team journal is unavailable, the tab is still added but drawn muted, with a
        // lock icon and an explanatory tooltip.
        if (!journalPanelListener.canShowJournal()) {
            teamTab.getTitleLabel().setColor(Graphics.assets.uiSkin.getColor("veryLightPaperBrown"));
            Image iconLock = new Image(Graphics.assets.uiSkin.getDrawable("tab_lock_brown"));
            iconLock.setPosition(8, 9);
            teamTab.addActor(iconLock);
            TooltipsHelper.addGenericTooltip(teamTab, "CharacterPanel_Label_JournalNotAvailable");
        }

        JournalTab codexTab = new JournalTab(
                "CharacterPanel_Label_Codex", "codex_title_tab",
                journalPanelListener::tryShowCodex);
        // Codex is the highlighted tab of the three journal tabs, since this window is the codex.
        codexTab.setActive(true);
        codexTab.setLabelPosition(-2, 1);
        codexTab.setPosition(577, 121);

        JournalTab achievementsTab = new JournalTab(
                "CharacterPanel_Label_Achievements", "achievements_title_tab",
                journalPanelListener::tryShowAchievements);
        achievementsTab.setActive(false);
        achievementsTab.setLabelPosition(-1, 1);
        achievementsTab.setPosition(576, 35);

        codexWindowGroup.addActor(teamTab);
        codexWindowGroup.addActor(codexTab);
        codexWindowGroup.addActor(achievementsTab);
        // Starts non-interactive; isActive uses this flag, so the window counts as inactive until
        // show().
        codexWindowGroup.setTouchable(Touchable.disabled);
    }

    public void setOpenAtTopic(CodexType type) {
        this.openAtTopic = type;
    }

    public CodexType getOpenAtTopic() {
        return openAtTopic;
    }

    public void show() {
        show(openAtTopic);
    }

    /**
     * Opens the window, first moving the selection to the given entry when it is not Unknown and
     * the codex can resolve it to a group and index.
     */
    public void show(CodexType type) {
        if (type != CodexType.Unknown) {
            type.markAsRead();
            int[] groupAndIdx = new int[2];
            if (PulpHero.codex.getGroupAndIndexForEntry(type.name(), groupAndIdx)) {
                // The group index is clamped to the tabs that exist; e.g. a group 5 would land on
                // tab 3 with its entry index stored there.
                activeTabId = MathUtils.clamp(groupAndIdx[0], 0, tabs.length - 1);
                activeTopicIndex[activeTabId] = groupAndIdx[1];
            }
        }

        // Set immediately as well as in the action, so isActive() turns true at once rather than
        // after the slide starts.
        codexWindowGroup.setTouchable(Touchable.enabled);
        // Slides the window up to y=0 over 0.3 s, then tells the default scene to skip rendering
        // while the codex covers it.
        codexWindowGroup.addAction(Actions.sequence(Actions.touchable(Touchable.enabled), Actions.visible(true),
            Actions.moveTo(codexWindowGroup.getX(), 0, 0.3f, Interpolation.exp5Out), Actions.run(() -> GraphicsScenes.Default.setSkipRender(true))));
        closeButton.setPosition(520, 296);
        closeButton.show();

        // Rebuilds the topic list and content for the active tab so any selection change above
        // takes effect.
        onTabActivate(activeTabId);
    }

    /**
     * Only hides the close button; fadeOut handles sliding the window away.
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

    /**
     * Reverses show: interaction is cut off first and default-scene rendering resumes before the
     * slide down to -345, so the scene is visible behind the departing window; the group is hidden
     * only at the end.
     */
    public void fadeOut() {
        codexWindowGroup.addAction(Actions.sequence(Actions.touchable(Touchable.disabled),
            Actions.run(() -> GraphicsScenes.Default.setSkipRender(false)),
            Actions.moveTo(codexWindowGroup.getX(), -345, 0.3f, Interpolation.exp5Out), Actions.visible(false)));
    }

    /**
     * Touchability acts as the open flag: set in show(), cleared at the start of fadeOut.
     */
    public boolean isActive() {
        return codexWindowGroup.isTouchable();
    }

    public float getCloseButtonAlpha() {
        return closeButton.getColor().a;
    }

    /**
     * Only the active tab's group (with its arrow) is shown; the others stay hidden.
     */
    private void onTabActivate(int tabId) {
        for (int idx = 0; idx < tabs.length; ++idx) {
            tabs[idx].setVisible(idx == tabId);
        }

        activeTabId = tabId;
        fillTopics();
    }

    /**
     * Rebuilds the page of topic actors that holds the remembered entry for the active tab, then
     * selects that entry.
     */
    private void fillTopics() {
        CodexData.Group group = PulpHero.codex.getGroupByIndex(activeTabId);
        if (group != null) {
            int numEntries = group.getNumEntries();
            // Clamps a stale index to the group's current size; e.g. 5 entries and a stored 9
            // gives 4, and an empty group gives 0 through max(0, -1).
            activeTopicIndex[activeTabId] = MathUtils.clamp(activeTopicIndex[activeTabId],
                0, Math.max(0, numEntries - 1));
        } else {
            activeTopicIndex[activeTabId] = 0;
        }

        // The old topic actors are dropped and a fresh group replaces them, so nothing from the
        // previous page remains.
        topicContainer.clear();
        topicContainer.top().left();
        Group containerGroup = new Group();
        topicContainer.setActor(containerGroup);

        CodexTopicActor selected = null;
        if (group != null) {
            int page = group.getPageForEntry(activeTopicIndex[activeTabId], TOPICS_PER_PAGE);
            int firstIdx = group.getFirstEntryOnPage(page, TOPICS_PER_PAGE);
            int numPages = group.getNumPages(TOPICS_PER_PAGE);
            for (int idx = 0; idx < TOPICS_PER_PAGE; ++idx) {
                CodexData.Entry entry = group.getEntryOnPage(idx, firstIdx, TOPICS_PER_PAGE);
                if (entry != null) {
                    // Each actor keeps its index within the whole group (firstIdx + idx), which
                    // setupEntry later stores as the remembered selection.
                    topics[idx] = new CodexTopicActor(firstIdx + idx, page, entry, this::onTopicSelect);
                    // Rows are stacked 22 px apart going down: slot 0 at y=-17, slot 11 at y=-259.
                    topics[idx].setPosition(0, -17 - 22 * idx);
                    containerGroup.addActor(topics[idx]);
                    if (firstIdx + idx == activeTopicIndex[activeTabId]) {
                        selected = topics[idx];
                    }
                } else {
                    topics[idx] = null;
                }
            }

            // Shown one-based; e.g. page index 1 of 3 pages reads "2/3".
            paginationLabel.setText(String.format("%d/%d", page + 1, numPages));
        } else {
            for (int idx = 0; idx < TOPICS_PER_PAGE; ++idx) {
                topics[idx] = null;
            }

            paginationLabel.setText("1/1");
        }
        paginationLabel.layout();

        // If no actor matched the remembered index, selected is null and the content pane is
        // emptied.
        onTopicSelect(selected);
    }

    /**
     * Marks exactly the given actor as selected and loads its content; passing null deselects all
     * and clears the content.
     */
    private void onTopicSelect(CodexTopicActor topic) {
        for (int i = 0; i < TOPICS_PER_PAGE; ++i) {
            CodexTopicActor t = topics[i];
            if (t != null) {
                if (t == topic) {
                    t.setSelected(true);
                    setupEntry(t);
                } else {
                    t.setSelected(false);
                }
            }
        }
        if (topic == null) {
            setupEntry(null);
        }
    }

    private void onTopicPageChange(int delta) {
        CodexData.Group group = PulpHero.codex.getGroupByIndex(activeTabId);
        if (group == null) {
            return;
        }
        int activePage = group.getPageForEntry(activeTopicIndex[activeTabId], TOPICS_PER_PAGE);
        int numPages = group.getNumPages(TOPICS_PER_PAGE);
        // e.g. on the first page with delta -1 the clamp yields 0, equal to the active page, so
        // nothing is rebuilt.
        int page = MathUtils.clamp(activePage + delta, 0, numPages - 1);
        if (page == activePage) {
            return;
        }

        // Jumping to a new page selects its first entry, which fillTopics then locates and
        // selects.
        activeTopicIndex[activeTabId] = group.getFirstEntryOnPage(page, TOPICS_PER_PAGE);
        fillTopics();
    }

    /**
     * The processor always fills the same table, so resetting it first also empties whatever
     * scroll pane currently shows it; a null actor therefore leaves blank content.
     */
    private void setupEntry(CodexTopicActor actor) {
        processor.resetTable();

        CodexData.Entry entry = actor != null ? actor.entry : null;
        if (entry == null) {
            return;
        }
        // Localising the entry's content key runs the processor's callbacks, which build rows into
        // its table.
        I18NGroup.Codex.localize(entry.id + "_Content");

        Table page = processor.getTable();
        page.padLeft(10).padBottom(32);

        ScrollPane scrollPane = new ScrollPane(page, Graphics.assets.uiSkin, "optionsScroll");
        // Vertical scrolling only, since rows are laid out at a fixed 360 px width.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setVariableSizeKnobs(false);
        contentContainer.setActor(scrollPane);
        contentContainer.size(396, 270);
        contentContainer.layout();
        // The previous scroll listener is removed so only the current scroll pane is driven.
        if (contentScrollListener != null) {
            contentContainer.removeListener(contentScrollListener);
        }
        contentScrollListener = new AutoScrollFocusListener(scrollPane);
        contentContainer.addListener(contentScrollListener);

        // Remembers this entry for the tab so switching tabs or reopening returns to it.
        activeTopicIndex[activeTabId] = actor.index;
    }

    /**
     * One category tab: clicking its background reports the tab id through onClick, and group,
     * which carries the selection arrow, is shown only while the tab is active.
     */
    private static class Tab {
        final int tabId;
        final Group group;
        final Group bgGroup;
        final IntConsumer onClick;
        int activePage;
        int activeOffs;

        Tab(StageLayout layout, String groupName, String bgGroupName, int tabId, IntConsumer onClick) {
            this.tabId = tabId;

            // Splits the remembered index into page and offset; e.g. index 25 gives page 2, offset
            // 1.
            activePage = activeTopicIndex[tabId] / TOPICS_PER_PAGE;
            activeOffs = activeTopicIndex[tabId] % TOPICS_PER_PAGE;

            group = layout.get(groupName, LayoutGroup.class);
            Image arrow = new Image(Graphics.assets.uiSkin.getDrawable("codex-tab-selected-arrow"));
            arrow.setPosition(32, 7);
            group.addActor(arrow);

            bgGroup = layout.get(bgGroupName, LayoutGroup.class);
            bgGroup.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Calls confirmSfx here instead of super.clicked before forwarding the tab id
                    // to onClick.
                    confirmSfx();
                    onClick.accept(tabId);
                }
            });

            this.onClick = onClick;
        }

        void setVisible(boolean visible) {
            group.setVisible(visible);
        }
    }
}
