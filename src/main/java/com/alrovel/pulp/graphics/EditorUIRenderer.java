/*
 * Declares editor rendering callbacks: a scene view pass with a camera, a per-frame UI pass and an
 * overlay given scene and UI cameras.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;

public interface EditorUIRenderer {
    void renderEditorSceneView(Camera camera);
    void renderUI(float deltaTime);
    void renderEditorUIView(OrthographicCamera sceneCamera, OrthographicCamera uiCamera);
}
