/*
 * Static GLFW wrappers: the two hint methods only affect windows created after they run, while
 * setDecorated changes an existing window through its handle.
 */
package com.badlogic.gdx.backends.lwjgl3;

import static org.lwjgl.glfw.GLFW.*;

public class Lwjgl3WindowHelper {
    public static void configureCoreProfile () {
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
    }

    public static void configureWindowHints (boolean doubleBuffer) {
        glfwWindowHint(GLFW_DOUBLEBUFFER, doubleBuffer ? GLFW_TRUE : GLFW_FALSE);
    }

    public static void setDecorated (Lwjgl3Window window, boolean decorated) {
        glfwSetWindowAttrib(window.getWindowHandle(), GLFW_DECORATED, decorated ? GLFW_TRUE : GLFW_FALSE);
    }
}
