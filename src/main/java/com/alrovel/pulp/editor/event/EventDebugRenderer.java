/*
 * Draws an event tree as a debug diagram: coloured boxes for nodes and options, name labels, and
 * curved links between connected nodes. renderEventTree first dims the whole window in fixed
 * screen space. It then switches both the shape renderer and the sprite batch to the movable
 * debugViewCamera and draws an origin cross and all connections in a single filled shape pass.
 * Each node is then drawn with its own shape pass followed by its own text pass. Only the shape
 * renderer may be active when a drawing helper is called, and renderEventNode expects neither
 * renderer to be active.
 */
package com.alrovel.pulp.editor.event;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.meta.event.tree.CameraFocusNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeEventSceneNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeMapNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ConditionalFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventConnection;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventTree;
import com.alrovel.pulp.gameplay.meta.event.tree.ExperienceNode;
import com.alrovel.pulp.gameplay.meta.event.tree.FailureConnectionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.FinishAdventureNode;
import com.alrovel.pulp.gameplay.meta.event.tree.GameStatsNode;
import com.alrovel.pulp.gameplay.meta.event.tree.LootNode;
import com.alrovel.pulp.gameplay.meta.event.tree.MerchantNode;
import com.alrovel.pulp.gameplay.meta.event.tree.OptionContainer;
import com.alrovel.pulp.gameplay.meta.event.tree.OutOfFuelChoiceNode;
import com.alrovel.pulp.gameplay.meta.event.tree.PScriptNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RandomFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RecruiterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RevisitPointNode;
import com.alrovel.pulp.gameplay.meta.event.tree.SelectCharacterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.SelectRandomCharacterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.StepNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.ConditionalOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;

public class EventDebugRenderer {


    /**
     * Fill colours are picked by node type in renderEventNode; they are public so they can be
     * tuned at runtime, and all are fully opaque.
     */
    public Color stepNodeFill = new Color(0.4f, 0.4f, 0.8f, 1.0f);
    public Color optionFill = new Color(0.2f, 0.2f, 0.2f, 1.0f);
    public Color perkOptionFill = new Color(0.2f, 0.2f, 0.5f, 1.0f);
    public Color randomDecisionFill = new Color(0.6f, 0.6f, 0.2f, 1.0f);
    public Color encounterFill = new Color(0.8f, 0.4f, 0.4f, 1.0f);
    public Color recruiterFill = new Color(0.8f, 0.8f, 0.4f, 1.0f);
    public Color merchantFill = new Color(0.8f, 0.4f, 0.8f, 1.0f);
    public Color lootFill = new Color(0.8f, 0.2f, 0.4f, 1.0f);
    public Color experienceFill = new Color(0.8f, 0.4f, 0.5f, 1.0f);
    public Color pscriptFill = new Color(0.1f, 0.5f, 0.4f, 1.0f);
    public Color changeEventSceneFill = new Color(0.3f, 0.9f, 0.4f, 1.0f);
    public Color selectCharacterFill = new Color(1.0f, 0.3f, 0.3f, 1.0f);
    public Color conditionalFanFill = new Color(0.5f, 0.7f, 0.3f, 1.0f);
    public Color revisitPointFill = new Color(1.0f, 0.2f, 0.2f, 1.0f);
    public Color cameraFocusFill = new Color(0.2f, 0.8f, 0.3f, 1.0f);
    public Color changeMapFill = new Color(0.8f, 0.4f, 0.4f, 1.0f);
    public Color finishedAdventureFill = new Color(0.8f, 0.4f, 0.4f, 1.0f);
    public Color gameStatsFill = new Color(0.6f, 0.7f, 0.4f, 1.0f);

    /**
     * Shared with the caller through the constructor, so begin/end pairs here must not overlap
     * with the caller's own passes.
     */
    private ShapeRenderer shapeRenderer;
    /**
     * Public so it can be moved or zoomed from outside; nodes, connections and labels are all
     * projected through it.
     */
    public OrthographicCamera debugViewCamera;

    /**
     * Never moved after construction, so the dimming overlay always covers exactly the window area
     * captured at construction.
     */
    private OrthographicCamera viewportCamera;
    private BitmapFont bitmapFont;
    private SpriteBatch batch;


    public EventDebugRenderer(ShapeRenderer sr, SpriteBatch b, BitmapFont f) {
        shapeRenderer = sr;
        batch = b;
        bitmapFont = f;

        // Both cameras take the window size at construction, for example 1280x720, and are centred
        // at (640, 360), so world point (0, 0) starts at the bottom-left corner; integer division
        // floors an odd size, so 1281 gives 640.
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();

        viewportCamera = new OrthographicCamera(width, height);
        viewportCamera.position.set(width/2, height/2, 0);
        viewportCamera.update();

        debugViewCamera = new OrthographicCamera(width, height);
        debugViewCamera.position.set(width/2, height/2, 0);
        debugViewCamera.update();
    }



    /** main rendering */
    public void renderEventTree(EventTree eventTree) {
        // Blending is needed only for the overlay's 0.7 alpha, so the tree behind shows through
        // darkened; it is switched off again once that pass ends.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.setProjectionMatrix(viewportCamera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        drawRect(0, 0, viewportCamera.viewportWidth, viewportCamera.viewportHeight, new Color(0.1f, 0.1f, 0.1f, 0.7f));
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        // The batch gets the same matrix so labels line up with the boxes drawn by the shape
        // renderer.
        shapeRenderer.setProjectionMatrix(debugViewCamera.combined);
        batch.setProjectionMatrix(debugViewCamera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // A red cross ten units wide, drawn twice, marks world origin (0, 0) as a reference while
        // panning.
        drawLine(-5, 0, 5, 0, Color.RED, Color.RED);
        drawLine(0, -5, 0, 5, Color.RED, Color.RED);

        // Connections are drawn before any node so the boxes cover the ends of the curves.
        renderConnections(eventTree);
        shapeRenderer.end();

        // The shape pass must be ended before this loop, because each renderEventNode call begins
        // its own pass.
        for (int i = 0; i <  eventTree.getNodes().size; ++i) {
            EventNode node = eventTree.getNodes().get(i);
            renderEventNode(node);

            // Options are drawn straight after their container, so they paint over it where they
            // overlap.
            if (node instanceof OptionContainer) {
                OptionContainer container = (OptionContainer)node;
                for (OptionNode option : container.getOptions())
                    renderEventNode(option);
            }
        }
    }



    /**
     * Ends the shape pass before starting the batch, since both cannot be active at once; drawing
     * box then label per node lets a later node hide an earlier node's text.
     */
    private void renderEventNode(EventNode node) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // The first matching branch wins, so ConditionalOptionNode is tested ahead of the general
        // OptionNode branch and a node that matches both gets the perk colour; a node that matches
        // no branch gets no box but still gets its label.
        if (node instanceof StepNode) {
            // render a step node
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, stepNodeFill);
        } else if (node instanceof ConditionalOptionNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, perkOptionFill);
        } else if (node instanceof RandomFanNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, randomDecisionFill);
        } else if (node instanceof OptionNode) {
            // render an option node
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, optionFill);
        } else if (node instanceof EncounterNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, encounterFill);
        } else if (node instanceof RecruiterNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, recruiterFill);
        } else if (node instanceof MerchantNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, merchantFill);
        } else if (node instanceof LootNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, lootFill);
        } else if (node instanceof ExperienceNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, experienceFill);
        } else if (node instanceof PScriptNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, pscriptFill);
        } else if (node instanceof ChangeEventSceneNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, changeEventSceneFill);
        } else if (node instanceof SelectRandomCharacterNode || node instanceof SelectCharacterNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, selectCharacterFill);
        } else if (node instanceof ConditionalFanNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, conditionalFanFill);
        } else if (node instanceof RevisitPointNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, revisitPointFill);
        } else if (node instanceof CameraFocusNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, cameraFocusFill);
        } else if (node instanceof ChangeMapNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, changeMapFill);
        } else if (node instanceof FinishAdventureNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, finishedAdventureFill);
        } else if (node instanceof GameStatsNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, gameStatsFill);
        } else if (node instanceof OutOfFuelChoiceNode) {
            drawRect(node.bounds.orig.x, node.bounds.orig.y, node.bounds.dims.x, node.bounds.dims.y, gameStatsFill);
        }

        shapeRenderer.end();
        batch.begin();
        // The label is clipped to the box width; it sits four units above the box's vertical
        // middle.
        drawText(node.getName(), node.bounds.orig.x, node.bounds.getMidY() + 4, node.bounds.dims.x, Color.WHITE);
        batch.end();
    }


    /**
     * Draws the success link of every node and of every option held by an OptionContainer, plus
     * the failure link of nodes that implement FailureConnectionNode; null links are skipped.
     */
    private void renderConnections(EventTree eventTree) {
        for (EventNode node : eventTree.getNodes()) {
            if (node.getSuccessConnection() != null) {
                EventConnection connection = node.getSuccessConnection();
               renderConnection(connection, Color.GREEN, Color.WHITE);
            }

            if (node instanceof OptionContainer) {
                OptionContainer container = (OptionContainer) node;
                for (OptionNode option : container.getOptions()) {
                    if (option.getSuccessConnection() != null) {
                        renderConnection(option.getSuccessConnection(), Color.GREEN, Color.WHITE);
                    }
                }
            }

            if (node instanceof FailureConnectionNode) {
                FailureConnectionNode failureConnectionNode = (FailureConnectionNode)node;
                if (failureConnectionNode.getFailureConnection() != null) {
                    renderConnection(failureConnectionNode.getFailureConnection(), Color.RED, Color.WHITE);
                }
            }
        }
    }

    /**
     * A connection missing either endpoint is not drawn at all.
     */
    private void renderConnection(EventConnection connection, Color from, Color to) {
        EventNode fromNode = connection.from;
        EventNode toNode = connection.to;
        if (fromNode == null || toNode == null)
            return;

        // The curve runs from 5 units right of the source box to 10 units left of the target box,
        // leaving room for the dot at the source edge and for the arrowhead.
        drawCurve(fromNode.bounds.orig.x + fromNode.bounds.dims.x + 5, fromNode.bounds.getMidY(), toNode.bounds.orig.x - 10, toNode.bounds.getMidY(), to);
        drawCircle(fromNode.bounds.orig.x + fromNode.bounds.dims.x, fromNode.bounds.getMidY(), 5, to);
        // With w and h at 10 the arrowhead spans from the target's left edge back 10 units and 5
        // units above and below its mid line, so its base meets the curve's end.
        drawTriangle(toNode.bounds.orig.x, toNode.bounds.getMidY(), 10, 10, to);
    }



    private void drawLine(float x, float y, float x2, float y2, Color left, Color right) {
        // Draws a 2-unit-thick filled strip, blending its colour from left to right along its
        // length.
        shapeRenderer.rectLine(x, y, x2, y2, 2.0f, left, right);
    }

    /**
     * Must be called inside a pass that is already active, because it switches the pass to Line
     * type and then back to Filled.
     */
    private void drawCurve(float x1, float y1, float x2, float y2, Color c) {
        shapeRenderer.setColor(c);
        shapeRenderer.set(ShapeRenderer.ShapeType.Line);
        float cx1, cx2;
        // Going forward, both control points sit at the horizontal midpoint: x1 = 100 and x2 = 300
        // give cx = 200, an S shape that leaves and enters horizontally.
        if (x1 < x2) {
            cx1 = x1 + (x2-x1)/2;
            cx2 = x1 + (x2-x1)/2;
        } else {
            // Going backward, the controls are pushed outward by a third of the gap: x1 = 300 and
            // x2 = 100 give cx1 ≈ 366.7 and cx2 ≈ 33.3, so the curve loops out past both boxes.
            cx1 = x1 + (x1-x2)/3;
            cx2 = x2 - (x1-x2)/3;
        }

        // Each control point keeps its own endpoint's y, which makes the curve horizontal where it
        // leaves and where it arrives; it is drawn with 20 segments.
        shapeRenderer.curve(x1, y1, cx1, y1, cx2, y2, x2, y2, 20);
        // Restores Filled type, which later rectangles, circles and triangles in the same pass
        // rely on.
        shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
    }

    private void drawRect(float x, float y, float width, float height, Color color) {
        shapeRenderer.setColor(color);
        shapeRenderer.rect(x, y, width, height);
    }

    private void drawCircle(float x, float y, float radius, Color color) {
        shapeRenderer.setColor(color);
        shapeRenderer.circle(x,y,radius);
    }

    private void drawTriangle(float x, float y, float w, float h, Color c) {
        shapeRenderer.setColor(c);
        // The tip is at (x, y) and points right, with the base w units to the left and h tall.
        shapeRenderer.triangle(x-w, y-h/2, x-w, y+h/2, x, y);
    }

    private void drawText(String text, float x, float y, float width, Color color) {
        bitmapFont.setColor(color);
        // The label is inset 5 units on each side and centred, without wrapping; text too wide for
        // width-10 is cut short and ends in "...".
        bitmapFont.draw(batch, text, x+5, y, 0, text.length(), width-10, Align.center, false, "...");
    }

}
