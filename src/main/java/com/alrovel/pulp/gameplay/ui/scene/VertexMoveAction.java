/*
 * Animates one corner of a PolyshapeImage by a fixed offset over a duration. vertexMoveBy takes a
 * pooled instance and configures it; begin reads the corner's position when the action starts, so
 * the offset is relative to where the corner is then, and update interpolates both coordinates
 * every frame.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class VertexMoveAction extends TemporalAction
{
	// Index of the vertex's x coordinate in PolyshapeImage's vertex array; y follows at index + 1
	public enum VertexLocation
	{
		TopLeft(0), TopRight(4), BottomLeft(2), BottomRight(6);

		public int index;

		VertexLocation(int index)
		{
			this.index = index;
		}
	}

	private PolyshapeImage polyshape;
	private VertexLocation vertexLocation;
	private float startX;
	private float startY;

	private float endX;
	private float endY;

	private float moveByX;
	private float moveByY;

	public static VertexMoveAction vertexMoveBy(float amountX, float amountY, VertexLocation vertexLocation, float duration, Interpolation interpolation)
	{
		// Taken from the action pool, so every field is set here on each use rather than in a
		// constructor.
		VertexMoveAction action = Actions.action(VertexMoveAction.class);
		action.setVertexToManipulate(vertexLocation);
		action.setMoveBy(amountX, amountY);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}

	@Override
	public void setActor(Actor actor)
	{
		super.setActor(actor);


		// A null actor is accepted because actions are detached that way; any other actor that is
		// not a PolyshapeImage is rejected.
		if (actor instanceof PolyshapeImage)
			this.polyshape = (PolyshapeImage)actor;
		else if (actor != null)
			throw new GdxRuntimeException("VertexMoveAction is only legal with PolyshapeImage");
	}

	@Override
	protected void begin()
	{
		startX = polyshape.getVertex(vertexLocation.index);
		startY = polyshape.getVertex(vertexLocation.index + 1);

		endX = startX + moveByX;
		endY = startY + moveByY;
	}

	public void setMoveBy(float x, float y)
	{
		moveByX = x;
		moveByY = y;
	}

	public void setVertexToManipulate(VertexLocation vertexLocation)
	{
		this.vertexLocation = vertexLocation;
	}

	@Override
	protected void update(float percent)
	{
		// percent already has the interpolation applied; example: start x 10, offset 20 and
		// percent 0.5 set x to 20.
		polyshape.setVertex(vertexLocation.index, startX + (endX - startX) * percent);
		polyshape.setVertex(vertexLocation.index + 1, startY + (endY - startY) * percent);
	}
}
