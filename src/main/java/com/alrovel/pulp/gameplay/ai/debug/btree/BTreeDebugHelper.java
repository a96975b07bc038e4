/*
 * Debug input handler that keeps a behaviour-tree layout and pans an orthographic camera by mouse
 * or touch drags. refreshTreeLayout rebuilds the layout from a root node with this helper's font.
 * The touch overrides report every event as handled.
 */
package com.alrovel.pulp.gameplay.ai.debug.btree;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.alrovel.pulp.gameplay.btree.Node;

import org.abego.treelayout.TreeLayout;

public class BTreeDebugHelper extends InputAdapter {

    private OrthographicCamera camera;
    public TreeLayout<Node> treeLayout;

    BitmapFont font;

    public BTreeDebugHelper(OrthographicCamera camera, BitmapFont font) {
        this.camera = camera;
        this.font = font;
    }

    public void refreshTreeLayout(Node behaviour) {
        treeLayout = BTreeLayoutFactory.createLayoutTreeFromNode(behaviour, font);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        // Screen Y grows downward while camera Y grows upward, so X is subtracted and Y is added.
        // The view then follows the pointer: dragging right by 10 pixels moves the camera left by
        // 10.
        camera.position.x -= Gdx.input.getDeltaX();
        camera.position.y += Gdx.input.getDeltaY();

        camera.update();

        return true;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        // Returning true marks the press as consumed, so other input processors do not also see
        // it.
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return true;
    }

}
