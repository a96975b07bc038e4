/*
 * Keeps a copy of the GL depth, blend, cull and stencil settings it last issued, so that a request
 * equal to that copy makes no GL call. Each setting kind has a value class and a handler that owns
 * a private cache of the same class. set compares field by field and sends only what changed,
 * while force and reset send every value and overwrite the cache. The caches match GL only while
 * its state changes go through this class; after outside code changes it, force or reset brings GL
 * and the cache back in line.
 */
package com.alrovel.pulp.graphics.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.GL33Ext;
import com.badlogic.gdx.graphics.g2d.Batch;

public class RenderState {

    /**
     * Taken from Gdx.gl30 in the constructor; every handler issues its calls through it.
     */
    private final GL30 gl;

    /**
     * Inner rather than static so each handler can use the enclosing gl field.
     */
    private abstract class StateHandler<T> {
        public abstract void reset(T state);
        public abstract void set(T state);
    }

    /**
     * Value holders whose fields only the enclosing class can read or change; handlers copy them
     * into their own caches and never keep the passed object.
     */
    public static class Depth {
        private boolean test;
        private boolean write;
        private int function;

        /**
         * The compare function is passed straight to glDepthFunc, for example GL20.GL_LEQUAL as in
         * the defaults.
         */
        public Depth(boolean testEnable, boolean writeEnable, int compareFunction) {
            this.test = testEnable;
            this.write = writeEnable;
            this.function = compareFunction;
        }
    }

    private class DepthBufferStateHandler extends StateHandler<Depth> {

        /**
         * Starting values here, as in every handler, are overwritten at once by the reset call in
         * the constructor.
         */
        private final Depth cache = new Depth(false, false, GL20.GL_LEQUAL);

        DepthBufferStateHandler(Depth state) {
            reset(state);
        }

        @Override
        public void reset(Depth state) {
            cache.test = state.test;
            if(state.test) {
                gl.glEnable(GL20.GL_DEPTH_TEST);
            } else {
                gl.glDisable(GL20.GL_DEPTH_TEST);
            }

            cache.write = state.write;
            gl.glDepthMask(cache.write);

            cache.function = state.function;
            gl.glDepthFunc(cache.function);
        }

        @Override
        public void set(Depth state) {
            // Each of the three fields is checked on its own, so changing only the compare
            // function costs one glDepthFunc call.
            if (cache.test != state.test) {
                cache.test = state.test;
                if(state.test) {
                    gl.glEnable(GL20.GL_DEPTH_TEST);
                } else {
                    gl.glDisable(GL20.GL_DEPTH_TEST);
                }
            }

            if (cache.write != state.write) {
                cache.write = state.write;
                gl.glDepthMask(cache.write);
            }

            if (cache.function != state.function) {
                cache.function = state.function;
                gl.glDepthFunc(cache.function);
            }
        }
    }

    public static class Blend {
        private boolean blend;
        private int srcRGB;
        private int srcAlpha;
        private int dstRGB;
        private int dstAlpha;
        /**
         * Holds up to MaxEquations blend equations; only the first numEquations entries are
         * meaningful.
         */
        private int[] equations = new int[MaxEquations];
        private int numEquations;

        private static final int MaxEquations = 4;

        public Blend(boolean blendEnable, int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
            // Uses one equation, GL20.GL_FUNC_ADD, which setCacheEquations applies to every buffer
            // with glBlendEquation.
            this(blendEnable, srcRGB, dstRGB, srcAlpha, dstAlpha, GL20.GL_FUNC_ADD);
        }

        public Blend(boolean blendEnable, int srcRGB, int dstRGB, int srcAlpha, int dstAlpha, int ... equations) {
            this.blend = blendEnable;
            this.srcRGB = srcRGB;
            this.srcAlpha = srcAlpha;
            this.dstRGB = dstRGB;
            this.dstAlpha = dstAlpha;
            // Passing more than MaxEquations equations makes System.arraycopy throw; passing none
            // leaves numEquations at zero, and then no blend equation call is made when the state
            // is applied.
            System.arraycopy(equations, 0, this.equations, 0, equations.length);
            this.numEquations = equations.length;
        }

        /**
         * Applies only the on/off flag and factors to a Batch, not the equations, and goes through
         * the Batch instead of the handler cache.
         */
        public void set(Batch batch) {
            if (blend) {
                batch.enableBlending();
                batch.setBlendFunctionSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
            } else {
                batch.disableBlending();
            }
        }
    }

    private class BlendStateHandler extends StateHandler<Blend> {

        private final Blend cache = new Blend(false, GL20.GL_ONE, GL20.GL_ZERO, 0, 0, GL20.GL_FUNC_ADD);

        BlendStateHandler(Blend state) {
            reset(state);
        }

        @Override
        public void reset(Blend state) {
            cache.blend = state.blend;
            if(state.blend) {
                gl.glEnable(GL20.GL_BLEND);
            } else {
                gl.glDisable(GL20.GL_BLEND);
            }

            cache.srcRGB = state.srcRGB;
            cache.srcAlpha = state.srcAlpha;
            cache.dstRGB = state.dstRGB;
            cache.dstAlpha = state.dstAlpha;
            // If both alpha factors are GL_ZERO, the alpha factors are dropped and glBlendFunc
            // applies the RGB factors to alpha too. The defaults pass 0, 0 for alpha, so RGB
            // factors are used for alpha.
            if(state.srcAlpha == GL20.GL_ZERO && state.dstAlpha == GL20.GL_ZERO)
                gl.glBlendFunc(state.srcRGB, state.dstRGB);
            else
                gl.glBlendFuncSeparate(state.srcRGB, state.dstRGB, state.srcAlpha, state.dstAlpha);

            setCacheEquations(state);
        }

        @Override
        public void set(Blend state) {

            if (cache.blend != state.blend) {
                cache.blend = state.blend;
                if(cache.blend) {
                    gl.glEnable(GL20.GL_BLEND);
                } else {
                    gl.glDisable(GL20.GL_BLEND);
                }
            }

            // All four factors are sent again if any one differs, since both blend function calls
            // set them together.
            if ((cache.srcRGB != state.srcRGB) ||
                    (cache.dstRGB != state.dstRGB) ||
                    (cache.srcAlpha != state.srcAlpha) ||
                    (cache.dstAlpha != state.dstAlpha)) {
                cache.srcRGB = state.srcRGB;
                cache.srcAlpha = state.srcAlpha;
                cache.dstRGB = state.dstRGB;
                cache.dstAlpha = state.dstAlpha;
                if(state.srcAlpha == GL20.GL_ZERO && state.dstAlpha == GL20.GL_ZERO)
                    gl.glBlendFunc(state.srcRGB, state.dstRGB);
                else
                    gl.glBlendFuncSeparate(state.srcRGB, state.dstRGB, state.srcAlpha, state.dstAlpha);
            }

            // The count is compared first, so compareToCacheEquations only runs when both arrays
            // have the same number of used entries and never reads past them.
            if (cache.numEquations != state.numEquations || compareToCacheEquations(state)) {
                setCacheEquations(state);
            }
        }

        /**
         * Returns true when any used entry differs, that is, when the equations must be sent
         * again.
         */
        private boolean compareToCacheEquations(Blend state) {
            for (int i=0; i<state.numEquations; ++i) {
                if (cache.equations[i] != state.equations[i]) {
                    return true;
                }
            }

            return false;
        }

        private void setCacheEquations(Blend state) {
            // Copies only the used entries; cache entries past numEquations are left as they were
            // and are never read.
            System.arraycopy(state.equations, 0, cache.equations, 0, state.numEquations);
            cache.numEquations = state.numEquations;

            // One equation goes to glBlendEquation; otherwise entry i goes to index i through
            // glBlendEquationi, for example three equations give three calls with indices 0, 1 and
            // 2.
            if(cache.numEquations == 1) {
                gl.glBlendEquation(cache.equations[0]);
            } else {
                for (int i = 0; i < cache.numEquations; ++i) {
                    GL33Ext.glBlendEquationi(i, cache.equations[i]);
                }
            }
        }
    }

    /**
     * Mode is the face passed to glCullFace, such as GL20.GL_BACK.
     */
    public static class Cull {
        private boolean cull;
        private int mode;

        public Cull(boolean enable, int mode) {
            this.cull = enable;
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    private class CullStateHandler extends StateHandler<Cull> {

        private final Cull cache = new Cull(false, GL20.GL_BACK);

        CullStateHandler(Cull state) {
            reset(state);
        }

        @Override
        public void reset(Cull state) {
            cache.cull = state.cull;
            if (cache.cull) {
                gl.glEnable(GL20.GL_CULL_FACE);
            } else {
                gl.glDisable(GL20.GL_CULL_FACE);
            }

            cache.mode = state.mode;
            gl.glCullFace(cache.mode);
            // Front faces are set to counter-clockwise only here; set never touches the winding,
            // so only reset or force restores it.
            gl.glFrontFace(GL20.GL_CCW);
        }

        @Override
        public void set(Cull state) {
            if (cache.cull != state.cull) {
                cache.cull = state.cull;
                if (cache.cull) {
                    gl.glEnable(GL20.GL_CULL_FACE);
                } else {
                    gl.glDisable(GL20.GL_CULL_FACE);
                }
            }

            // The face mode is sent even while culling is off, so it is already in place when
            // culling is switched on.
            if (cache.mode != state.mode) {
                cache.mode = state.mode;
                gl.glCullFace(cache.mode);
            }
        }
    }

    public static class Stencil {
        private boolean enable;
        /**
         * Mask is the stencil write mask passed to glStencilMask; 0xFF in the defaults lets all
         * eight low bits be written.
         */
        private int mask;

        public Stencil(boolean enable, int mask) {
            this.enable = enable;
            this.mask = mask;
        }
    }

    private class StencilStateHandler extends StateHandler<Stencil> {

        private final Stencil cache = new Stencil(false, 0xFF);

        StencilStateHandler (Stencil state) { reset(state); }

        @Override
        public void reset(Stencil state) {
            cache.enable = state.enable;
            if (cache.enable) {
                gl.glEnable(GL20.GL_STENCIL_TEST);
            } else {
                gl.glDisable(GL20.GL_STENCIL_TEST);
            }

            cache.mask = state.mask;
            gl.glStencilMask(cache.mask);
        }

        @Override
        public void set(Stencil state) {
            if (cache.enable != state.enable) {
                cache.enable = state.enable;
                if (cache.enable) {
                    gl.glEnable(GL20.GL_STENCIL_TEST);
                } else {
                    gl.glDisable(GL20.GL_STENCIL_TEST);
                }
            }

            if (cache.mask != state.mask) {
                cache.mask = state.mask;
                gl.glStencilMask(cache.mask);
            }
        }
    }

    public static class StencilOp {
        /**
         * Fields hold glStencilFunc's function, reference value and mask, then glStencilOp's
         * actions for stencil fail, depth fail and both passing.
         */
        private int func;
        private int value;
        private int mask;
        private int failStencil;
        private int failDepth;
        private int pass;

        public StencilOp(int func, int value, int mask, int failStencil, int failDepth, int pass) {
            this.func = func;
            this.value = value;
            this.mask = mask;
            this.failStencil = failStencil;
            this.failDepth = failDepth;
            this.pass = pass;
        }
    }

    private class StencilOpStateHandler extends StateHandler<StencilOp> {

        private final StencilOp cache = new StencilOp(GL20.GL_ALWAYS, 0x01, 0xFF, GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);

        StencilOpStateHandler(StencilOp state) { reset(state); }

        @Override
        public void reset(StencilOp state) {
            cache.func = state.func;
            cache.value = state.value;
            cache.mask = state.mask;
            gl.glStencilFunc(cache.func, cache.value, cache.mask);

            cache.failStencil = state.failStencil;
            cache.failDepth = state.failDepth;
            cache.pass = state.pass;
            gl.glStencilOp(cache.failStencil, cache.failDepth, cache.pass);
        }

        @Override
        public void set(StencilOp state) {
            // Test settings and actions are separate GL calls, so each group is resent only when
            // one of its own three fields changed.
            if (cache.func != state.func || cache.value != state.value || cache.mask != state.mask) {
                cache.func = state.func;
                cache.value = state.value;
                cache.mask = state.mask;
                gl.glStencilFunc(cache.func, cache.value, cache.mask);
            }

            if (cache.failStencil != state.failStencil || cache.failDepth != state.failDepth || cache.pass != state.pass) {
                cache.failStencil = state.failStencil;
                cache.failDepth = state.failDepth;
                cache.pass = state.pass;
                gl.glStencilOp(cache.failStencil, cache.failDepth, cache.pass);
            }
        }
    }

    /**
     * Defaults: depth test and writes off, blending off with source ONE and destination ZERO,
     * culling off for back faces, stencil test off with full write mask, and a stencil test that
     * always passes and keeps every value.
     */
    private final Depth defaultDepthState = new Depth(false, false, GL20.GL_LEQUAL);
    private final DepthBufferStateHandler depth;

    private final Blend defaultBlendState = new Blend(false, GL20.GL_ONE, GL20.GL_ZERO, 0, 0);
    private final BlendStateHandler blend;

    private final Cull defaultCullState = new Cull(false, GL20.GL_BACK);
    private final CullStateHandler cull;


    private final Stencil defaultStencilState = new Stencil(false, 0xFF);
    private final StencilStateHandler stencil;

    private final StencilOp defaultStencilOpState = new StencilOp(GL20.GL_ALWAYS, 0x01, 0xFF, GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);
    private final StencilOpStateHandler stencilOp;

    public RenderState() {
        // Assigned before any handler is created, because each handler constructor calls reset,
        // which issues GL calls through this field.
        gl = Gdx.gl30;

        blend = new BlendStateHandler(defaultBlendState);
        depth = new DepthBufferStateHandler(defaultDepthState);
        cull = new CullStateHandler(defaultCullState);

        stencil = new StencilStateHandler(defaultStencilState);
        stencilOp = new StencilOpStateHandler(defaultStencilOpState);

        // Clear colour, clear depth, depth range and clear stencil are set only here; reset does
        // not touch them.
        gl.glClearColor(0.f, 0.f, 0.f, 0.f);
        gl.glClearDepthf(1.0f);
        gl.glDepthRangef(0f, 1f);
        gl.glClearStencil(0x00);
    }

    public void reset() {
        blend.reset(defaultBlendState);
        depth.reset(defaultDepthState);
        cull.reset(defaultCullState);

        stencil.reset(defaultStencilState);
        stencilOp.reset(defaultStencilOpState);

        // Also makes texture unit 0 active, which none of the handlers track.
        gl.glActiveTexture(GL20.GL_TEXTURE0);
    }

    /**
     * set skips values equal to the cache; force resends everything, for use when GL state may
     * have changed outside this class.
     */
    public void set(Depth state) { depth.set(state); }
    public void force(Depth state) { depth.reset(state); }

    public void set(Blend state) { blend.set(state); }
    public void force(Blend state) { blend.reset(state); }

    public void set(Cull state) { cull.set(state); }
    public void force(Cull state) { cull.reset(state); }

    public void set(Stencil state) { stencil.set(state); }
    public void force(Stencil state) { stencil.reset(state); }

    public void set(StencilOp state) { stencilOp.set(state); }
    public void force(StencilOp state) { stencilOp.reset(state); }
}
