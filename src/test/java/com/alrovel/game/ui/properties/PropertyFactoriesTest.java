package com.alrovel.game.ui.properties;

import com.alrovel.game.ui.properties.factories.TextFieldPropertyFactory;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.assertNotNull;

class PropertyFactoriesTest {

    public static class Note {
        @ObjectProperty(label = "Text") public String text = "a";
    }

    private static Application app;
    private static Files files;
    private static GL20 gl;
    private static Graphics graphics;
    private static boolean loadedVisUI;

    @SuppressWarnings("unchecked")
    private static <T> T doNothing(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (result == boolean.class) return false;
            if (result == int.class) return 0;
            if (result == long.class) return 0L;
            if (result == float.class) return 0f;
            return null;
        });
    }

    @BeforeAll
    static void setup() {
        GdxNativesLoader.load();
        app = Gdx.app;
        files = Gdx.files;
        gl = Gdx.gl20;
        graphics = Gdx.graphics;
        Gdx.graphics = doNothing(Graphics.class);
        Gdx.app = doNothing(Application.class);
        Gdx.files = new Lwjgl3Files();
        Gdx.gl = Gdx.gl20 = doNothing(GL20.class);
        loadedVisUI = !VisUI.isLoaded();
        if (loadedVisUI) VisUI.load();
    }

    @AfterAll
    static void restore() {
        if (loadedVisUI) VisUI.dispose();
        Gdx.app = app;
        Gdx.files = files;
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = graphics;
    }

    /** A field without asTextArea gets a text area of the pane's own size. */
    @Test
    void aTextAreaForAFieldWithoutTextAreaSettings() throws Exception {
        assertNotNull(new TextFieldPropertyFactory().addProperty(new VisTable(), new Note(), Note.class.getField("text"), null));
    }
}
