/*
 * Runs the editor sprite batch without a GL context. For the whole class, Gdx.app, Gdx.gl,
 * Gdx.gl20 and Gdx.graphics are replaced with dynamic proxies, and the earlier values are put back
 * afterwards. The GL proxy lets shaders compile and link and remembers the last value written to
 * u_fade. Each glDrawElements call appends that value, so the test sees the fade in force at every
 * draw.
 */
package com.alrovel.game.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxNativesLoader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BaseUITest {

    /**
     * Differs from the 1 returned for every other uniform, so writes to u_fade can be told apart.
     */
    private static final int FADE_LOCATION = 7;
    private static Application app;
    private static GL20 gl;
    private static Graphics graphics;
    /** The u_fade value in force at each draw call. */
    private static final List<Float> fadeAtDraw = new ArrayList<>();
    /**
     * Starts at 1, so a draw made before any u_fade write records 1.
     */
    private static float fade = 1f;

    @SuppressWarnings("unchecked")
    private static <T> T answer(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            switch (method.getName()) {
                // shaders compile and link, and have no attributes or uniforms to list
                case "glGetShaderiv": case "glGetProgramiv":
                    ((IntBuffer) args[2]).put(0, (int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                case "glGetUniformLocation": return "u_fade".equals(args[1]) ? FADE_LOCATION : 1;
                case "glUniform1f": if ((int) args[0] == FADE_LOCATION) fade = (float) args[1]; return null;
                case "glDrawElements": fadeAtDraw.add(fade); return null;
            }
            // Every other call gets a neutral value for its return type; int calls give 1, so
            // handles the code asks for are non-zero.
            Class<?> result = method.getReturnType();
            if (result == boolean.class) return false;
            if (result == int.class) return 1;
            if (result == long.class) return 0L;
            if (result == float.class) return 0f;
            if (result == String.class) return "";
            return null;
        });
    }

    @BeforeAll
    static void setup() {
        // Texture and Pixmap still need the native libraries even with GL faked.
        GdxNativesLoader.load();
        app = Gdx.app;
        gl = Gdx.gl20;
        graphics = Gdx.graphics;
        Gdx.app = answer(Application.class);
        // Both fields point to the same proxy, so draws are recorded whichever field the code
        // uses.
        Gdx.gl = Gdx.gl20 = answer(GL20.class);
        Gdx.graphics = answer(Graphics.class);
    }

    @AfterAll
    static void restore() {
        Gdx.app = app;
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = graphics;
    }

    /** Sprites still queued at end are drawn by end's flush, which must still use the fade. */
    @Test
    void spritesFlushedAtEndAreFaded() {
        // The shader sources are placeholders, since the proxy reports every compile and link as
        // successful.
        BaseUI.EditorSpriteBatch batch = new BaseUI.EditorSpriteBatch(16, new ShaderProgram("vs", "fs"));
        batch.setFadeAlpha(0.5f);
        batch.begin();
        batch.draw(new Texture(new Pixmap(1, 1, Pixmap.Format.RGBA8888)), 0, 0, 1, 1);
        batch.end();
        // Exactly one draw is expected, made by the flush in end, and it must carry the 0.5 fade
        // set before begin.
        assertEquals(List.of(0.5f), fadeAtDraw);
    }
}
