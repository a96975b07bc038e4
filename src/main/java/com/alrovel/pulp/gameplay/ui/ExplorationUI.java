/*
 * Gives exploration gameplay code one entry point to its UI: window, journal, recruitment tab,
 * tooltip and fade calls go to the layout, while node tokens, type icons, waypoints, intro mode
 * and the reveal rectangle go to the renderer. The base class builds both parts through
 * createLayout and createRenderer, and createLayout reads renderer.introMode, so it relies on the
 * renderer already existing. Most methods forward a single call. showEventWindow holds the real
 * logic: it clears old content, closes the journal, parses the event tree at the chosen node
 * index, and only then decides whether the window opens.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutListener;
import com.alrovel.pulp.audio.MusicManager;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.progress.tutorial.TutorialType;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.analytics.EventSurveyWindow;
import com.alrovel.pulp.gameplay.ui.exploration.AdventureCutsceneActor;
import com.alrovel.pulp.gameplay.ui.exploration.AdventureStatsActor;
import com.alrovel.pulp.graphics.Graphics;

public class ExplorationUI extends AbstractGameUI<ExplorationUILayout, ExplorationUIRenderer> {

    public void setEventWindowContent(Actor actor) {
        layout.setEventContent(actor);
    }

    /**
     * The node decides which index to parse: its success index when shouldUseSuccessIndex is true,
     * otherwise its start index. The event's own seed goes to the tree parser. Parsing happens
     * before the window check, so the tree is parsed even when no window is shown.
     */
    public void showEventWindow(ExplorationNode node) {
        layout.clearEventContent();
        if (isJournalActive()) {
            toggleJournal();
        }

        // Handle event tree
        int nodeIndex = node.shouldUseSuccessIndex() ? node.getSuccessNodeIndex() : node.getStartNodeIndex();
        PulpHero.context.explorationScene.treeParser.parseEvent(node.getEvent().eventTree, nodeIndex, node.getEvent().eventSeed);

        boolean showEventWindow = true;
        // Here there is special logic. if we are in the -1 case(intro), and the node is an encounter, we skip it.
        EventNode eventNode = null;
        // eventNode is only looked up in the intro case. If any other index is chosen,
        // showEventWindow stays true whatever the node type is.
        if (nodeIndex == -1) {
            eventNode = node.getEvent().eventTree.getIntroNode();

            if (eventNode instanceof EncounterNode)
                showEventWindow = false;
        }
        if (showEventWindow) {
            PulpHero.sounds.getSound("ui", "OpenEventWindow").play();
            // Show event window
            layout.showEventWindow(node, () -> {

            });
        }
    }

    public void printLineToActivityLog(String line) {
        layout.printToActivityLog(line);
    }

    public void resumeEventWindow() {
        layout.resumeEventWindow();
    }

    /**
     * The close sound plays before the hide starts. A null callback is replaced by the library
     * no-op runnable, so the layout always gets a non-null callback.
     */
    public void hideEventWindow(Runnable runnable) {
        PulpHero.sounds.getSound("ui", "CloseEventWindow").play();
        layout.hideEventWindow(runnable != null ? runnable : Functions.NOOP_RUNNABLE);
    }

    public void showRecruitmentTab() {
        layout.showRecruitmentTab();
    }

    public void hideRecruitmentTab() {
        layout.hideRecruitmentTab();
    }

    public void slideOutRecruitmentTab(Entity selected) {
        layout.slideOutRecruitmentTab(selected);
    }

    public void slideInRecruitmentTab() {
        layout.slideInRecruitmentTab();
    }


    /**
     * The survey counts as a combat event when the current analytics entry has a non-null
     * formationId. The ratings are written to that same entry only when the window reports
     * acceptance, and only then is endEvent called. If the window is declined, the entry is left
     * unchanged and stays open.
     */
    public void showSurvey() {
        boolean isCombatEvent = PulpHero.robolytics.getEntry().formationId != null;

        EventSurveyWindow surveyWindow = new EventSurveyWindow(Graphics.assets.uiSkin, isCombatEvent) {
            @Override
            protected void result(Object object) {
                // The result object is cast to Boolean and unboxed, so the window must pass a
                // Boolean here.
                boolean isAccepted = (boolean)object;

                if (isAccepted) {
                    PulpHero.robolytics.getEntry().overallRating = getOverallRating();
                    PulpHero.robolytics.getEntry().visualsRating = getVisualsRating();
                    PulpHero.robolytics.getEntry().difficultyRating = getDifficultyRating();
                    PulpHero.robolytics.endEvent();
                }
            }
        };
        surveyWindow.show(Graphics.assets.uiStage);
    }

    public boolean isEventWindowActive() {
        return layout.isEventWindowActive();
    }

    public void fadeOutEventScene(Runnable afterFadeOut) {
        layout.fadeOutEventScene(afterFadeOut);
    }

    public void fadeInEventScene(Runnable afterFadeIn) {
        layout.fadeInEventScene(afterFadeIn);
    }

    public void nudgeJournalInOut() {
        layout.nudgeJournalInOut();
    }

    public void refreshJournal() {
        layout.refreshJournal();
    }

    public void selectEntityInJournal(Entity entity) {
        layout.selectEntityInJournal(entity);
    }

    /**
     * The layout's current journal state decides which call is made. The layout's try methods do
     * the actual opening or closing.
     */
    public void toggleJournal() {
        if (!layout.isJournalActive())
            layout.tryShowJournal();
        else
            layout.tryHideJournal();
    }

    public void tryShowJournal() {
        layout.tryShowJournal();
    }

    public boolean isJournalActive() {
        return layout.isJournalActive();
    }

    public boolean isLevelUpWindowActive() {
        return layout.isLevelUpWindowActive();
    }

    public void showLevelUpWindow(Entity entity, Runnable onClose) {
        layout.showLevelUpWindow(entity, onClose);
    }


    public void hideLevelUpWindow() {
        layout.hideLevelUpWindow();
    }

    public void showSkillTreeWindow(Entity entity) {
        layout.showSkillTreeWindow(entity);
    }

    public void hideSkillTreeWindow() {
        layout.hideSkillTreeWindow();
    }

    public void showDismissWindow(Entity toRecruit, Party party, Consumer<Entity> onFinishedListener){
        layout.showDismissWindow( toRecruit,  party,  onFinishedListener);
    }

    public void hideDismissWindow(){
        layout.hideDismissWindow();
    }

    public boolean isWindowActive() {
        return layout.isWindowActive();
    }

    public void refreshLevelUpIndicator() {
        layout.updateLevelUpIndicator();
    }

    public void showXPUpIndicator(Entity entity) {
        layout.showXPUpIndicator(entity);
    }

    public void showEventSceneBlend(float time, Color blendColor) {
        layout.showEventSceneBlend(time, blendColor);
    }

    public void refreshExplorationbar() {
        layout.refreshExplorationBar();
    }

    public void refreshKOCounter() {
        layout.updateKOCounterIndicator();
    }

    public void showCodexNotification(CodexType type) {
        layout.showCodexNotification(type);
    }


    public void showTutorialOverlay(TutorialType type) {
        layout.showTutorialOverlay(type);
    }

    public void setNodeToken(ExplorationNode node) {
        renderer.setNodeToken(node);
    }

    public void showDamageForEntity(int damage, Entity entity) {
        layout.showDamageForEntity(damage, entity);
    }

    /**
     * Updates the token and icon of the node itself, then of every directly connected node, with
     * one hop of depth. For example, a node with connections B and C updates itself, then B, then
     * C. The recursive call for B and C gets depth 0 and returns at once, so nodes two hops away
     * are not touched.
     */
    public void updateAllNeighbourNodeTokens(ExplorationNode node) {
        setNodeToken(node);
        setNodeTypeIcon(node);
        updateAllNeighbourNodeTokens(node, 1);
    }

    /**
     * i is the number of hops still allowed, and 0 stops the walk before any neighbour is read. No
     * visited set is kept, so with a larger depth a node that can be reached by several paths is
     * updated once per path.
     */
    private void updateAllNeighbourNodeTokens(ExplorationNode node, int i) {
        if (i == 0) {
            return;
        }
        for (ExplorationNode neighbourNode : node.getConnectedNodes()) {
            setNodeToken(neighbourNode);
            setNodeTypeIcon(neighbourNode);
            updateAllNeighbourNodeTokens(neighbourNode, i-1);
        }
    }

    public void setNodeTypeIcon(ExplorationNode node) {
        renderer.setNodeTypeIcon(node);
    }

    public ExplorationUIRenderer.NodeTypeIconType getNodeTypeIcon(ExplorationNode node) {
        return renderer.getNodeTypeIcon(node);
    }

    public void buildNodeConnections(){
        renderer.buildNodeConnections();
    }

    public void setMoveToWaypoint(ExplorationNode origin, ExplorationNode destination, float maxDepth, boolean forceReverse) {
        renderer.setMoveToWaypoint(origin, destination, maxDepth, forceReverse);
    }

    public void resetMoveToWaypoint() {
        renderer.resetMoveToWaypoint();
    }

    public void showEventTooltip(ExplorationNode eventNode){
        layout.showEventTooltip(eventNode);
    }

    public void hideEventTooltip(){
        layout.hideEventTooltip( );
    }

    public boolean isEventTooltipVisible() {
        return layout.isEventTooltipVisible();
    }

    public boolean isPerkTooltipVisible() {
        return layout.isPerkTooltipVisible();
    }

    @Override
    protected ExplorationUILayout createLayout(StageLayoutListener layoutListener) {
        ExplorationUILayout layout = new ExplorationUILayout(layoutListener);
        layout.setIntroMode(renderer.introMode);
        return layout;
    }

    @Override
    protected ExplorationUIRenderer createRenderer() {
        return new ExplorationUIRenderer();
    }

    public void showExplorationBar() {
        layout.fadeInExplorationBar();
    }

    public void hideExplorationBar() {
        layout.fadeOutExplorationBar();
    }

    public void showAdventureIntro(Runnable onFinish) {
        layout.showAdventureIntro(onFinish);
    }

    public AdventureStatsActor showAdventureStats( MusicManager.AudioTrackLayer music, Runnable postRunnable, boolean dismissEnabled ) {
        return layout.showAdventureStats(music, postRunnable, dismissEnabled);
    }

    /**
     * The layout may not exist yet when this is called, hence the null check. In that case
     * createLayout later copies the renderer's value, so both parts still match.
     */
    public void setRendererIntroMode(boolean introMode) {
        renderer.setIntroMode(introMode);
        if (layout != null)
            layout.setIntroMode(introMode);
    }

    public void setRendererRevealRectangle( float x, float y, float width, float height ) {
        renderer.setRevealRectangleOrigin( x, y, width, height );
    }

    /**
     * Returns the renderer's own Rectangle field and not a copy, so changes made by the caller
     * change the renderer's rectangle.
     */
    public Rectangle getRevealRectangle() {
        return renderer.revealRectangle;
    }

    public AdventureCutsceneActor showAdventureExtro(Runnable onFinish) {
        return layout.showAdventureExtro(onFinish);
    }
}
