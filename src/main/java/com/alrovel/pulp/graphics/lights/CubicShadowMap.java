/*
 * Renders the scene into omnidirectional shadow maps. Static geometry and dynamic sprites are each
 * drawn into a tall two-attachment target holding the six cube faces stacked vertically.
 * postprocess then copies these into a half-resolution depth cubemap and a full-resolution cubemap
 * of 16-bit integer shadow and light ids. Both targets must be rendered before postprocess passes
 * 0 and 1 run, and bind is meaningful only after those passes. The sides array decides which faces
 * are drawn and copied in both stages.
 */
package com.alrovel.pulp.graphics.lights;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.CubemapFramebuffer;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.MultiTargetFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.utils.ScreenQuad;

@AutoDisposable
public class CubicShadowMap
{
    @AutoDispose private MultiTargetFrameBuffer fbStatic;
    @AutoDispose private MultiTargetFrameBuffer fbDynamicSprites;

    @AutoDispose private CubemapFramebuffer cubemapDepth;           // Depth values
    @AutoDispose private CubemapFramebuffer cubemapShadowIds;       // Shadow and light ids

    private final int cubemapSize;
    /**
     * The depth cubemap is built at cubemapSize / 2 per face, e.g. 512 gives 256; the id cubemap
     * keeps the full size.
     */
    private static final int downsampleScale = 2;

    private PerspectiveCamera camera;
    /**
     * A false entry skips that face in both render and postprocess.
     */
    private boolean[] sides = new boolean[] {true,true,true,true,true,true};

    private final OrthographicCamera postprocessDepthCamera;
    private final OrthographicCamera postprocessShadowIdsCamera;

    CubicShadowMap(int cubemapSize, float nearZ, float farZ) {
        // A 90 degree square frustum covers exactly one cube face.
        camera = new PerspectiveCamera(90, cubemapSize, cubemapSize);
        camera.near = nearZ;
        camera.far = farZ;

        cubemapDepth = new CubemapFramebuffer(cubemapSize / downsampleScale, cubemapSize / downsampleScale, true,
                Graphics.SHADOWMAP_GL_FORMAT, Graphics.SHADOWMAP_GL_INTERNAL_FORMAT, GL30.GL_FLOAT,
                Texture.TextureFilter.Linear);
        cubemapShadowIds = new CubemapFramebuffer(cubemapSize, cubemapSize, true,
                GL30.GL_RED_INTEGER, GL30.GL_R16I, GL30.GL_SHORT,
                Texture.TextureFilter.Nearest);

        // The six cube sides are stacked vertically in one tall render target.
        MultiTargetFrameBuffer.ColorAttachmentFormat[] renderTargetFormats = {
                new MultiTargetFrameBuffer.ColorAttachmentFormat(Graphics.SHADOWMAP_MRT_FORMAT, null,
                        false, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear),
                new MultiTargetFrameBuffer.ColorAttachmentFormat(MultiTargetFrameBuffer.Format.R16I,  null,
                        false, Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest)
        };
        // Both targets are cubemapSize wide and six faces tall, e.g. 256x1536 for size 256, and
        // each carries the two attachment formats above.
        fbStatic = MultiTargetFrameBuffer.create(renderTargetFormats, cubemapSize, cubemapSize * 6, true, false);
        fbDynamicSprites = MultiTargetFrameBuffer.create(renderTargetFormats, cubemapSize, cubemapSize * 6, true, false);

        this.cubemapSize = cubemapSize;

        postprocessDepthCamera = new OrthographicCamera(cubemapSize/downsampleScale, cubemapSize/downsampleScale);
        // A half-size view centred at a quarter of cubemapSize spans 0 to cubemapSize/2 on both
        // axes, e.g. 0..256 for 512, which matches the downsampled depth cubemap.
        postprocessDepthCamera.position.set(cubemapSize * 0.5f * 0.5f, cubemapSize * 0.5f * 0.5f, 0);
        postprocessDepthCamera.update();

        postprocessShadowIdsCamera = new OrthographicCamera(cubemapSize, cubemapSize);
        postprocessShadowIdsCamera.position.set(cubemapSize * 0.5f, cubemapSize * 0.5f, 0);
        postprocessShadowIdsCamera.update();
    }

    void renderStatic(float cameraX, float cameraY, float cameraZ, float cameraRange,
                      Consumer<Camera> onRenderSide) {
        render(fbStatic, cameraX, cameraY, cameraZ, cameraRange, onRenderSide);
    }

    void renderDynamicSprites(float cameraX, float cameraY, float cameraZ, float cameraRange,
                           Consumer<Camera> onRenderSide) {
        render(fbDynamicSprites, cameraX, cameraY, cameraZ, cameraRange, onRenderSide);
    }

    private void render(MultiTargetFrameBuffer frameBuffer, float cameraX, float cameraY, float cameraZ, float cameraRange,
                           Consumer<Camera> onRenderSide) {
        // Near and far are set again on every call, so the constructor's nearZ and farZ are
        // replaced by 0.1 and cameraRange here.
        camera.near = 0.1f;
        camera.far = cameraRange;

        frameBuffer.bind();
        {
            // Attachment 0 is cleared to white and the id attachment to black before any face is
            // drawn, so texels that no face draws to keep these values.
            frameBuffer.clearColorBuffer(Color.WHITE, 0);
            frameBuffer.clearColorBuffer(Color.BLACK, 1);
            frameBuffer.clearDepthBuffer(1);
            for (int side = 0; side < 6; ++side) {
                if (sides[side]) {
                    CubemapFramebuffer.setupCamera(side, camera, cameraX, cameraY, cameraZ);
                    // Each face gets its own horizontal strip; with size 256, side 3 draws rows
                    // 768 to 1023.
                    Gdx.gl30.glViewport(0, side * cubemapSize, cubemapSize, cubemapSize);
                    onRenderSide.accept(camera);
                }
            }
        }
        FrameBuffer.unbind();
    }

    void postprocess(ShaderProgram program, int mvpUniform, int texCoordXformUniform, ScreenQuad quad, int pass) {
        // Pass 0 fills the depth cubemap, and any other pass value fills the id cubemap.
        CubemapFramebuffer cubemap = (pass == 0 ? cubemapDepth : cubemapShadowIds);
        cubemap.bind();
        {
            Gdx.gl30.glViewport(0, 0, cubemap.getWidth(), cubemap.getHeight());
            // Units 0 and 1 carry attachment 0 of the static and dynamic targets; the id pass also
            // binds their id attachments on units 2 and 3.
            if (pass == 0) {
                program.setUniformMatrix(mvpUniform, postprocessDepthCamera.combined);
                fbStatic.getColorBufferTexture(0).bind(0);
                fbDynamicSprites.getColorBufferTexture(0).bind(1);
            } else {
                program.setUniformMatrix(mvpUniform, postprocessShadowIdsCamera.combined);
                fbStatic.getColorBufferTexture(0).bind(0);
                fbDynamicSprites.getColorBufferTexture(0).bind(1);

                fbStatic.getColorBufferTexture(1).bind(2);
                fbDynamicSprites.getColorBufferTexture(1).bind(3);
            }
            for (int side = 0; side < 6; ++side) {
                if (sides[side]) {
                    cubemap.bind(side);
                    // Selects the face's strip in the tall source texture with offset side/6 and
                    // height 1/6, e.g. side 2 samples v from about 0.333 to 0.5.
                    program.setUniformf(texCoordXformUniform, 0, side / 6f, 1, 1 / 6f);
                    quad.render();
                }
            }
        }
        CubemapFramebuffer.unbind();
    }

    /**
     * Binds the finished cubemaps to the given texture units, so both postprocess passes must have
     * run first.
     */
    public void bind(int unitDepth, int unitShadowIds) {
        cubemapDepth.bindCubeMapTexture(unitDepth);
        cubemapShadowIds.bindCubeMapTexture(unitShadowIds);
    }

    public int getMaxMapSize() {
        return Math.max(cubemapSize, cubemapSize);
    }

    /**
     * Draws attachment 0 of the static target for index 0 or of the dynamic target for index 1;
     * any other index draws nothing.
     */
    public void draw(Batch batch, int index, int x, int y, int w, int h) {
        switch (index)
        {
            case 0:
                batch.draw(fbStatic.getColorBufferTexture(0), x, y, w, h);
                break;
            case 1:
                batch.draw(fbDynamicSprites.getColorBufferTexture(0), x, y, w, h);
                break;
        }
    }
}
