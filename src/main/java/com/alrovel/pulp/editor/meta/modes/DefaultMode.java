/*
 * Idle mode in which points of the selected asset's metadata can be dragged. touchDown hit-tests
 * the clicked pixel plus the selection offset against each point entry and each vertex of each
 * line entry, and keeps the first match. touchDragged moves that vertex by the pixel delta since
 * the previous event. touchUp drops it and rebuilds the metadata view. Input is ignored without a
 * selection, and the green pointer cross is drawn only when a selection exists.
 */
package com.alrovel.pulp.editor.meta.modes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.assets.meta.MetaData;
import com.alrovel.game.assets.meta.MetaDataLine;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.pulp.editor.meta.MetaDataEditor;

public class DefaultMode extends MetaDataEditorMode {

    private IntVector3 currentMousePoint = new IntVector3();
    private IntVector3 previousMousePoint = new IntVector3();
    /**
     * A reference into the metadata itself, not a copy, so changing its x and y edits the stored
     * point directly; null while no drag is in progress.
     */
    private IntVector2 targetPoint;

    @Override
    public void render(Batch batch, ShapeRenderer shapeRenderer) {
        if( MetaDataEditor.ui.getSelection() != null ) {
            renderPointCross(shapeRenderer, currentMousePoint);
        }
    }

    private void renderPointCross(ShapeRenderer shapeRenderer, IntVector3 position) {
        shapeRenderer.setColor(Color.GREEN);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.rect(position.x, position.y, 1,1);
        shapeRenderer.line(position.x-1 + 0.5f, position.y + 0.5f, position.x+1 + 0.5f, position.y + 0.5f );
        shapeRenderer.line(position.x + 0.5f, position.y-1+ 0.5f, position.x + 0.5f, position.y+1+ 0.5f );
        shapeRenderer.end();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Returning false leaves the click unhandled when nothing is selected.
        if( MetaDataEditor.ui.getSelection() == null ) {
            return false;
        }
        currentMousePoint.set(unprojectScreenXY(screenX, screenY));
        IntVector2 offset = MetaDataEditor.ui.getSelectionOffset();
        // Mouse pixels are in view space while stored points include the selection offset, so the
        // offset is added before comparing.
        targetPoint = findTargetPointAt(currentMousePoint.x + offset.x, currentMousePoint.y + offset.y);
        // Starts the drag baseline that touchDragged measures deltas from.
        previousMousePoint.set(currentMousePoint);
        if( targetPoint != null ) {
            return true;
        }
        // A miss falls through to the base class, which returns false for touchDown.
        return super.touchDown(screenX, screenY, pointer, button);
    }

    private IntVector2 findTargetPointAt(int x, int y) {
        ObjectMap<String, MetaData> metaData = MetaDataEditor.ui.getSelectionMetaData();
        // ObjectMap is hash-based with no defined iteration order, so when two entries share a
        // pixel, the one returned depends on map order.
        for( ObjectMap.Entry<String, MetaData> entry : metaData ) {
            if( entry.value instanceof MetaDataPoint ) {
                IntVector2 point = ((MetaDataPoint) entry.value).point;
                // Only an exact pixel match counts; a click next to a point misses it.
                if( point.equals(x, y) ) {
                    return point;
                }
            } else if( entry.value instanceof MetaDataLine ) {
                MetaDataLine line = ((MetaDataLine) entry.value);
                for( IntVector2 point : line.points ) {
                    if( point.equals(x, y) ) {
                        return point;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if( MetaDataEditor.ui.getSelection() == null ) {
            return false;
        }
        // Ends any drag, and the rebuild makes the view show the moved coordinates.
        targetPoint = null;
        MetaDataEditor.ui.rebuildMetaData();
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if( targetPoint != null ) {
            currentMousePoint.set(unprojectScreenXY(screenX, screenY));
            // The delta is taken between two view-space positions, so the offset cancels out.
            // Example: grabbing at (5,5) and dragging to (8,6) adds (3,1) to the point.
            targetPoint.x += currentMousePoint.x - previousMousePoint.x;
            targetPoint.y += currentMousePoint.y - previousMousePoint.y;
            // Resetting the baseline each event keeps deltas incremental, so a point is never
            // moved twice for the same motion.
            previousMousePoint.set(currentMousePoint);
            return true;
        }
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        currentMousePoint.set(unprojectScreenXY(screenX, screenY));
        return super.mouseMoved(screenX, screenY);
    }
}
