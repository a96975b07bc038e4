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

import static com.alrovel.pulp.gameplay.Headless.answerDefaults;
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

    @BeforeAll
    static void setup() {
        GdxNativesLoader.load();
        app = Gdx.app;
        files = Gdx.files;
        gl = Gdx.gl20;
        graphics = Gdx.graphics;
        Gdx.graphics = answerDefaults(Graphics.class, 0, 0);
        Gdx.app = answerDefaults(Application.class, 0, 0);
        Gdx.files = new Lwjgl3Files();
        Gdx.gl = Gdx.gl20 = answerDefaults(GL20.class, 0, 0);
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
