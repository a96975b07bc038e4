/*
 * Places a single point metadata entry. The next left click made without Space creates a point at
 * the clicked pixel plus the selection offset, applies any pending name, returns to None and
 * rebuilds the metadata view. A right click goes back to None without creating anything. render
 * draws a red cross on the pointer pixel, which mouseMoved keeps updated.
 */
package com.alrovel.pulp.editor.meta.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.pulp.editor.meta.MetaDataEditor;

public class AddPointMode extends MetaDataEditorMode {

    private IntVector2 currentPixelPosition = new IntVector2();
    /**
     * Pending name, used by the next created point only and then reset to null.
     */
    private String pointName = null;

    @Override
    public void render(Batch batch, ShapeRenderer shapeRenderer) {
        renderPointCross(shapeRenderer);
    }

    private void renderPointCross(ShapeRenderer shapeRenderer) {
        // The projection is set before begin so the cross is drawn through the editor camera in
        // scene pixel units.
        shapeRenderer.setProjectionMatrix(MetaDataEditor.camera.combined);
        shapeRenderer.setColor(Color.RED);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.rect(currentPixelPosition.x, currentPixelPosition.y, 1,1);
        shapeRenderer.line(currentPixelPosition.x-1 + 0.5f, currentPixelPosition.y + 0.5f, currentPixelPosition.x+1 + 0.5f, currentPixelPosition.y + 0.5f );
        shapeRenderer.line(currentPixelPosition.x + 0.5f, currentPixelPosition.y-1+ 0.5f, currentPixelPosition.x + 0.5f, currentPixelPosition.y+1+ 0.5f );
        shapeRenderer.end();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // With Space held the click falls through, so the press can be used for camera panning in
        // the base class.
        if( button == Input.Buttons.LEFT && !Gdx.input.isKeyPressed(Input.Keys.SPACE) ) {
            currentPixelPosition.set(unprojectScreenXY(screenX, screenY));
            IntVector2 offset = MetaDataEditor.ui.getSelectionOffset();
            MetaDataPoint point = MetaDataEditor.ui.addNewMetaData(MetaDataPoint.class);
            // Example: a click on pixel (10,4) with selection offset (32,0) stores the point at
            // (42,4).
            point.point.set(currentPixelPosition.x + offset.x, currentPixelPosition.y + offset.y);
            if( pointName != null ) {
                MetaDataEditor.ui.changeMetaDataName(point, pointName);
                pointName = null;
            }
            MetaDataEditorModes.switchTo(MetaDataEditorModes.None);
            MetaDataEditor.ui.rebuildMetaData();
            return true;
        } else if (button == Input.Buttons.RIGHT) {
            // Cancels placement; any pointName set earlier stays pending for the next point.
            MetaDataEditorModes.switchTo(MetaDataEditorModes.None);
            return true;
        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        currentPixelPosition.set(unprojectScreenXY(screenX, screenY));
        return super.mouseMoved(screenX, screenY);
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }
}
