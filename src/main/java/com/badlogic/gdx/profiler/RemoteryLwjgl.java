package com.badlogic.gdx.profiler;

import com.badlogic.gdx.utils.GdxRuntimeException;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;

import static org.lwjgl.util.remotery.Remotery.*;
import static org.lwjgl.util.remotery.RemoteryGL.*;

/**
 * A {@link Profiler} sending its samples to Remotery (LWJGL binding), viewed with Remotery's web
 * viewer while the program runs. {@link #initialize()} must run on the GL thread, with a current
 * context, before samples are taken.
 */
public class RemoteryLwjgl implements Profiler {

    private static long instance;

    private static final Sample cpuSample = () -> rmt_EndCPUSample();
    private static final Sample openGLSample = () -> rmt_EndOpenGLSample();

    /** Starts the global Remotery instance and binds it to the current OpenGL context. */
    public static void initialize() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer pointer = stack.mallocPointer(1);
            int error = rmt_CreateGlobalInstance(pointer);
            if (error != RMT_ERROR_NONE) {
                throw new GdxRuntimeException("Remotery failed to start, error " + error);
            }
            instance = pointer.get(0);
        }
        rmt_BindOpenGL();
    }

    public static void shutdown() {
        rmt_UnbindOpenGL();
        rmt_DestroyGlobalInstance(instance);
        instance = 0;
    }

    @Override
    public Sample sampleCPU(String target, boolean async) {
        rmt_BeginCPUSample(target, async ? RMTSF_Aggregate : RMTSF_None, null);
        return cpuSample;
    }

    @Override
    public Sample sampleOpenGL(String target) {
        rmt_BeginOpenGLSample(target, null);
        return openGLSample;
    }

    @Override
    public void setThreadName(String name) {
        rmt_SetCurrentThreadName(name);
    }
}
