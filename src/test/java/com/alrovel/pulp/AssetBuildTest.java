/*
 * Builds a throwaway checkout and runs the asset build program on it as its own JVM, then checks
 * that the atlases and JSON indexes appear under base. The source graphics and scenes are copied
 * whole, but from the working assets folder only the atlas configs and stencil-pack settings are
 * copied, so every output the test finds was written by this run. run starts the child with this
 * JVM's java and classpath and returns its merged output. copy mirrors a tree filtered by file
 * name. The second test checks the default rebuildSprites of a LiveAssetRebuilder with no
 * overrides.
 */
package com.alrovel.pulp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alrovel.pulp.assets.LiveAssetRebuilder;

/**
 * Runs the asset build program on a copy of this checkout's source assets and atlas settings: it
 * writes the atlases and indexes.
 */
class AssetBuildTest {

    @TempDir
    Path root;

    @Test
    void buildWritesTheAtlasesAndIndexes() throws Exception {
        copy(Paths.get("assets/gfx"), root.resolve("assets/gfx"), path -> true);
        copy(Paths.get("assets/scenes"), root.resolve("assets/scenes"), path -> true);
        Path workingDir = root.resolve("gdx/core/assets");
        // The filter gets only the file name, and String.endsWith is a suffix test, so only names
        // ending in .atlas.cfg or .packStencils.json are copied.
        copy(Paths.get("gdx/core/assets/base"), workingDir.resolve("base"),
                path -> path.endsWith(".atlas.cfg") || path.endsWith(".packStencils.json"));

        // The child runs with workingDir as its current directory, inside the copied tree.
        String first = run(workingDir);
        // The whole output is the failure message, so a failed build shows its own log.
        assertFalse(first.contains("failed"), first);
        Path base = workingDir.resolve("base");
        for (String built : new String[] { "gfx/tiles.atlas", "gfx/sprites.json", "gfx/anims.atlas", "gfx/stencils.json",
                "ui/gameui.atlas", "game/moduleData.json" }) {
            assertTrue(Files.exists(base.resolve(built)), built);
        }
    }

    @Test
    void aRebuilderWithoutItsOwnSpriteRebuildReportsNoPaths() throws IOException {
        assertTrue(new java.util.ArrayList<>(new LiveAssetRebuilder() {}.rebuildSprites()).isEmpty());
    }

    /** Everything the program printed; it must end by itself with status 0. */
    private static String run(Path workingDir) throws IOException, InterruptedException {
        // Output goes to a file rather than a pipe, so a long log cannot fill the pipe and stall
        // the child while this thread only waits.
        Path log = Files.createTempFile(workingDir, "build", ".log");
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), AssetBuild.class.getName())
                .directory(workingDir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // waitFor with a limit returns false if the child is still running after 3 minutes, which
        // fails here.
        assertTrue(process.waitFor(3, TimeUnit.MINUTES), "the asset build did not end");
        String output = Files.readString(log, StandardCharsets.UTF_8);
        assertEquals(0, process.exitValue(), output);
        return output;
    }

    private static void copy(Path from, Path to, java.util.function.Predicate<String> filter) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // Casting the stream's iterator to Iterable allows a plain loop, so the IOException
            // from Files.copy can propagate; a forEach lambda could not throw it.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                if (filter.test(file.getFileName().toString())) {
                    // For example, assets/gfx/ui/x.png relativizes to ui/x.png and lands at
                    // root/assets/gfx/ui/x.png.
                    Path target = to.resolve(from.relativize(file).toString());
                    Files.createDirectories(target.getParent());
                    // Keeps the file's attributes, such as its modification time; with no
                    // REPLACE_EXISTING, an existing target throws.
                    Files.copy(file, target, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }
}
