/*
 * Builds a shadow-casting triangle mesh from voxel data and from sprite shadow meshes, writing
 * four floats per vertex into the inherited vertices and indices arrays: the position plus the
 * current shadow id packed as a float color. Voxel volumes go through GreedyMesh, whose face
 * callback emits each quad as two triangles, while sprite meshes are transformed triangle by
 * triangle. Every vertex passes through addVertex, which deduplicates by position and shadow id
 * using a per-thread LongMap, so resetVerticesMap must run on the building thread first. The
 * shadow id is read when each vertex is written, so setShadowId must come before the faces it
 * should tag.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.concurrent.ThreadLocalInstance;
import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.NumberUtils;
import com.alrovel.game.GameRuntimeException;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.graphics.meshes.GreedyMesh;
import com.alrovel.game.graphics.voxel.bvh.VoxelChunkCache;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheFlags;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VoxelShadowMesh extends VoxelMeshBase {

  /**
   * Indices are stored as shorts, so the vertex count is capped at the largest short value;
   * addVertex and addStaticSprite2D check against this before writing.
   */
  private static final short MAX_VERTICES = Short.MAX_VALUE;
  private static final int MAX_INDICES = 131071;

  private IntBoundingBox aabb = new IntBoundingBox();
  /**
   * The current shadow id encoded with NumberUtils.intToFloatColor; it is written as the fourth
   * float of each new vertex and folded into the vertex hash.
   */
  private float shadowIdAsColor;

  private GreedyMesh greedyMesh    = new GreedyMesh();
  private Matrix4 tmpMatrix        = new Matrix4();
  private Vector3 tmpVec3          = new Vector3();
  private IntVector3 tmpIVec3      = new IntVector3();


  /**
   * Unlike the public constructor, this one passes no capacities to the superclass constructor and
   * only sets the NONE id.
   */
  VoxelShadowMesh() {
    setShadowId(VoxelShadowId.NONE);
  }

  public VoxelShadowMesh(VoxelShadowId shadowId) {
    super(MAX_VERTICES, 4, MAX_INDICES);
    setShadowId(shadowId);
  }

  /**
   * Clears the dedup map, records the scene bounds, then greedy-meshes each cache treating any
   * non-zero voxel as solid (value 1), so faces merge regardless of voxel kind; returns the reuse
   * percentage from getVerticesMapReduction.
   */
  public int addSpriteScene(VoxelScene scene) {
    resetVerticesMap();

    scene.getAABB(aabb);

    build(scene, VoxelSectionView.Type.Default, (sectionView, cache) -> {
      IntBoundingBox cacheAabb = VoxelCache.getAabb();
      greedyMesh.build(
        cacheAabb.dims,
        (IntVector3 corner0, IntVector3 corner1, IntVector3 corner2, IntVector3 corner3, int value) -> {
          addSpriteSceneFace(corner0, corner1, corner2, corner3, cacheAabb.orig);
        },
        (int x, int y, int z)                                 -> {
          int v = VoxelCache.getVoxel(cache, x, y, z);
          return (v != 0 ? 1 : 0);
        }
      );
    });

    return getVerticesMapReduction();
  }

  /**
   * Greedy-meshes the section over the used cache bounds using voxel bit data; this method does
   * not clear the vertex map, so it relies on resetVerticesMap having run on this thread.
   */
  void addSectionView(VoxelSectionView sectionView, VoxelChunkCache cache) {
    build (sectionView, cache, VoxelCacheFlags.VoxelBitData, (s, c) -> {
      IntBoundingBox cacheAabb = c.getUsedCacheAabb();
      greedyMesh.build (
          cacheAabb,
          c,
          this::tesselate,
          this::sample);
    });
  }

  /**
   * Corners come relative to the used bounds; adding that origin and subtracting the full cache
   * origin leaves positions relative to the cache.
   */
  private void tesselate (VoxelChunkCache cache, IntBoundingBox aabb, IntVector3 corner0, IntVector3 corner1, IntVector3 corner2, IntVector3 corner3) {
    addFace(corner0, corner1, corner2, corner3, aabb.orig, cache.getCacheAabb().orig);
  }

  /**
   * Greedy mesh coordinates are relative to the origin it passes in, so adding that origin gives
   * cache coordinates for getVoxelBit.
   */
  private int sample (VoxelChunkCache cache, int x, int y, int z, IntVector3 origin) {
    return cache.getVoxelBit(x + origin.x, y + origin.y, z + origin.z);
  }

  /**
   * Appends each sprite's prebuilt shadow mesh, transformed into this section's shadow space and
   * tagged with the NONE shadow id.
   */
  void addSectionViewSprites(VoxelSectionView sectionView) {
    setShadowId(VoxelShadowId.NONE);
    sectionView.sprites.enumerateSprites((index, spriteView, position, castShadow) -> {

      tmpIVec3.set(position);

      Vector3 transformOffset = spriteView.scene.transformOffset;
      Vector2 raycastOffset = spriteView.jsonData.normalMapOffsets;

      VoxelShadowMesh meshData = spriteView.sprite.getShadowMeshData();

      // The sprite position relative to the section origin, converted to shadow world space,
      // becomes the base translation.
      tmpVec3.set(tmpIVec3.x, tmpIVec3.y, tmpIVec3.z);
      tmpVec3.sub(sectionView.aabb.orig.x, sectionView.aabb.orig.y, sectionView.aabb.orig.z);
      Isometric.convertToShadowWorldPosition(tmpVec3, tmpVec3);
      tmpMatrix.setToTranslation(tmpVec3);

      // Reuses tmpVec3 for the converted transform offset; only its x and y are applied.
      Isometric.convertToShadowWorldPosition(tmpVec3, transformOffset);
      tmpMatrix.translate(tmpVec3.x, tmpVec3.y, 0.f);
      tmpVec3.set(-raycastOffset.x, -raycastOffset.y, 0.f);
      tmpMatrix.translate(tmpVec3);
      // A 2% vertical squash applies only when the y offset lies strictly between 0.1 and 0.2 and
      // the x offset is below 0.01.
      if (raycastOffset.y > 0.1f && raycastOffset.y < 0.2f && raycastOffset.x < 0.01f) {
        tmpMatrix.scale(1.f, 0.98f, 1.f);
      }

      // Rotation is the last factor in the matrix chain, so it acts on each vertex first, about
      // the sprite's local origin, before the translations.
      tmpMatrix.rotate(Vector3.Z, spriteView.jsonData.angle);

      float[] vertices = meshData.vertices;
      Vector3 v0 = new Vector3();
      Vector3 v1 = new Vector3();
      Vector3 v2 = new Vector3();
      // Walks the source index list three at a time; each index times floatsPerVertex locates that
      // vertex's x, with y and z following it.
      for (int idx = 0; idx < meshData.idx; idx += 3) {
        int i0 = meshData.floatsPerVertex * meshData.indices[idx];
        int i1 = meshData.floatsPerVertex * meshData.indices[idx+1];
        int i2 = meshData.floatsPerVertex * meshData.indices[idx+2];

        v0.set(vertices[i0], vertices[i0+1], vertices[i0+2]);
        v0.mul(tmpMatrix);
        v1.set(vertices[i1], vertices[i1+1], vertices[i1+2]);
        v1.mul(tmpMatrix);
        v2.set(vertices[i2], vertices[i2+1], vertices[i2+2]);
        v2.mul(tmpMatrix);

        // Only source positions are copied; the new vertices take this mesh's current shadow id.
        addSpriteFace(v0, v1, v2);
      }
    });
  }

  /**
   * Appends frame 0 of a static 2D sprite's shadow mesh tagged with shadowId, keeping each
   * triangle that has at least one transformed vertex inside aabb and storing positions relative
   * to aabb's origin.
   */
  void addStaticSprite2D(VoxelSprite2D sprite, VoxelSprite2DInstanceData instanceData, short shadowId, IntBoundingBox aabb) {
    int frame = 0;
    VoxelSprite2DAnimation animation = sprite.getAnimation();
    // Only the index count (idx) and floatsPerVertex come from the frame data; the vertex and
    // index buffers come from the animation's shared mesh.
    VoxelSprite2DShadowMesh shadowMeshData = animation.getFrame(frame).getShadowMeshData();
    setShadowId(shadowId);

    VoxelMeshObject shadowMesh = sprite.getAnimation().sharedShadowMesh;
    FloatBuffer spriteVertices = shadowMesh.getVertexBufferData();
    ShortBuffer spriteIndices = shadowMesh.getIndexBufferData();

    tmpIVec3.set(instanceData.position);
    Isometric.convertToShadowWorldPosition(tmpVec3, tmpIVec3);

    boolean mirrored = instanceData.mirrored;
    tmpMatrix.idt();
    // Mirroring negates x in the matrix and shifts the position one unit left, so a sprite
    // converted to x=5 is placed at 4.
    if (mirrored) {
      tmpVec3.x -= 1f;
      tmpMatrix.val[Matrix4.M00] = -1f;
    }
    Vector2 offset = sprite.getShadowMeshAnchorOffset(frame);
    // The x offsets flip sign when the sprite is mirrored, matching the negated x axis.
    tmpVec3.x += mirrored ? -offset.x : offset.x;
    tmpVec3.y += offset.y * Isometric.shadowWorldInvScale.y; // y stretch correction
    offset = sprite.getShadowMeshPositionOffset(frame);
    tmpVec3.x += mirrored ? -offset.x : offset.x;
    tmpVec3.y += offset.y * Isometric.shadowWorldInvScale.y; // y stretch correction
    tmpMatrix.setTranslation(tmpVec3);

    float rotate = sprite.getShadowMeshRotation(frame);
    if (rotate != 0.f) {
      tmpVec3.set(Vector3.Z);
      tmpMatrix.rotate(tmpVec3, rotate);
    }

    // for each triangle, if any vertices overlap the aabb, add entire triangle to shadow mesh
    for (int i = 0; i < shadowMeshData.idx; i += 3) {
      boolean inside = false;
      // Stops at the first vertex found inside aabb; one such vertex keeps the whole triangle.
      for (int j = 0; !inside && j < 3; ++j) {
        int vi = spriteIndices.get(i + j);
        int vo = vi * shadowMeshData.floatsPerVertex;
        tmpVec3.set(spriteVertices.get(vo), spriteVertices.get(vo + 1), spriteVertices.get(vo + 2));
        tmpVec3.mul(tmpMatrix);
        inside = aabb.contains(tmpVec3);
      }
      if (inside) {
        // The check counts three new vertices even though addVertex may reuse some; on overflow
        // the remaining triangles are dropped and the method returns, keeping the triangles
        // already added.
        if (((vtx / floatsPerVertex) + 3) > MAX_VERTICES) {
          GameStatics.log.error("Too many vertices after merging static sprites, dropping (up to) {} triangles, {} indices used!", (shadowMeshData.idx - i) / 3, idx);
          return;
        }
        if ((idx + 3) > MAX_INDICES) {
          GameStatics.log.error("Too many indices after merging static sprites, dropping (up to) {} triangles!, {} vertices used!", (shadowMeshData.idx - i) / 3, vtx / floatsPerVertex);
          return;
        }

        for (int j = 0; j < 3; j++) {
          int vi = spriteIndices.get(i + j);
          int vo = vi * shadowMeshData.floatsPerVertex;
          tmpVec3.set(spriteVertices.get(vo), spriteVertices.get(vo + 1), spriteVertices.get(vo + 2));
          tmpVec3.mul(tmpMatrix);
          // The negated aabb origin makes the stored position relative to the box, and
          // deduplication happens on that relative position.
          short ii = addVertex(tmpVec3.x, tmpVec3.y, tmpVec3.z, -aabb.orig.x, -aabb.orig.y, -aabb.orig.z);
          this.indices[idx] = ii;
          ++idx;
        }
      }
    }
  }

  @Override
  protected VertexAttributeArray attributes() {
    return attributes;
  }

  /**
   * A position of three floats plus one generic int give four components, matching the four floats
   * addVertex writes; the int slot carries shadowIdAsColor.
   */
  static final VertexAttributeArray attributes= new VertexAttributeArray(new VertexAttributeArray.Attribute[] {
    VertexAttributeArray.Float(VertexAttributeArray.Alias.Position, 3, false),
    VertexAttributeArray.Int(VertexAttributeArray.Alias.Generic, 1)
  });

  /**
   * Emits a greedy-mesh quad as the triangles (0,1,2) and (2,3,0), offsetting the corners by the
   * cache origin; throws when six more indices would not fit.
   */
  private void addSpriteSceneFace(IntVector3 corner0, IntVector3 corner1, IntVector3 corner2, IntVector3 corner3, IntVector3 origin) {
    if (idx + 6 > indices.length) {
      throw new GameRuntimeException("Too many indices generated by greedy mesh!");
    }
    short i0 = addVertex(corner0.x, corner0.y, corner0.z, origin.x, origin.y, origin.z);
    short i1 = addVertex(corner1.x, corner1.y, corner1.z, origin.x, origin.y, origin.z);
    short i2 = addVertex(corner2.x, corner2.y, corner2.z, origin.x, origin.y, origin.z);
    short i3 = addVertex(corner3.x, corner3.y, corner3.z, origin.x, origin.y, origin.z);
    indices[idx++] = i0;
    indices[idx++] = i1;
    indices[idx++] = i2;
    indices[idx++] = i2;
    indices[idx++] = i3;
    indices[idx++] = i0;
  }

  /**
   * Maps each corner to corner + add - origin, scaled by shadowWorldInvScale; for example, corner
   * (2,3,4) with add and origin both (16,0,0) stays (2,3,4) before scaling. Because the positions
   * are final, addVertex gets a zero origin.
   */
  private void addFace(IntVector3 corner0, IntVector3 corner1, IntVector3 corner2, IntVector3 corner3, IntVector3 add, IntVector3 origin) {
    if (idx + 6 > indices.length) {
      throw new GameRuntimeException("Too many indices generated by greedy mesh!");
    }

    tmpVec3.set(corner0.x, corner0.y, corner0.z).add(add.x, add.y, add.z).sub(origin.x, origin.y, origin.z).scl(Isometric.shadowWorldInvScale);
    short i0 = addVertex(tmpVec3.x, tmpVec3.y, tmpVec3.z, 0f,0f,0f);
    tmpVec3.set(corner1.x, corner1.y, corner1.z).add(add.x, add.y, add.z).sub(origin.x, origin.y, origin.z).scl(Isometric.shadowWorldInvScale);
    short i1 = addVertex(tmpVec3.x, tmpVec3.y, tmpVec3.z, 0f,0f,0f);
    tmpVec3.set(corner2.x, corner2.y, corner2.z).add(add.x, add.y, add.z).sub(origin.x, origin.y, origin.z).scl(Isometric.shadowWorldInvScale);
    short i2 = addVertex(tmpVec3.x, tmpVec3.y, tmpVec3.z, 0f,0f,0f);
    tmpVec3.set(corner3.x, corner3.y, corner3.z).add(add.x, add.y, add.z).sub(origin.x, origin.y, origin.z).scl(Isometric.shadowWorldInvScale);
    short i3 = addVertex(tmpVec3.x, tmpVec3.y, tmpVec3.z, 0f,0f,0f);
    indices[idx++] = i0;
    indices[idx++] = i1;
    indices[idx++] = i2;
    indices[idx++] = i2;
    indices[idx++] = i3;
    indices[idx++] = i0;
  }

  /**
   * Adds a single triangle whose positions are already transformed; throws when three more indices
   * would not fit.
   */
  private void addSpriteFace(Vector3 v0, Vector3 v1, Vector3 v2) {
    if (idx + 3 > indices.length) {
      throw new GameRuntimeException("Too many indices generated by greedy mesh!");
    }
    short i0 = addVertex(v0.x, v0.y, v0.z, 0.f, 0.f, 0.f);
    short i1 = addVertex(v1.x, v1.y, v1.z, 0.f, 0.f, 0.f);
    short i2 = addVertex(v2.x, v2.y, v2.z, 0.f, 0.f, 0.f);
    indices[idx++] = i0;
    indices[idx++] = i1;
    indices[idx++] = i2;
  }

  /**
   * Returns the index of the vertex at (x+originX, y+originY, z+originZ) with the current shadow
   * id, reusing an earlier vertex whose hash matches; the reuse counter key must already exist,
   * which resetVerticesMap ensures.
   */
  private short addVertex(float x, float y, float z, float originX, float originY, float originZ) {
    int vtxIndex = vtx / floatsPerVertex;

    // Past the short range nothing is written and index 0 is returned, so triangles that use it
    // collapse toward vertex 0.
    if (vtxIndex >= MAX_VERTICES) {
      GameStatics.log.error("Too many vertices added, degenerating mesh to vertex #0!");
      return 0;
    }

    float pX = x + originX;
    float pY = y + originY;
    float pZ = z + originZ;

    long hash = hashVertex(pX, pY, pZ);
    LongMap<Short> map = verticesMap.get();
    // Short.MIN_VALUE marks a missing entry; stored indices range from 0 to 32766, so the marker
    // never clashes with a real index.
    short existingIndex = map.get(hash, Short.MIN_VALUE);
    if (existingIndex == Short.MIN_VALUE) {
      // copy vertex data
      vertices[vtx++] = pX;
      vertices[vtx++] = pY;
      vertices[vtx++] = pZ;
      vertices[vtx++] = shadowIdAsColor;
      // add vertex position to map
      map.put(hash, (short) vtxIndex);
    } else {
      // vertex found, use its index
      vtxIndex = existingIndex;
      // increase reduced count
      map.put(Long.MAX_VALUE, (short) (map.get(Long.MAX_VALUE) + 1));
    }
    return (short) vtxIndex;
  }

  private void setShadowId(VoxelShadowId shadowId) {
    shadowIdAsColor = NumberUtils.intToFloatColor(shadowId.getId());
  }

  private void setShadowId(short shadowId) {
    shadowIdAsColor = NumberUtils.intToFloatColor(shadowId);
  }

  /**
   * Copies into out rather than exposing the field.
   */
  IntBoundingBox getAabb(IntBoundingBox out) {
    out.set(aabb);
    return out;
  }

  void setAabb(IntBoundingBox aabb) {
    this.aabb.set(aabb);
  }

  /**
   * One map per thread, shared by every mesh built on that thread; entries persist until
   * resetVerticesMap clears them.
   */
  private static final ThreadLocal<LongMap<Short>> verticesMap = new ThreadLocalInstance<>(LongMap::new);

  /**
   * Seeds the reuse counter at Short.MIN_VALUE, so the short counter can record 65535 hits before
   * it wraps; hashVertex asserts that it never produces the Long.MAX_VALUE key.
   */
  void resetVerticesMap() {
    LongMap<Short> map = verticesMap.get();
    map.clear();
    // special key for storing reduced vertices count
    map.put(Long.MAX_VALUE, Short.MIN_VALUE);
  }

  /**
   * Gives reuse hits as a percentage of indices written: the counter minus its seed is the hit
   * count, so 300 hits over 600 indices gives 50. Returns 0 when no indices were written, which
   * avoids dividing by zero.
   */
  private int getVerticesMapReduction() {
    if (idx == 0) {
      return 0;
    }
    int merged = verticesMap.get().get(Long.MAX_VALUE) - Short.MIN_VALUE;
    return (merged * 100) / idx;
  }

  private long hashVertex(float px, float py, float pz) {
    // positions are packed as fixed point values with 0.01 precision into 16 bits each,
    // the top 16 bits hold the shadow id; collisions are possible but unlikely for the volumes used
    assert MathUtilsExt.contains(px, -327.67f, 327.67f);
    assert MathUtilsExt.contains(py, -327.67f, 327.67f);
    assert MathUtilsExt.contains(pz, -327.67f, 327.67f);

    // For example, the point (0.5, 2.25, 0) scales to 50, 225 and 0, giving 50 + (225 << 16) plus
    // the shadow id field; the asserted ±327.67 range keeps each scaled magnitude at about 32767
    // or below.
    long sx = (long)(px*100) % 32768L;
    long sy = (long)(py*100) % 32768L;
    long sz = (long)(pz*100) % 32768L;
    // The shadow id bits are read back from shadowIdAsColor, so vertices at equal positions but
    // with different ids hash apart.
    long ss = NumberUtils.floatToIntColor(shadowIdAsColor) % 32768;

    long hash = (sx + (sy << 16) + (sz << 32) + (ss << 48));

    assert hash != Long.MAX_VALUE;

    return hash;
  }

}
