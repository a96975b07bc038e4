/*
 * Draws the selected sprite's current frame with its region centered at the world origin, then
 * outlines its metadata on top in one line-shape pass. Metadata coordinates are region pixels from
 * the bottom-left corner, so every shape is shifted by minus half the region size. Lines get a
 * yellow baseline cell per column from VoxelSprite2DShadowMesh, then magenta segments and point
 * cells; the frame border is green, and points are red with a cross.
 */
package com.alrovel.pulp.editor.meta;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.assets.meta.MetaData;
import com.alrovel.game.assets.meta.MetaDataLine;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationFrameData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DShadowMesh;
import com.alrovel.pulp.graphics.Graphics;

public class SceneRenderer {
    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;

    public SceneRenderer(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        this.batch = batch;
        this.shapeRenderer = shapeRenderer;
    }

    /**
     * Sets both projections from the shared camera, then draws only when a VoxelSprite2D is
     * selected.
     */
    public void render() {
        Object selection = MetaDataEditor.ui.getSelection();

        batch.setProjectionMatrix(MetaDataEditor.camera.combined);
        shapeRenderer.setProjectionMatrix(MetaDataEditor.camera.combined);

        if (selection instanceof VoxelSprite2D) {
            renderVoxelSprite2D((VoxelSprite2D) selection);
        }
    }

    private void renderVoxelSprite2D(VoxelSprite2D voxelSprite2D) {
        // The scrubber's frame, the same one the UI edits.
        int frameIndex = MetaDataEditor.ui.getFrameScrubber().getFrameIndex();

        TextureRegion region = new TextureRegion();
        VoxelSprite2DAnimationFrameData frameData = voxelSprite2D.getJsonData().animation.frames.get(frameIndex);
        Graphics.assets.getSpriteEditorColorMapRegion(region, voxelSprite2D, frameIndex);
        batch.begin();
        batch.setColor(Color.WHITE);
        // Integer halves: a 33x20 region starts at (-16, -10).
        batch.draw(region, -region.getRegionWidth() / 2, -region.getRegionHeight() / 2);
        batch.end();

        // All overlays share one Line batch, so rect calls here draw outlines.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        shapeRenderer.setColor(Color.YELLOW);
        for (ObjectMap.Entry<String, MetaData> entry : frameData.metaData) {
            if (!(entry.value instanceof MetaDataLine)) continue;
            MetaDataLine line = (MetaDataLine) entry.value;
            int offsetX = -region.getRegionWidth() / 2;
            int offsetY = -region.getRegionHeight() / 2;

            // One 1x1 cell per column x across the region width, at the height getBaseLineY gives
            // for this line.
            for (int x = 0; x < region.getRegionWidth(); x++) {
                int y = VoxelSprite2DShadowMesh.getBaseLineY(line, x);
                shapeRenderer.rect(offsetX + x, offsetY + y, 1f, 1f);
            }
        }

        shapeRenderer.setColor(Color.GREEN);
        shapeRenderer.rect(-region.getRegionWidth() / 2, -region.getRegionHeight() / 2, region.getRegionWidth(), region.getRegionHeight());

        for (ObjectMap.Entry<String, MetaData> entry : frameData.metaData) {
            if (entry.value instanceof MetaDataLine) {
                renderLine((MetaDataLine) entry.value, -region.getRegionWidth() / 2, -region.getRegionHeight() / 2);
            }  else if (entry.value instanceof MetaDataPoint) {
                // Set for every point, because renderLine leaves the color magenta.
                shapeRenderer.setColor(Color.RED);
                renderPoint(((MetaDataPoint) entry.value).point, -region.getRegionWidth() / 2, -region.getRegionHeight() / 2, true);
            }
        }

        shapeRenderer.end();
    }

    /**
     * Joins consecutive points, so a line with fewer than two points draws only its point cells;
     * the 0.5 offsets run segments through pixel centers.
     */
    private void renderLine(MetaDataLine line, int offsetX, int offsetY) {
        shapeRenderer.setColor(Color.MAGENTA);
        for (int i = 1; i < line.points.size; ++i) {
            IntVector2 prev = line.points.get(i - 1);
            IntVector2 current = line.points.get(i);
            shapeRenderer.line(prev.x + offsetX + 0.5f, prev.y + offsetY + 0.5f, current.x + offsetX + 0.5f, current.y + offsetY + 0.5f);
        }

        for (IntVector2 point : line.points) {
            renderPoint(point, offsetX, offsetY, false);
        }
    }

    /**
     * Outlines the point's pixel cell; the cross runs from the left to the right neighbour and
     * from the one below to the one above, through the cell's center.
     */
    private void renderPoint(IntVector2 point, int offsetX, int offsetY, boolean renderCross) {
        shapeRenderer.rect(point.x + offsetX, point.y + offsetY, 1f, 1f);
        if (renderCross) {
            // renderCross
            shapeRenderer.line(point.x - 1 + offsetX + 0.5f, point.y + offsetY + 0.5f, point.x + 1 + offsetX + 0.5f, point.y + offsetY + 0.5f);
            shapeRenderer.line(point.x + offsetX + 0.5f, point.y - 1 + offsetY + 0.5f, point.x + offsetX + 0.5f, point.y + 1 + offsetY + 0.5f);
        }
    }
}
