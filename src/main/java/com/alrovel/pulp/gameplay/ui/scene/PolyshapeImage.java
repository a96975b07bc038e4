/*
 * Draws a texture region stretched over an arbitrary four-corner shape instead of the actor's
 * rectangle. Corner positions are kept in local coordinates, set all at once by set or setVertices
 * or one float at a time by setVertex, which VertexMoveAction uses to animate single corners. Each
 * draw first runs updateVertices, which offsets the corners by the actor position, packs the tint
 * with parent alpha and fills drawVertices with UVs, then hands that quad to the batch. Only a
 * drawable whose class is exactly TextureRegionDrawable is drawn; any other drawable produces
 * nothing.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class PolyshapeImage extends Actor
{
	/**
	 * Floats per batch vertex: x, y, packed color, u and v.
	 */
	public static final int VERTEX_SIZE = 5;

	/**
	 * Local corner coordinates as x,y pairs in the order top-left, bottom-left, top-right,
	 * bottom-right, at indices 0, 2, 4 and 6.
	 */
	private float[] vertices = new float[8];
	private float drawVertices[] = new float[VERTEX_SIZE * 4];
	private Drawable drawable;
	/**
	 * When true, UVs are taken from corner positions measured in region pixels instead of spanning
	 * the whole region.
	 */
	private boolean preserveUV;

	private Color tempColor = new Color();

	public void set (Drawable drawable, float topLeftX, float topLeftY, float bottomLeftX,
						  float bottomLeftY, float topRightX, float topRightY,
						  float bottomRightX, float bottomRightY)
	{
		set(drawable, false, topLeftX, topLeftY, bottomLeftX, bottomLeftY, topRightX, topRightY, bottomRightX, bottomRightY);
	}

	public void set (Drawable drawable, boolean preserveUV, float topLeftX, float topLeftY, float bottomLeftX,
						  float bottomLeftY, float topRightX, float topRightY,
						  float bottomRightX, float bottomRightY)
	{
		this.drawable = drawable;
		this.preserveUV = preserveUV;
		setVertices(topLeftX, topLeftY, bottomLeftX, bottomLeftY, topRightX, topRightY, bottomRightX, bottomRightY);
	}

	public void setDrawable (Drawable _drawable)
	{
		drawable = _drawable;
	}

	public void setVertices (float topLeftX, float topLeftY, float bottomLeftX,
								  float bottomLeftY, float topRightX, float topRightY,
								  float bottomRightX, float bottomRightY)
	{
		vertices[0] = topLeftX;
		vertices[1] = topLeftY;

		vertices[2] = bottomLeftX;
		vertices[3] = bottomLeftY;

		vertices[4] = topRightX;
		vertices[5] = topRightY;

		vertices[6] = bottomRightX;
		vertices[7] = bottomRightY;
	}

	/**
	 * The index addresses the flat array: even indices are x, odd are y, so index 5 is the
	 * top-right y.
	 */
	public void setVertex(int vertexIndex, float value)
	{
		vertices[vertexIndex] = value;
	}

	public float getVertex(int vertexIndex)
	{
		return vertices[vertexIndex];
	}

	public void updateVertices(float parentAlpha)
	{
		float x = getX(), y = getY();
		tempColor.set(getColor());
		tempColor.a *= parentAlpha;
		float colorFloat = tempColor.toFloatBits();


		// Corners are written to the batch as top-left, bottom-left, bottom-right, top-right,
		// walking around the shape's outline rather than following the storage order of vertices.
		int idx = 0;
		if (drawable.getClass() == TextureRegionDrawable.class)
		{
			TextureRegionDrawable textureDrawable = (TextureRegionDrawable)drawable;
			TextureRegion textureRegion = textureDrawable.getRegion();
			// Without preserveUV the whole region maps onto the shape, so top-left gets (u, v) and
			// bottom-right (u2, v2) whatever the corner positions are.
			if (!preserveUV)
			{
				drawVertices[idx++] = x + vertices[0];
				drawVertices[idx++] = y + vertices[1];
				drawVertices[idx++] = colorFloat;
				drawVertices[idx++] = textureRegion.getU();
				drawVertices[idx++] = textureRegion.getV();

				drawVertices[idx++] = x + vertices[2];
				drawVertices[idx++] = y + vertices[3];
				drawVertices[idx++] = colorFloat;
				drawVertices[idx++] = textureRegion.getU();
				drawVertices[idx++] = textureRegion.getV2();

				drawVertices[idx++] = x + vertices[6];
				drawVertices[idx++] = y + vertices[7];
				drawVertices[idx++] = colorFloat;
				drawVertices[idx++] = textureRegion.getU2();
				drawVertices[idx++] = textureRegion.getV2();

				drawVertices[idx++] = x + vertices[4];
				drawVertices[idx++] = y + vertices[5];
				drawVertices[idx++] = colorFloat;
				drawVertices[idx++] = textureRegion.getU2();
				drawVertices[idx] = textureRegion.getV();
			}
			else
			{
				// Map vertex positions into the region's UV space so the texture is not stretched
				float uRange = textureRegion.getU2() - textureRegion.getU();
				float vRange = textureRegion.getV2() - textureRegion.getV();

				// Example: a region 64 pixels wide with u from 0 to 0.5 gives uRange 0.5, so a
				// corner x of 32 maps to u 0.25.
				float topLeftU = textureRegion.getU() + (vertices[0] / textureRegion.getRegionWidth()) * uRange;
				float topLeftV = textureRegion.getV() + (vertices[1] / textureRegion.getRegionHeight()) * vRange;

				// Only points 0 and 3 (indices 0-1 and 6-7) are sampled. The other two reuse their
				// U and V, so the sampled area is an axis-aligned rectangle.
				float bottomRightU = textureRegion.getU() + (vertices[6] / textureRegion.getRegionWidth()) * uRange;
				float bottomRightV = textureRegion.getV() + (vertices[7] / textureRegion.getRegionHeight()) * vRange;

				drawVertices[idx++] = x + vertices[0];
				drawVertices[idx++] = y + vertices[1];
				drawVertices[idx++] = colorFloat;
				drawVertices[idx++] = topLeftU;
				drawVertices[idx++] = bottomRightV;

				drawVertices[idx++] = x + vertices[2];
				drawVertices[idx++] = y + vertices[3];
				drawVertices[idx++] = colorFloat;
				drawVertices[idx++] = topLeftU;
				drawVertices[idx++] = topLeftV;

				drawVertices[idx++] = x + vertices[6];
				drawVertices[idx++] = y + vertices[7];
				drawVertices[idx++] = colorFloat;
				drawVertices[idx++] = bottomRightU;
				drawVertices[idx++] = topLeftV;

				drawVertices[idx++] = x + vertices[4];
				drawVertices[idx++] = y + vertices[5];
				drawVertices[idx++] = colorFloat;
				drawVertices[idx++] = bottomRightU;
				drawVertices[idx] = bottomRightV;
			}
		}
	}

	@Override
	public void draw (Batch batch, float parentAlpha)
	{
		updateVertices(parentAlpha);

		// Same exact-class check as updateVertices; the batch draws the 20 prepared floats as one
		// textured quad.
		if (drawable.getClass() == TextureRegionDrawable.class)
		{
			TextureRegionDrawable tDrawable = (TextureRegionDrawable)drawable;
			TextureRegion region = tDrawable.getRegion();
			batch.draw(region.getTexture(), drawVertices, 0, drawVertices.length);
		}
	}
}
