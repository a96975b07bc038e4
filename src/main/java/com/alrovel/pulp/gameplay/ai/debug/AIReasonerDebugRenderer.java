/*
 * Draws AI debug overlays. Tile options are filled with colours by final score and labelled with
 * their numbers, the selected option gets a green outline, a breakdown panel appears beside the
 * mouse for the hovered tile, and points of interest are drawn with their progress and details.
 * All drawing uses a private orthographic camera sized to the window, and updateCameraPosition
 * aligns it with the scene camera times the scene's upscale before each pass. Only options whose
 * target is an IntVector2 get a rectangle or are found by hover. Each method begins and ends the
 * shared batch and shape renderer itself, so callers must invoke it while neither is active.
 */
package com.alrovel.pulp.gameplay.ai.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.AIReasoner;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

import java.text.DecimalFormat;

public class AIReasonerDebugRenderer {
    private final GameScene scene;
    private BitmapFont font;
    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    private DecimalFormat decimalFormat;
    /**
     * Positioned from the scene camera rather than used directly, so tile coordinates times
     * DOUBLE_TILE land in upscaled screen space.
     */
    private OrthographicCamera viewCamera;
    /**
     * Reused for every mouse unprojection.
     */
    private Vector3 tmpUnproject;

    public AIReasonerDebugRenderer(GameScene scene, SpriteBatch batch, ShapeRenderer shapeRenderer) {
        decimalFormat = new DecimalFormat("#.###");
        tmpUnproject = new Vector3();

        this.scene = scene;
        this.batch = batch;
        this.shapeRenderer = shapeRenderer;
        viewCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // This starting position is replaced by updateCameraPosition on every render call.
        viewCamera.position.x = Gdx.graphics.getWidth()/2.0f;
        viewCamera.position.y = Gdx.graphics.getHeight()/2.0f;

        font = new BitmapFont(PathResolver.resolveFile("base/ui/arial11.fnt"), Graphics.assets.uiSkin.getRegion("arial11"), false);
    }

    private void updateCameraPosition() {
        OrthographicCamera sceneCamera = scene.view.getCamera();
        // For example, a scene camera at (100, 50) with upscale 2 puts this camera at (200, 100).
        // update then rebuilds the combined matrix that the drawing methods read.
        viewCamera.position.set(sceneCamera.position.x * scene.view.getCameraUpscale(), sceneCamera.position.y * scene.view.getCameraUpscale(), 0);

        viewCamera.update();
    }

    public void renderReasoner(AIReasoner aiReasoner) {
        // The camera is positioned first and the breakdown is drawn last, so the panel sits on top
        // of the tile overlay.
        updateCameraPosition();
        renderOptions(aiReasoner);
        AIOption hoveredOption = getHoveredOption(aiReasoner, scene.lastTileX, scene.lastTileY);
        if(hoveredOption != null) {
            renderBreakdown(hoveredOption);
        }
    }

    /**
     * Returns the first tile option matching the given tile, or null. Options with non-tile
     * targets never match.
     */
    public AIOption getHoveredOption(AIReasoner aiReasoner, int tileX, int tileY) {
        Array<AIOption> options = aiReasoner.getOptions();
        for(AIOption option : options) {
            if(option.getTarget() instanceof IntVector2) {
                IntVector2 tile = (IntVector2)option.getTarget();
                if(tile.equals(tileX, tileY))
                    return option;
            }
        }
        return null;
    }

    public void renderOptions(AIReasoner aiReasoner) {
        shapeRenderer.setProjectionMatrix(viewCamera.combined);
        // Blending lets the half-transparent fills show the map beneath.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        AIOption selectedOption = aiReasoner.getSelected();

        Array<AIOption> options = aiReasoner.getOptions();
        for(int i = 0; i < options.size; ++i) {
            AIOption option = options.get(i);
            // Red follows the final score and blue its complement: 1 is pure red, 0 pure blue, and
            // 0.5 purple.
            shapeRenderer.setColor(option.getModifiedScore(), 0.0f, 1.0f - option.getModifiedScore(), 0.5f);
            if(option.getTarget() instanceof IntVector2) {
                IntVector2 target = (IntVector2)option.getTarget();
                shapeRenderer.rect(target.x * MapRenderer.DOUBLE_TILE , target.y * MapRenderer.DOUBLE_TILE , MapRenderer.DOUBLE_TILE, MapRenderer.DOUBLE_TILE);
            }
        }
        shapeRenderer.end();

        // The outline needs its own Line pass because a ShapeRenderer draws one shape type per
        // begin.
        if(selectedOption != null) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(0f, 1f,0f,1f);
            if (selectedOption.getTarget() instanceof IntVector2) {
                IntVector2 target = (IntVector2) selectedOption.getTarget();
                shapeRenderer.rect(target.x * MapRenderer.DOUBLE_TILE, target.y * MapRenderer.DOUBLE_TILE, MapRenderer.DOUBLE_TILE, MapRenderer.DOUBLE_TILE);
            }
            shapeRenderer.end();
        }
        Gdx.gl.glDisable(GL20.GL_BLEND);

        batch.setProjectionMatrix(viewCamera.combined);
        batch.begin();
        for(int i = 0; i < options.size; ++i) {
            AIOption option = options.get(i);

            String lineOne = "Score: " + decimalFormat.format(option.getRawScore());
            String lineTwo = "Rank: " + decimalFormat.format(option.getRank());
            String lineThree = "Multi: " + decimalFormat.format(option.getMultiplier());
            String lineFour = "Final: " + decimalFormat.format(option.getModifiedScore());

            // Options without a tile target keep x and y at 0, so their text is drawn near the
            // origin.
            int x = 0;
            int y = 0;
            if (option.getTarget() instanceof IntVector2) {
                IntVector2 target = (IntVector2) option.getTarget();
                x = target.x * MapRenderer.DOUBLE_TILE;
                y = target.y * MapRenderer.DOUBLE_TILE;
            }

            x += 5;
            // The four lines sit 6, 18, 30 and 42 pixels below the tile's top edge, 12 pixels
            // apart. Each is left-aligned within the tile width and does not wrap.
            font.draw(batch, lineOne, x, y + MapRenderer.DOUBLE_TILE - 6, MapRenderer.DOUBLE_TILE,Align.left,false);
            font.draw(batch, lineTwo, x, y + MapRenderer.DOUBLE_TILE - (6 + 12)  , MapRenderer.DOUBLE_TILE,Align.left,false);
            font.draw(batch, lineThree, x, y + MapRenderer.DOUBLE_TILE - (6 + 24), MapRenderer.DOUBLE_TILE,Align.left,false);
            font.draw(batch, lineFour, x, y + MapRenderer.DOUBLE_TILE - (6 + 36), MapRenderer.DOUBLE_TILE,Align.left,false);
        }
        batch.end();
    }

    public void renderPOI(Array<PointOfInterest> pois) {
        updateCameraPosition();
        shapeRenderer.setProjectionMatrix(viewCamera.combined);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        for(int i = 0; i < pois.size; ++i) {
            PointOfInterest poi = pois.get(i);
            // Progress 0 draws red and progress 1 draws green.
            float progress = poi.getProgress();
            shapeRenderer.setColor(1.0f - progress, progress,0.0f, 0.5f);

            shapeRenderer.rect(poi.position.x * MapRenderer.DOUBLE_TILE , poi.position.y * MapRenderer.DOUBLE_TILE, MapRenderer.DOUBLE_TILE, MapRenderer.DOUBLE_TILE);
        }
        shapeRenderer.end();


        batch.setProjectionMatrix(viewCamera.combined);
        batch.begin();
        for(int i = 0; i < pois.size; ++i) {
            PointOfInterest poi = pois.get(i);
            int x = 0;
            int y = 0;
            x = poi.position.x * MapRenderer.DOUBLE_TILE;
            y = poi.position.y * MapRenderer.DOUBLE_TILE;

            x += 5;
            // These three lines are spaced 10 pixels apart (6, 16 and 26 below the top), closer
            // than the option labels.
            font.draw(batch, poi.type.toString(), x, y + MapRenderer.DOUBLE_TILE - 6, MapRenderer.DOUBLE_TILE,Align.left,false);
            font.draw(batch, "Age: " + poi.getAge(), x, y + MapRenderer.DOUBLE_TILE - 16, MapRenderer.DOUBLE_TILE,Align.left,false);
            font.draw(batch, "Dir: " + poi.direction, x, y + MapRenderer.DOUBLE_TILE - 26, MapRenderer.DOUBLE_TILE,Align.left,false);

        }
        batch.end();
    }

    public void renderBreakdown(AIOption aiOption) {
        // Rendered next to the mouse position
        viewCamera.unproject(tmpUnproject.set(Gdx.input.getX(), Gdx.input.getY(), 0));
        int mouseX = (int)tmpUnproject.x + 20;
        int mouseY = (int)tmpUnproject.y;

        int rowHeight = 20;
        int rowWidth = 300;

        AIOptionBreakdown breakdown = new AIOptionBreakdown(aiOption);

        // Height of each block depends on the number of considerations
        int scoreHeight = (breakdown.scoreConsiderations.size + 3) * rowHeight;
        int rankHeight = scoreHeight + (breakdown.rankConsiderations.size + 3) * rowHeight;

        // Each block's FINAL row shows the option's own combined value rather than a sum of the
        // rows.
        renderResults(mouseX, mouseY, rowHeight, rowWidth, "Score Considerations", breakdown.scoreConsiderations, aiOption.getRawScore());
        renderResults(mouseX, mouseY - scoreHeight, rowHeight, rowWidth, "Rank Considerations", breakdown.rankConsiderations, aiOption.getRank());
        renderResults(mouseX, mouseY - rankHeight, rowHeight, rowWidth, "Multiplier Considerations", breakdown.multiplierConsiderations, aiOption.getMultiplier());
    }

    /**
     * Lays out a block downward from y. Row 1 is the dark title, rows 2 to n+1 are results, and
     * row n+2 is the green FINAL row, where a row k covers y - k×rowHeight up to the row above it.
     * The batch keeps the projection that renderOptions set earlier, so this drawing depends on
     * renderReasoner's call order.
     */
    private void renderResults(int x, int y, int rowHeight, int rowWidth, String title, Array<AIOptionBreakdown.AIConsiderationResult> results, float finalResult) {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setProjectionMatrix(viewCamera.combined);

        // First render the background row
        for(int i = 0; i < results.size; ++i) {
            AIOptionBreakdown.AIConsiderationResult result = results.get(i);
            // Alternating shades keep adjacent rows apart.
            if(i % 2 == 0) {
                shapeRenderer.setColor(1f, 1f,1f,0.9f);
            } else {
                shapeRenderer.setColor(0.95f, 0.95f, 0.95f, 0.9f);
            }
            // +2 for offset due to title
            shapeRenderer.rect(x, y - (i + 2) * rowHeight , rowWidth, rowHeight);
        }

        shapeRenderer.setColor(0.4f, 0.4f, 0.4f, 0.9f);
        // Title background at row 1.
        shapeRenderer.rect(x, y - 1 * rowHeight, rowWidth, rowHeight);
        shapeRenderer.setColor(0.8f, 1f, 0.8f, 0.9f);
        // FINAL row directly below the last result. With no results it sits at row 2.
        shapeRenderer.rect(x, y - (results.size + 2) * rowHeight, rowWidth, rowHeight);
        shapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
        font.setColor(Color.WHITE);
        // The +13 offset places the text inside the 20-pixel row above its lower edge.
        font.draw(batch, title, x + 2, y - 1 * rowHeight  + 13 , rowWidth,Align.left, false);
        font.setColor(Color.BLACK);

        for(int i = 0; i < results.size; ++i) {
            AIOptionBreakdown.AIConsiderationResult result = results.get(i);
            font.draw(batch, result.name + ":", x + 2, y - (i + 2) * rowHeight + 13, rowWidth, Align.left, false);
            // Values are right-aligned with a 2-pixel margin, matching the 2-pixel left inset of
            // the names.
            font.draw(batch, result.score, x, y - (i + 2) * rowHeight + 13, rowWidth - 2, Align.right, false);
        }

        font.draw(batch, "FINAL:", x + 2, y - (results.size + 2) * rowHeight + 13, rowWidth, Align.left, false);
        font.draw(batch, "" + decimalFormat.format(finalResult), x, y - (results.size + 2) * rowHeight + 13, rowWidth - 2, Align.right, false);
        // Restored to white, since renderOptions and renderPOI draw text without setting a colour.
        font.setColor(Color.WHITE);

        batch.end();

    }

}
