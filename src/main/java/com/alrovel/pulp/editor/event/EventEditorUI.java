/*
 * Builds and runs the editor's scene2d interface: a stage holding a menu bar above a split pane,
 * whose left canvas shows one node-properties window at a time and whose right side shows
 * event-tree previews, plus a floating party window and a right-click insert menu. The constructor
 * also loads the editor settings, creates the style library and builds the player party from the
 * first formation, storing all of these in EventEditor's static fields, so it must run before code
 * that reads them. Each frame update advances the stage, the renderTime clock that the input
 * helper uses for click timing, the timeline and the preview parser, and render draws the stage.
 */
package com.alrovel.pulp.editor.event;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.event.parsers.PreviewFallbackParser;
import com.alrovel.pulp.editor.event.ui.InsertNodeMenu;
import com.alrovel.pulp.editor.event.ui.MainMenuBar;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.units.UnitFormation;
import com.alrovel.pulp.gameplay.TimeLine;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventTree;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.tow.editor.EditorUIStyleLibrary;

import java.io.IOException;

public class EventEditorUI implements Disposable {

    /**
     * Receives input ahead of later processors because the constructor adds it to the multiplexer.
     */
    public Stage stage;
    /**
     * Seconds accumulated from raw frame deltas since construction.
     */
    public float renderTime;

    private InsertNodeMenu insertMenu;
    private MainMenuBar menuBar;

    private ObjectPropertiesWindow properties;

    private VisWindow partyWindow;

    private Table root, canvas, previewTable, partyTable;
    private VisSplitPane splitPane;

    private EditorEventTreeParser debugParser;
    public TimeLine timeLine;

    private EventNode lastEventNode;

    public EventEditorUI(InputMultiplexer multiplexer, SpriteBatch batch) {
        try {
            // A missing or unreadable settings file raises IOException and falls back to default
            // settings.
            EventEditor.configuration = AnnotatedJson.read(new FileHandle("event-tree-editor-settings.json"),
                    EventEditorConfiguration.class, (json) -> {});
        } catch (IOException ioEx) {
            EventEditor.configuration = new EventEditorConfiguration();
        }

        EventEditor.uiStyles = new EditorUIStyleLibrary();

        // The party is built from the first formation in the player formations, so that list must
        // not be empty.
        UnitFormation formation = PulpHero.playerFormations.getFormations().first();
        EventEditor.player.party = Party.createFromFormation(formation);

        stage = new Stage(new ScreenViewport(), batch);
        multiplexer.addProcessor(stage);

        root = new Table();
        root.setFillParent(true);
        stage.addActor(root);

        // add time line
        timeLine = new TimeLine();

        // add main menu bar
        menuBar = new MainMenuBar();
        root.add(menuBar.getTable()).top().fillX().expandX().row();

        // add preview table
        previewTable = new VisTable();
        previewTable.setBackground(EventEditor.uiStyles.genericWhiteRect);
        previewTable.setColor(new Color(0.1f, 0.1f, 0.1f, 1.0f));

        canvas = new VisTable();
        canvas.setTouchable(Touchable.enabled);
        // Stopping the event keeps it from propagating further, and returning false means the
        // canvas does not claim the rest of the touch.
        canvas.addListener(new InputListener() { // stop tree canvas input events from
                                        // "leaking" to engine input events
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                return false;
            }
        });

        // add split pane
        splitPane = new VisSplitPane(canvas, previewTable, false);
        // The canvas gets 80% of the width and the preview pane the remaining 20%.
        splitPane.setSplitAmount(0.8f);
        root.add(splitPane).top().expand().fill().row();

        // add party window
        partyTable = new VisTable();
        partyTable.setBackground(EventEditor.uiStyles.genericWhiteRect);
        partyTable.setColor(new Color(0.1f, 0.1f, 0.1f, 1.0f));

        partyWindow = new VisWindow("Party");
        partyWindow.add(partyTable).fill().expand();

        // add insert node menu
        insertMenu = new InsertNodeMenu();

        debugParser = new EditorEventTreeParser();
        debugParser.setFallbackParser(new PreviewFallbackParser());
    }

    public void refreshRecentList() {
        menuBar.refreshFileOpenRecentItems();
    }

    public void resizeUI(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    public void showInsertMenu(int x, int y) {
        insertMenu.showMenu(stage, x, y);
    }

    public void hideInsertMenu() {
        insertMenu.remove();
    }

    /**
     * Only one properties window exists at a time: any previous one is removed and the canvas is
     * cleared before the new one is built. The node then fills the dialog table with its own
     * fields.
     */
    public void showEventNodeProperties(EventNode node) {
        if (properties != null) {
            properties.remove();
            canvas.clearChildren();
        }
        lastEventNode = node;

        properties = new ObjectPropertiesWindow(0, 0, node);
        properties.setModal(false);
        node.onShowPropertiesDialog(properties.getDialog().getTable());

        canvas.add(properties).top().left().pad(10.0f).expand();
    }

    /**
     * Dereferences properties, so it expects an earlier showEventNodeProperties call.
     */
    public void hideEventNodeProperties() {
        properties.remove();
        canvas.clearChildren();
    }

    public void showEventProperties() {
        ExplorationEvent event = EventEditor.helper.getCurrentEvent();
        stage.addActor(new ObjectPropertiesWindow(event));
    }

    public void hideEventProperties() {
    }

    /**
     * Rebuilds the table on every call from the current party, one row per member, for example
     * "Name: HP 8/10, BR 3/5, XP 12", then packs the window and pins it to the bottom-left corner.
     */
    public void showPartyWindow() {
        Party party = EventEditor.player.party;
        partyTable.clearChildren();

        VisTextButton reset = new VisTextButton("Reset");
        reset.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });
        partyTable.add(reset).expandX().right().pad(5).row();

        for (int i = 0; i < party.getMembers().size; i++) {
            Entity entity = party.getMembers().get(i);
            VisLabel label = new VisLabel(entity.name + ": HP "
                    + entity.getAttribute(Entity.EntityAttribute.CurrentHealth) + "/"
                    + entity.getAttribute(Entity.EntityAttribute.Health) + ", BR "
                    + entity.getAttribute(Entity.EntityAttribute.CurrentBravery) + "/"
                    + entity.getAttribute(Entity.EntityAttribute.Bravery) + ", XP " + entity.experience);
            partyTable.add(label).expandX().fillX().left().row();
        }

        partyWindow.pack();
        stage.addActor(partyWindow);
        partyWindow.setPosition(10, 10, Align.bottomLeft);
    }

    public void hidePartyWindow() {
        partyWindow.remove();
    }

    public void showEventTreePreview(EventTree tree) {
        // Each preview runs with two fresh random longs, so repeated previews of the same tree can
        // take different paths.
        debugParser.parseEvent(tree, -1, new long[] {
                PulpHero.volatileRandom.nextLong(), PulpHero.volatileRandom.nextLong()});
        previewTable.setVisible(true);
    }

    /**
     * Replaces the preview content with one actor, fixed to the current width of the split pane's
     * second widget. The party window is rebuilt only if it is already on a stage, so party stats
     * stay current during a preview.
     */
    public void insertEventNodePreview(Actor actor) {
        previewTable.clearChildren();
        Rectangle bounds = splitPane.getSecondWidgetBounds();
        previewTable.add(actor).top().left().space(10).expandY().width(bounds.getWidth());

        if (partyWindow.getStage() != null) {
            showPartyWindow();
        }
    }

    public void hideEventTreePreview() {
    }

    public void render() {
        stage.draw();
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    public void update(float delta) {
        stage.act(delta);
        // Raw delta is used, so renderTime is real elapsed time rather than the smoothed frame
        // delta.
        renderTime += Gdx.graphics.getRawDeltaTime();

        timeLine.act(delta);

        // The preview pane hides once the parser reports Finished. It is checked every frame, so
        // this happens on the first update after parsing ends.
        if (debugParser.act() == EventTreeParser.EventTreeParserStatus.Finished) {
            previewTable.setVisible(false);
        }
    }
}
