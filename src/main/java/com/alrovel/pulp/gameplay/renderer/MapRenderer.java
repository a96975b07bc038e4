/*
 * Draws the map's prototype debug view with a shared ShapeRenderer. Each collision tile becomes a
 * filled square coloured by its node type, the scene's last tile is highlighted in lime, and each
 * cover object is outlined as a crossed box. The tile-size constants here are also what
 * EntityRenderer uses to turn tile coordinates into pixels.
 */
package com.alrovel.pulp.gameplay.renderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.map.Map;
import com.alrovel.pulp.gameplay.map.layer.CollisionLayer;
import com.alrovel.pulp.gameplay.map.layer.CoverLayer;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.GameObject;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;

public class MapRenderer {

    /**
     * Tiles are 32 by 32 pixels, so tile (x,y) starts at pixel (x*32, y*32).
     */
    public static int TILE_WIDTH = 32;
    public static int TILE_HEIGHT = 32;

    /**
     * HALF_TILE (16) and DOUBLE_TILE (64) are computed once when the class loads, so changing
     * TILE_WIDTH later does not update them.
     */
    public static int HALF_TILE = TILE_WIDTH/2;

    public static int DOUBLE_TILE = TILE_WIDTH*2;

    private final GameScene scene;
    private final ShapeRenderer renderer;

    public MapRenderer(GameScene scene, ShapeRenderer renderer) {
        this.scene = scene;
        this.renderer = renderer;
    }

    /**
     * Draws only when showPrototypeOverlay is true.
     */
    public void render(Map graph, boolean showCollisionDebug, boolean showPrototypeOverlay) {

        CollisionLayer collisionLayer = graph.getCollisionLayer();
        if (showPrototypeOverlay) {

            renderer.begin(ShapeRenderer.ShapeType.Filled);
            for (int x = 0; x < collisionLayer.getWidth(); x++) {
                for (int y = 0; y < collisionLayer.getHeight(); y++) {

                    // Colour each tile by its collision node type
                    switch (collisionLayer.getNode(x, y).type) {
                        // Types 0, 2 and 3 have their own colours, while type 1 and any unlisted
                        // type share a single colour.
                        case 0:
                            renderer.setColor(Color.WHITE);
                            break;
                        case 1:
                            renderer.setColor(new Color(0.105882352941f, 0.149019607843f, 0.196078431373f, 1f));
                            break;
                        case 2:
                            renderer.setColor(Color.LIGHT_GRAY);
                            break;
                        case 3:
                            renderer.setColor(new Color(1f, 0.84705882352f, 0f, 1f));
                            break;
                        default:
                            renderer.setColor(new Color(0.105882352941f, 0.149019607843f, 0.196078431373f, 1f));
                    }
                    renderer.rect(x * TILE_WIDTH, y * TILE_HEIGHT, TILE_WIDTH, TILE_HEIGHT);
                }
            }
            // Drawn after the grid so the lime highlight lies on top of its tile.
            renderer.setColor(Color.LIME);
            renderer.rect(scene.lastTileX * TILE_WIDTH, scene.lastTileY * TILE_HEIGHT, TILE_WIDTH, TILE_HEIGHT);

            renderer.end();

            renderer.begin(ShapeRenderer.ShapeType.Line);
            CoverLayer coverLayer = graph.getCoverLayer();
            // Every object in the cover layer is cast to Cover, so any other object type there
            // would throw ClassCastException.
            for (GameObject cover : coverLayer.getObjects()) {
                renderHalfCover((Cover)cover);
            }
            renderer.end();
        }
        
    }
    
    
    public void renderInteractiveGameObjects(Map map) {
        // The camera's combined matrix stays set on this shared renderer for later passes as well.
        renderer.setProjectionMatrix(this.scene.view.getCamera().combined);
        renderer.begin(ShapeRenderer.ShapeType.Line);
        renderer.setColor(Color.RED);
        for (int i = 0; i < map.getInteractiveObjects().size; i++) {
            InteractiveGameObject interactiveGameObject = map.getInteractiveObjects().get(i);
        }
        renderer.end();
    }
    
    
    /**
     * Outlines the cover tile inset by 2 pixels on each side and crosses both diagonals. Tile
     * (1,1) gives a 28x28 box from (34,34) to (62,62).
     */
    private void renderHalfCover(Cover cover) {
        renderer.setColor(Color.RED);
        int x = cover.tileX * TILE_WIDTH + 2;
        int y = cover.tileY * TILE_HEIGHT + 2;
        renderer.rect(x,y, TILE_WIDTH-4, TILE_HEIGHT-4);
        renderer.line(x, y, x + TILE_WIDTH-4, y + TILE_HEIGHT-4);
        renderer.line(x, y + TILE_HEIGHT-4, x + TILE_WIDTH-4, y);
    }
}
