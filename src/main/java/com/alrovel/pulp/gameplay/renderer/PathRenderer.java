/*
 * Draws gameplay overlays onto the map in world pixel coordinates: the walk-direction arrow, a
 * line-of-sight probe, projectiles, floating info texts, buff names and fog of war. Tile positions
 * become pixels by multiplying by MapRenderer.TILE_WIDTH or TILE_HEIGHT, with HALF_TILE added
 * where a tile centre is wanted. Each public method begins and ends the shared ShapeRenderer or
 * SpriteBatch itself, so callers must not have either open. The one BitmapFont is shared, and its
 * colour and scale stay set from one draw call to the next.
 */
package com.alrovel.pulp.gameplay.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.map.layer.FogOfWarLayer;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Projectile;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

public class PathRenderer
{
    private final GameScene scene;

    private ShapeRenderer  renderer;
    private SpriteBatch    batch;
    private TextureRegion  triangle;
    private BitmapFont     font;

    public PathRenderer(GameScene scene, ShapeRenderer renderer, SpriteBatch batch)
    {
        this.scene = scene;

        this.renderer = renderer;
        this.batch = batch;

        // The arrow sprite comes from the UI skin and is rotated at draw time rather than held
        // once per direction.
        this.triangle = Graphics.assets.uiSkin.getRegion("triangle");
        this.font = new BitmapFont(PathResolver.resolveFile("base/ui/arial11.fnt"), Graphics.assets.uiSkin.getRegion("arial11"), false);
    }

    public void render(Array<IntVector2> path)
    {

    }

    public void renderOrientation()
    {
        // -1 means no orientation is chosen, and nothing is drawn.
        if (GameData.walkOrientation != -1)
        {
            batch.begin();
            // The arrow is placed 15 pixels in from the tile's lower-left corner and rotates about
            // its own centre, in 45° steps: orientation 2 gives -90°, a quarter turn clockwise.
            batch.draw(triangle, (GameData.lastDownTileX * MapRenderer.TILE_WIDTH)+15, (GameData.lastDownTileY * MapRenderer.TILE_HEIGHT) +15,
                              triangle.getRegionWidth() / 2, triangle.getRegionHeight() / 2,
                              triangle.getRegionWidth(), triangle.getRegionHeight(), 1.0f, 1.0f, -GameData.walkOrientation * 45);
            batch.end();
        }
    }

    public void renderNewLos()
    {
        // Draws the probe from the current unit to the tile in scene.lastTileX/lastTileY, and does
        // nothing while no unit is current.
        Entity unit = Queries.simulation.getCurrentUnit();

        if (unit == null) return;

        Array<IntVector2> line = Queries.tiles.getResolutionBresenhamLine(
            unit.tileX,
            unit.tileY,
            this.scene.lastTileX,
            this.scene.lastTileY,
            8,
            1);

        boolean direct = Queries.tiles.canTileSeeTile(
            unit.tileX,
            unit.tileY,
            this.scene.lastTileX,
            this.scene.lastTileY);

        // The circles are green when canTileSeeTile reports a clear view and red otherwise; the
        // white centre-to-centre line is drawn on top in the same Filled pass.
        renderer.begin(ShapeRenderer.ShapeType.Filled);

        if (direct)
        {
            renderer.setColor(Color.GREEN);
        }
        else
        {
            renderer.setColor(Color.RED);
        }

        for (IntVector2 point : line)
        {
            renderer.circle(point.x * MapRenderer.TILE_WIDTH + MapRenderer.HALF_TILE, point.y * MapRenderer.TILE_HEIGHT + MapRenderer.HALF_TILE, 15);
        }

        renderer.setColor(Color.WHITE);
        renderer.line(unit.tileX * MapRenderer.TILE_WIDTH + MapRenderer.HALF_TILE, unit.tileY * MapRenderer.TILE_HEIGHT + MapRenderer.HALF_TILE,
                      this.scene.lastTileX * MapRenderer.TILE_WIDTH + MapRenderer.HALF_TILE, this.scene.lastTileY * MapRenderer.TILE_HEIGHT + MapRenderer.HALF_TILE);

        renderer.end();
    }

    public void renderProjectiles(float delta)
    {
        // The first pass advances each projectile and drops the ones that flag removeMe. i is
        // decremented after a removal because removeIndex shifts the next element into slot i;
        // removing index 2 of 5 moves the old index 3 there, and it would be skipped otherwise.
        for (int i = 0; i < GameData.simulation.getProjectiles().size; i++)
        {
            Projectile projectile = GameData.simulation.getProjectiles().get(i);
            projectile.act(delta);

            if (projectile.removeMe)
            {
                GameData.simulation.getProjectiles().removeIndex(i);
                i--;
            }
        }

        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(Color.RED);

        // The second pass draws the surviving projectiles as 4×4 red squares at their pixel x/y.
        for (int i = 0; i < GameData.simulation.getProjectiles().size; i++)
        {
            Projectile projectile = GameData.simulation.getProjectiles().get(i);
            renderer.rect(projectile.x, projectile.y, 4, 4);
        }

        renderer.end();
    }

    public void renderInfoTexts(float delta)
    {
        batch.begin();

        // Each text is advanced before it is checked. The callback returns false for texts flagged
        // removeMe, drawing nothing for them, and returns true after drawing the rest.
        GameData.gameUI.forEachInfoText(infoText ->
                                        {
                                            infoText.act(delta);

                                            if (infoText.removeMe)
                                            {
                                                return false;
                                            }

                                            font.setColor(infoText.color);
                                            // The scale is set on the shared font and stays in
                                            // effect after this method, so later text must set its
                                            // own.
                                            font.getData().setScale(infoText.size);
                                            font.draw(batch, infoText.text, infoText.x, infoText.y);

                                            return true;
                                        });

        batch.end();
    }

    public void renderBuffs()
    {
        Array<Buff<Entity>> buffs = this.scene.simulation.buffManager.getCombinedList();

        batch.begin();
        // Colour and scale are reset because renderInfoTexts leaves the shared font at the last
        // info text's settings.
        font.setColor(Color.WHITE);
        font.getData().setScale(1.0f);

        for (int i = 0; i < buffs.size; i++)
        {
            Buff<Entity> buff = buffs.get(i);

            if (!buff.isExpired())
            {
                Entity target = buff.getActor();
                // The name is drawn 30 pixels above the top of the actor's tile and shifted 5
                // pixels left. Expired buffs that are still in the combined list are skipped.
                font.draw(batch, buff.getName(), target.tileX * MapRenderer.TILE_WIDTH - 5, target.tileY * MapRenderer.TILE_HEIGHT + MapRenderer.TILE_HEIGHT + 30);
            }
        }

        batch.end();
    }

    /**
     * Eleven greys from black to white, all at alpha 0.7, used to tint fog-of-war sectors.
     */
    public static Array<Color> colors = new Array<>();

    static
    {
        colors.add(new Color(0.0f, 0.0f, 0.0f, 0.7f));
        colors.add(new Color(0.1f, 0.1f, 0.1f, 0.7f));
        colors.add(new Color(0.2f, 0.2f, 0.2f, 0.7f));
        colors.add(new Color(0.3f, 0.3f, 0.3f, 0.7f));
        colors.add(new Color(0.4f, 0.4f, 0.4f, 0.7f));
        colors.add(new Color(0.5f, 0.5f, 0.5f, 0.7f));
        colors.add(new Color(0.6f, 0.6f, 0.6f, 0.7f));
        colors.add(new Color(0.7f, 0.7f, 0.7f, 0.7f));
        colors.add(new Color(0.8f, 0.8f, 0.8f, 0.7f));
        colors.add(new Color(0.9f, 0.9f, 0.9f, 0.7f));
        colors.add(new Color(1.0f, 1.0f, 1.0f, 0.7f));
    }

    public void renderFoW(FogOfWarLayer fowLayer)
    {
        // Blending is enabled so the 0.7 alpha lets the map show through the fog. It is turned off
        // again after the pass.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        renderer.begin(ShapeRenderer.ShapeType.Filled);

        for (IntMap.Entry<Array<FogOfWarLayer.FogOfWarTile>> sector : fowLayer.getFogOfWarSectors())
        {
            // Sectors already uncovered draw nothing. Every other sector is filled tile by tile.
            if (fowLayer.getUncoveredSectorIds().contains(sector.key)) continue;

            // The sector key modulo 10 picks one of the first ten shades, so sector 23 uses index
            // 3, a 0.3 grey.
            renderer.setColor(colors.get(sector.key % 10));

            for (FogOfWarLayer.FogOfWarTile tile : sector.value)
            {
                renderer.rect(tile.tileX * MapRenderer.TILE_WIDTH, tile.tileY * MapRenderer.TILE_WIDTH, MapRenderer.TILE_WIDTH, MapRenderer.TILE_HEIGHT);
            }
        }

        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
}
