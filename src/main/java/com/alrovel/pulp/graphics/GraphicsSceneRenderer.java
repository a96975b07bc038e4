/*
 * Renders a game scene as a chain of offscreen passes and presents the result to the window.
 * Palette textures, a geometry buffer, light shadow maps, a light prepass, light accumulation, fog
 * of war and in-scene UI each fill their own render targets. A composition shader then samples
 * them all into the scene's composition target, where effect sprites and UI stages are drawn
 * before the present pass scales it and the game UI onto the backbuffer. All passes share one
 * RenderState, and later passes read targets written earlier, so render's call order must be kept.
 * An idle timer can swap the frame for a slideshow.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PixmapUtils;
import com.badlogic.gdx.graphics.glutils.HdpiMode;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.graphics.glutils.MultiTargetFrameBuffer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.profiler.Sample;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.game.graphics.voxel.VoxelSprite2DBatch;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.game.util.DeferredRunnable;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.game.scene.events.ReturnToMenuEvent;
import com.alrovel.pulp.game.screens.LevelScreenTarget;
import com.alrovel.pulp.graphics.resources.Cursors;
import com.alrovel.pulp.graphics.resources.RenderTarget;
import com.alrovel.pulp.graphics.resources.ShaderProgramResource;
import com.alrovel.pulp.graphics.scene.EffectSpriteBlendMode;
import com.alrovel.pulp.graphics.states.RenderState;
import com.alrovel.pulp.graphics.utils.ScreenQuad;

import java.nio.ByteBuffer;

/**
 * Owns the shader uniform locations, batches and fixed GL state objects for every pass; fields
 * marked AutoDispose are released by dispose through AutoDisposer, while the render targets and
 * shader resources looked up from Graphics are only referenced.
 */
@AutoDisposable
public class GraphicsSceneRenderer implements Disposable {
    /**
     * Shared GL state tracker; every pass sets blend, cull, depth and stencil through it, and
     * render resets it before the first pass and after presenting.
     */
    private final RenderState renderState;

    /**
     * One target per palette variant, filled by renderColorPalette: index 0 holds the base
     * palette, 1 the fog-of-war palette, 2 and 3 their "Exp" counterparts; renderComposition binds
     * them to texture units 2, 3, 11 and 12.
     */
    @AutoDispose
    private final MultiTargetFrameBuffer[] paletteRenderTargets = new MultiTargetFrameBuffer[4];
    private final ShaderProgramResource paletteShader;
    private final OrthographicCamera paletteCamera;
    private int paletteBlendUniform;
    private int paletteGlobalBlendUniform;

    /**
     * Clear colors derived each frame from the palette; index 0 clears the composition target, is
     * sent to the composition shader and is the background color captureSnapshot compares against.
     */
    private Color[] clearColors = { new Color(), new Color() };

    private final RenderTarget geometryRenderTarget;
    private final ShaderProgramResource geometryShader;
    private final ShaderProgramResource geometrySpriteShader;
    private final ShaderProgramResource geometryMeshShader;
    private int geometryShaderMvp;
    private int geometrySpriteShaderMvp;
    private int geometrySpriteTextureSlot;
    private int geometrySpriteNormalsSlot;
    private int geometrySpriteDepthSlot;
    private int geometryMeshMvp;
    private int geometryMeshMvpShadow;
    private int geometryMeshNormalTransform;
    private int geometryMeshTextureSlot;
    @AutoDispose
    private final VoxelSprite2DBatch geometrySpriteBatch;

    private final ShaderProgramResource directionalLightShader;
    private int directionalLightShaderMvp;
    private int directionalLightShaderModelTransform;
    private int directionalLightShadowIdsUniform;

    private final ShaderProgramResource pointLightShader;
    private int pointLightMvp;
    private int pointLightModelTransform;
    private int pointLightPropertiesUniform;
    private int pointLightShadowIdsUniform;

    private final ShaderProgramResource postprocessLightShader;
    private int postprocessLightMvp;
    private int postprocessLightTexCoordXform;

    private final ShaderProgramResource postprocessShadowIdShader;
    private int postprocessShadowIdMvp;
    private int postprocessShadowIdTexCoordXform;

    private final RenderTarget prepassLightRenderTarget;
    private final ShaderProgramResource samplePrepassLightShader;
    private int samplePrepassLightMvp;
    private int samplePrepassLightModelTransform;

    private final RenderTarget accumulateLightRenderTarget;
    private final ShaderProgramResource sampleDirectionalLightShader;
    private int sampleDirectionalLightMvp;
    private int sampleDirectionalLightPositionXform;
    private int sampleDirectionalLightTexCoordXform;
    private int sampleDirectionalLightLightMv;
    private int sampleDirectionalLightLightMvp;
    private int sampleDirectionalLightProperties;
    private int sampleDirectionalLightShadowBias;
    /**
     * Kept in the small units the shader expects; the public getter and setter scale by 10000, so
     * the default 0.000002 is read back as 0.02.
     */
    private float directionalLightShadowBias = 0.000002f;
    private float directionalLightShadowBleedReduction = 0.4f;

    private final ShaderProgramResource samplePointLightShader;
    private int samplePointLightMvp;
    private int samplePointLightPositionXform;
    private int samplePointLightTexCoordXform;
    private int samplePointLightModelTransformInverse;
    private int samplePointLightPosition;
    private int samplePointLightProperties;
    private int samplePointLightRange;
    private int samplePointLightColor;
    private int samplePointLightShadowBias;
    /**
     * Same scaling as the directional bias: the default 0.00002 is exposed as 0.2 by
     * getPointLightShadowBias.
     */
    private float pointLightShadowBias = 0.00002f;
    private float pointLightShadowBleedReduction = 0.4f;

    private final ShaderProgramResource samplePointLightNoShadowShader;
    private int samplePointLightNoShadowMvp;
    private int samplePointLightNoShadowPositionXform;
    private int samplePointLightNoShadowTexCoordXform;
    private int samplePointLightNoShadowModelTransformInverse;
    private int samplePointLightNoShadowPosition;
    private int samplePointLightNoShadowProperties;
    private int samplePointLightNoShadowColor;

    private final RenderTarget shadowEffectSpritesRenderTarget;
    private final ShaderProgramResource shadowEffectSpritesShader;
    private int shadowEffectSpritesShaderMvp;

    private final RenderTarget fogOfWarRenderTarget;
    private final ShaderProgramResource fogOfWarShader;
    private int fogOfWarShaderMvp;
    @AutoDispose
    private final VoxelSprite2DBatch fogOfWarSpriteBatch;

    private final RenderTarget uiInSceneRenderTarget;
    private final ShaderProgramResource uiInScenePrepassShader;
    private final ShaderProgramResource uiInSceneSpritesShader;
    private final ShaderProgramResource uiInSceneShader;
    private int uiInScenePrepassMvp;
    private int uiInScenePrepassTexCoordXform;
    private int uiInSceneSpritesShaderMvp;
    private int uiInSceneSpritesTextureSlot;
    private int uiInSceneShaderMvp;
    @AutoDispose
    private final VoxelSprite2DBatch uiInSceneSpriteBatch;
    private final SynchronizedStage uiInSceneStage;

    private final RenderTarget uiInSceneOutlinesRenderTarget;
    private final ShaderProgramResource uiInSceneOutlinesShader;
    private int uiInSceneOutlinesShaderMvp;
    private int uiInSceneOutlinesTextureSlot;

    private final RenderTarget uiInSceneOutlinesPostprocessRenderTarget;
    private final ShaderProgramResource uiInSceneOutlinesPostprocessShader;
    private int uiInSceneOutlinesPostprocessMvp;
    private int uiInSceneOutlinesPostprocessTexCoordXform;

    private final ShaderProgramResource compositionShader;
    private int compositionMvp;
    private int compositionPositionXform;
    private int compositionTexCoordXform;
    private int compositionPaletteRampSizeUniform;
    private int compositionPaletteRampStepUniform;
    private int compositionPropertiesUniform;
    private int compositionEffectPropertiesUniform;
    private int compositionClearColorUniform;
    /**
     * Sent to the composition shader as u_paletteRampStep; read and written through the public
     * getter and setter.
     */
    private float compositonPaletteRampSteps = 512.0f;

    private final ShaderProgramResource effectSpritesShader;
    private int effectSpritesShaderMvp;
    @AutoDispose
    private final VoxelSprite2DBatch effectSpriteBatch;

    private final RenderTarget uiGameRenderTarget;
    private final SynchronizedStage uiGameStage;

    private final ShaderProgramResource presentScreenShader;
    private final OrthographicCamera presentCamera;
    private int presentTexScaleUniform;
    private int presentMvpUniform;
    /**
     * Locations of u_sampleProperties0 to 3, handed together to
     * GraphicsScene.setupPresentProperties in the present pass.
     */
    private int[] presentSampleProperties = new int[4];
    @AutoDispose
    private final ScreenQuad presentQuad;

    private final ShaderProgramResource presentSlidesShader;
    private int presentSlidesTexScaleUniform;
    private int presentSlidesMvpUniform;
    private int presentSlidesBlendPropertiesUniform;

    /**
     * Fixed state objects reused by every pass, so switching state only hands renderState a
     * prebuilt value instead of allocating one per frame.
     */
    private final RenderState.Blend blendNone = new RenderState.Blend(false, GL30.GL_ONE, GL30.GL_ZERO, 0, 0);
    private final RenderState.Blend blendAlpha = new RenderState.Blend(true, GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA, 0, 0);
    private final RenderState.Blend blendAdditive = new RenderState.Blend(true, GL30.GL_SRC_ALPHA, GL30.GL_ONE, 0, 0);
    /**
     * With GL_FUNC_REVERSE_SUBTRACT and factors SRC_ALPHA and ONE the result is dst - src *
     * srcAlpha, which the fog-of-war areas and the point-light accumulation use to take light or
     * visibility away from what is already stored.
     */
    private final RenderState.Blend blendReverseSubtract = new RenderState.Blend(true, GL30.GL_SRC_ALPHA, GL30.GL_ONE, 0, 0, GL30.GL_FUNC_REVERSE_SUBTRACT);
    /**
     * Source color is multiplied by the destination color and the destination is kept in
     * proportion to 1 - srcAlpha, which gives a multiply effect; setEffectSpritesBlendMode picks
     * it for EffectSpriteBlendMode.Multiply.
     */
    private final RenderState.Blend blendPreMultipliedAlpha = new RenderState.Blend(true, GL30.GL_DST_COLOR, GL30.GL_ONE_MINUS_SRC_ALPHA, 0, 0);
    /**
     * Color blends with ordinary alpha, while the last two factors give the alpha channel its own
     * SRC_ALPHA, ONE pair so UI alpha builds up; renderGameUI also applies it to the stage batch.
     */
    private final RenderState.Blend blendAlphaAddAlpha = new RenderState.Blend(true, GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA, GL30.GL_SRC_ALPHA, GL30.GL_ONE);
    private final RenderState.Cull cullNone = new RenderState.Cull(false, GL30.GL_BACK);
    private final RenderState.Cull cullBack = new RenderState.Cull(true, GL30.GL_BACK);
    private final RenderState.Depth depthNone = new RenderState.Depth(false, false, GL30.GL_ALWAYS);
    /**
     * GL_GREATER passes only fragments farther away than the stored depth, which the in-scene UI
     * uses to draw the parts of floor markers and tints that are hidden behind scene geometry.
     */
    private final RenderState.Depth depthTestGreater = new RenderState.Depth(true, false, GL30.GL_GREATER);
    private final RenderState.Depth depthTestLessEqual = new RenderState.Depth(true, false, GL30.GL_LEQUAL);
    private final RenderState.Depth depthWriteAlways = new RenderState.Depth(true, true, GL30.GL_ALWAYS);
    private final RenderState.Depth depthWriteLessEqual = new RenderState.Depth(true, true, GL30.GL_LEQUAL);
    /**
     * The stencil states pair with the light accumulation target, which is cleared to stencil
     * 0xFF; stencilWrite0 then writes 0 wherever the directional light pass draws.
     */
    private final RenderState.Stencil stencilOn = new RenderState.Stencil(true, 0xFF);
    private final RenderState.Stencil stencilOff = new RenderState.Stencil(false, 0xFF);
    private final RenderState.StencilOp stencilWrite0 =  new RenderState.StencilOp(GL30.GL_ALWAYS, 0, 0xFF, GL30.GL_KEEP, GL30.GL_KEEP, GL30.GL_REPLACE);
    private final RenderState.StencilOp stencilTest0 = new RenderState.StencilOp(GL30.GL_EQUAL, 0, 0xFF, GL30.GL_KEEP, GL30.GL_KEEP, GL30.GL_KEEP);


    /**
     * When false, the shadow-map, prepass and light-sampling passes are skipped; the accumulation
     * target is still cleared so composition reads it as black.
     */
    private boolean lightingEnabled = true;
    private final Vector3 directionalLightSampleParameters = new Vector3();

    /**
     * Gates the effect sprite pass and also chooses how renderColorPalette derives the clear
     * color.
     */
    private boolean effectSpritesEnabled = true;

    /**
     * Cycled by toggleRenderGameUIEnabled in declaration order. HideGameUI suppresses only the
     * game UI stage; HideAll also suppresses in-scene UI and its stage; GreenScreen draws
     * everything but passes 1 as the green-screen value to the present shader.
     */
    private enum GameUIRenderMode {
        Default,
        HideGameUI,
        HideAll,
        GreenScreen
    }

    private GameUIRenderMode gameUIRenderMode = GameUIRenderMode.Default;
    /**
     * Grid overlay alpha sent to the present shader; toggleRenderDebugGridALpha moves it through
     * 0, 0.5 and 1.
     */
    private float renderDebugGridAlpha = 0f;
    /**
     * While true, fog of war is not drawn and the game UI is hidden in render, and
     * renderPresentScreen is told not to allow smooth scrolling.
     */
    private boolean renderEditorUIEnabled = true;

    /**
     * Called after every composition pass with the scene type, while the composition target is
     * still bound and depth testing is off; defaults to a no-op.
     */
    private Consumer<GraphicsScenes> postRenderComposition = type -> {};
    /**
     * Holds a deferred capture that runs only after the Event scene's composition pass; see
     * captureEventSceneBuffers.
     */
    private CaptureListener captureEventScene = new CaptureListener(GraphicsScenes.Event);

    private boolean renderSlidesEnabled = false;
    private float renderSlidesAccumTime = 0f;
    /**
     * Seconds of input-free time before the slideshow starts, read once from
     * PulpHero.slidesWaitTime; a value of 0 or less keeps slides from ever being enabled.
     */
    private final float IDLE_WAIT_TIME_BEFORE_SLIDES;
    /**
     * Each slide period lasts SLIDE_WAIT_TIME seconds, and the cross-fade to the next slide takes
     * the first SLIDE_BLEND_TIME seconds of a period.
     */
    private static final float SLIDE_WAIT_TIME = 6.25f;
    private static final float SLIDE_BLEND_TIME = 1.25f;


    /**
     * Looks up every shared render target and shader and registers after-load callbacks that fix
     * sampler units and cache uniform locations; until a program has loaded, its location fields
     * keep their default of 0.
     */
    GraphicsSceneRenderer() {
        this.renderState = new RenderState();

        for(int i = 0; i < 4; i++) {
            paletteRenderTargets[i] = MultiTargetFrameBuffer.create(MultiTargetFrameBuffer.Format.PixmapFormat, Pixmap.Format.RGB888, 1, 5, 256, false, false);
        }
        // The palette camera covers exactly one palette target, with its position at the target's
        // center, so the full-screen quad maps onto every palette texel.
        paletteCamera = new OrthographicCamera(paletteRenderTargets[0].getWidth(), paletteRenderTargets[0].getHeight());
        paletteCamera.position.set(paletteRenderTargets[0].getWidth() * 0.5f, paletteRenderTargets[0].getHeight() * 0.5f, 0);
        paletteCamera.update(false);
        paletteShader = Graphics.shaderPrograms.get("colorPalette");
        // Sampler units are set once here and reused each frame: palettes on unit 0 and the lookup
        // table on unit 1, matching the binds in renderColorPalette.
        paletteShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformMatrix("u_projTrans", paletteCamera.combined);
            program.setUniformi("u_palettes", 0);
            program.setUniformi("u_palettesLookup", 1);
            paletteBlendUniform = program.getUniformLocation("u_palettesBlend");
            paletteGlobalBlendUniform = program.getUniformLocation("u_palettesGlobalBlend");
            program.end();
        });

        geometryRenderTarget = Graphics.renderTargets.get("geometry");
        geometryShader = Graphics.shaderPrograms.get("geometryScene");
        geometrySpriteShader = Graphics.shaderPrograms.get("geometrySprites");
        geometryMeshShader = Graphics.shaderPrograms.get("geometryMeshes");
        geometryShader.consumeProgramAfterLoad(program -> {
            geometryShaderMvp = program.getUniformLocation("u_mvp");
        });
        geometrySpriteShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            program.setUniformi("u_normals", 1);
            program.setUniformi("u_depth", 2);
            geometrySpriteShaderMvp = program.getUniformLocation("u_mvp");
            geometrySpriteTextureSlot = program.getUniformLocation("u_texture");
            geometrySpriteNormalsSlot = program.getUniformLocation("u_normals");
            geometrySpriteDepthSlot = program.getUniformLocation("u_depth");
            program.end();
        });
        geometryMeshShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            geometryMeshMvp = program.getUniformLocation("u_mvp");
            geometryMeshMvpShadow = program.getUniformLocation("u_mvpShadow");
            geometryMeshNormalTransform = program.getUniformLocation("u_normalTransform");
            geometryMeshTextureSlot = program.getUniformLocation("u_texture");
            program.end();
        });

        geometrySpriteBatch = new VoxelSprite2DBatch(2048, 21);
        directionalLightShader = Graphics.shaderPrograms.get("directionalLight");
        directionalLightShader.consumeProgramAfterLoad(program -> {
            directionalLightShaderMvp = program.getUniformLocation("u_mvp");
            directionalLightShaderModelTransform = program.getUniformLocation("u_modelTransform");
            directionalLightShadowIdsUniform = program.getUniformLocation("u_shadowIds");
        });
        pointLightShader = Graphics.shaderPrograms.get("pointLight");
        pointLightShader.consumeProgramAfterLoad(program -> {
            pointLightMvp = program.getUniformLocation("u_mvp");
            pointLightModelTransform = program.getUniformLocation("u_modelTransform");
            pointLightPropertiesUniform = program.getUniformLocation("u_properties");
            pointLightShadowIdsUniform = program.getUniformLocation("u_shadowIds");
        });
        postprocessLightShader = Graphics.shaderPrograms.get("postprocessLight");
        postprocessLightShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_depthStatic", 0);
            program.setUniformi("u_depthSprites", 1);
            postprocessLightMvp = program.getUniformLocation("u_projTrans");
            postprocessLightTexCoordXform = program.getUniformLocation("u_texCoordTrans");
            program.end();
        });
        postprocessShadowIdShader = Graphics.shaderPrograms.get("postprocessShadowIds");
        postprocessShadowIdShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_depthStatic", 0);
            program.setUniformi("u_depthSprites", 1);
            program.setUniformi("u_shadowIdsStatic", 2);
            program.setUniformi("u_shadowIdsSprites", 3);
            postprocessShadowIdMvp = program.getUniformLocation("u_projTrans");
            postprocessShadowIdTexCoordXform = program.getUniformLocation("u_texCoordTrans");
            program.end();
        });
        prepassLightRenderTarget = Graphics.renderTargets.get("lightPrepass");
        samplePrepassLightShader = Graphics.shaderPrograms.get("lightPrepass");
        samplePrepassLightShader.consumeProgramAfterLoad(program -> {
            samplePrepassLightMvp = program.getUniformLocation("u_mvp");
            samplePrepassLightModelTransform = program.getUniformLocation("u_modelTransform");
        });
        accumulateLightRenderTarget = Graphics.renderTargets.get("lightAccumulation");
        sampleDirectionalLightShader = Graphics.shaderPrograms.get("sampleDirectionalLight");
        sampleDirectionalLightShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_worldPositions", 0);
            program.setUniformi("u_geometryNormals", 1);
            program.setUniformi("u_geometryDepthAndShadowId", 2);
            program.setUniformi("u_shadowMapDepth", 3);
            program.setUniformi("u_shadowMapShadowIds", 4);
            sampleDirectionalLightMvp = program.getUniformLocation("u_mvp");
            sampleDirectionalLightPositionXform = program.getUniformLocation("u_xyXform");
            sampleDirectionalLightTexCoordXform = program.getUniformLocation("u_uvXform");
            sampleDirectionalLightLightMv = program.getUniformLocation("u_mvLight");
            sampleDirectionalLightLightMvp = program.getUniformLocation("u_mvpLight");
            sampleDirectionalLightProperties = program.getUniformLocation("u_lightProperties");
            sampleDirectionalLightShadowBias = program.getUniformLocation("u_shadowBias");
            // Units 0 to 2 are bound per frame in renderLightAccumulation; units 3 and 4, the
            // shadow-map samplers, are not bound in this class.
            program.end();
        });
        samplePointLightShader = Graphics.shaderPrograms.get("samplePointLight");
        samplePointLightShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_worldPositions", 0);
            program.setUniformi("u_geometryNormals", 1);
            program.setUniformi("u_geometryDepthAndShadowId", 2);
            program.setUniformi("u_shadowMapDepth", 3);
            program.setUniformi("u_shadowMapShadowIds", 4);
            samplePointLightMvp = program.getUniformLocation("u_mvp");
            samplePointLightPositionXform = program.getUniformLocation("u_xyXform");
            samplePointLightTexCoordXform = program.getUniformLocation("u_uvXform");
            samplePointLightModelTransformInverse = program.getUniformLocation("u_modelTransformInverse");
            samplePointLightPosition = program.getUniformLocation("u_lightPosition");
            samplePointLightProperties = program.getUniformLocation("u_lightProperties");
            samplePointLightRange = program.getUniformLocation("u_lightRange");
            samplePointLightColor = program.getUniformLocation("u_lightColor");
            samplePointLightShadowBias = program.getUniformLocation("u_shadowBias");
            program.end();
        });
        samplePointLightNoShadowShader = Graphics.shaderPrograms.get("samplePointLightNoShadow");
        // The shadowless variant samples only world positions and normals, so it sets just units 0
        // and 1 and has no range or shadow-bias uniforms.
        samplePointLightNoShadowShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_worldPositions", 0);
            program.setUniformi("u_geometryNormals", 1);
            samplePointLightNoShadowMvp = program.getUniformLocation("u_mvp");
            samplePointLightNoShadowPositionXform = program.getUniformLocation("u_xyXform");
            samplePointLightNoShadowTexCoordXform = program.getUniformLocation("u_uvXform");
            samplePointLightNoShadowModelTransformInverse = program.getUniformLocation("u_modelTransformInverse");
            samplePointLightNoShadowPosition = program.getUniformLocation("u_lightPosition");
            samplePointLightNoShadowProperties = program.getUniformLocation("u_lightProperties");
            samplePointLightNoShadowColor = program.getUniformLocation("u_lightColor");
            program.end();
        });
        shadowEffectSpritesRenderTarget = Graphics.renderTargets.get("lightEffectSprites");
        shadowEffectSpritesShader = Graphics.shaderPrograms.get("shadowEffectSprites");
        shadowEffectSpritesShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            shadowEffectSpritesShaderMvp = program.getUniformLocation("u_mvp");
            program.end();
        });
        fogOfWarRenderTarget = Graphics.renderTargets.get("fogOfWar");
        fogOfWarShader = Graphics.shaderPrograms.get("fogOfWar");
        fogOfWarShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            fogOfWarShaderMvp = program.getUniformLocation("u_mvp");
            program.end();
        });
        fogOfWarSpriteBatch = new VoxelSprite2DBatch(2048, 6);
        uiInSceneRenderTarget = Graphics.renderTargets.get("uiInScene");
        uiInScenePrepassShader = Graphics.shaderPrograms.get("uiInScenePrepass");
        uiInScenePrepassShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_geometryDepth", 0);
            uiInScenePrepassMvp = program.getUniformLocation("u_projTrans");
            uiInScenePrepassTexCoordXform = program.getUniformLocation("u_texCoordTrans");
            program.end();
        });
        uiInSceneSpritesShader = Graphics.shaderPrograms.get("uiInSceneSprites");
        uiInSceneSpritesShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            uiInSceneSpritesShaderMvp = program.getUniformLocation("u_mvp");
            uiInSceneSpritesTextureSlot = program.getUniformLocation("u_texture");
            program.end();
        });
        uiInSceneShader = Graphics.shaderPrograms.get("uiInScene");
        uiInSceneShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            uiInSceneShaderMvp = program.getUniformLocation("u_mvp");
            program.end();
        });
        uiInSceneSpriteBatch = new VoxelSprite2DBatch(2048, 21);
        uiInSceneStage = Graphics.assets.sceneStage;
        uiInSceneOutlinesRenderTarget = Graphics.renderTargets.get("uiInSceneOutlines");
        uiInSceneOutlinesShader = Graphics.shaderPrograms.get("uiInSceneOutlines");
        uiInSceneOutlinesShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            uiInSceneOutlinesShaderMvp = program.getUniformLocation("u_mvp");
            uiInSceneOutlinesTextureSlot = program.getUniformLocation("u_texture");
            program.end();
        });
        uiInSceneOutlinesPostprocessRenderTarget = Graphics.renderTargets.get("uiInSceneOutlinesPostprocess");
        uiInSceneOutlinesPostprocessShader = Graphics.shaderPrograms.get("uiInSceneOutlinesPostprocess");
        uiInSceneOutlinesPostprocessShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_outlines", 0);
            uiInSceneOutlinesPostprocessMvp = program.getUniformLocation("u_projTrans");
            uiInSceneOutlinesPostprocessTexCoordXform = program.getUniformLocation("u_texCoordTrans");
            program.end();
        });

        compositionShader = Graphics.shaderPrograms.get("composition");
        // Units 0 to 14 must match the binds made in renderComposition; changing a unit here
        // without changing that method makes the shader sample the wrong target.
        compositionShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            program.setUniformi("u_normals", 1);
            program.setUniformi("u_palette", 2);
            program.setUniformi("u_fowPalette", 3);
            program.setUniformi("u_lightColor", 4);
            program.setUniformi("u_lightAccum", 5);
            program.setUniformi("u_fogOfWar", 6);
            program.setUniformi("u_uiTint", 7);
            program.setUniformi("u_uiColor", 8);
            program.setUniformi("u_outlines", 9);
            program.setUniformi("u_outlinesBase", 10);
            program.setUniformi("u_paletteExp", 11);
            program.setUniformi("u_fowPaletteExp", 12);
            program.setUniformi("u_worldPositions", 13);
            program.setUniformi("u_lightEffectSprites", 14);
            compositionMvp = program.getUniformLocation("u_mvp");
            compositionPositionXform = program.getUniformLocation("u_xyXform");
            compositionTexCoordXform = program.getUniformLocation("u_uvXform");
            compositionPaletteRampSizeUniform = program.getUniformLocation("u_paletteRampSize");
            compositionPaletteRampStepUniform = program.getUniformLocation("u_paletteRampStep");
            compositionPropertiesUniform = program.getUniformLocation("u_properties");
            compositionEffectPropertiesUniform = program.getUniformLocation("u_effectProperties");
            compositionClearColorUniform = program.getUniformLocation("u_clearColor");
            program.end();
        });
        effectSpritesShader = Graphics.shaderPrograms.get("effectSprites");
        effectSpritesShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            effectSpritesShaderMvp = program.getUniformLocation("u_mvp");
            program.end();
        });
        effectSpriteBatch = new VoxelSprite2DBatch(1024, 3);

        uiGameRenderTarget = Graphics.renderTargets.get("uiGame");
        // Sets the border color of color buffer 0 of the game UI target to cyan; the present pass
        // samples that buffer on unit 1.
        uiGameRenderTarget.setBorderColor(0, Color.CYAN);
        uiGameStage = Graphics.assets.uiStage;
        // Any input on the game UI stage resets the idle timer and leaves the slideshow.
        uiGameStage.setOnAnyInput(this::resetSlidesIdleTime);

        presentScreenShader = Graphics.shaderPrograms.get("presentScreen");
        presentCamera = new OrthographicCamera();
        presentQuad = new ScreenQuad();
        presentScreenShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            program.setUniformi("u_uiGame", 1);
            presentTexScaleUniform = program.getUniformLocation("u_texScale");
            presentMvpUniform = program.getUniformLocation("u_projTrans");
            presentSampleProperties[0] = program.getUniformLocation("u_sampleProperties0");
            presentSampleProperties[1] = program.getUniformLocation("u_sampleProperties1");
            presentSampleProperties[2] = program.getUniformLocation("u_sampleProperties2");
            presentSampleProperties[3] = program.getUniformLocation("u_sampleProperties3");
            program.end();
        });

        presentSlidesShader = Graphics.shaderPrograms.get("presentSlides");
        presentSlidesShader.consumeProgramAfterLoad(program -> {
            program.begin();
            program.setUniformi("u_texture", 0);
            program.setUniformi("u_blendTexture", 1);
            presentSlidesTexScaleUniform = program.getUniformLocation("u_texScale");
            presentSlidesMvpUniform = program.getUniformLocation("u_projTrans");
            presentSlidesBlendPropertiesUniform = program.getUniformLocation("u_blendProperties");
            program.end();
        });

        // Assigned last because the field is final and set once from the game's settings.
        IDLE_WAIT_TIME_BEFORE_SLIDES = PulpHero.slidesWaitTime;
    }

    @Override
    public void dispose() {
        AutoDisposer.dispose(this);
    }

    /**
     * Runs the full pass chain for one scene; every stage is wrapped in an OpenGL profiler sample.
     * The passes write and read shared targets in a fixed order: palette and geometry first, then
     * lights, fog and in-scene UI, then composition, which leaves its target bound for effect
     * sprites and the in-scene stage until renderInSceneUIStage unbinds it.
     */
    public void render(GraphicsScene scene, GraphicsSceneView view, boolean renderGameUI, boolean renderInSceneUI, EditorUIRenderer editorUIRenderer, float screenFadeAlpha) {
        try(Sample ignored = Graphics.profiler.sampleOpenGL("Scene")) {
            // Reset render state
            try(Sample ignored1 = Graphics.profiler.sampleOpenGL("Reset")) {
                renderState.reset();
                // Target set 0 is resized on every call; stages are resized only for Default
                // scenes, and the resize of targets is told to skip stages for Event scenes.
                resizeWindow(view.getWindowWidth(), view.getWindowHeight(), view.getPixelUpscales(), scene.type == GraphicsScenes.Default, scene.type != GraphicsScenes.Event);
            }

            // Slides take over the whole frame, so no scene pass and no final reset runs while
            // they are shown.
            if (renderSlidesEnabled) {
                renderPresentSlides(scene, view);
                return;
            }

            boolean skipRenderScene = scene.type.getSkipRender();
            // Each scene type owns its composition target, so an Event scene renders into a
            // different buffer from the Default scene.
            RenderTarget compositionRenderTarget = scene.type.compositionRenderTarget;
            if (!skipRenderScene) {
                // Render the scene normally
                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Palette")) {
                    renderColorPalette(scene);
                }
                try(Sample ignored1 = Graphics.profiler.sampleOpenGL("GeometryScene")) {
                    renderGeometryScene(scene);
                }

                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("DirectionalLights")) {
                    renderDirectionalLightMaps(scene, view);
                }
                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("PointLights")) {
                    renderPointLightMaps(scene);
                }
                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("PrepassLights")) {
                    renderLightPrepass(scene);
                }
                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("AccumulateLights")) {
                    renderLightAccumulation(scene, view);
                    renderShadowEffectSprites(scene);
                }
                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("FogOfWar")) {
                    // Fog of war is drawn only when the editor UI is off; otherwise its target is
                    // just cleared to black.
                    renderFogOfWar(!renderEditorUIEnabled, scene);
                }

                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("InSceneUI")) {
                    updateInSceneUI(scene);
                    renderInSceneUI(renderInSceneUI, scene);
                }

                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Composition")) {
                    renderComposition(scene, compositionRenderTarget);
                }

                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("EffectSprites")) {
                    renderEffectSprites(scene);
                }

                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("InSceneUI Stage")) {
                    renderInSceneUIStage(renderInSceneUI, compositionRenderTarget);
                }

                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("EditorSceneUI")) {
                    renderEditorScene(scene, compositionRenderTarget, editorUIRenderer);
                }
            } else {
                // When the scene type skips rendering, the composition target is neither cleared
                // nor redrawn, so the present pass shows whatever it last held while the in-scene
                // UI state still advances.
                updateInSceneUI(scene);
            }

            try (Sample ignored1 = Graphics.profiler.sampleOpenGL("GameUI")) {
                // The game UI is hidden while the editor UI is on; a fade alpha of 0 clears its
                // target to fully transparent.
                renderGameUI(renderGameUI && !renderEditorUIEnabled, 0);
            }

            // Present to backbuffer
            try(Sample ignored1 = Graphics.profiler.sampleOpenGL("PresentPass")) {
                renderPresentScreen(scene, compositionRenderTarget, view, screenFadeAlpha, !renderEditorUIEnabled);
            }
            try(Sample ignored1 = Graphics.profiler.sampleOpenGL("ResetEnd")) {
                renderState.reset();
            }
        }
    }

    /**
     * Presents a frame with no scene: clear colors become black, composition only clears its
     * target, and the game UI and present pass run as in render with a null scene.
     */
    public void renderEmpty(GraphicsScenes scenes, GraphicsSceneView view, boolean renderGameUI, float screenFadeAlpha) {
        try(Sample ignored = Graphics.profiler.sampleOpenGL("Scene")) {
            // Reset render state
            try(Sample ignored1 = Graphics.profiler.sampleOpenGL("Reset")) {
                renderState.reset();
                resizeWindow(view.getWindowWidth(), view.getWindowHeight(), view.getPixelUpscales(), scenes == GraphicsScenes.Default, scenes != GraphicsScenes.Event);
            }

            if (renderSlidesEnabled) {
                renderPresentSlides(null, view);
                return;
            }

            clearColors[0].set(Color.BLACK); clearColors[1].set(Color.BLACK);
            RenderTarget compositionRenderTarget = scenes.compositionRenderTarget;
            try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Composition")) {
                renderComposition(null, compositionRenderTarget);
            }

            try (Sample ignored1 = Graphics.profiler.sampleOpenGL("GameUI")) {
                renderGameUI(renderGameUI, 0);
            }

            // Present to backbuffer
            try(Sample ignored1 = Graphics.profiler.sampleOpenGL("PresentPass")) {
                renderPresentScreen(null, compositionRenderTarget, view, screenFadeAlpha, !renderEditorUIEnabled);
            }
            try(Sample ignored1 = Graphics.profiler.sampleOpenGL("ResetEnd")) {
                renderState.reset();
            }
        }
    }

    /**
     * Draws the editor canvas and editor stage, using presentCamera as set by the last render or
     * renderEmpty call; when the editor UI is disabled it resets state and draws nothing.
     */
    public void renderEditorUI(GraphicsScene scene, EditorUIRenderer editorUIRenderer, float alpha) {
        try (Sample ignored = Graphics.profiler.sampleOpenGL("EditorUI")) {
            try (Sample ignored1 = Graphics.profiler.sampleOpenGL("Reset")) {
                renderState.reset();
            }
            if (!renderEditorUIEnabled) {
                return;
            }
            try (Sample ignored1 = Graphics.profiler.sampleOpenGL("Canvas")) {
                scene.renderEditorUI(editorUIRenderer, presentCamera);
            }
            try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Stage")) {
                editorUIRenderer.renderUI(alpha);
            }
        }
    }

    /**
     * Both target sets are sized by integer division of the window size by their upscale factor.
     * For a 1920x1080 window with upscales {3, 2}, set 0 becomes 640x360 and set 1 becomes
     * 960x540; presentCamera gets 1920x1080, the set-0 size multiplied back.
     */
    private void resizeWindow(int newWidth, int newHeight, int[] renderUpscales, boolean resizeGameUIStage, boolean allowResizeStage) {
        int renderWidth = newWidth / renderUpscales[0];
        int renderHeight = newHeight / renderUpscales[0];
        Graphics.renderTargets.resize(0, renderWidth, renderHeight, false, allowResizeStage);
        if (resizeGameUIStage) {
            resizeInSceneUIStage(newWidth, newHeight, renderUpscales[0]);
        }
        // Multiplying back after the division drops any remainder: a 1000-wide window with upscale
        // 3 gives 333 render pixels and a camera width of 999.
        renderWidth *= renderUpscales[0]; renderHeight *= renderUpscales[0];

        presentCamera.viewportWidth = renderWidth;
        presentCamera.viewportHeight = renderHeight;
        presentCamera.position.set(renderWidth / 2f, renderHeight / 2f, 0);
        presentCamera.update(false);

        renderWidth = newWidth / renderUpscales[1];
        renderHeight = newHeight / renderUpscales[1];
        Graphics.renderTargets.resize(1, renderWidth, renderHeight, false, allowResizeStage);
        if (resizeGameUIStage) {
            resizeGameUIStage(newWidth, newHeight, renderUpscales[1]);
        }
    }

    /**
     * The viewport is updated, and the layouts re-laid out, only when the scaled screen size
     * changes, so unchanged sizes cost nothing per frame.
     */
    private void resizeGameUIStage(int newWidth, int newHeight, int upscale) {
        int renderWidth = newWidth / upscale;
        int renderHeight = newHeight / upscale;
        Viewport viewport = uiGameStage.getViewport();
        if(viewport.getScreenWidth() != renderWidth || viewport.getScreenHeight() != renderHeight) {
            viewport.update(renderWidth, renderHeight, true);
            if (Graphics.assets.uiLayout != null) Graphics.assets.uiLayout.resizeAll();
            if (Graphics.assets.uiLayoutDebug != null) Graphics.assets.uiLayoutDebug.resizeAll();
        }
        // When Cursors.initialize returns true, the system cursor is shown for every cursor mode
        // except Software.
        if (Cursors.initialize(upscale, PulpHero.settings.visuals.cursor)) {
            Graphics.utils.showCursor(PulpHero.settings.visuals.cursor != PulpHeroSettings.CursorMode.Software);
        }
    }

    private void resizeInSceneUIStage(int newWidth, int newHeight, int upscale) {
        int renderWidth = newWidth / upscale;
        int renderHeight = newHeight / upscale;
        Viewport viewport = uiInSceneStage.getViewport();
        // Unlike the game UI stage, this compares the viewport's world size rather than its screen
        // size with the scaled size.
        if(viewport.getWorldWidth() != renderWidth || viewport.getWorldHeight() != renderHeight) {
            viewport.update(renderWidth, renderHeight, true);
            if (Graphics.assets.uiSceneLayout != null) Graphics.assets.uiSceneLayout.resizeAll();
        }
    }

    /**
     * Fills the four palette targets by drawing a full-screen quad that blends a source and a
     * target palette by paletteBlend.alpha, then derives clearColors from the palette's
     * clear-color entry. All of this runs inside the callback given to scene.renderColorPalette.
     */
    private void renderColorPalette(GraphicsScene scene) {
        renderState.set(blendNone);
        renderState.set(cullNone);
        renderState.set(depthWriteAlways);

        scene.renderColorPalette(paletteBlend -> {
            for(int i = 0; i < 4; i++) {
                final int index = i;
                paletteRenderTargets[i].begin();
                // Each palette target is cleared to opaque magenta before its quad is drawn.
                Gdx.gl30.glClearColor(1.f, 0.f, 1.f, 1.f);
                Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT);
                paletteShader.consumeProgram(0, program -> {
                    program.begin();
                    Graphics.assets.palettes.bind(0);
                    Graphics.assets.palettesLookup.bind(1);
                    int srcId; int dstId;
                    // Index 0 uses the base source and target, 1 the fog-of-war pair, 2 the "Exp"
                    // pair and 3 the fog-of-war "Exp" pair; the ids reach the shader as the first
                    // two components of u_palettesBlend.
                    switch(index) {
                        case 1: {
                            srcId = paletteBlend.fowSource.getId();
                            dstId = paletteBlend.fowTarget.getId();
                        } break;
                        case 2: {
                            srcId = paletteBlend.sourceExp.getId();
                            dstId = paletteBlend.targetExp.getId();
                        } break;
                        case 3: {
                            srcId = paletteBlend.fowSourceExp.getId();
                            dstId = paletteBlend.fowTargetExp.getId();
                        } break;
                        default: {
                            srcId = paletteBlend.source.getId();
                            dstId = paletteBlend.target.getId();
                        }
                    }
                    program.setUniformf(paletteBlendUniform, srcId, dstId, paletteBlend.alpha, 0.f);
                    scene.setPaletteGlobalBlendParameters(program, paletteGlobalBlendUniform);
                    presentQuad.render();
                    program.end();
                });
                paletteRenderTargets[i].end();
            }

            // Derive the clear color from the palette's clear color entry
            int clearColorIndex = ColorRampPalette.getClearColorIndex();
            // With effect sprites on, the blend value is the sum of the first two
            // directional-light sample parameters; with them off, the clear entry of the source
            // palette's last ramp is used and copied to both clear colors.
            if (effectSpritesEnabled) {
                scene.sampleDirectionalLightParameters(directionalLightSampleParameters);
                float blendValue = directionalLightSampleParameters.x + directionalLightSampleParameters.y;
                paletteBlend.blendColor(clearColors[0], clearColorIndex, clearColorIndex, blendValue);
            } else {
                Color.rgba8888ToColor(clearColors[0], paletteBlend.source.lookupColor(paletteBlend.source.getNumRamps() - 1, clearColorIndex));
                clearColors[1].set(clearColors[0]);
            }
        });
    }

    /**
     * Fills the geometry target's three color buffers and depth; the composition, light-sampling
     * and in-scene UI passes read them afterwards.
     */
    private void renderGeometryScene(GraphicsScene scene) {
        geometryRenderTarget.bind();

        renderState.set(blendNone);
        renderState.set(cullBack);
        renderState.set(depthWriteAlways);
        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Clear")) {
            // Buffer 2 is cleared to 1 in red, the same value the depth buffer is cleared to, so
            // pixels with no geometry read as far depth. Buffer 0 is cleared to alpha 0 like the
            // static scene; only sprites and meshes write full alpha (the sprite mesh builder cuts by it).
            geometryRenderTarget.clearColorBuffer(Color.CLEAR, 0);
            geometryRenderTarget.clearColorBuffer(Color.GRAY, 1);
            geometryRenderTarget.clearColorBuffer(1f, 0f, 0f, 1f, 2);
            geometryRenderTarget.clearDepthBuffer(1f);
        }

        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Static")) {
            // Render static scene objects
            geometryShader.consumeProgram(0, program -> {
                program.begin();
                scene.renderTopologyMeshInstances(program, geometryShaderMvp);
                program.end();
            });
        }

        // Render sprites
        renderState.set(cullNone);
        renderState.set(depthWriteLessEqual);

        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Sprites")) {
            geometrySpriteShader.consumeProgram(0, program -> {
                program.begin();
                scene.renderTopologySpriteInstances(program, geometrySpriteShaderMvp, geometrySpriteTextureSlot, geometrySpriteNormalsSlot, geometrySpriteDepthSlot, geometrySpriteBatch);
                program.end();
            });
        }

        // Finally render triangle meshes
        renderState.set(cullBack);

        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Meshes")) {
            geometryMeshShader.consumeProgram(0, program -> {
                program.begin();
                scene.renderTopologyTriangleMeshInstances(program, geometryMeshMvp, geometryMeshMvpShadow, geometryMeshNormalTransform, geometryMeshTextureSlot);
                program.end();
            });
        }

        geometryRenderTarget.unbind();
    }

    /**
     * Renders the directional light's shadow maps, then runs two full-screen post-process passes
     * over them: mode 0 for depth and mode 1 for shadow ids, per the profiler labels.
     */
    private void renderDirectionalLightMaps(GraphicsScene scene, GraphicsSceneView view) {
        if (!lightingEnabled) return;
        // The present pass enables the scissor test and leaves it on, so it is switched off here
        // before drawing shadow maps sized differently from the screen.
        Gdx.gl30.glDisable(GL30.GL_SCISSOR_TEST);
        renderState.set(blendNone);
        renderState.set(cullBack);
        renderState.set(depthWriteLessEqual);

        try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Render")) {
            directionalLightShader.consumeProgram(0, program -> {
                program.begin();
                scene.renderDirectionalLight(view, program, directionalLightShaderMvp, directionalLightShaderModelTransform,
                        directionalLightShadowIdsUniform, cullBack.getMode());
                program.end();
            });
        }

        // Depth is turned off for the post-process passes, which draw full-screen quads over the
        // shadow maps.
        renderState.set(depthNone);

        try (Sample ignored2 = Graphics.profiler.sampleOpenGL("PostProcess Depth")) {
            postprocessLightShader.consumeProgram(0, program -> {
                program.begin();
                program.setUniformf(postprocessLightTexCoordXform, 0.f, 0.f, 1.f, 1.f);
                scene.postprocessDirectionalLight(view, program, postprocessLightMvp, presentQuad, 0);
                program.end();
            });
        }

        try (Sample ignored2 = Graphics.profiler.sampleOpenGL("PostProcess IDs")) {
            postprocessShadowIdShader.consumeProgram(0, program -> {
                program.begin();
                program.setUniformf(postprocessShadowIdTexCoordXform, 0.f, 0.f, 1.f, 1.f);
                scene.postprocessDirectionalLight(view, program, postprocessShadowIdMvp, presentQuad, 1);
                program.end();
            });
        }
    }

    private void renderPointLightMaps(GraphicsScene scene) {
        if (!lightingEnabled) return;
        Gdx.gl30.glDisable(GL30.GL_SCISSOR_TEST);
        // Lights are sorted with the settings' light value before any are drawn; the post-process
        // passes run only when at least one visible light casts shadows.
        scene.sortPointLights(PulpHero.settings.visuals.lights);
        boolean needRenderShadowMaps = scene.hasShadowCastingPointLights();

        renderState.set(blendNone);
        renderState.set(cullBack);
        renderState.set(depthWriteLessEqual);

        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Render")) {
            pointLightShader.consumeProgram(0, program -> {
                program.begin();
                scene.renderPointLights(program, pointLightMvp, pointLightModelTransform, pointLightPropertiesUniform,
                        pointLightShadowIdsUniform, cullBack.getMode());
                program.end();
            });
        }

        renderState.set(depthNone);
        if (needRenderShadowMaps) {
            try (Sample ignored2 = Graphics.profiler.sampleOpenGL("PostProcess Depth")) {
                postprocessLightShader.consumeProgram(0, program -> {
                    program.begin();
                    scene.postprocessPointLights(program, postprocessLightMvp, postprocessLightTexCoordXform, presentQuad, 0);
                    program.end();
                });
            }

            try (Sample ignored2 = Graphics.profiler.sampleOpenGL("PostProcess IDs")) {
                postprocessShadowIdShader.consumeProgram(0, program -> {
                    program.begin();
                    scene.postprocessPointLights(program, postprocessShadowIdMvp, postprocessShadowIdTexCoordXform, presentQuad, 1);
                    program.end();
                });
            }
        }
    }

    /**
     * Draws shadow meshes and sprite instances into the prepass target's two buffers, which start
     * black; its buffer 0 is later sampled as u_worldPositions by the light-sampling and
     * composition shaders.
     */
    private void renderLightPrepass(GraphicsScene scene) {
        if (!lightingEnabled) return;

        prepassLightRenderTarget.bind();

        renderState.set(blendNone);
        renderState.set(cullBack);
        renderState.set(depthWriteLessEqual);
        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Clear")) {
            prepassLightRenderTarget.clearColorBuffer(Color.BLACK, 0);
            prepassLightRenderTarget.clearColorBuffer(Color.BLACK, 1);
            prepassLightRenderTarget.clearDepthBuffer(1f);
        }

        try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Sample")) {
            samplePrepassLightShader.consumeProgram(0, program -> {
                program.begin();
                try (Sample ignored3 = Graphics.profiler.sampleOpenGL("Meshes")) {
                    scene.renderShadowMeshInstances(program, samplePrepassLightMvp, samplePrepassLightModelTransform);
                }
                try (Sample ignored3 = Graphics.profiler.sampleOpenGL("Sprites")) {
                    // A uniform location of -1 is ignored by GL, so passing it skips setting that
                    // uniform for the sprite instances.
                    scene.renderShadowSpriteInstances(program, samplePrepassLightMvp, samplePrepassLightModelTransform, -1, cullBack.getMode());
                }
                program.end();
            });
        }

        prepassLightRenderTarget.unbind();
    }

    /**
     * Clears the accumulation target even when lighting is disabled, so composition then reads
     * black light buffers. The directional light is sampled first with stencil writes, then point
     * lights with reverse-subtract blending, and the shadowed and shadowless point lights use
     * separate shaders.
     */
    private void renderLightAccumulation(GraphicsScene scene, GraphicsSceneView view) {
        accumulateLightRenderTarget.bind();

        renderState.set(blendNone);
        renderState.set(cullBack);
        renderState.set(depthWriteLessEqual);
        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Clear")) {
            accumulateLightRenderTarget.clearColorBuffer(Color.BLACK, 0);
            accumulateLightRenderTarget.clearColorBuffer(Color.BLACK, 1);
            accumulateLightRenderTarget.clearDepthStencilBuffer(1.0f, 0xFF);
        }
        if (!lightingEnabled) return;

        renderState.set(stencilOn);
        renderState.set(stencilWrite0);

        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("SampleDirectionalLights")) {
            sampleDirectionalLightShader.consumeProgram(0, program -> {
                program.begin();
                // Unit 0 gets the prepass world positions, unit 1 geometry normals and unit 2
                // geometry buffer 2, matching the sampler units set in the constructor.
                prepassLightRenderTarget.bindColorBuffer(0, 0);
                geometryRenderTarget.bindColorBuffer(1, 1);
                geometryRenderTarget.bindColorBuffer(2, 2);
                program.setUniformf(sampleDirectionalLightPositionXform, 0, 0, 1, 1);
                // Texture coordinates are scaled by the target's percental width and height, so
                // only the used part of a target larger than the render size is sampled.
                program.setUniformf(sampleDirectionalLightTexCoordXform, 0, 0, prepassLightRenderTarget.getPercentalWidth(), prepassLightRenderTarget.getPercentalHeight());
                program.setUniformf(sampleDirectionalLightShadowBias, directionalLightShadowBias, directionalLightShadowBleedReduction);
                scene.sampleDirectionalLight(view, program, sampleDirectionalLightMvp, sampleDirectionalLightLightMv, sampleDirectionalLightLightMvp,
                        sampleDirectionalLightProperties, presentQuad);
                program.end();
            });
        }

        renderState.set(blendReverseSubtract);
        renderState.set(cullNone);
        renderState.set(depthNone);
        renderState.set(stencilOff);

        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("SamplePointLights")) {
            // Shadow casting point lights
            if (scene.getNumberOfVisiblePointLights(true) > 0) {
                samplePointLightShader.consumeProgram(0, program -> {
                    program.begin();
                    prepassLightRenderTarget.bindColorBuffer(0, 0);
                    geometryRenderTarget.bindColorBuffer(1, 1);
                    geometryRenderTarget.bindColorBuffer(2, 2);
                    program.setUniformf(samplePointLightTexCoordXform, 0, 0, prepassLightRenderTarget.getPercentalWidth(), prepassLightRenderTarget.getPercentalHeight());
                    program.setUniformf(samplePointLightShadowBias, pointLightShadowBias, pointLightShadowBleedReduction);
                    scene.samplePointLights(program, true, samplePointLightMvp, samplePointLightModelTransformInverse,
                            samplePointLightPosition, samplePointLightProperties, samplePointLightRange, samplePointLightColor,
                            presentQuad, samplePointLightPositionXform);
                    program.end();
                });
            }

            // Point lights without shadows
            if (scene.getNumberOfVisiblePointLights(false) > 0) {
                samplePointLightNoShadowShader.consumeProgram(0, program -> {
                    program.begin();
                    prepassLightRenderTarget.bindColorBuffer(0, 0);
                    geometryRenderTarget.bindColorBuffer(1, 1);
                    program.setUniformf(samplePointLightNoShadowTexCoordXform, 0, 0, prepassLightRenderTarget.getPercentalWidth(), prepassLightRenderTarget.getPercentalHeight());
                    // The shadowless shader has no range uniform, so -1 is passed and GL ignores
                    // it.
                    scene.samplePointLights(program, false, samplePointLightNoShadowMvp, samplePointLightNoShadowModelTransformInverse,
                            samplePointLightNoShadowPosition, samplePointLightNoShadowProperties, -1, samplePointLightNoShadowColor,
                            presentQuad, samplePointLightNoShadowPositionXform);
                    program.end();
                });
            }
        }

        accumulateLightRenderTarget.unbind();
    }

    /**
     * Clears the light-effect-sprite target to black and lets the scene draw into it with the
     * shared effect batch and the same blend switching as the effect sprite pass; composition
     * samples it on unit 14.
     */
    private void renderShadowEffectSprites(GraphicsScene scene) {
        shadowEffectSpritesRenderTarget.bind();
        try (Sample ignored = Graphics.profiler.sampleOpenGL("ClearSprites")) {
            shadowEffectSpritesRenderTarget.clearColorBuffers(Color.BLACK);
        }

        renderState.set(cullNone);
        renderState.set(depthNone);
        try (Sample ignored = Graphics.profiler.sampleOpenGL("RenderSprites")) {
            scene.renderShadowEffectSprites(shadowEffectSpritesShader, shadowEffectSpritesShaderMvp, effectSpriteBatch, this::setEffectSpritesBlendMode);
        }
        shadowEffectSpritesRenderTarget.unbind();
    }

    /**
     * The target is cleared to black on every call; with enable false that clear is its only
     * content. Fog is built up additively, and fog-of-war areas then subtract from it with
     * reverse-subtract blending.
     */
    private void renderFogOfWar(boolean enable, GraphicsScene scene) {
        fogOfWarRenderTarget.bind();
        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Clear")) {
            fogOfWarRenderTarget.clearColorBuffers(Color.BLACK);
        }

        if (enable) {
            renderState.set(cullBack);
            renderState.set(depthNone);

            try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Render")) {
                fogOfWarShader.consumeProgram(0, program -> {
                    program.begin();

                    // Accumulate fog of war additively
                    renderState.set(blendAdditive);
                    scene.renderFogOfWar(program, fogOfWarShaderMvp, fogOfWarSpriteBatch);

                    // Fog of war areas are blended with reverse subtraction
                    renderState.set(blendReverseSubtract);
                    scene.renderFogOfWarAreas(program, fogOfWarShaderMvp, fogOfWarSpriteBatch);
                    program.end();
                });
            }
        }
        fogOfWarRenderTarget.unbind();
    }

    private void updateInSceneUI(GraphicsScene scene) {
        scene.updateInSceneUI();
    }

    /**
     * Builds the in-scene UI color and tint buffers, then always draws object outlines and
     * post-processes them into a second target; HideAll or enable false replaces the UI part with
     * a clear to transparent and far depth.
     */
    private void renderInSceneUI(boolean enable, GraphicsScene scene) {
        enable = enable && gameUIRenderMode != GameUIRenderMode.HideAll;
        uiInSceneRenderTarget.bind();

        renderState.set(depthWriteAlways);
        if (!enable) {
            try (Sample ignored = Graphics.profiler.sampleOpenGL("Clear")) {
                uiInSceneRenderTarget.clearColorBuffers(0f, 0f, 0f, 0f);
                uiInSceneRenderTarget.clearDepthBuffer(1f);
            }
        }

        if (enable) {
            renderState.set(blendNone);
            renderState.set(cullNone);

            // With blending off and depthWriteAlways in effect, the full-screen prepass overwrites
            // every pixel in place of a clear, using geometry buffer 2 on unit 0 so the later
            // depth tests compare UI against scene depth.
            try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Prepass")) {
                uiInScenePrepassShader.consumeProgram(0, program -> {
                    program.begin();
                    geometryRenderTarget.bindColorBuffer(2, 0);
                    program.setUniformf(uiInScenePrepassTexCoordXform, 0, 0, uiInSceneRenderTarget.getPercentalWidth(), uiInSceneRenderTarget.getPercentalHeight());
                    scene.samplePostprocessScene(program, uiInScenePrepassMvp, presentQuad);
                    program.end();
                });
            }

            uiInSceneShader.consumeProgram(0, program -> {
                program.begin();
                Graphics.assets.uiSkin.getAtlas().getTextures().first().bind(0);
                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("UI Floor")) {
                    // Each floor layer is drawn twice: first its Hidden stage with GL_GREATER to
                    // cover parts behind geometry, then its normal stage with LEQUAL; the path
                    // layers use additive blending and the others none.
                    renderState.set(blendNone);
                    renderState.set(depthTestGreater);
                    scene.renderInSceneUI(program, uiInSceneShaderMvp,  uiInSceneSpriteBatch, GraphicsSceneUIStage.FloorHidden);
                    renderState.set(blendAdditive);
                    scene.renderInSceneUI(program, uiInSceneShaderMvp,  uiInSceneSpriteBatch, GraphicsSceneUIStage.FloorPathHidden);
                    renderState.set(blendNone);
                    scene.renderInSceneUI(program, uiInSceneShaderMvp,  uiInSceneSpriteBatch, GraphicsSceneUIStage.FloorOutlinesHidden);
                    renderState.set(depthTestLessEqual);
                    scene.renderInSceneUI(program, uiInSceneShaderMvp,  uiInSceneSpriteBatch, GraphicsSceneUIStage.Floor);
                    renderState.set(blendAdditive);
                    scene.renderInSceneUI(program, uiInSceneShaderMvp,  uiInSceneSpriteBatch, GraphicsSceneUIStage.FloorPath);
                    renderState.set(blendNone);
                    scene.renderInSceneUI(program, uiInSceneShaderMvp,  uiInSceneSpriteBatch, GraphicsSceneUIStage.FloorOutlines);
                }
                program.end();
            });

            uiInSceneSpritesShader.consumeProgram(0, program -> {
                program.begin();

                // Tints follow the same hidden-then-visible split; all object instances are drawn,
                // but sprite instances only when their tint alpha exceeds 0.01.
                renderState.set(depthTestGreater);
                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Tint Hidden")) {
                    scene.renderTopologyObjectInstances(program, uiInSceneSpritesShaderMvp, uiInSceneSpritesTextureSlot,
                            geometrySpriteBatch, ColorChannel.HiddenTint, -4, instance -> true);
                    scene.renderTopologySpriteInstances(program, uiInSceneSpritesShaderMvp, uiInSceneSpritesTextureSlot,
                            geometrySpriteBatch, ColorChannel.HiddenTint,
                            instance -> instance.getColor(ColorChannel.HiddenTint).a > 0.01f);
                }

                renderState.set(depthTestLessEqual);
                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Tint")) {
                    scene.renderTopologyObjectInstances(program, uiInSceneSpritesShaderMvp, uiInSceneSpritesTextureSlot,
                            geometrySpriteBatch, ColorChannel.Tint, -4, instance -> true);
                    scene.renderTopologySpriteInstances(program, uiInSceneSpritesShaderMvp, uiInSceneSpritesTextureSlot,
                            geometrySpriteBatch, ColorChannel.Tint,
                            instance -> instance.getColor(ColorChannel.Tint).a > 0.01f);
                }
                program.end();
            });

            uiInSceneShader.consumeProgram(0, program -> {
                program.begin();
                Graphics.assets.uiSkin.getAtlas().getTextures().first().bind(0);
                // Hover UI is drawn with depth testing off, so it shows on top of scene geometry.
                renderState.set(depthNone);
                try (Sample ignored2 = Graphics.profiler.sampleOpenGL("UI Hover")) {
                    scene.renderInSceneUI(program, uiInSceneShaderMvp,  uiInSceneSpriteBatch, GraphicsSceneUIStage.Hover);
                }
                program.end();
            });
        }
        uiInSceneRenderTarget.unbind();

        // Render outlines
        uiInSceneOutlinesRenderTarget.bind();
        renderState.set(cullNone);
        renderState.set(blendNone);
        renderState.set(depthWriteLessEqual);
        uiInSceneOutlinesRenderTarget.clearColorBuffers(Color.CLEAR);
        uiInSceneOutlinesRenderTarget.clearDepthBuffer(1f);
        try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Outlines")) {
            uiInSceneOutlinesShader.consumeProgram(0, program -> {
                program.begin();
                scene.renderTopologyObjectInstances(program, uiInSceneOutlinesShaderMvp, uiInSceneOutlinesTextureSlot,
                        geometrySpriteBatch, ColorChannel.Outline, -4, instance -> instance.getColor(ColorChannel.Outline).a > 0.f);
                scene.renderTopologySpriteInstances(program, uiInSceneOutlinesShaderMvp, uiInSceneOutlinesTextureSlot,
                        geometrySpriteBatch, ColorChannel.Outline, instance -> instance.getColor(ColorChannel.Outline).a > 0.f);
                program.end();
            });
        }
        uiInSceneOutlinesRenderTarget.unbind();
        uiInSceneOutlinesPostprocessRenderTarget.bind();

        renderState.set(blendNone);
        renderState.set(cullNone);
        renderState.set(depthNone);

        try (Sample ignored2 = Graphics.profiler.sampleOpenGL("Postprocess")) {
            uiInSceneOutlinesPostprocessShader.consumeProgram(0, program -> {
                program.begin();
                uiInSceneOutlinesRenderTarget.bindColorBuffer(0, 0);
                program.setUniformf(uiInSceneOutlinesPostprocessTexCoordXform, 0, 0,
                        uiInSceneOutlinesRenderTarget.getPercentalWidth(), uiInSceneOutlinesRenderTarget.getPercentalHeight());
                scene.samplePostprocessScene(program, uiInSceneOutlinesPostprocessMvp, presentQuad);
                program.end();
            });
        }

        uiInSceneOutlinesPostprocessRenderTarget.unbind();
    }

    /**
     * Clears the composition target to clearColors[0] and far depth, then samples every earlier
     * target through the composition shader. On success it returns with the target still bound for
     * the effect sprites, in-scene stage and editor passes; with a null scene it only clears and
     * unbinds.
     */
    private void renderComposition(GraphicsScene scene, RenderTarget compositionRenderTarget) {
        compositionRenderTarget.bind();

        renderState.set(blendNone);
        renderState.set(cullBack);
        renderState.set(depthWriteLessEqual);
        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Clear")) {
            compositionRenderTarget.clearColorBuffer(clearColors[0], 0);
            compositionRenderTarget.clearDepthStencilBuffer(1.0f, 0xFF);
        }

        if(scene == null) {
            compositionRenderTarget.unbind();
            return;
        }

        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Sample")) {
            compositionShader.consumeProgram(0, program -> {
                program.begin();
                // The binds fill units 0 to 14 in the order fixed by the constructor's setUniformi
                // calls; for example palette target 2 goes to unit 11 as u_paletteExp.
                geometryRenderTarget.bindColorBuffer(0, 0);
                geometryRenderTarget.bindColorBuffer(1, 1);
                paletteRenderTargets[0].getColorBufferTexture(0).bind(2);
                paletteRenderTargets[1].getColorBufferTexture(0).bind(3);
                scene.setColorPaletteUniforms(program, compositionPaletteRampSizeUniform);
                accumulateLightRenderTarget.bindColorBuffer(0, 4);
                accumulateLightRenderTarget.bindColorBuffer(1, 5);
                fogOfWarRenderTarget.bindColorBuffer(0, 6);
                uiInSceneRenderTarget.bindColorBuffer(0, 7);
                uiInSceneRenderTarget.bindColorBuffer(1, 8);
                uiInSceneOutlinesPostprocessRenderTarget.bindColorBuffer(0, 9);
                uiInSceneOutlinesRenderTarget.bindColorBuffer(0, 10);
                paletteRenderTargets[2].getColorBufferTexture(0).bind(11);
                paletteRenderTargets[3].getColorBufferTexture(0).bind(12);
                prepassLightRenderTarget.bindColorBuffer(0, 13);
                shadowEffectSpritesRenderTarget.bindColorBuffer(0, 14);
                program.setUniformf(compositionPositionXform, 0, 0, 1, 1);
                program.setUniformf(compositionTexCoordXform, 0, 0, geometryRenderTarget.getPercentalWidth(), geometryRenderTarget.getPercentalHeight());
                program.setUniformf(compositionPaletteRampStepUniform, compositonPaletteRampSteps);
                // The third component of u_properties carries the scene's accumulated time.
                program.setUniformf(compositionPropertiesUniform, 0, 0, scene.accumTime, 1);
                scene.setCompositionEffectParameters(program, compositionEffectPropertiesUniform);
                program.setUniformf(compositionClearColorUniform, clearColors[0]);
                scene.samplePostprocessScene(program, compositionMvp, presentQuad);
                program.end();
            });
        }

        // Runs a scheduled capture only when this is the Event scene, after the composition draw
        // and before postRenderComposition.
        captureEventScene.run(scene.type);

        // Depth testing is turned off before the callback, so anything it draws lands on top of
        // the composed image.
        renderState.set(depthNone);
        postRenderComposition.accept(scene.type);
    }

    private void renderEffectSprites(GraphicsScene scene) {
        if (effectSpritesEnabled) {
            renderState.set(cullNone);
            renderState.set(depthNone);
            scene.renderEffectSprites(effectSpritesShader, effectSpritesShaderMvp, effectSpriteBatch, this::setEffectSpritesBlendMode);
        }
    }

    /**
     * Additive maps to additive blending, Multiply to the destination-color blend, and every other
     * mode to ordinary alpha blending.
     */
    private void setEffectSpritesBlendMode(EffectSpriteBlendMode blendMode) {
        switch(blendMode) {
            case Additive:
                renderState.set(blendAdditive);
                break;
            case Multiply:
                renderState.set(blendPreMultipliedAlpha);
                break;
            default:
                renderState.set(blendAlpha);
        }
    }

    /**
     * Draws the in-scene stage on the composition target left bound by renderComposition, and
     * always unbinds that target, also when the stage is not drawn.
     */
    private void renderInSceneUIStage(boolean enable, RenderTarget compositionRenderTarget) {
        enable = enable && gameUIRenderMode != GameUIRenderMode.HideAll;
        if (enable) {
            renderState.set(blendNone);
            renderState.set(cullNone);
            renderState.set(depthWriteAlways);

            // Unit 0 is made active because earlier passes left other texture units active, and
            // the stage binds its textures on the active unit.
            Gdx.gl30.glActiveTexture(GL30.GL_TEXTURE0);
            uiInSceneStage.draw();
            // The stage changes GL state itself, so these use force rather than set, making the
            // values be applied again even if renderState's record already matches.
            renderState.force(blendNone);
            renderState.force(cullNone);
            renderState.force(depthNone);
        }
        compositionRenderTarget.unbind();
    }

    /**
     * Rebinds the composition target, which renderInSceneUIStage already unbound, so the editor
     * scene draws over the composed image; nothing is drawn without an editor renderer.
     */
    private void renderEditorScene(GraphicsScene scene, RenderTarget compositionRenderTarget, EditorUIRenderer editorUIRenderer) {
        if (editorUIRenderer == null) return;

        compositionRenderTarget.bind();
        renderState.set(blendNone);
        renderState.set(cullNone);
        renderState.set(depthWriteAlways);
        Gdx.gl30.glActiveTexture(GL30.GL_TEXTURE0);
        scene.renderEditorScene(editorUIRenderer);
        compositionRenderTarget.unbind();
    }

    /**
     * Clears the game UI target with alpha gameUIFadeAlpha and, when enabled, draws the UI stage
     * and cursor into it in pixel HDPI mode, restoring logical mode afterwards; the present pass
     * samples the result on unit 1.
     */
    private void renderGameUI(boolean enable, float gameUIFadeAlpha) {
        // Generate UI textures
        enable = enable && gameUIRenderMode != GameUIRenderMode.HideAll && gameUIRenderMode != GameUIRenderMode.HideGameUI;
        uiGameRenderTarget.bind();
        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Clear")) {
            uiGameRenderTarget.clearColorBuffer(0f, 0f, 0f, gameUIFadeAlpha, 0);
        }

        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Stage")) {
            if (enable) {
                HdpiUtils.setMode(HdpiMode.Pixels);
                renderState.set(blendAlphaAddAlpha);
                renderState.set(cullNone);
                renderState.set(depthNone);
                Gdx.gl30.glActiveTexture(GL30.GL_TEXTURE0);
                Batch batch = uiGameStage.getBatch();
                blendAlphaAddAlpha.set(batch);
                uiGameStage.draw();
                int mouseX = uiGameStage.screenToStageX(Gdx.input.getX());
                int mouseY = uiGameStage.screenToStageY(Gdx.input.getY());
                // The cursor's Y is flipped against the target height: with a 540-pixel target,
                // stage Y 0 becomes 539.
                Cursors.draw(batch, mouseX, uiGameRenderTarget.getHeight() - 1 - mouseY);
                HdpiUtils.setMode(HdpiMode.Logical);
            }
        }
        uiGameRenderTarget.unbind();
    }

    /**
     * Letterboxes the scaled composition into the window. Black bars are cleared with the scissor
     * first, then a scissor and viewport are set to the scaled area and one quad samples the
     * composition and game UI targets together.
     */
    private void renderPresentScreen(GraphicsScene scene, RenderTarget compositionRenderTarget, GraphicsSceneView view,
                                     float borderFadeAlpha, boolean allowSmoothScrolling) {
        // Present buffer to screen
        view.bindRenderTarget();

        renderState.set(blendNone);
        renderState.set(cullNone);
        renderState.set(depthNone);

        int unscaledScreenW = view.getScreenWidth();
        int unscaledScreenH = view.getScreenHeight();
        int pixelUpscale = view.getPixelUpscale(0);
        // With an upscale above 1 the scissor is shrunk by one upscale step. Screen 1920x1080,
        // render 640x360, upscale 3: viewport 1920x1080, scissor 1917x1077, left 1, right 2,
        // bottom 1, top 2, so the viewport starts one pixel in and the scissor trims its far edge.
        int expand = pixelUpscale > 1 ? pixelUpscale : 0;
        int viewportW = view.getRenderWidth() * pixelUpscale;
        int viewportH = view.getRenderHeight() * pixelUpscale;
        int scissorW = viewportW - expand;
        int scissorH = viewportH - expand;

        int pixelLeft, pixelRight, pixelBottom, pixelTop;
        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Scissor")) {
            Gdx.gl30.glEnable(GL30.GL_SCISSOR_TEST);
            pixelLeft = (unscaledScreenW - scissorW) / 2;
            // Any odd leftover pixel goes to the right and top bars, so left plus right always
            // equals the screen width minus the scissor width.
            pixelRight = unscaledScreenW - scissorW - pixelLeft;
            pixelBottom = (unscaledScreenH - scissorH) / 2;
            pixelTop = unscaledScreenH - scissorH - pixelBottom;
            Gdx.gl30.glClearColor(0, 0, 0, 1);
            if (pixelLeft > 0) {
                HdpiUtils.glScissor(0, 0, pixelLeft, unscaledScreenH);
                Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT);
            }
            if (pixelRight > 0) {
                HdpiUtils.glScissor(unscaledScreenW - pixelRight, 0, pixelRight, unscaledScreenH);
                Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT);
            }
            if (pixelBottom > 0) {
                HdpiUtils.glScissor(0, 0, unscaledScreenW, pixelBottom);
                Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT);
            }
            if (pixelTop > 0) {
                HdpiUtils.glScissor(0, unscaledScreenH - pixelTop, unscaledScreenW, pixelTop);
                Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT);
            }
            HdpiUtils.glScissor(pixelLeft, pixelBottom, scissorW, scissorH);
            HdpiUtils.glViewport(pixelLeft, pixelBottom, viewportW, viewportH);
        }

        try(Sample ignored2 = Graphics.profiler.sampleOpenGL("Sample")) {
            // The first argument is 1 instead of 0 when smooth scrolling is allowed.
            presentScreenShader.consumeProgram(allowSmoothScrolling ? 1 : 0, program -> {
                program.begin();
                program.setUniformf(presentTexScaleUniform,
                        compositionRenderTarget.getPercentalWidth(), compositionRenderTarget.getPercentalHeight(),
                        uiGameRenderTarget.getPercentalWidth(), uiGameRenderTarget.getPercentalHeight());
                program.setUniformMatrix(presentMvpUniform, presentCamera.combined);

                GraphicsScene.setupPresentProperties(scene, view.getPixelUpscales(), program, presentCamera, presentSampleProperties, borderFadeAlpha, 1.f,
                        gameUIRenderMode == GameUIRenderMode.GreenScreen ? 1.f : 0.f,
                        allowSmoothScrolling, renderDebugGridAlpha);

                compositionRenderTarget.bindColorBuffer(0, 0);
                uiGameRenderTarget.bindColorBuffer(0, 1);

                presentQuad.render();
                program.end();
            });
        }
        view.unbindRenderTarget();
        // The scissor is widened back to the full screen, but the scissor test is left enabled for
        // later draws.
        HdpiUtils.glScissor(0, 0, unscaledScreenW, unscaledScreenH);
    }

    /**
     * Shows the slideshow only for a null or Default scene; with no slides loaded nothing is
     * drawn. Time since the slideshow began picks two neighboring slides and a cross-fade factor.
     */
    private void renderPresentSlides(GraphicsScene scene, GraphicsSceneView view) {
        if (scene != null && scene.type != GraphicsScenes.Default) return;
        view.bindRenderTarget();
        presentSlidesShader.consumeProgram(0, program -> {
            Texture[] slides = Graphics.assets.slides;
            if (slides == null || slides.length == 0) return;
            // t stays 0 until SLIDE_WAIT_TIME - SLIDE_BLEND_TIME seconds after slides start. With
            // an idle wait of 30 s and 36 s of idle time: t = 1.0, idx = 0, blend = 1.0 / 1.25 =
            // 0.8, so slides 0 and 1 are bound.
            float t = Math.max(0.f, renderSlidesAccumTime - IDLE_WAIT_TIME_BEFORE_SLIDES - SLIDE_WAIT_TIME + SLIDE_BLEND_TIME);
            int idx = MathUtils.floor(t / SLIDE_WAIT_TIME);
            float blend = t - idx * SLIDE_WAIT_TIME;
            blend = Math.min(1.f, blend / SLIDE_BLEND_TIME);
            // Indices wrap around the slide array: with 3 slides, idx 4 binds slides 1 and 2.
            int idx0 = idx % slides.length;
            int idx1 = (idx0 + 1) % slides.length;

            program.begin();
            program.setUniformf(presentSlidesTexScaleUniform, 1.f, 1.f, 1.f, 1.f);
            program.setUniformMatrix(presentSlidesMvpUniform, presentCamera.combined);
            // The z component passes idx modulo 10, so it repeats every ten slide periods.
            program.setUniformf(presentSlidesBlendPropertiesUniform, t, blend, idx % 10, 0.f);

            slides[idx0].bind(0);
            slides[idx1].bind(1);
            presentQuad.render();

            program.end();
        });
        view.unbindRenderTarget();
    }

    // Configuration
    public void setLightingEnabled(boolean enable) {
        lightingEnabled = enable;
    }

    public void setEffectSpritesEnabled(boolean enable) {
        effectSpritesEnabled = enable;
    }

    public void setRenderEditorUIEnabled(boolean enable) {
        renderEditorUIEnabled = enable;
    }

    /**
     * Cycles Default, HideGameUI, HideAll, GreenScreen and back to Default.
     */
    public void toggleRenderGameUIEnabled() {
        GameUIRenderMode[] values = GameUIRenderMode.values();
        gameUIRenderMode = values[(gameUIRenderMode.ordinal() + 1) % values.length];
    }

    public void toggleRenderDebugGridALpha() {
        // Cycles the grid overlay through off, half and full alpha.
        renderDebugGridAlpha = (renderDebugGridAlpha + 0.5f) % 1.5f;
    }

    public void toggleRenderEditorUIEnabled() {
        renderEditorUIEnabled = !renderEditorUIEnabled;
    }

    public float getCompositonPaletteRampSteps() {
        return compositonPaletteRampSteps;
    }

    public void setCompositonPaletteRampSteps(float compositonPaletteRampSteps) {
        this.compositonPaletteRampSteps = compositonPaletteRampSteps;
    }

    /**
     * Returns the stored bias multiplied by 10000; the setter divides by the same factor, so a
     * round trip leaves the value unchanged.
     */
    public float getDirectionalLightShadowBias() {
        return directionalLightShadowBias * 10000.f;
    }

    public void setDirectionalLightShadowBias(float bias) {
        this.directionalLightShadowBias = bias / 10000.f;
    }

    public float getDirectionalLightShadowBleedReduction() {
        return directionalLightShadowBleedReduction;
    }

    public void setDirectionalLightShadowBleedReduction(float alpha) {
        this.directionalLightShadowBleedReduction = alpha;
    }

    public float getPointLightShadowBias() {
        return pointLightShadowBias * 10000.f;
    }

    public void setPointLightShadowBias(float bias) {
        this.pointLightShadowBias = bias / 10000.f;
    }

    public float getPointLightShadowBleedReduction() {
        return pointLightShadowBleedReduction;
    }

    public void setPointLightShadowBleedReduction(float alpha) {
        this.pointLightShadowBleedReduction = alpha;
    }

    public void consumeSceneUIStage(Consumer<SynchronizedStage> consumer) {
        consumer.accept(uiInSceneStage);
    }

    public void consumeGameUIStage(Consumer<SynchronizedStage> consumer) {
        consumer.accept(uiGameStage);
    }

    public void setPostRenderComposition(Consumer<GraphicsScenes> consumer) {
        this.postRenderComposition = consumer;
    }

    /**
     * Reads color buffer 0 of the Default scene's composition target into a new RGB888 pixmap of
     * the target's full size; the caller owns the returned pixmap.
     */
    public Pixmap captureCompositionBuffer() {
        RenderTarget compositionRenderTarget = GraphicsScenes.Default.compositionRenderTarget;
        int w = compositionRenderTarget.getWidth(), h = compositionRenderTarget.getHeight();
        Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGB888);
        RenderTarget.readColorBuffer(pixmap, compositionRenderTarget, 0);
        return pixmap;
    }

    public Pixmap captureBackbuffer() {
        int w = Gdx.graphics.getBackBufferWidth(), h = Gdx.graphics.getBackBufferHeight();
        // A pack alignment of 1 keeps rows tightly packed, since an RGB888 row of 3 bytes per
        // pixel need not be a multiple of 4 bytes; the rows arrive in GL's bottom-to-top order.
        Gdx.gl30.glPixelStorei(GL30.GL_PACK_ALIGNMENT, 1);
        Pixmap p = new Pixmap(w, h, Pixmap.Format.RGB888);
        ByteBuffer pixels = p.getPixels();
        Gdx.gl30.glReadPixels(0, 0, w, h, GL30.GL_RGB, GL30.GL_UNSIGNED_BYTE, pixels);
        return p;
    }

    /**
     * Reads the Default composition into the given pixmap, hands PixmapUtils.mask clearColors[0],
     * the color composition last cleared to, with the replacement color, lets a crop pass store
     * its bounds in rect, and returns a pixmap cropped to rect's origin and dimensions.
     */
    public Pixmap captureSnapshot(Pixmap pixmap, IntRectangle rect, Color replacementColor) {
        RenderTarget.readColorBuffer(pixmap, GraphicsScenes.Default.compositionRenderTarget, 0);
        PixmapUtils.mask(pixmap, 0.f, clearColors[0], replacementColor);
        PixmapUtils.crop(pixmap, true, false, true, true, 0.f, rect::set);
        return PixmapUtils.crop(pixmap, rect.orig.x, rect.orig.y, rect.dims.x, rect.dims.y);
    }

    /**
     * Wraps a DeferredRunnable so that its scheduled work runs only when run receives the scene
     * type it was made for.
     */
    private static class CaptureListener extends DeferredRunnable {
        private final GraphicsScenes type;

        private CaptureListener(GraphicsScenes type) {
            this.type = type;
        }

        private void run(GraphicsScenes type) {
            if (type == this.type) {
                execute();
            }
        }
    }

    @FunctionalInterface
    public interface CaptureHandler {
        void run(RenderTarget geometry, RenderTarget composition);
    }

    /**
     * The handler runs on a later Event-scene composition pass, receiving the geometry target and
     * the Event composition target while both still hold that frame's content.
     */
    public void captureEventSceneBuffers(CaptureHandler runnable) {
        captureEventScene.schedule(() -> runnable.run(geometryRenderTarget, GraphicsScenes.Event.compositionRenderTarget));
    }

    /**
     * Input listener for the game UI stage: leaves the slideshow, restores the arrow cursor if
     * slides were showing, zeroes the idle time and returns whether slides were showing.
     */
    private boolean resetSlidesIdleTime() {
        boolean prev = renderSlidesEnabled;
        if (prev) {
            Cursors.set(Cursors.ARROW);
        }
        renderSlidesEnabled = false;
        renderSlidesAccumTime = 0.f;
        return prev;
    }

    public void accumulateSlidesIdleTime(float deltaTime) {
        boolean prev = renderSlidesEnabled;
        renderSlidesAccumTime += deltaTime;
        // Slides turn on once idle time passes the wait time, and never when the wait time is 0 or
        // less; the wait cursor is set only on the frame they turn on.
        renderSlidesEnabled = renderSlidesAccumTime > IDLE_WAIT_TIME_BEFORE_SLIDES && IDLE_WAIT_TIME_BEFORE_SLIDES > 0.f;
        if (!prev && renderSlidesEnabled) {
            Cursors.set(Cursors.WAIT);
        }

        if (prev && PulpHero.rezzedDemoMode) {
            float resetTime = IDLE_WAIT_TIME_BEFORE_SLIDES + 20.f;
            // Fires on the single frame whose idle time crosses the reset point: with a 30 s wait
            // the point is 50 s, so a step from 49.98 to 50.01 signals a deferred return to the
            // main menu, and later frames do not.
            if (renderSlidesAccumTime - deltaTime < resetTime && renderSlidesAccumTime >= resetTime) {
                PulpHero.events.signal(e -> e.target = LevelScreenTarget.ReturnToMainMenu, ReturnToMenuEvent.class, EventHandler.SignalMode.DEFERRED);
            }
        }
    }
}
