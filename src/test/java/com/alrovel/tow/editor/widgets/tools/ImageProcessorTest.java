package com.alrovel.tow.editor.widgets.tools;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.kotcrab.vis.ui.VisUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import static com.alrovel.pulp.gameplay.Headless.answerDefaults;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ImageProcessorTest {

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

    /** Loading a second color map shows it in place of the first. */
    @Test
    void aSecondColorMapReplacesTheFirst() throws ReflectiveOperationException {
        // the image view is a private part of the window, which needs the running editor
        Class<?> viewClass = Class.forName(ImageProcessor.class.getName() + "$ColorMapView");
        Constructor<?> constructor = viewClass.getDeclaredConstructor(ImageProcessor.class);
        constructor.setAccessible(true);
        Table view = (Table) constructor.newInstance((ImageProcessor) null);
        Method refreshColorMap = viewClass.getDeclaredMethod("refreshColorMap", Texture.class);
        refreshColorMap.setAccessible(true);

        refreshColorMap.invoke(view, new Texture(new Pixmap(64, 32, Pixmap.Format.RGBA8888)));
        refreshColorMap.invoke(view, new Texture(new Pixmap(32, 32, Pixmap.Format.RGBA8888)));

        assertEquals(1, view.getCells().size);
        assertEquals(1, view.getChildren().size);
    }
}
