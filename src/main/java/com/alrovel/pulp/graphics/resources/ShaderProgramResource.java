/*
 * Loads and compiles one or more shader program variations from a configuration. Each variation
 * pairs a preprocessor, which expands the vertex and fragment sources with prepended define lines,
 * with the program compiled from that output. Construction runs load and then compile. A reload
 * builds a complete new set of variations and swaps it in only when every one compiles; otherwise
 * it restores the old set. The lockDispose flag makes the callback given to each program throw
 * while it is set, and the class clears the flag around each of its own dispose calls. A consumer
 * registered through consumeProgramAfterLoad is applied again after every successful reload.
 */
package com.alrovel.pulp.graphics.resources;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.GL33Ext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShaderProgramExt;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.graphics.shaders.ShaderProgramPreprocessor;
import com.alrovel.game.resources.Resource;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

@AutoDisposable
public class ShaderProgramResource implements Resource, Disposable {

    @AutoDisposable
    private static class Variation {
        private ShaderProgramPreprocessor preprocessor;

        @AutoDispose
        private ShaderProgramExt program;
    }

    private ShaderProgramResourceConfiguration configuration;

    @AutoDispose
    private Array<Variation> variations;

    private Consumer<ShaderProgram> consumeAfterLoad;
    /**
     * Starts true. Each internal dispose path sets it false first, and all of them except
     * dispose() set it back to true afterwards.
     */
    private boolean lockDispose = true;

    /**
     * Shared by every instance, so load synchronizes on it and resets it with setLength(0) before
     * building each string.
     */
    private static final com.badlogic.gdx.utils.StringBuilder definesBuilder = new com.badlogic.gdx.utils.StringBuilder(256);

    /**
     * Order matters: compile reads the variations that load creates. An IOException from either
     * step reaches the caller.
     */
    ShaderProgramResource(ShaderProgramResourceConfiguration configuration) throws IOException {
        this.configuration = configuration;

        load();
        compile();
    }

    @Override
    public void dispose() {
        // Cleared for good so that AutoDisposer can dispose each program without the guard
        // throwing. The array is emptied afterwards, which leaves getNumVariations at 0.
        lockDispose = false;
        AutoDisposer.dispose(this);
        if(variations != null) {
            variations.clear();
        }
    }

    /**
     * Returns false without touching anything unless the configuration sets allowReload. Returns
     * true only when every variation compiled and the old ones were disposed.
     */
    boolean reload() {
        if(!configuration.allowReload) {
            return false;
        }

        // The old array is set aside because load assigns a fresh one. Until the outcome is known,
        // current is the only reference to the programs callers already hold.
        Array<Variation> current = variations;
        variations = null;
        try {
            load();
            compile();
        } catch(IOException e) {
            // Disposes the programs that did compile in the new array. The failing one has no
            // program, because compile already disposed it, so the null check skips it. Callers
            // then keep using the restored old programs.
            lockDispose = false;
            Iterables.forEach(variations, variation -> {
                if(variation.program != null) {
                    variation.program.dispose();
                }
            });
            lockDispose = true;
            variations = current;
            e.printStackTrace();
            return false;
        }

        // Only reached when all variations compiled. The old programs are disposed, and the stored
        // consumer is rerun so it sees the new ones.
        lockDispose = false;
        Iterables.forEach(current, AutoDisposer::dispose);
        current.clear();
        lockDispose = true;

        if(consumeAfterLoad != null) {
            consumeProgramAllVariations(consumeAfterLoad);
        }

        return true;
    }

    /**
     * Runs the consumer on the current programs now and keeps it, so it runs again after each
     * successful reload.
     */
    public void consumeProgramAfterLoad(Consumer<ShaderProgram> consumer) {
        consumeAfterLoad = consumer;
        consumeProgramAllVariations(consumer);
    }

    public void consumeProgramAllVariations(Consumer<ShaderProgram> consumer) {
        Iterables.forEach(variations, variation -> consumer.accept(variation.program.getProgram()));
    }

    /**
     * The variation index is the position in configuration.programs, so it ranges from 0 to
     * getNumVariations() - 1.
     */
    public void consumeProgram(int variation, Consumer<ShaderProgram> consumer) {
        consumer.accept(variations.get(variation).program.getProgram());
    }

    public ShaderProgram getProgram(int variation) {
        return variations.get(variation).program.getProgram();
    }

    public int getNumVariations() {
        return variations.size;
    }

    private void load() throws IOException {
        // Sized and filled in configuration order, so variation i always corresponds to
        // configuration.programs entry i.
        variations = new Array<Variation>(configuration.programs.size);

        for(int i = 0; i < configuration.programs.size; ++i) {
            load(i);
        }
    }

    private void load(int index) throws IOException {
        Variation variation = new Variation();
        ShaderProgramResourceConfiguration.Program programConfiguration = configuration.programs.get(index);

        String vertexShaderDefines, fragmentShaderDefines;
        synchronized(definesBuilder) {
            // Each define string becomes its own line. For example, defines ["A", "B"] produce
            // "A\nB\n", and an empty list produces an empty string.
            definesBuilder.setLength(0);
            Iterables.forEach(programConfiguration.vertexShader.defines, define -> definesBuilder.append(define).append("\n"));
            vertexShaderDefines = definesBuilder.toString();

            definesBuilder.setLength(0);
            Iterables.forEach(programConfiguration.fragmentShader.defines, define -> definesBuilder.append(define).append("\n"));
            fragmentShaderDefines = definesBuilder.toString();
        }

        FileHandle vertexShaderFile = PathResolver.resolveFileInternal(programConfiguration.vertexShader.path);

        FileHandle fragmentShaderFile = PathResolver.resolveFileInternal(programConfiguration.fragmentShader.path);

        variation.preprocessor = new ShaderProgramPreprocessor(
                vertexShaderDefines, vertexShaderFile,
                fragmentShaderDefines, fragmentShaderFile);

        // Writes the expanded source next to the original only when debugWrite allows it. For
        // example, shaders/composition.vsh gives shaders/composition-vert.glsl.
        if (debugWrite(programConfiguration.vertexShader.path)) {
            FileHandle out = new FileHandle(vertexShaderFile.pathWithoutExtension() + "-vert.glsl");
            out.writeString(variation.preprocessor.getShaderCode(ShaderProgramPreprocessor.SourceType.Vertex), false, "UTF-8");
        }

        if (debugWrite(programConfiguration.fragmentShader.path)) {
            FileHandle out = new FileHandle(fragmentShaderFile.pathWithoutExtension() + "-frag.glsl");
            out.writeString(variation.preprocessor.getShaderCode(ShaderProgramPreprocessor.SourceType.Fragment), false, "UTF-8");
        }

        variations.add(variation);
    }

    private void compile() throws IOException {
        for(int i = 0; i < configuration.programs.size; ++i) {
            compile(i);
        }
    }

    private void compile(int index) throws IOException {
        Variation variation = variations.get(index);
        String vs = variation.preprocessor.getShaderCode(ShaderProgramPreprocessor.SourceType.Vertex);
        String fs = variation.preprocessor.getShaderCode(ShaderProgramPreprocessor.SourceType.Fragment);

        // The first callback binds each configured fragment output name to its location on the GL
        // program handle. The second throws while lockDispose is set.
        ShaderProgramExt program = new ShaderProgramExt(vs, fs, programGL -> {
            Iterables.forEach(configuration.fragmentDataLocations, fragment -> {
                GL33Ext.glBindFragDataLocation(programGL, fragment.location, fragment.name);
            });
        }, () -> {
            if(lockDispose) {
                throw new GdxRuntimeException("No need to manually dispose() resource-managed programs!");
            }
        });

        // On a compile failure the program is disposed with the guard lifted, and
        // variation.program stays null. The thrown IOException carries the log as formatted by the
        // preprocessor.
        if(!program.getProgram().isCompiled()) {
            String log = program.getProgram().getLog();
            lockDispose = false;
            program.dispose();
            lockDispose = true;
            throw new IOException(variation.preprocessor.getShaderCodeForLog(log));
        }

        variation.program = program;
    }

    private void writeProcessedShaderCode(int index) {
        Variation variation = variations.get(index);
        ShaderProgramResourceConfiguration.Program programConfiguration = configuration.programs.get(index);

        String path = new FileHandle(programConfiguration.vertexShader.path).pathWithoutExtension();
        new FileHandle(path + "_out.vsh").writeString(variation.preprocessor.getShaderCode(ShaderProgramPreprocessor.SourceType.Vertex), false, "UTF-8");
        new FileHandle(path + "_out.fsh").writeString(variation.preprocessor.getShaderCode(ShaderProgramPreprocessor.SourceType.Fragment), false, "UTF-8");
    }

    private static final boolean DEBUG_WRITE = false;
    /**
     * True only when DEBUG_WRITE is set and the path contains one of DEBUG_PATTERNS. For example,
     * "shaders/composition.fsh" matches "composition".
     */
    private static boolean debugWrite(String fileNameOrPath) {
        if(!DEBUG_WRITE) {
            return false;
        }

        for(String pattern : DEBUG_PATTERNS) {
            if(fileNameOrPath.contains(pattern)) {
                return true;
            }
        }

        return false;
    }

    private static final String[] DEBUG_PATTERNS = {
        "composition"
    };
}
