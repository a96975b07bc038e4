package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.ExtendedSkin;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsAssets;

import java.io.File;
import java.lang.reflect.Constructor;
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
}
