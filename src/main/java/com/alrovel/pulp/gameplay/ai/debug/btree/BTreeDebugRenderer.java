/*
 * Draws a laid-out behaviour tree over the game as a debug overlay. renderTreeLayout first dims
 * the whole screen in fixed screen space. It then draws the parent-to-child lines and
 * status-coloured node boxes with a ShapeRenderer, and finally the node labels with a SpriteBatch.
 * Both tree passes use debugViewCamera, which callers can move to pan the tree. The overlay stays
 * with viewportCamera. Node positions and sizes all come from the TreeLayout's node bounds.
 */
package com.alrovel.pulp.gameplay.ai.debug.btree;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.btree.Node;

import java.awt.geom.Rectangle2D;

import org.abego.treelayout.TreeForTreeLayout;
import org.abego.treelayout.TreeLayout;

public class BTreeDebugRenderer {

    private BitmapFont bitmapFont;
    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;

    /**
     * Public so that input code can pan or zoom the tree view without moving the screen-space
     * overlay.
     */
    public OrthographicCamera debugViewCamera;
    private OrthographicCamera viewportCamera;

    /**
     * Box fill per node status. Nodes that have no last status yet use the inactive colour.
     */
    public Color inactiveColourFill = new Color(0.2f, 0.2f, 0.2f, 1f);
    public Color successColourFill = new Color(0f, 0.7f, 0f, 1f);
    public Color runningColourFill = new Color(0.7f, 0.4f, 0f, 1f);
    public Color failureColourFill = new Color(0.7f, 0f, 0f, 1f);

    public BTreeDebugRenderer(ShapeRenderer shapeRenderer, SpriteBatch batch, BitmapFont font) {
        this.shapeRenderer = shapeRenderer;
        this.batch = batch;
        bitmapFont = font;

        int viewportWidth = Gdx.graphics.getWidth();
        int viewportHeight = Gdx.graphics.getHeight();

        // Both cameras match the window size and are centred on half of it, so world (0,0) is the
        // bottom-left corner. For an 800x600 window the position is (400,300).
        viewportCamera = new OrthographicCamera(viewportWidth, viewportHeight);
        viewportCamera.position.set(viewportWidth/2, viewportHeight/2, 0);
        viewportCamera.update();

        debugViewCamera = new OrthographicCamera(viewportWidth, viewportHeight);
        debugViewCamera.position.set(viewportWidth/2, viewportHeight/2, 0);
        debugViewCamera.update();
    }




    public void renderTreeLayout(TreeLayout<Node> treeLayout) {

        // Blending is needed for the 0.7 alpha of the overlay and is switched off again right
        // after it.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.setProjectionMatrix(viewportCamera.combined);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // A semi-transparent dark rectangle over the full viewport, so the tree stays readable
        // over the game.
        drawRect(0, 0, viewportCamera.viewportWidth, viewportCamera.viewportHeight, new Color(0.1f, 0.1f, 0.1f, 0.7f));
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        shapeRenderer.setProjectionMatrix(debugViewCamera.combined);
        batch.setProjectionMatrix(debugViewCamera.combined);

        Node root = treeLayout.getTree().getRoot();
        // Lines are drawn before the boxes in the same filled pass. The boxes then cover the ends
        // of the centre-to-centre lines, and only the parts between boxes stay visible.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        renderConnections(root, treeLayout);
        renderBoxesFilled(treeLayout);
        shapeRenderer.end();

        // Text goes in a separate batch pass after shapeRenderer.end(), because a ShapeRenderer
        // and a SpriteBatch cannot be active at the same time.
        batch.begin();
        renderText(treeLayout);
        batch.end();
    }

    /**
     * Recursive depth-first walk from the given node. For each child it draws a line from the
     * parent's box centre to the child's box centre, then recurses into that child. Leaves end the
     * recursion.
     */
    private void renderConnections(Node parent, TreeLayout<Node> treeLayout) {

        TreeForTreeLayout<Node> tree = treeLayout.getTree();
        if (tree.isLeaf(parent))
            return;

        Rectangle2D.Double b1 = treeLayout.getNodeBounds().get(parent);
        double x1 = b1.getCenterX();
        double y1 = b1.getCenterY();
        for (Node child : tree.getChildren(parent)) {
            Rectangle2D.Double b2 = treeLayout.getNodeBounds().get(child);
            double x2 = b2.getCenterX();
            double y2 = b2.getCenterY();

            drawLine((float)x1, (float)y1, (float)x2, (float)y2, Color.WHITE);
            renderConnections(child, treeLayout);
        }
    }

    private void renderBoxesFilled(TreeLayout<Node> treeLayout) {

        // Iterates every node that has bounds in the layout, not only those reachable in some
        // order, so each box is filled exactly once.
        for (Node node : treeLayout.getNodeBounds().keySet()) {
            Color color = null;
            if (node.getLastStatus() == null) {
                color = inactiveColourFill;
            } else if (node.getLastStatus() == Node.NodeStatus.Success) {
                color = successColourFill;
            } else if (node.getLastStatus() == Node.NodeStatus.Running) {
                color = runningColourFill;
            } else if (node.getLastStatus() == Node.NodeStatus.Failure) {
                color = failureColourFill;
            }

            Rectangle2D.Double box = treeLayout.getNodeBounds().get(node);
            drawRect((float)box.x, (float)box.y, (float)box.width, (float)box.height, color);
        }
    }

    private void renderText(TreeLayout<Node> treeLayout) {

        for (Node node : treeLayout.getNodeBounds().keySet()) {
            Rectangle2D.Double box = treeLayout.getNodeBounds().get(node);
            // Text gets the box's full width with centre alignment and no wrapping, so labels are
            // centred horizontally. The top of the text sits 4 units above the box centre.
            drawText(node.toString(), (float)box.x, (float)box.getCenterY() + 4, (float)box.width, Color.WHITE);
        }
    }

    private void drawLine(float x1, float y1, float x2, float y2, Color color) {
        shapeRenderer.setColor(color);
        // rectLine draws a 3-unit-thick line as a filled quad, which is why it runs inside the
        // Filled shape pass.
        shapeRenderer.rectLine(x1, y1, x2, y2, 3.0f);
    }

    private void drawRect(float x, float y, float width, float height, Color color) {
        shapeRenderer.setColor(color);
        shapeRenderer.rect(x, y, width, height);
    }

    private void drawText(String text, float x, float y, float width, Color color) {

        bitmapFont.setColor(color);
        bitmapFont.draw(batch, text, x, y, width, Align.center, false);
    }
}
