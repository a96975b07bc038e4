/*
 * Rewrites scene JSON files in place in two separate batch passes. Each public method builds a
 * build project whose single module reads and targets the same directory, matches every JSON file
 * below it, and keeps a hash file table under assets/scenes. The module's task reads each matched
 * file as SceneData, edits it and writes it back over that same source file. Files that fail to
 * parse or define no rooms are skipped, and each whole run is timed through StopWatch.
 */
package com.alrovel.pulp.assets.patches;

import com.badlogic.gdx.files.FileHandle;
import com.codedisaster.rt.build.FileMapperSource;
import com.codedisaster.rt.build.FileValidator;
import com.codedisaster.rt.build.Module;
import com.codedisaster.rt.build.ModuleBuilder;
import com.codedisaster.rt.build.Project;
import com.codedisaster.rt.build.ProjectBuilder;
import com.codedisaster.rt.lib.profile.StopWatch;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.game.scene.WallLayerData;
import com.alrovel.pulp.graphics.scene.DecalLayerData;
import com.alrovel.pulp.graphics.scene.TileLayerData;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Builder class for bulk fixing older scene data files.
 */
public class SceneDataPatchBuilder {

    /**
     * Paths resolve against a root three directories above the working directory. The filter
     * lambda accepts every file the glob matches.
     */
    public void fixTileSetLayout1() throws IOException {
        Project project = new ProjectBuilder()
                .name("fix tile set layout #1")

                .root(Paths.get("../../.."))
                .fileTable(Paths.get("assets/scenes/fix1.xxhash"), 1)

                .modules(new ModuleBuilder<>(new Module())
                        .name("fix tile set layout #1")
                        .source(Paths.get("assets/scenes"))
                        .consumes("glob:**/*.json", (root, relativePath, dependencies) -> true, FileValidator.DEFAULT)
                        .target(Paths.get("assets/scenes"))
                        .produces("%%.tmp")
                        .task(this::processSceneData)
                        .build())

                .build();
        StopWatch.run("fix tile set layout #1", project::run);
    }

    private void processSceneData(Path targetRoot, Path target, Map<Path, FileMapperSource> sources) throws IOException {

        // The target path is not used; each source file is read and rewritten at its own full
        // path.
        for (FileMapperSource source : sources.values()) {

            FileHandle file = new FileHandle(source.fullPath().toFile());

            SceneData sceneData;
            // Any Throwable during parsing is logged and only that file is skipped, so one broken
            // scene does not stop the batch.
            try {
                sceneData = SceneData.readJson(file);
            } catch (Throwable ignored) {
                // couldn't read scene file
                System.err.println("Error on read, skipping: " + file.name());
                continue;
            }

            if (sceneData.rooms.size < 1) {
                // no rooms defined, nothing to do here...
                continue;
            }

            int modified = 0;

            for (RoomData room : sceneData.rooms) {
                for (TileLayerData tileLayer : room.tileLayers) {
                    for (TileLayerData.Set set : tileLayer.sets) {
                        for (TileLayerData.SetTiles tiles : set.tiles) {
                            // Tile set rows from 36 upward move down by two, so row 36 becomes 38
                            // and row 40 becomes 42, while rows 0 to 35 stay put.
                            if (tiles.setXY.y >= 36) {
                                tiles.setXY.y += 2;
                                modified++;
                            }
                        }
                    }
                }
            }

            // A file is written back only when at least one tile was shifted, so untouched scenes
            // keep their bytes.
            if(modified > 0) {
                SceneData.writeJson(file, sceneData);
            }
        }
    }

    public void fixBrushLayerOrder() throws IOException {
        Project project = new ProjectBuilder()
                .name("fix brush layer order")

                .root(Paths.get("../../.."))
                .fileTable(Paths.get("assets/scenes/fix2.xxhash"), 1)

                .modules(new ModuleBuilder<>(new Module())
                        .name("fix brush layer order")
                        .source(Paths.get("assets/scenes/brushes"))
                        .consumes("glob:**/*.json", (root, relativePath, dependencies) -> true, FileValidator.DEFAULT)
                        .target(Paths.get("assets/scenes/brushes"))
                        .produces("%%.tmp")
                        .task(this::processBrushLayerOrder)
                        .build())

                .build();
        StopWatch.run("fix brush layer order", project::run);
    }

    private void processBrushLayerOrder(Path targetRoot, Path target, Map<Path, FileMapperSource> sources) throws IOException {

        for (FileMapperSource source : sources.values()) {

            FileHandle file = new FileHandle(source.fullPath().toFile());

            SceneData sceneData;
            try {
                sceneData = SceneData.readJson(file);
            } catch (Throwable ignored) {
                // couldn't read scene file
                System.err.println("Error on read, skipping: " + file.name());
                continue;
            }

            if (sceneData.rooms.size < 1) {
                // no rooms defined, nothing to do here...
                continue;
            }

            // Only the first room of the scene is examined.
            RoomData roomData = sceneData.rooms.first();
            Room room = new Room(roomData);

            RoomLayer<?> walls;
            RoomLayer<?> floorDecals;
            RoomLayer<?> floorTiles;
            // A RuntimeException from any of the three lookups skips the file without writing it.
            try {
                walls = room.getRoomLayerByName("wall layer", WallLayerData.class);
                floorDecals = room.getRoomLayerByName("decal layer floor", DecalLayerData.class);
                floorTiles = room.getRoomLayerByName("floor tiles", TileLayerData.class);

            } catch (RuntimeException e) {
                // invalid layer format, continue
                PulpHero.log.error("error parsing {}, ignoring", file.path());
                continue;
            }

            // Moves the floor decal layer directly above the floor tiles and shifts every layer
            // between them up by one. For example, with floor tiles at 2, walls at 3, another
            // layer at 4 and decals at 5, the layers at 3 and 4 move to 4 and 5 and the decals
            // become 3. Decals at 5 fail the strict less-than test, so they are not bumped first.
            if (floorDecals.getSortIndex() > walls.getSortIndex()) {
                for (RoomLayer layer : room.getSortedLayers(true)) {
                    int sortIndex = layer.getSortIndex();
                    if (sortIndex > floorTiles.getSortIndex() && sortIndex < floorDecals.getSortIndex()) {
                        layer.setSortIndex(sortIndex + 1);
                    }
                }
                floorDecals.setSortIndex(floorTiles.getSortIndex() + 1);

            } else {
                // unexpected ordering
                PulpHero.log.warn("unexpected room layout in {}, unchanged", file.path());
            }

            // Unlike the tile pass, this write also happens when the ordering was left unchanged.
            SceneData.writeJson(file, sceneData);
        }
    }
}
