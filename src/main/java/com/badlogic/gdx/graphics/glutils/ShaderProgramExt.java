package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.function.IntConsumer;
import com.badlogic.gdx.utils.Disposable;

/**
 * Owns a {@link ShaderProgram} which runs a callback on the GL program handle after the program
 * object is created and before it is linked (e.g. to bind fragment output locations), and another
 * one whenever the program is disposed, before its GL objects are released.
 */
public class ShaderProgramExt implements Disposable {

    private final ShaderProgram program;

    public ShaderProgramExt(String vertexShader, String fragmentShader, IntConsumer beforeLink, Runnable onDispose) {
        program = new ShaderProgram(vertexShader, fragmentShader) {
            @Override
            protected int createProgram() {
                int handle = super.createProgram();
                if (handle != -1) {
                    beforeLink.accept(handle);
                }
                return handle;
            }

            @Override
            public void dispose() {
                onDispose.run();
                super.dispose();
            }
        };
    }

    public ShaderProgram getProgram() {
        return program;
    }

    @Override
    public void dispose() {
        program.dispose();
    }
}
