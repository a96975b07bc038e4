package com.badlogic.gdx.graphics;

import org.lwjgl.opengl.ARBDrawBuffersBlend;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL40;

/**
 * GL calls which the {@link GL30} interface of libGDX lacks, made straight through LWJGL on the
 * context current on the calling thread.
 */
public class GL33Ext {

    public static void glPolygonMode(int face, int mode) {
        GL11.glPolygonMode(face, mode);
    }

    /**
     * Core since GL 4.0; on older contexts the ARB_draw_buffers_blend entry point is used.
     */
    public static void glBlendEquationi(int buf, int mode) {
        if (GL.getCapabilities().glBlendEquationi != 0L) {
            GL40.glBlendEquationi(buf, mode);
        } else {
            ARBDrawBuffersBlend.glBlendEquationiARB(buf, mode);
        }
    }

    /**
     * Takes effect on the next link of the program.
     */
    public static void glBindFragDataLocation(int program, int colorNumber, String name) {
        org.lwjgl.opengl.GL30.glBindFragDataLocation(program, colorNumber, name);
    }

    /**
     * @param indices byte offset into the bound element array buffer
     */
    public static void glDrawElementsBaseVertex(int mode, int count, int type, long indices, int baseVertex) {
        GL32.glDrawElementsBaseVertex(mode, count, type, indices, baseVertex);
    }
}
