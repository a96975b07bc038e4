/*
 * Draws the dialog box in screen space. It shows a translucent dark rectangle centered along the
 * bottom edge, then the current dialog line, prefixed with the speaker's name when there is one.
 * While the dialog is idle it also shows a "Press any key" prompt. The camera and box position are
 * computed from the window size once, in the constructor.
 */
package com.alrovel.pulp.gameplay.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ui.DialogUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

public class DialogUIRenderer {

    private ShapeRenderer shapeRenderer;
    private Batch batch;
    private BitmapFont font;
    private OrthographicCamera uiCamera;
    private static int textboxWidth = 400;
    private static int textboxHeight = 100;
    private IntVector2 textboxOrigin;

    public DialogUIRenderer(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        this.batch = batch;
        this.shapeRenderer = shapeRenderer;

        uiCamera = new OrthographicCamera(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        // Centering the camera on half the viewport maps world (0,0) to the window's bottom-left
        // corner, so coordinates are in pixels.
        uiCamera.position.set(uiCamera.viewportWidth/2,uiCamera.viewportHeight/2,0);
        uiCamera.update();

        // A 1280-pixel-wide window gives x = 640 - 200 = 440, which centers the 400-pixel box.
        textboxOrigin = new IntVector2(Gdx.graphics.getWidth()/2-textboxWidth/2, 0);

        font = new BitmapFont(PathResolver.resolveFile("base/ui/arial11.fnt"), Graphics.assets.uiSkin.getRegion("arial11"), false);
    }

    public void renderDialogUI(DialogUI dialogUI) {

        // Blending is needed for the 0.5 alpha fill and is switched off again right after.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // The shared shape renderer keeps this projection after the call returns.
        shapeRenderer.setProjectionMatrix(uiCamera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(new Color(0.2f, 0.2f, 0.2f, 0.5f));
        shapeRenderer.rect(textboxOrigin.x, textboxOrigin.y, textboxWidth, textboxHeight);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        batch.begin();

        batch.setColor(Color.WHITE);
        // A null or empty speaker adds no prefix.
        String text = (dialogUI.getSpeaker()!=null && !dialogUI.getSpeaker().isEmpty()) ? (dialogUI.getSpeaker() + ": ") : "";
        text += dialogUI.getCurrentString();
        // Text wraps within the box width minus 10-pixel margins on each side, placed at y = 100 -
        // 10 = 90.
        font.draw(batch, text, textboxOrigin.x + 10, textboxHeight - 10, textboxWidth-20, 10, true);


        if (dialogUI.getState() == DialogUI.DialogState.Idle) {
            batch.setColor(Color.LIGHT_GRAY);
            font.draw(batch, "Press any key", textboxOrigin.x + 10, 13, textboxWidth-20, 18, true);
        }

        // Batch color is set back to white before end so later users of the shared batch start
        // untinted.
        batch.setColor(Color.WHITE);
        batch.end();
    }
}
