/*
 * Debug overlay for inspecting how the AI scored its options for each member of the opposing
 * party, drawn on its own scene2d Stage. Showing it marks the simulation, refreshes the enemy and
 * snapshot lists and puts the stage first in the input multiplexer. Hiding it resumes the
 * simulation and the AI. Picking an enemy fills the snapshot list, and picking a snapshot pauses
 * the AI and tactical simulation and loads that job into AIJobPane. Clicking an option there shows
 * its considerations, and sets renderReasonerDebug when the option has a
 * WalkableTilesConsideration, whose reasoner getTileReasoner then returns. Each frame the overlay
 * camera follows the scene camera before enemy name labels and the stage are drawn.
 */
package com.alrovel.pulp.gameplay.ai.debug.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.AIReasoner;
import com.alrovel.pulp.gameplay.ai.considerations.move.WalkableTilesConsideration;
import com.alrovel.pulp.gameplay.ai.debug.AIJobSnapshot;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

public class AIDebugUI implements Disposable
{
    private VisTable mainTable;
    private VisSelectBox<Entity> enemySelectBox;
    private VisSelectBox<AIJobSnapshot> actionSelectBox;
    private VisCheckBox toggleAIOptions;

    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    private Stage stage;
    private OrthographicCamera viewCamera;
    private BitmapFont font;

    private AIJobPane jobPane;
    private AIConsiderationsPane considerationsPane;

    private boolean visible = false;
    private InputMultiplexer multiplexer;
    private final GameScene scene;

    /**
     * Public static flags set by this class. renderReasonerDebug is true only while the selected
     * option has a WalkableTilesConsideration, and renderPOIDebug is true only while the overlay
     * is visible.
     */
    public static boolean renderReasonerDebug = false;
    public static boolean renderPOIDebug = false;

    public AIDebugUI(GameScene scene, InputMultiplexer multiplexer)
    {
        // Shader programs are looked up by name in Graphics, using program index 0 of each.
        ShaderProgram batchShader = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        batch = new SpriteBatch(1000, batchShader);
        ShaderProgram shapesShader = Graphics.shaderPrograms.get("editorShapes").getProgram(0);
        shapeRenderer = new ShapeRenderer(5000, shapesShader);
        font = new BitmapFont(PathResolver.resolveFile("base/ui/arial11.fnt"), Graphics.assets.uiSkin.getRegion("arial11"), false);
        // Sized to the window and centred on it; updateCameraPosition overwrites the position
        // every frame.
        viewCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        viewCamera.position.x = Gdx.graphics.getWidth() / 2f;
        viewCamera.position.y = Gdx.graphics.getHeight() / 2f;
        // The stage shares the name-label batch, so renderNameLabels must end that batch before
        // stage.draw begins it again.
        stage = new Stage(new ScreenViewport(), batch);
        setupUI();

        // These fields are assigned after setupUI; the listeners built there read scene and
        // multiplexer only when events fire later.
        this.multiplexer = multiplexer;
        this.scene = scene;
    }

    private void setupUI()
    {
        mainTable = new VisTable();
        mainTable.setFillParent(true);
        VisTable menuBar = new VisTable();
        menuBar.row().pad(5);
        menuBar.setBackground("select-box-list-bg");

        enemySelectBox = new VisSelectBox<>();
        // Items are set before the change listener is added, so this first fill does not trigger
        // refreshActionList.
        enemySelectBox.setItems(getEnemyList());
        enemySelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                refreshActionList();
            }
        });
        menuBar.add(new VisLabel("Enemy: "));
        menuBar.add(enemySelectBox);
        menuBar.addSeparator(true);

        actionSelectBox = new VisSelectBox<>();
        actionSelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                AIJobSnapshot selected = actionSelectBox.getSelected();
                if(selected == null) {
                    return;
                }
                // Freezing the AI and the tactical simulation keeps the shown job from changing
                // while it is inspected; the option selection from the previous job no longer
                // applies, so the reasoner flag and considerations pane are cleared.
                scene.ai.setPauseAI(true);
                Queries.getTacticalSimulation().pauseExecution();
                jobPane.setJob(selected.jobSnapshot);
                renderReasonerDebug = false;
                considerationsPane.setVisible(false);
            }
        });
        menuBar.add(new VisLabel("Snapshot: "));
        menuBar.add(actionSelectBox);
        menuBar.addSeparator(true);

        toggleAIOptions = new VisCheckBox("Show AI Options");
        toggleAIOptions.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor)
            {
                jobPane.setVisible(toggleAIOptions.isChecked());
                considerationsPane.setVisible(toggleAIOptions.isChecked());
            }
        });
        menuBar.add(toggleAIOptions);
        // An empty cell that expands to push the quit button to the right edge.
        menuBar.add(new Table()).expandX().fillX();

        VisTextButton restoreStateButton = new VisTextButton("Quit (F3)");
        restoreStateButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // setVisible(false) resumes the simulation and AI and removes the stage from
                // input.
                setVisible(false);
                renderReasonerDebug = false;
            }
        });
        menuBar.add(restoreStateButton);

        mainTable.add(menuBar).fillX().colspan(3);
        mainTable.row();

        Table jobTable = new Table();
        jobPane = new AIJobPane();
        jobPane.setVisible(false);
        jobPane.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor)
            {
                AIOption selected = jobPane.getSelected();
                considerationsPane.setVisible(true);
                considerationsPane.setOption(selected);

                // findConsideration gives null when the option has no such consideration, which
                // chooses the else branch below.
                WalkableTilesConsideration consideration = (WalkableTilesConsideration) selected.findConsideration(WalkableTilesConsideration.class);
                if(consideration != null) {
                    renderReasonerDebug = true;
                    // Hands the clicked option to the inspected job through setCurrent.
                    jobPane.job.setCurrent(jobPane.getSelected());
                } else {
                    renderReasonerDebug = false;
                }
            }
        });

        considerationsPane = new AIConsiderationsPane();
        considerationsPane.setVisible(false);

        // Firing the checkbox listener makes both panes visible, overriding the setVisible(false)
        // calls above; it must come after both panes exist because the listener dereferences them.
        toggleAIOptions.setChecked(true);
        
        jobTable.add(jobPane).left().top();
        jobTable.add(considerationsPane).left().top().padLeft(10);
        mainTable.add(jobTable).left().pad(10f);
        mainTable.row();
        // An empty cell that expands to take the leftover space, so the job table stays at the top
        // left.
        mainTable.add(new Table()).fill().expand();
        stage.addActor(mainTable);
    }

    public void update(float deltaTime)
    {
        stage.act(deltaTime);
    }

    public void render()
    {
        // The camera is synced first so labels are projected with this frame's scene position.
        updateCameraPosition();
        renderNameLabels();
        stage.draw();
    }

    private void updateCameraPosition()
    {
        OrthographicCamera sceneCamera = scene.view.getCamera();
        // The scene camera position is in unscaled units; multiplying by the upscale maps it into
        // this camera's pixel space, e.g. (100, 50) with upscale 2 gives (200, 100).
        viewCamera.position.set(sceneCamera.position.x * scene.view.getCameraUpscale(), sceneCamera.position.y * scene.view.getCameraUpscale(), 0);
        viewCamera.update();
    }

    private void renderNameLabels()
    {
        batch.begin();
        batch.setProjectionMatrix(viewCamera.combined);
        // The party is queried every frame, so labels follow current membership even when the
        // select box list is older.
        Array<Entity> enemyList = getEnemyList();
        for(Entity entity : enemyList) {
            if(entity == enemySelectBox.getSelected()) {
                font.setColor(Color.GREEN);
            } else {
                font.setColor(Color.WHITE);
            }
            // Each name is centred across a DOUBLE_TILE-wide box starting at tile times
            // DOUBLE_TILE, 15 units above the tile's origin.
            font.draw(batch, entity.name.toUpperCase(),
                    entity.tileX * MapRenderer.DOUBLE_TILE, entity.tileY * MapRenderer.DOUBLE_TILE + 15, MapRenderer.DOUBLE_TILE, Align.center, false);
        }
        // The loop leaves the last entity's colour set, so the font is reset to white.
        font.setColor(Color.WHITE);
        batch.end();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if(visible) {
            // A marker named "Present" is added at the current simulation position before the
            // lists are rebuilt.
            scene.simulation.addMarkerAtCurrentPosition("Present");
            refresh();
            renderPOIDebug = true;
            // Index 0 gives the stage input before every processor already in the multiplexer.
            multiplexer.addProcessor(0, stage);
        } else {
            scene.simulation.resumeExecution();
            scene.ai.setPauseAI(false);
            renderPOIDebug = false;
            multiplexer.removeProcessor(stage);
        }
    }

    private void refresh()
    {
        refreshEnemyList();
        refreshActionList();
    }

    private void refreshEnemyList()
    {
        // Remembered before setItems replaces the list.
        Entity selected = enemySelectBox.getSelected();
        enemySelectBox.setItems(getEnemyList());
        // Identity check, so the previously selected enemy stays selected only if that same object
        // is still in the party. Otherwise the first member, if any, is selected.
        if(enemySelectBox.getItems().contains(selected, true)) {
            enemySelectBox.setSelected(selected);
        } else if(enemySelectBox.getItems().size > 0) {
            enemySelectBox.setSelectedIndex(0);
        }
    }

    private void refreshActionList()
    {
        Array<AIJobSnapshot> snapshots = getActionItems(enemySelectBox.getSelected());
        // Null means no enemy is selected; either case leaves the snapshot list empty.
        if(snapshots == null || snapshots.size == 0) {
            actionSelectBox.clearItems();
            return;
        }
        actionSelectBox.setItems(snapshots);
        // If this changes the selection, the snapshot listener runs, pausing the AI and loading
        // that job into the job pane.
        actionSelectBox.setSelectedIndex(0);
    }

    private Array<Entity> getEnemyList()
    {
        // Members of the party opposing the current player's party.
        return Queries.simulation.getOpposingParty(Queries.simulation.getCurrentPlayer().party).getMembers();
    }

    private Array<AIJobSnapshot> getActionItems(Entity enemy) {
        return enemy == null ? null : scene.ai.aiJobSnapshotArchive.getSnapshots(enemy);
    }

    public AIReasoner getTileReasoner()
    {
        // Requires an option to have been clicked in the job pane.
        WalkableTilesConsideration consideration = (WalkableTilesConsideration) jobPane.getSelected().findConsideration(WalkableTilesConsideration.class);
        if(consideration != null) {
            return consideration.getTileReasoner();
        } else {
            return null;
        }
    }

    @Override
    public void dispose()
    {
        stage.dispose();
        batch.dispose();
        shapeRenderer.dispose();
    }
}
