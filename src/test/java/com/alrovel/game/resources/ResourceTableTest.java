/*
 * Checks that a single resource reporting the asynchronous loading state still counts as one left
 * to load after the asynchronous load is prepared and reordered with a predicate that accepts
 * every resource.
 */
package com.alrovel.game.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ResourceTableTest {

    @Test
    void aSinglePendingResourceInUseIsCountedAsLeftToLoad() {
        ResourceTable<Resource> table = new ResourceTable<>();
        table.put("sprite", new Resource() {
            @Override
            public ResourceState getResourceState() {
                return ResourceState.LoadAsync;
            }
        });
        table.prepareLoadAsync();

        table.reorderLoadAsync(resource -> true);

        assertEquals(1, table.getRemainToLoadInUseMarker());
    }
}
