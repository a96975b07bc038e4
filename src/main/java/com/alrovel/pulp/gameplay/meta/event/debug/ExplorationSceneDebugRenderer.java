/*
 * Draws debug overlays for the exploration scene using a line-and-fill ShapeRenderer and a bitmap
 * font on the given SpriteBatch. render sets the shape projection from the scene stage camera,
 * opens a Line pass, and draws the player's animation debug shapes inside it. Helpers draw the
 * tiles along the path between connected nodes, a marker for each node whose colour and shape
 * follow its event type, and localized stat text whose numbers are placed in GameUITextProcessor
 * global slots before each draw. Shape helpers expect to run between shapeRenderer.begin and end,
 * and renderStats manages its own batch begin and end.
 */
package com.alrovel.pulp.gameplay.meta.event.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.ExplorationScene;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.utils.PathResolver;

public class ExplorationSceneDebugRenderer
{
	private ShapeRenderer shapeRenderer;
	private SpriteBatch batch;
	private BitmapFont font;
	/**
	 * Taken once from the shared graphics assets when the object is built, so the camera comes
	 * from this stage.
	 */
	private final SynchronizedStage sceneStage = Graphics.assets.sceneStage;

	public ExplorationSceneDebugRenderer(SpriteBatch batch)
	{
		this.batch = batch;

		// The last argument is BitmapFont's flip flag; false keeps the usual y-up glyph layout.
		font = new BitmapFont(PathResolver.resolveFile("base/ui/arial11.fnt"),
				Graphics.assets.uiSkin.getRegion("arial11"), false);
		ShaderProgram shapesShader = Graphics.shaderPrograms.get("editorShapes").getProgram(0);

		// Room for 5000 vertices per flush; autoShapeType lets set(...) switch between Line and
		// Filled within one begin/end pass.
		shapeRenderer = new ShapeRenderer(5000, shapesShader);
		shapeRenderer.setAutoShapeType(true);
	}

	public void render(ExplorationScene scene)
	{
		// The scene camera's combined matrix makes shape coordinates world coordinates, matching
		// what the stage shows.
		shapeRenderer.setProjectionMatrix(sceneStage.getCamera().combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

		renderPlayer(scene.simulation.player);

		shapeRenderer.end();
	}

	/**
	 * Steps tile by tile between the centres of a node and each of its neighbours, drawing one
	 * square per tile; a tile (3, 2) is drawn with its corner at 3 × TILE_WIDTH, 2 × TILE_HEIGHT.
	 */
	private void renderConnections(ExplorationNode node)
	{
		CollisionLayerData collisionLayerData = PulpHero.context.explorationScene.collisionLayerData;

		for (ExplorationNode otherNode : node.getConnectedNodes())
		{
			Array<IntVector2> line = Queries.tiles
					.getBresenhamLine(node.getTileBounds().getMidX(), node.getTileBounds().getMidY(),
							otherNode.getTileBounds().getMidX(), otherNode.getTileBounds().getMidY());
			for (IntVector2 point : line)
			{
				// With no collision data the colour is not reset, so the squares keep whatever
				// colour was set last.
				if (collisionLayerData != null)
				{
					// Tiles on the line that are blocked are drawn red
					shapeRenderer.setColor(Color.BLUE);
					// Every blocked tile is compared with each point on the line; once a match
					// sets red, later tiles cannot turn it back to blue.
					for (IntVector2 tile : PulpHero.context.explorationScene.collisionLayerData
							.findCollisionSet(CollisionLayerData.Type.Blocked).tiles)
					{
						if (point.equals(tile))
						{
							shapeRenderer.setColor(Color.RED);
						}
					}
				}

				// The alpha is set after the colour is chosen so each square draws at 40% opacity
				// over the map.
				shapeRenderer.getColor().a = 0.4f;
				shapeRenderer.rect(point.x * MapRenderer.TILE_WIDTH, point.y * MapRenderer.TILE_HEIGHT,
						MapRenderer.TILE_WIDTH, MapRenderer.TILE_WIDTH);
			}
		}
	}

	/**
	 * Unvisited nodes are filled and visited ones drawn as outlines; events, encounters and other
	 * types get a radius-5 circle, while recruiters and merchants get a triangle 10 units wide
	 * with its tip 5 units above the node.
	 */
	private void renderExplorationNode(ExplorationNode node)
	{
		ExplorationEvent.ExplorationEventType type = node.getExplorationEventType();
		if (node.isVisited())
		{
			shapeRenderer.set(ShapeRenderer.ShapeType.Line);
		} else
		{
			shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
		}
		if (type == ExplorationEvent.ExplorationEventType.Event)
		{
			shapeRenderer.setColor(Color.ORANGE);
			shapeRenderer.circle(node.getPosition().x, node.getPosition().y, 5);
		} else if (type == ExplorationEvent.ExplorationEventType.Encounter)
		{
			shapeRenderer.setColor(Color.RED);
			shapeRenderer.circle(node.getPosition().x, node.getPosition().y, 5);
		} else if (type == ExplorationEvent.ExplorationEventType.Recruiter)
		{
			shapeRenderer.setColor(Color.BLUE);
			shapeRenderer.triangle(node.getPosition().x - 5, node.getPosition().y - 5, node.getPosition().x + 5, node
					.getPosition().y - 5, node.getPosition().x, node.getPosition().y + 5);
		} else if (type == ExplorationEvent.ExplorationEventType.Merchant)
		{
			shapeRenderer.setColor(Color.YELLOW);
			shapeRenderer.triangle(node.getPosition().x - 5, node.getPosition().y - 5, node.getPosition().x + 5, node
					.getPosition().y - 5, node.getPosition().x, node.getPosition().y + 5);
		} else
		{
			shapeRenderer.setColor(Color.WHITE);
			shapeRenderer.circle(node.getPosition().x, node.getPosition().y, 5);
		}
	}

	private void renderPlayer(ExplorationPlayer player)
	{
		player.animation.renderDebug(shapeRenderer);
	}

	/**
	 * Text rows are measured down from the top of the window: with a 720-pixel window, fuel sits
	 * at 610, cash at 595, ammo at 580, then day at 550 after a wider gap.
	 */
	private void renderStats(ExplorationPlayerSerializeData playerData, ExplorationTime time)
	{
		batch.begin();

		GameUITextProcessor.setGlobalValue(0, playerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel));
		GameUITextProcessor.setGlobalValue(1, playerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash));
		GameUITextProcessor.setGlobalValue(2, playerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo));

		font.draw(batch, I18NGroup.GameUI.localize("ExplorationStats_Fuel"), 5, Gdx.graphics.getHeight() - 110);
		font.draw(batch, I18NGroup.GameUI.localize("ExplorationStats_Cash"), 5, Gdx.graphics.getHeight() - 125);
		font.draw(batch, I18NGroup.GameUI.localize("ExplorationStats_Ammo"), 5, Gdx.graphics.getHeight() - 140);

		// Slots 0 to 2 are reused here, so the stat values must be drawn before they are
		// overwritten; the day is shifted by one, so day 0 shows as 1.
		GameUITextProcessor.setGlobalValue(0, time.getDay() + 1);
		GameUITextProcessor.setGlobalValue(1, time.getHour());
		GameUITextProcessor.setGlobalValue(2, time.getMinute());
		font.draw(batch, I18NGroup.GameUI.localize("ExplorationStats_Day"), 5, Gdx.graphics.getHeight() - 170);
		font.draw(batch, I18NGroup.GameUI.localize("ExplorationStats_Time"), 5, Gdx.graphics.getHeight() - 185);

		batch.end();
	}
}
