package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ExtendedSkin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.kotcrab.vis.ui.VisUI;
import com.alrovel.pulp.audio.SoundEffect;
import com.alrovel.pulp.audio.SoundEffectLibrary;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsAssets;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * What the tests without a window share: interfaces that answer every call with a default, and an
 * empty UI skin in fresh graphics assets.
 */
public final class Headless {

    public static final float FRAME = 1f / 60f;

    private Headless() {}

    /** Answers 0, false or null, a frame's time, a 1280x720 size and a headless desktop. */
    public static <T> T answerDefaults(Class<T> type) {
        return answerDefaults(type, 1280, 720);
    }

    @SuppressWarnings("unchecked")
    public static <T> T answerDefaults(Class<T> type, int width, int height) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getDeltaTime")) return FRAME;
            if (name.equals("getWidth")) return width;
            if (name.equals("getHeight")) return height;
            if (name.equals("getType")) return Application.ApplicationType.HeadlessDesktop;
            if (name.equals("toString")) return type.getSimpleName();
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        });
    }

    /** A skin file in dir that holds nothing. */
    public static FileHandle emptySkinFile(File dir) {
        FileHandle file = new FileHandle(new File(dir, "skin.json"));
        file.writeString("{}", false);
        return file;
    }

    /** New Graphics.assets (its constructor is package-private) whose UI skin is empty. */
    public static ExtendedSkin blankUISkin(File dir) throws ReflectiveOperationException {
        Constructor<GraphicsAssets> assets = GraphicsAssets.class.getDeclaredConstructor();
        assets.setAccessible(true);
        Graphics.assets = assets.newInstance();
        Graphics.assets.uiSkin = new ExtendedSkin(emptySkinFile(dir));
        return Graphics.assets.uiSkin;
    }

    /**
     * Stand-ins for the app, files, GL and graphics, and VisUI loaded, for widgets built without a
     * window; closing it puts back what was there.
     */
    public static AutoCloseable visUI() {
        GdxNativesLoader.load();
        Application app = Gdx.app;
        Files files = Gdx.files;
        GL20 gl = Gdx.gl20;
        com.badlogic.gdx.Graphics graphics = Gdx.graphics;
        Gdx.graphics = answerDefaults(com.badlogic.gdx.Graphics.class, 0, 0);
        Gdx.app = answerDefaults(Application.class, 0, 0);
        Gdx.files = new Lwjgl3Files();
        Gdx.gl = Gdx.gl20 = answerDefaults(GL20.class, 0, 0);
        boolean loadedVisUI = !VisUI.isLoaded();
        if (loadedVisUI) VisUI.load();
        return () -> {
            if (loadedVisUI) VisUI.dispose();
            Gdx.app = app;
            Gdx.files = files;
            Gdx.gl = Gdx.gl20 = gl;
            Gdx.graphics = graphics;
        };
    }

    /** Acts the stage frame by frame for the given time. */
    public static void act(Stage stage, float seconds) {
        for (float t = 0; t < seconds; t += FRAME) {
            stage.act(FRAME);
        }
    }

    /** A sound library whose sounds do nothing; each sound asked for is added to played. */
    public static SoundEffectLibrary recordingSounds(Array<String> played) {
        SoundEffect silent = answerDefaults(SoundEffect.class);
        return new SoundEffectLibrary() {
            @Override public SoundEffect getSound(String setId, String soundId) {
                played.add(soundId);
                return silent;
            }
        };
    }

    /** An instance made without running its constructor, for objects whose constructor needs a window or GL. */
    public static <T> T allocate(Class<T> type) throws ReflectiveOperationException {
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        return type.cast(((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(type));
    }
}
