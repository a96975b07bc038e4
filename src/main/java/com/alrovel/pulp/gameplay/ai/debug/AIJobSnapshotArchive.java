/*
 * Keeps per-entity debug history: AIJob snapshots taken through getClone, and the names of markers
 * added to the tactical simulation. Lists are created lazily per entity. clearSnapshots empties
 * them but keeps their map entries.
 */
package com.alrovel.pulp.gameplay.ai.debug;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AIJobSnapshotArchive {
    private ObjectMap<Entity, Array<AIJobSnapshot>> aiJobSnapshots;
    private ObjectMap<Entity, Array<String>> stateMarkers;

    public AIJobSnapshotArchive() {
        aiJobSnapshots = new ObjectMap<Entity, Array<AIJobSnapshot>>();
        stateMarkers = new ObjectMap<Entity, Array<String>>();
    }

    public void takeJobSnapshot(Entity entity, String stateName, String markerName) {
        // The entity's list is created on the first snapshot.
        Array<AIJobSnapshot> snapshots = aiJobSnapshots.get(entity, null);
        if(snapshots == null) {
            snapshots = new Array<AIJobSnapshot>();
            aiJobSnapshots.put(entity, snapshots);
        }
        AIJob job = entity.job;
        // The result of getClone is stored rather than entity.job itself.
        AIJob clone = job.getClone();
        snapshots.add(new AIJobSnapshot(stateName, markerName, clone));
    }

    public Array<AIJobSnapshot> getSnapshots(Entity entity) {
        // Returns null for an entity that was never snapshotted, and an empty list after
        // clearSnapshots.
        return aiJobSnapshots.get(entity, null);
    }

    public void placeStateMarker(Entity entity) {
        Array<String> markers = stateMarkers.get(entity, null);
        if(markers == null) {
            markers = new Array<String>();
            stateMarkers.put(entity,markers);
        }
        // The name joins the turn number, the entity name and the current action points with
        // underscores. Equal values give equal names, and each one is still added.
        String markerName = Queries.getTacticalSimulation().getCurrentTurnNumber() + "_" + entity.name + "_" + entity.getAttribute(Entity.EntityAttribute.CurrentActionPoints);
        // The marker is registered with the simulation before it is recorded in the entity's list.
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition(markerName);
        markers.add(markerName);
    }

    /**
     * Returns null when the entity has no list yet, and registers an empty one for it. A list
     * emptied by clearSnapshots also returns null.
     */
    public String getLastStateMarker(Entity entity) {
        Array<String> markers = stateMarkers.get(entity, null);
        if(markers == null) {
            markers = new Array<String>();
            stateMarkers.put(entity, markers);
            return null;
        }

        // peek gives the most recently placed marker.
        return markers.size == 0 ? null : markers.peek();
    }

    /**
     * Only the contents are cleared. Keys remain, so lookups afterwards find empty lists instead
     * of null.
     */
    public void clearSnapshots() {
        for(ObjectMap.Entry<Entity, Array<AIJobSnapshot>> entry : aiJobSnapshots) {
            entry.value.clear();
        }
        for(ObjectMap.Entry<Entity, Array<String>> entry : stateMarkers) {
            entry.value.clear();
        }
    }
}
