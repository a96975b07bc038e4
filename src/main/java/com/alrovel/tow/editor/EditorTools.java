/*
 * Holds a hook for opening the image processor UI: a factory supplier that stays null until
 * assigned, plus a CRC32 id computed from a fixed string.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.concurrent.AsyncTaskExecutor;
import com.badlogic.gdx.function.Supplier;
import com.alrovel.game.ui.BaseUI;

public class EditorTools
{
    @FunctionalInterface
    public interface ImageProcessorTool
    {
        BaseUI createImageProcessor(InputMultiplexer outerInputMultiplexer, AsyncTaskExecutor executor);
    }

    public static final CRC32 IDM_OPENIMAGEPROCESSOR = CRC32.calculateString("IDM_OPENIMAGEPROCESSOR");
    public static Supplier<ImageProcessorTool> createImageProcessor;
}
