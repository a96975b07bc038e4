/*
 * Builds an ExplorationScene from generator output. The constructor registers the scene with
 * Queries and sizes it from the room bounds minus a 3-tile margin. It then sets the scene's tile
 * and pixel offsets from that origin, applies the exploration effect properties and time blending
 * to the graphics scene, and prepares fog-of-war sprites for every map node. build() only hands
 * back the scene made in the constructor.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.gameplay.effects.CloudEffectData;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsSceneView;
import com.alrovel.pulp.graphics.GraphicsScenes;

public class ExplorationSceneBuilder extends AbstractSceneBuilder {

  private final ExplorationScene scene;

  public ExplorationSceneBuilder(
      Array<RoomData> rooms,
      GraphicsScenes graphicsSceneType,
      GraphicsSceneView graphicsSceneView,
      ExplorationGeneratorOutput output,
      CloudEffectData cloudEffectData) {
    GraphicsScene graphicsScene = GraphicsScenes.get(graphicsSceneType);
    this.scene = new ExplorationScene(new GameSceneView(graphicsSceneView), output, graphicsScene, cloudEffectData);

    Queries.setScene(scene);

    // room bounds, shrunk by a 3 tile margin on each side
    IntRectangle bounds = calculateSceneBounds(rooms, true, false);
    // Worked example: bounds at (0,0) sized 40x30 become origin (3,3), sized 34x24.
    bounds.orig.add(3, 3);
    bounds.dims.sub(6, 6);

    // scene tile size
    scene.mapTileSize.set(bounds.dims);
    // The pixel offset is the tile origin times the tile width and height. The tile offset keeps
    // the same origin in tiles.
    scene.graphicsOffset.set(bounds.orig).mul(MapRenderer.TILE_WIDTH, MapRenderer.TILE_HEIGHT);
    scene.graphicsTileOffset.set(bounds.orig);

    graphicsScene.setCompositionEffectProperties(Graphics.explorationSceneEffectProperties);
    scene.simulation.time.blendForExplorationScene(graphicsScene);

    // initialize fog of war textures
    Array<ExplorationNode> explorationNodes = scene.simulation.map.getNodes();
    for (ExplorationNode node : explorationNodes) {
      node.prepareUncoverSprites(graphicsScene);
    }
  }

  /**
   * Every call returns the same instance that the constructor created.
   */
  public ExplorationScene build() {
    return scene;
  }

}
