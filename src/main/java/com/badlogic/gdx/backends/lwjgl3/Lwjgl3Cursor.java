/*
 * Wraps GLFW cursor handles: custom cursors built from pixmaps, plus a static table of the
 * standard GLFW cursors keyed by SystemCursor ordinal. Every GLFW call runs through __call_main
 * with the owning window, and the lambda receives the context that glfwSetCursor targets.
 * createSystemCursors must run before setSystemCursor can look up handles, and
 * disposeSystemCursors destroys those handles and empties the table.
 */
package com.badlogic.gdx.backends.lwjgl3;

import static com.badlogic.gdx.backends.lwjgl3.Lwjgl3Runnables.__call_main;
import static com.badlogic.gdx.math.MathUtils.nextPowerOfTwo;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.system.MemoryStack.stackPush;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;

import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.system.MemoryStack;

public class Lwjgl3Cursor implements Cursor {
	private final Lwjgl3Window window;
	/**
	 * Zero means no cursor, either because creation failed or because the cursor was disposed;
	 * volatile because it is assigned from the result of __call_main.
	 */
	private volatile long handle = 0;
	/**
	 * Shared by every window and filled only by createSystemCursors.
	 */
	private static final IntMap<Long> systemCursors = new IntMap<>();

	Lwjgl3Cursor (Lwjgl3Window window, Pixmap pixmap, int xHotspot, int yHotspot) {
		this.window = window;
		// Copy the pixmap into a power-of-two sized RGBA8888 pixmap.
		pixmap = copyPixmap(pixmap);
		// Temp variable so the lambda can capture an effectively final reference
		Pixmap cursorPixmap = pixmap;
		// The padded copy is disposed inside the lambda once GLFW has created the cursor, so the
		// caller's pixmap is never disposed here.
		this.handle = __call_main(window, 0L, context -> {
            try (MemoryStack stack = stackPush()) {
                GLFWImage image = GLFWImage.callocStack(stack);

                image.set(cursorPixmap.getWidth(), cursorPixmap.getHeight(), cursorPixmap.getPixels());

                long newHandle = glfwCreateCursor(image, xHotspot, yHotspot);
                cursorPixmap.dispose();
				return newHandle;
            }
        });
		// Failure is only logged; the handle stays 0, and setCursor would then pass 0, which GLFW
		// treats as the default cursor.
		if (this.handle == 0) {
			Gdx.app.log("Lwjgl3Application", "Failed to create cursor");
		}
	}

	@Override
	public void dispose () {
		if (this.handle != 0) {
			// Returning 0L clears the handle, so a second dispose does nothing.
			this.handle = __call_main(window, 0L, context -> {
                glfwDestroyCursor(handle);
				return 0L;
			});
		}
	}

	void setCursor () {
		__call_main(window, 0L, context -> {
            glfwSetCursor(context, handle);
			return 0L;
		});
	}

	private static Pixmap copyPixmap (Pixmap pixmap) {
	    // For example, a 20x33 pixmap gives a 32x64 copy with the source drawn at its top-left
	    // corner.
	    final int width = nextPowerOfTwo(pixmap.getWidth());
		final int height = nextPowerOfTwo(pixmap.getHeight());
		Pixmap copy = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		copy.drawPixmap(pixmap, 0, 0);
		return copy;
	}

	static void setSystemCursor (Lwjgl3Window window, SystemCursor systemCursor) {
	    __call_main(window, 0L, context -> {
            // A null cursor selects handle 0, which restores the GLFW default cursor.
            long handle = systemCursor != null ? systemCursors.get(systemCursor.ordinal()) : 0L;
            glfwSetCursor(context, handle);
			return 0L;
        });
	}

	static void createSystemCursors () {
		for (SystemCursor systemCursor : SystemCursor.values()) {
		    int id;
			switch (systemCursor) {
			case Arrow:
				id = GLFW_ARROW_CURSOR;
				break;
			case Ibeam:
				id = GLFW_IBEAM_CURSOR;
				break;
			case Crosshair:
				id = GLFW_CROSSHAIR_CURSOR;
				break;
			case Hand:
				id = GLFW_HAND_CURSOR;
				break;
			case HorizontalResize:
				id = GLFW_HRESIZE_CURSOR;
				break;
			case VerticalResize:
				id = GLFW_VRESIZE_CURSOR;
				break;
			default:
				// Throwing here stops the loop, so cursors created for earlier enum values stay in
				// the map.
				throw new GdxRuntimeException("System cursor not implemented: " + systemCursor.name());
			}
            long handle = glfwCreateStandardCursor (id);
			systemCursors.put(systemCursor.ordinal(), handle);
		}
	}

	static void disposeSystemCursors () {
		for (long systemCursor : systemCursors.values()) {
			glfwDestroyCursor(systemCursor);
		}
		systemCursors.clear();
	}
}
