/*
 * Implements the live rebuild hooks by creating a new AssetBuilder on every call. A full rebuild
 * passes true for both constructor flags and returns nothing. Each per-kind method passes false
 * for both flags and returns the path set from build for its single mode.
 */
package com.alrovel.pulp.assets;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

public class AssetRebuilder implements LiveAssetRebuilder {

    @Override
    public void rebuildAll() throws IOException {
        // This is the only hook that sets both flags and calls buildAll instead of a one-mode
        // build.
        new AssetBuilder(true, true)
            .buildAll();
    }

    @Override
    public Set<Path> rebuildTileSets() throws IOException {
        // The per-kind methods differ only in the Mode passed. Because each one creates its own
        // builder, no builder instance is shared between calls.
        return new AssetBuilder(false, false)
            .build(AssetBuilder.Mode.TILESETS);
    }

    @Override
    public Set<Path> rebuildObjects() throws IOException {
        return new AssetBuilder(false, false)
            .build(AssetBuilder.Mode.OBJECTS);
    }

    @Override
    public Set<Path> rebuildDecals() throws IOException {
        return new AssetBuilder(false, false)
            .build(AssetBuilder.Mode.DECALS);
    }

    @Override
    public Set<Path> rebuildSprites() throws IOException {
        return new AssetBuilder(false, false)
            .build(AssetBuilder.Mode.SPRITES);
    }

    @Override
    public Set<Path> rebuildEffectSprites() throws IOException {
        return new AssetBuilder(false, false)
            .build(AssetBuilder.Mode.EFFECTSPRITES);
    }

    @Override
    public Set<Path> rebuildStencils() throws IOException {
        return new AssetBuilder(false, false)
            .build(AssetBuilder.Mode.STENCILS);
    }

    @Override
    public Set<Path> rebuildModuleData() throws IOException {
        return new AssetBuilder(false, false)
            .build(AssetBuilder.Mode.MODULEDATA);
    }
}
