/*
 * Checks, through reflection and a headless VisUI setup, that the private color map view shows
 * only the latest texture after two loads.
 */
package com.alrovel.tow.editor.widgets.tools;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.gameplay.Headless;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ImageProcessorTest {

    private static AutoCloseable visUI;

    @BeforeAll
    static void setup() {
        // The returned handle is closed in restore, undoing this setup once every test has run.
        visUI = Headless.visUI();
    }

    @AfterAll
    static void restore() throws Exception {
        visUI.close();
    }

    /** Loading a second color map shows it in place of the first. */
    @Test
    void aSecondColorMapReplacesTheFirst() throws ReflectiveOperationException {
        // the image view is a private part of the window, which needs the running editor
        Class<?> viewClass = Class.forName(ImageProcessor.class.getName() + "$ColorMapView");
        Constructor<?> constructor = viewClass.getDeclaredConstructor(ImageProcessor.class);
        constructor.setAccessible(true);
        // The constructor takes the enclosing ImageProcessor, which is null here since no window
        // is built.
        Table view = (Table) constructor.newInstance((ImageProcessor) null);
        Method refreshColorMap = viewClass.getDeclaredMethod("refreshColorMap", Texture.class);
        refreshColorMap.setAccessible(true);

        refreshColorMap.invoke(view, new Texture(new Pixmap(64, 32, Pixmap.Format.RGBA8888)));
        // The second texture has a different size, 32x32 against 64x32, so it is plainly a new
        // image.
        refreshColorMap.invoke(view, new Texture(new Pixmap(32, 32, Pixmap.Format.RGBA8888)));

        // One cell and one child: the second refresh replaced the first image instead of adding
        // beside it.
        assertEquals(1, view.getCells().size);
        assertEquals(1, view.getChildren().size);
    }
}
