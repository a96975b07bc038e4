/*
 * Declares the rebuild hooks with defaults that do nothing. rebuildAll is empty, and every
 * per-kind method returns the shared EMPTY_SET, so an implementation overrides only the kinds it
 * can rebuild.
 */
package com.alrovel.pulp.assets;

import java.io.IOException;
import java.nio.file.Path;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public interface LiveAssetRebuilder {

    default void rebuildAll() throws IOException {
    }

    default Set<Path> rebuildTileSets() throws IOException {
        return EMPTY_SET;
    }

    default Set<Path> rebuildObjects() throws IOException {
        return EMPTY_SET;
    }

    default Set<Path> rebuildDecals() throws IOException {
        return EMPTY_SET;
    }

    default Set<Path> rebuildSprites() throws IOException {
        return EMPTY_SET;
    }

    default Set<Path> rebuildEffectSprites() throws IOException {
        return EMPTY_SET;
    }

    default Set<Path> rebuildStencils() throws IOException {
        return EMPTY_SET;
    }

    default Set<Path> rebuildModuleData() throws IOException {
        return EMPTY_SET;
    }

    /**
     * An empty set that cannot be changed: it has size 0 and iterates over nothing.
     */
    Set<Path> EMPTY_SET = new AbstractSet<Path>() {
        // With only iterator and size defined, contains and isEmpty see no elements, and add falls
        // through to AbstractCollection, which throws UnsupportedOperationException.
        @Override
        public Iterator<Path> iterator() {
            return Collections.emptyIterator();
        }
        @Override
        public int size() {
            return 0;
        }
    };
}
