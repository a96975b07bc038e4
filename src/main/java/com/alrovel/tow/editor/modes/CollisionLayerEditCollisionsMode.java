/*
 * Handles hovering, moving, deleting and orienting entity spawns on the selected collision layer.
 * onMouseMoved turns the cursor into a tile index, asks the layer for a spawn on that tile, and
 * shows a team and index tooltip. While a spawn is highlighted, dragging moves it tile by tile and
 * renderSceneView draws a translucent spawn tile at the preview tile. Releasing with D held
 * removes it, number keys 0 to 7 set its orientation, and a double click opens its properties.
 * Dragging and deletion are skipped while the layer is hidden.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.EntitySpawn;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorUI;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class CollisionLayerEditCollisionsMode extends EditMode implements LayerViewListener
{
	private CollisionLayer collisionLayer;
	private CollisionLayerData.Type activeCollisionType;
	private CollisionLayerData.Team activeSpawnTeam;
	private int activeHomeZone = -1;
	/**
	 * Integer.MAX_VALUE is the value stored at construction and again on every mouse press.
	 */
	private IntVector2 previousTileXY = new IntVector2(Integer.MAX_VALUE, Integer.MAX_VALUE);
	private IntVector2 previewTileXY = new IntVector2();
	private EntitySpawn highlightSpawn;
	/**
	 * A single reusable instance that getSpawnForXY fills with the hovered spawn's team and index.
	 */
	private CollisionLayer.EntitySpawnInfo highlightSpawnInfo = new CollisionLayer.EntitySpawnInfo();

	public CollisionLayerEditCollisionsMode()
	{
		// Passes a mode name, a description and -1 to EditMode.
		super("Collisions", "Edit collisions", -1);
	}

	@Override
	public void onLayerSelected(Room room, RoomLayer layer)
	{
		collisionLayer = layer instanceof CollisionLayer ? (CollisionLayer) layer : null;
	}

	@Override
	public void reset()
	{
		collisionLayer = null;
		activeCollisionType = null;
		activeSpawnTeam = null;
		// The collision type, team and home zone are cleared together with the layer.
		activeHomeZone = -1;
	}

	@Override
	public void renderSceneView(Batch sceneBatch)
	{
		if (collisionLayer == null) return;

		if (highlightSpawn != null)
		{
			// 0.4 alpha makes the spawn tile a faint marker over the scene; this batch color is
			// set here and not restored.
			sceneBatch.setColor(1, 1, 1, 0.4f);
			sceneBatch.draw(Editor.uiStyles.teamSpawnTile,
					previewTileXY.x * collisionLayer.getTileWidth(),
					previewTileXY.y * collisionLayer.getTileHeight());
		}
	}

	@Override
	public void onMouseDoubleClick(int screenX, int screenY)
	{
		if (highlightSpawn != null)
			Editor.ui.addWindow(new ObjectPropertiesWindow(screenX, screenY, highlightSpawn));
	}

	@Override
	public void onMouseDown(int screenX, int screenY, int button)
	{
		previousTileXY.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button)
	{
		if (collisionLayer == null || !collisionLayer.isVisible()) return;

		if (highlightSpawn != null && Gdx.input.isKeyPressed(Input.Keys.D))
		{
			collisionLayer.removeSpawn(highlightSpawn.position);
		}
	}

	@Override
	public void onMouseDragged(int screenX, int screenY, int button)
	{
		if (collisionLayer == null || !collisionLayer.isVisible()) return;

		// Get mouse position in scene
		Vector3 point = PulpHero.context.scene.view.unproject(new Vector3(),
				screenX, screenY, new Plane(Vector3.Z, 0));
		// The truncated scene point becomes a tile index, matching the tile index times tile size
		// used in renderSceneView.
		int tx = MathUtilsExt.floorNeg((int) point.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
		int ty = MathUtilsExt.floorNeg((int) point.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();

		previewTileXY.set(tx, ty);
		// highlightSpawn is not reassigned here, so the spawn found on the last hover follows the
		// cursor even over tiles that hold other spawns.
		if (highlightSpawn != null) highlightSpawn.position.set(previewTileXY);
	}

	@Override
	public void onMouseMoved(int screenX, int screenY)
	{
		if (collisionLayer == null) return;

		// Get mouse position in scene
		Vector3 point = PulpHero.context.scene.view.unproject(new Vector3(),
				screenX, screenY, new Plane(Vector3.Z, 0));
		int tx = MathUtilsExt.floorNeg((int) point.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
		int ty = MathUtilsExt.floorNeg((int) point.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();

		previewTileXY.set(tx, ty);
		// highlightSpawnInfo is only read when a spawn is found; otherwise the tooltip is cleared.
		highlightSpawn = collisionLayer.getSpawnForXY(previewTileXY, highlightSpawnInfo);
		if (highlightSpawn != null)
		{
			// Team name, index in the team, then team ordinal and index in brackets, for example
			// "<team> # 2 [1:2]" for team ordinal 1 and index 2.
			String tooltip = highlightSpawnInfo.team.name() + " # " + highlightSpawnInfo.indexInTeam +
					" [" + highlightSpawnInfo.team.ordinal() + ":" + highlightSpawnInfo.indexInTeam + "]";
			Editor.ui.setMousePointerTooltip(EditorUI.MousePointerTooltip.EntitySpawn, tooltip);
		}
		else Editor.ui.setMousePointerTooltip(EditorUI.MousePointerTooltip.EntitySpawn, null);
	}

	@Override
	public void onKeyUp(int keyCode)
	{
		// Number keys 0-7 set the spawn orientation
		int orientation = keyCode - Input.Keys.NUM_0;
		if (orientation <= 7 && orientation >= 0 && highlightSpawn != null) {
			highlightSpawn.orientation = orientation;
		}
	}
}
