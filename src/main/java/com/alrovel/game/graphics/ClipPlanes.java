/*
 * Global switch for six OpenGL clip distances and the shader uniforms that bound them to a box.
 * enable stores the program, looks up u_clipMins and u_clipMaxs and turns the clip distances on.
 * update writes a box into those uniforms, so it needs a prior enable. disable drops the program
 * and turns the clip distances off.
 */
package com.alrovel.game.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector3;

public class ClipPlanes {

    private static ShaderProgram program;
    private static int clipMinsUniform;
    private static int clipMaxsUniform;

    private static boolean enabled = false;

    // widens the Y and Z clip planes on both sides
    private static final float CLIP_EPSILON_YZ = 0.75f;

    public static void enable(ShaderProgram program) {
        ClipPlanes.program = program;
        clipMinsUniform = program.getUniformLocation("u_clipMins");
        clipMaxsUniform = program.getUniformLocation("u_clipMaxs");
        // The flag keeps repeated enable calls from issuing the GL enables again, while the
        // program and uniform locations are still refreshed on every call.
        if (!enabled) {
            enabled = true;
            for (int i = 0; i < 6; ++i) {
                // 12288 = GL_CLIP_DISTANCE0
                Gdx.gl30.glEnable(12288 + i);
            }
        }
    }

    public static void disable() {
        program = null;
        if (enabled) {
            enabled = false;
            for (int i = 0; i < 6; ++i) {
                // 12288 = GL_CLIP_DISTANCE0
                Gdx.gl30.glDisable(12288 + i);
            }
        }
    }

    public static void update(IntBoundingBox aabb) {
        // X uses the box exactly, while Y and Z grow by the epsilon at both ends. For example,
        // origin (2,3,4) and size (8,8,8) give mins (2, 2.25, 3.25) and maxs (10, 11.75, 12.75).
        program.setUniformf(clipMinsUniform, aabb.orig.x, aabb.orig.y - CLIP_EPSILON_YZ, aabb.orig.z - CLIP_EPSILON_YZ);
        program.setUniformf(clipMaxsUniform, aabb.orig.x + aabb.dims.x, aabb.orig.y + aabb.dims.y + CLIP_EPSILON_YZ, aabb.orig.z + aabb.dims.z + CLIP_EPSILON_YZ);
    }

    public static void update(Vector3 orig, IntVector3 dims) {
        program.setUniformf(clipMinsUniform, orig.x, orig.y - CLIP_EPSILON_YZ, orig.z - CLIP_EPSILON_YZ);
        program.setUniformf(clipMaxsUniform, orig.x + dims.x, orig.y + dims.y + CLIP_EPSILON_YZ, orig.z + dims.z + CLIP_EPSILON_YZ);
    }
}
