/*
 * Keeps the shadow maps for a directional light: two multi-target framebuffers, one for sections
 * and static sprites and one for dynamic sprites, each with a depth-like colour target and an R16I
 * id target, plus a half-size depth target and a full-size id target for postprocessing.
 * updateCamera fits an orthographic light camera around the scene camera's frustum, as seen along
 * the light, and reports whether anything moved. render fills whichever map has a vis set in the
 * Render state and moves those sets to PostProcess. postprocess pass 0 and then a later pass draw
 * quads into the two postprocess targets, and the later pass resets the sets to None, so render
 * must come before both passes in a frame. A settings observer rebuilds every buffer when the
 * configured map size changes.
 */
package com.alrovel.pulp.graphics.lights;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.MultiTargetFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.VectorMath;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.event.Observer;
import com.alrovel.game.graphics.voxel.VisSet;
import com.alrovel.game.graphics.voxel.VoxelSectionVisSet;
import com.alrovel.game.graphics.voxel.VoxelSprite2DVisSet;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.utils.ScreenQuad;

@AutoDisposable
public class DirectionalLightShadowMap implements Disposable {

    // buffers and cameras
    private MultiTargetFrameBuffer fbStatic;
    /**
     * fbStatic holds sections and static sprites while fbSprites holds only dynamic sprites, so
     * moving sprites can be redrawn without redrawing static geometry.
     */
    private MultiTargetFrameBuffer fbSprites;
    /**
     * The projection, view, combined and frustum of this camera are built by hand in updateCamera,
     * not through camera.update().
     */
    private OrthographicCamera     camera;
    /**
     * Rotation built from the light's angle and azimuth that takes light-aligned space to world
     * space; its inverse takes world corners into light space, and it is also passed to shaders as
     * the mv uniform.
     */
    private Matrix4                modelView        = new Matrix4();
    private Matrix4                inverseModelView = new Matrix4();
    /**
     * Light-space bounds of the scene frustum from the last updateCamera call, kept between calls
     * so the next call can tell whether they moved.
     */
    private BoundingBox            clipAabb   = new BoundingBox();
    private BoundingBox            tmpAabb    = new BoundingBox();
    private Vector3                tmpV0      = new Vector3();
    /**
     * Reused for the eight frustum corners on every updateCamera call, so nothing is allocated per
     * frame.
     */
    private Vector3[]              corners    = {
            new Vector3(), new Vector3(), new Vector3(), new Vector3(),
            new Vector3(), new Vector3(), new Vector3(), new Vector3(),
    };

    /**
     * Built at size / downscale on each axis, while postprocessShadowIds keeps the full size.
     */
    private MultiTargetFrameBuffer postprocessDepth;
    private OrthographicCamera     postprocessDepthCamera;
    private MultiTargetFrameBuffer postprocessShadowIds;
    private OrthographicCamera     postprocessShadowIdsCamera;
    /**
     * Set to true by create; otherwise it changes only through setDirty, so callers decide when
     * the maps count as up to date.
     */
    private boolean                isDirty;
    /**
     * Compared by reference, so a different object with equal settings still counts as a change.
     */
    private DirectionalLightSource lastLightSource;

    /**
     * With a map size of 2048 this makes the postprocess depth target 1024 by 1024.
     */
    private static final int downscale = 2;

    public DirectionalLightShadowMap() {
        create(PulpHero.settings.visuals.shadows.directionalLightMapSize);
        PulpHero.events.subscribe(settingsChangeObserver, PulpHeroSettings.ChangeEvent.class);
    }

    @Override
    public void dispose() {
        destroy();
        PulpHero.events.unsubscribe(settingsChangeObserver, PulpHeroSettings.ChangeEvent.class);
    }

    /**
     * Builds every buffer and camera for a square map of the given size. The light camera's
     * initial viewport is overwritten by the next updateCamera call.
     */
    private void create(int size) {
        camera = new OrthographicCamera(size, size);

        // shadow map fbo
        MultiTargetFrameBuffer.ColorAttachmentFormat[] frameBufferFormats = {
                new MultiTargetFrameBuffer.ColorAttachmentFormat(
                    Graphics.SHADOWMAP_MRT_FORMAT,
                    null, false,
                    Texture.TextureFilter.Linear, Texture.TextureFilter.Linear
                ),
                new MultiTargetFrameBuffer.ColorAttachmentFormat(
                    MultiTargetFrameBuffer.Format.R16I,
                    null, false,
                    Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest
                )
        };
        // Both maps share one format list: attachment 0 is linearly filtered, and attachment 1 is
        // R16I with nearest filtering, because GL does not allow linear filtering on integer
        // textures.
        fbStatic = MultiTargetFrameBuffer.create(frameBufferFormats, size, size, true, false);
        fbSprites = MultiTargetFrameBuffer.create(frameBufferFormats, size, size, true, false);

        // postprocess depth
        postprocessDepthCamera = new OrthographicCamera(size / downscale, size / downscale);
        // Centring the camera at half the target size puts world origin at the lower-left corner,
        // so units map 1:1 to pixels. For example, size 2048 gives a 1024-wide view centred at
        // 512, covering 0 to 1024.
        postprocessDepthCamera.position.set((size / downscale) * 0.5f, (size / downscale) * 0.5f, 0);
        // Needed because postprocess passes this camera's combined matrix to the shader as the
        // mvp.
        postprocessDepthCamera.update();
        MultiTargetFrameBuffer.ColorAttachmentFormat[] postprocessDepthFormats = {
                new MultiTargetFrameBuffer.ColorAttachmentFormat(
                    Graphics.SHADOWMAP_MRT_FORMAT,
                    null, false,
                    Texture.TextureFilter.Linear, Texture.TextureFilter.Linear
                ),
        };
        postprocessDepth = MultiTargetFrameBuffer.create(postprocessDepthFormats, size / downscale, size / downscale, false, false);

        // postprocess ids
        postprocessShadowIdsCamera = new OrthographicCamera(size, size);
        postprocessShadowIdsCamera.position.set(size * 0.5f, size * 0.5f, 0);
        postprocessShadowIdsCamera.update();
        MultiTargetFrameBuffer.ColorAttachmentFormat[] postprocessShadowIdsFormats = {
                new MultiTargetFrameBuffer.ColorAttachmentFormat(
                    MultiTargetFrameBuffer.Format.R16I,
                    null, false,
                    Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest
                ),
        };
        postprocessShadowIds = MultiTargetFrameBuffer.create(postprocessShadowIdsFormats, size, size, false, false);

        // Freshly created buffers hold no shadows yet, so the map starts dirty.
        isDirty = true;
    }

    /**
     * Releases only the four framebuffers; the cameras are plain objects and are replaced by the
     * next create.
     */
    private void destroy() {
        fbStatic.dispose();
        fbSprites.dispose();
        postprocessDepth.dispose();
        postprocessShadowIds.dispose();
    }

    public boolean isDirty() { return isDirty; }
    public void setDirty(boolean set) { isDirty = set; }
    /**
     * Binds the outputs of both postprocess passes to the given texture units for sampling in the
     * lighting pass.
     */
    public void bindPostprocessBuffer(int samplerUnitDepth, int samplerUnitShadowIds) {
        postprocessDepth.getColorBufferTexture(0).bind(samplerUnitDepth);
        postprocessShadowIds.getColorBufferTexture(0).bind(samplerUnitShadowIds);
    }

    /**
     * The properties uniform packs four floats in the order camera far, ambient, intensity,
     * normalsScale, and the shader must read them in that order. The matrices are those from the
     * last updateCamera call.
     */
    public void setupSampleUniforms(ShaderProgram program, int mvUniform, int mvpUniform, int propertiesUniform, float ambient, float intensity, float normalsScale) {
        program.setUniformMatrix(mvUniform, modelView);
        program.setUniformMatrix(mvpUniform, camera.combined);
        program.setUniformf(propertiesUniform, camera.far, ambient, intensity, normalsScale);
    }

    /**
     * Index 0 shows the static map and any other index shows the sprite map; only colour
     * attachment 0 is drawn.
     */
    public void draw(int index, Batch batch, int x, int y, int width, int height) {
        MultiTargetFrameBuffer frameBuffer = (index == 0) ? fbStatic : fbSprites;
        if(frameBuffer == null) return;

        batch.draw(frameBuffer.getColorBufferTexture(0), x, y, width, height);
    }

    /**
     * Returns true only when the light-space frustum bounds moved by less than 1e-3 per component
     * and the same light object was passed last time, so the caller can skip redrawing the maps.
     */
    public boolean updateCamera(int pixelUpscale, Camera shadowSceneCamera, DirectionalLightSource lightSource) {
        boolean isSameLightSource   = lightSource == lastLightSource;
        // Stored right away, so the first call with a new light returns false and the next call
        // with that light can return true.
        this.lastLightSource        = lightSource;

        // The runtime values are read, so changes made with persist set to false take effect here
        // too.
        float angle     = lightSource.getAngle(false);
        float azimuth   = lightSource.getAzimuth(false);

        // corners
        corners[0].set(-1, -1, -1);
        corners[1].set(-1, -1,  1);
        corners[2].set(-1,  1, -1);
        corners[3].set(-1,  1,  1);

        corners[4].set( 1, -1, -1);
        corners[5].set( 1, -1,  1);
        corners[6].set( 1,  1, -1);
        corners[7].set( 1,  1,  1);

        // transform to world space
        for(int i = 0; i < 8; i++) corners[i].mul(shadowSceneCamera.invProjectionView);

        // create model view matrix
        modelView.idt();
        // rotate post-multiplies and takes degrees. With azimuth 0 the X rotation is -90, which
        // turns (0,1,0) into (0,0,-1), so light points straight down. With azimuth 90 the X
        // rotation is 0 and light is horizontal, turned about Z by -angle.
        modelView.rotate(Vector3.Z, -angle);
        modelView.rotate(Vector3.X, -90 + azimuth);
        inverseModelView.set(modelView);
        // Inverts the array in place, so inverseModelView must first hold a copy of modelView.
        Matrix4.inv(inverseModelView.val);
        // The light direction is the Y axis carried through modelView.
        camera.direction.set(0, 1, 0).mul(modelView);

        // transform to view space
        for(int i = 0; i < 8; i++) corners[i].mul(inverseModelView);

        // test changes
        tmpAabb.set(clipAabb);
        // The previous bounds are copied into tmpAabb first, because this call overwrites them.
        clipAabb.set(corners);
        boolean unchanged = clipAabb.min.epsilonEquals(tmpAabb.min, 1e-3f) &&
                            clipAabb.max.epsilonEquals(tmpAabb.max, 1e-3f);

        // position camera at snapped center
        clipAabb.getCenter(camera.position);
        // The centre is snapped in light space, with step 32.0f, before modelView rotates it back
        // to world space, so the step applies along the light's own axes.
        VectorMath.snap(camera.position, 32.0f);
        camera.position.mul(modelView);

        // camera projection parameters
        camera.viewportWidth  = clipAabb.getWidth();
        camera.viewportHeight = clipAabb.getHeight();

        float depthRangeRatio = 1.50f;
        // The depth range is symmetric around the camera position. For example, depth 100 with
        // pixelUpscale 2 gives far 300 and near -300.
        camera.far  = (pixelUpscale * clipAabb.getDepth()) * depthRangeRatio;
        camera.near = -camera.far;

        // The half-extents are 0.55 and 0.50 of the box, so the projection is 1.1 times the box
        // wide and exactly the box high. A width of 200 gives -110 to 110.
        float widthRatio = 0.55f;
        float heightRatio = 0.50f;
        camera.projection.setToOrtho(-widthRatio * camera.viewportWidth, widthRatio * camera.viewportWidth,
                                     -heightRatio * camera.viewportHeight, heightRatio * camera.viewportHeight,
                                     camera.near, camera.far);
        // Built by hand because camera.update() would rebuild the projection from the viewport
        // alone and drop the custom ratios and near plane.
        camera.view.setToLookAt(camera.position, tmpV0.set(camera.position).add(camera.direction), Vector3.Z);
        camera.combined.set(camera.projection);
        // The result is projection times view, computed in place on combined.
        Matrix4.mul(camera.combined.val, camera.view.val);
        camera.invProjectionView.set(camera.combined);
        Matrix4.inv(camera.invProjectionView.val);
        // The frustum comes from the inverse, so culling against this camera matches the custom
        // projection.
        camera.frustum.update(camera.invProjectionView);

        return unchanged && isSameLightSource;
    }

    public Camera getCamera() { return camera; }

    /**
     * Each map is redrawn only when one of its vis sets is in Render. When the light casts no
     * shadow, the map is still cleared and the states still advance, so it reads as empty.
     */
    public void render(DirectionalLightSource light,
          BiConsumer<Camera, VoxelSectionVisSet> onRenderStatic,
          BiConsumer<Camera, VoxelSprite2DVisSet> onRenderSpritesStatic,
          BiConsumer<Camera, VoxelSprite2DVisSet> onRenderSpritesDynamic
    ) {
        VoxelSectionVisSet sectionVisSet            = light.getSectionVisSet();
        VoxelSprite2DVisSet staticSpriteVisSet      = light.getStaticSpriteVisSet();
        VoxelSprite2DVisSet dynamicSpriteVisSet     = light.getDynamicSpriteVisSet();

        // render maps
        boolean renderStatic = sectionVisSet.getVisState() == VisSet.VisState.Render ||
                               staticSpriteVisSet.getVisState() == VisSet.VisState.Render;
        if(renderStatic) {
            // render static map
            fbStatic.bind();
            // Attachment 0 is cleared to all ones and the id attachment to zero.
            fbStatic.clearColorBuffer(Color.WHITE, 0);
            fbStatic.clearColorBuffer(Color.BLACK, 1);
            fbStatic.clearDepthBuffer(1.0f);
            if(light.castsShadow()) {
                // The viewport must match the map, because the previous viewport may have been
                // screen sized.
                Gdx.gl30.glViewport(0, 0, fbStatic.getWidth(), fbStatic.getHeight());

                onRenderStatic.accept(camera, sectionVisSet);
                onRenderSpritesStatic.accept(camera, staticSpriteVisSet);
            }
            // Both sets advance even when only one of them was in Render.
            sectionVisSet.setVisState(VisSet.VisState.PostProcess);
            staticSpriteVisSet.setVisState(VisSet.VisState.PostProcess);
        }
        boolean renderDynamic = dynamicSpriteVisSet.getVisState() == VisSet.VisState.Render;
        if(renderDynamic) {
            fbSprites.bind();
            fbSprites.clearColorBuffer(Color.WHITE, 0);
            fbSprites.clearColorBuffer(Color.BLACK, 1);
            fbSprites.clearDepthBuffer(1.0f);
            if(light.castsShadow()) {
                Gdx.gl30.glViewport(0, 0, fbSprites.getWidth(), fbSprites.getHeight());

                // note we don't use static sprite vis here
                onRenderSpritesDynamic.accept(camera, dynamicSpriteVisSet);
            }
            dynamicSpriteVisSet.setVisState(VisSet.VisState.PostProcess);
        }

        // Returns drawing to the default framebuffer.
        FrameBuffer.unbind();
    }

    /**
     * Runs when any set is in PostProcess and samples both maps, so a map that was not redrawn
     * this frame still adds its earlier contents. Only a non-zero pass resets the states, so pass
     * 0 must run first; otherwise the states would already be None and pass 0 would be skipped.
     */
    public void postprocess(DirectionalLightSource light, ShaderProgram program, int mvpUniform, ScreenQuad quad, int pass) {
        VoxelSectionVisSet sectionVisSet            = light.getSectionVisSet();
        VoxelSprite2DVisSet staticSpriteVisSet      = light.getStaticSpriteVisSet();
        VoxelSprite2DVisSet dynamicSpriteVisSet     = light.getDynamicSpriteVisSet();

        // post process shadow maps
        boolean postprocess = sectionVisSet.getVisState() == VisSet.VisState.PostProcess ||
                              staticSpriteVisSet.getVisState() == VisSet.VisState.PostProcess ||
                              dynamicSpriteVisSet.getVisState() == VisSet.VisState.PostProcess;
        if(postprocess) {
            if(pass == 0) {
                postprocessDepth.bind();
                Gdx.gl30.glViewport(0, 0, postprocessDepth.getWidth(), postprocessDepth.getHeight());

                program.setUniformMatrix(mvpUniform, postprocessDepthCamera.combined);
                // Depth from static and dynamic maps goes on units 0 and 1 for the shader to
                // combine.
                fbStatic.getColorBufferTexture(0).bind(0);
                fbSprites.getColorBufferTexture(0).bind(1);
                quad.render();
            } else {
                postprocessShadowIds.bind();
                Gdx.gl30.glViewport(0, 0, postprocessShadowIds.getWidth(), postprocessShadowIds.getHeight());

                program.setUniformMatrix(mvpUniform, postprocessShadowIdsCamera.combined);
                fbStatic.getColorBufferTexture(0).bind(0);
                fbSprites.getColorBufferTexture(0).bind(1);
                // The id pass also needs the R16I attachments, on units 2 and 3.
                fbStatic.getColorBufferTexture(1).bind(2);
                fbSprites.getColorBufferTexture(1).bind(3);
                quad.render();

                // The cycle ends here, and the maps are not rendered again until something moves
                // the sets back to Render.
                sectionVisSet.setVisState(VisSet.VisState.None);
                staticSpriteVisSet.setVisState(VisSet.VisState.None);
                dynamicSpriteVisSet.setVisState(VisSet.VisState.None);
            }
            FrameBuffer.unbind();
        }
    }

    /**
     * Pass 0 shows the half-size depth result and any other pass shows the id result.
     */
    public void drawPostprocessBuffer(Batch batch, int pass, int x, int y, int width, int height) {
        MultiTargetFrameBuffer buffer = (pass == 0) ? postprocessDepth : postprocessShadowIds;
        if(buffer == null) return;
        batch.draw(buffer.getColorBufferTexture(0), x, y, width, height);
    }

    /**
     * The map is rebuilt only when the configured size differs from the current width; other
     * settings changes do nothing here, and create marks the map dirty.
     */
    private final Observer<PulpHeroSettings.ChangeEvent> settingsChangeObserver = (e) -> {
        int size = PulpHero.settings.visuals.shadows.directionalLightMapSize;
        if(size != fbStatic.getWidth()) {
            destroy();
            create(size);
            Graphics.log.info("changed directional light size: {}", size);
        }
    };

}
