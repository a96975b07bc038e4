/*
 * Debug window that shows one stage of the render pipeline at a time, stepped with the left and
 * right arrow keys. Each enum constant names a render target by the CRC32 of its id plus a texture
 * index; the directional light and point light shadow constants instead draw from the scene view's
 * shadow map or a point light of the default scene. create builds the batch and installs the key
 * handler, render draws the selection fitted to the window width, and the window title carries the
 * selection's name.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.resources.RenderTarget;

public class GraphicsDebugWindow extends GraphicsWindow {
    private SpriteBatch batch;
    private Viewport viewport;

    /**
     * Constants with an empty id are drawn by dedicated branches in render and never looked up by
     * name.
     */
    private enum RenderTargetOutput {
        GeometrySceneColor("geometry", 0),
        GeometrySceneNormals("geometry", 1),
        GeometrySceneDepth("geometry", 2),
        DirectionalLightShadowMapStatic("", 0),
        DirectionalLightShadowMapSprites("", 0),
        DirectionalLightPostprocessDepth("", 0),
        DirectionalLightPostprocessShadowIds("", 0),
        LightPrepassPosition("lightPrepass", 0),
        LightPrepassShadowId("lightPrepass", 1),
        LightAccumulationDiffuse("lightAccumulation", 0),
        LightAccumulationAmbient("lightAccumulation", 1),
        LightEffectSprites("lightEffectSprites", 0),
        FogOfWarMask("fogOfWar", 0),
        InSceneUITint("uiInScene", 0),
        InSceneUIColor("uiInScene", 1),
        InSceneUIOutlines("uiInSceneOutlines", 0),
        InSceneUIOutlinesPostprocess("uiInSceneOutlinesPostprocess", 0),
        Composition("composition", 0),
        GameUI("uiGame", 0),
        PointLightShadowMapsStatic("", 0),
        PointLightShadowMapsDynamic("", 0),
        ;

        private CRC32 name;
        private int index;

        RenderTargetOutput(String id, int index) {
            // Targets are looked up by the CRC32 of the id string, not the string itself.
            this.name = CRC32.calculateString(id);
            this.index = index;
        }

        RenderTargetOutput getNext() {
            // Wraps from the last constant to the first.
            return RenderTargetOutput.values()[(ordinal()+1) % RenderTargetOutput.values().length];
        }

        RenderTargetOutput getPrevious() {
            // Adding the length before subtracting 1 keeps the result non-negative, so ordinal 0
            // wraps to the last constant.
            return RenderTargetOutput.values()[(ordinal() + RenderTargetOutput.values().length - 1) % RenderTargetOutput.values().length];
        }

        RenderTarget getRenderTarget() {
            return Graphics.renderTargets.get(name);
        }
    }

    private RenderTargetOutput currentTargetOutput = RenderTargetOutput.GeometrySceneColor;
    /**
     * Which shadow-casting point light of the default scene the point light outputs show; 0 picks
     * the first.
     */
    private int currentPointLightShadowMapIndex = 0;


    @Override
    public void create() {
        Graphics.log.info("opening debug window ...");
        batch = new SpriteBatch(1024, Graphics.shaderPrograms.get("editorBatch").getProgram(0));
        viewport = new ScreenViewport();

        // setInputProcessor replaces whatever processor was installed; only the two arrow keys are
        // consumed.
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                switch (keycode) {
                    case Input.Keys.DPAD_LEFT:
                        currentTargetOutput = currentTargetOutput.getPrevious();
                        updateWindowTitle();
                        return true;
                    case Input.Keys.DPAD_RIGHT:
                        currentTargetOutput = currentTargetOutput.getNext();
                        updateWindowTitle();
                        return true;
                }
                return false;
            }
        });

        updateWindowTitle();
    }

    @Override
    public void dispose() {
        batch.dispose();
        Graphics.log.info("closing debug window ...");
    }

    @Override
    public void render() {
        Gdx.gl30.glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
        Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT);


        batch.begin();
        batch.setColor(Color.WHITE);
        batch.setProjectionMatrix(viewport.getCamera().combined);

        if (currentTargetOutput == RenderTargetOutput.DirectionalLightShadowMapStatic) {
            int width = viewport.getScreenWidth();
            // Draws a width-by-width square from half screen height plus half width downward,
            // centring it; e.g. 800x600 spans y 700 down to -100.
            Graphics.sceneView.directionalLightShadowMap.draw(0, batch, 0,viewport.getScreenHeight() / 2 + width / 2, width, -width);
        } else if (currentTargetOutput == RenderTargetOutput.DirectionalLightShadowMapSprites) {
            int width = viewport.getScreenWidth();
            Graphics.sceneView.directionalLightShadowMap.draw(1, batch, 0, viewport.getScreenHeight() / 2 + width / 2, width, -width);
        } else if (currentTargetOutput == RenderTargetOutput.DirectionalLightPostprocessDepth) {
            int width = viewport.getScreenWidth();
            Graphics.sceneView.directionalLightShadowMap.drawPostprocessBuffer(batch, 0, 0, viewport.getScreenHeight() / 2 + width / 2, width, -width);
        } else if (currentTargetOutput == RenderTargetOutput.DirectionalLightPostprocessShadowIds) {
            int width = viewport.getScreenWidth();
            Graphics.sceneView.directionalLightShadowMap.drawPostprocessBuffer(batch, 1, 0, viewport.getScreenHeight() / 2 + width / 2, width, -width);
        } else if (currentTargetOutput == RenderTargetOutput.PointLightShadowMapsStatic) {
            PointLightSource light = getCurrentPointLightSource();
            if (light != null) {
                int width = viewport.getScreenWidth();
                int height = viewport.getScreenHeight();
                // Fills the whole window; nothing is drawn when there is no default scene or no
                // such light.
                light.draw(batch, 0, 0, height, width, -height);
            }
        } else if (currentTargetOutput == RenderTargetOutput.PointLightShadowMapsDynamic) {
            PointLightSource light = getCurrentPointLightSource();
            if (light != null) {
                int width = viewport.getScreenWidth();
                int height = viewport.getScreenHeight();
                light.draw(batch, 1, 0, height, width, -height);
            }
        } else {
            RenderTarget renderTarget = currentTargetOutput.getRenderTarget();
            // Keeps the target's proportions at full window width; e.g. a 1920x1080 target in an
            // 800x600 window is 450 high, starting at y 525.
            float aspect = (float)renderTarget.getHeight() / (float)renderTarget.getWidth();
            int width = viewport.getScreenWidth();
            int height = (int)(width * aspect);

            // The index picks which texture of the target is shown.
            renderTarget.draw(batch, currentTargetOutput.index, 0, viewport.getScreenHeight() / 2 + height / 2, width, -height);
        }
        batch.end();
    }

    private PointLightSource getCurrentPointLightSource() {
        // Returns null when the default graphics scene is not set.
        if (GraphicsScenes.isSet(GraphicsScenes.Default)) {
            GraphicsScene graphicsScene = GraphicsScenes.get(GraphicsScenes.Default);
            return graphicsScene.getNthShadowCastingPointLight(currentPointLightShadowMapIndex);
        }
        return null;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // The true argument centres the camera on the new viewport.
        viewport.update(width, height, true);
    }

    private void updateWindowTitle() {
        int id = Graphics.windows.getIdForWindow(this);
        CharSequence title = Graphics.windows.getTitle(id);
        // Appends the selected constant's name to the title read from the window registry.
        Graphics.windows.setTitle(id, title + " - " + currentTargetOutput.name());
    }
}
