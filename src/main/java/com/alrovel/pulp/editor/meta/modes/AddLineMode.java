/*
 * Collects a polyline in scene pixel coordinates. Each left click made without Space appends the
 * pointer pixel. A right click with at least two points turns them into a new line metadata entry,
 * shifted by the selection offset, and returns to the None mode. Between clicks, render draws the
 * finished segments, a rubber-band segment from the last point to the pointer, and a cross on the
 * pointer pixel, which mouseMoved keeps current. setLineName can supply a name for the next line
 * created.
 */
package com.alrovel.pulp.editor.meta.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.assets.meta.MetaDataLine;
import com.alrovel.pulp.editor.meta.MetaDataEditor;

public class AddLineMode extends MetaDataEditorMode {

    private IntVector2 currentPixelPosition = new IntVector2();
    /**
     * Holds copies of the clicked pixels, because currentPixelPosition is one vector reused on
     * every move and click.
     */
    private Array<IntVector2> currentLine = new Array<IntVector2>();
    /**
     * Applied once to the next created line and then reset to null; while null, the line keeps the
     * name addNewMetaData gave it.
     */
    private String lineName = null;

    @Override
    public void render(Batch batch, ShapeRenderer shapeRenderer) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.RED);

        // render current line
        renderCurrentLine(shapeRenderer);

        // render meta point cross
        renderPointCross(shapeRenderer);

        shapeRenderer.end();
    }

    private void renderCurrentLine(ShapeRenderer shapeRenderer) {
        if( currentLine.size >= 1 ) {
            // i runs one past the last stored index. With 3 points, i=1 and 2 draw 0→1 and 1→2,
            // and i=3 draws the rubber band 2→pointer; with one point only the rubber band is
            // drawn.
            for (int i = 1; i <= currentLine.size; i++) {
                IntVector2 current;
                if( i == currentLine.size ) {
                    current = currentPixelPosition;
                } else {
                    current = currentLine.get(i);
                }
                IntVector2 previous = currentLine.get(i - 1);
                // Positions are floored pixel corners, so adding 0.5 puts each endpoint on a pixel
                // centre.
                shapeRenderer.line(previous.x + 0.5f, previous.y + 0.5f, current.x + 0.5f, current.y + 0.5f);
            }
        }
    }

    private void renderPointCross(ShapeRenderer shapeRenderer) {
        shapeRenderer.setProjectionMatrix(MetaDataEditor.camera.combined);
        // The 1x1 outline frames the pointer pixel, and the two lines reaching one pixel past each
        // side form the cross.
        shapeRenderer.rect(currentPixelPosition.x, currentPixelPosition.y, 1,1);
        shapeRenderer.line(currentPixelPosition.x-1 + 0.5f, currentPixelPosition.y + 0.5f, currentPixelPosition.x+1 + 0.5f, currentPixelPosition.y + 0.5f );
        shapeRenderer.line(currentPixelPosition.x + 0.5f, currentPixelPosition.y-1+ 0.5f, currentPixelPosition.x + 0.5f, currentPixelPosition.y+1+ 0.5f );
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Left clicks with Space held fall through, leaving the press to the base class's
        // Space+left camera panning.
        if( button == Input.Buttons.LEFT && !Gdx.input.isKeyPressed(Input.Keys.SPACE) ) {
            currentPixelPosition.set(unprojectScreenXY(screenX, screenY));
            // Stores a copy; adding currentPixelPosition itself would make every point follow the
            // pointer.
            currentLine.add(new IntVector2(currentPixelPosition));
            return true;
        } else if( button == Input.Buttons.RIGHT ) {
            // With fewer than two points the right click is consumed but changes nothing, so the
            // collected points and the mode stay.
            if( currentLine.size < 2 ) {
                return true;
            }

            // Stored coordinates are the clicked pixels plus this offset; DefaultMode adds the
            // same offset when hit-testing, so dragging finds these points.
            IntVector2 offset = MetaDataEditor.ui.getSelectionOffset();

            // offsets
            MetaDataLine line = MetaDataEditor.ui.addNewMetaData(MetaDataLine.class);
            if( lineName != null ) {
                MetaDataEditor.ui.changeMetaDataName(line, lineName);
                lineName = null;
            }
            for( IntVector2 point : currentLine ) {
                // Each point is a new vector, so clearing currentLine below does not touch the
                // stored line.
                line.points.add(new IntVector2(point.x + offset.x, point.y + offset.y));
            }
            MetaDataEditorModes.switchTo(MetaDataEditorModes.None);
            MetaDataEditor.ui.rebuildMetaData();
            // The mode instance lives as long as its enum constant, so clearing here is what makes
            // the next AddLine session start empty.
            currentLine.clear();
            return true;
        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        currentPixelPosition.set(unprojectScreenXY(screenX, screenY));
        return super.mouseMoved(screenX, screenY);
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }
}
