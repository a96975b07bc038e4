/*
 * Keeps enemy formation groups in two forms: EnemyFormation, which stores each unit id with a
 * count, and UnitFormation, which stores a flat list of unit ids. readAll loads one JSON file per
 * group from a folder and files each group's formations under its groupId. It also expands every
 * formation into an initialised UnitFormation indexed by formation id. writeAll does the reverse,
 * writing one file per group named after the group id, so its output can be read back by readAll.
 * setFromUnitFormations rebuilds the groups from UnitFormations by counting repeated unit ids.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.pulp.game.generator.units.UnitFormation;

import java.io.IOException;

@JsonSerializable
public class EnemyFormations {

    /**
     * Unit ids map to how many of that unit the formation holds, for example grunt to 2 and archer
     * to 1.
     */
    public static class EnemyFormation {
        public String id;
        public ObjectMap<String, Integer> units = new ObjectMap<>();
        /**
         * The formation is only drawn for encounters of at least this difficulty.
         */
        public int minDifficulty = 0;
    }

    @JsonSerialize(name = "groupId")
    public String groupId;

    @JsonSerialize(array = @JsonArray(EnemyFormation.class))
    public Array<EnemyFormation> formations = new Array<>();

    /**
     * Group id to that group's formations; filled by readAll and setFromUnitFormations and read by
     * writeAll.
     */
    private ObjectMap<String, Array<EnemyFormation>> formationByGroupId = new ObjectMap<>();
    /**
     * Formation id to its expanded UnitFormation, filled only by readAll. Ids share one map across
     * all groups, so a repeated id keeps the last one read.
     */
    private ObjectMap<String, UnitFormation> unitFormationsById = new ObjectMap<>();

    public UnitFormation getFormation(String id) {
        return unitFormationsById.get(id, null);
    }

    public Array<EnemyFormation> getFormationGroup(String id) {
        return formationByGroupId.get(id, null);
    }

    public Array<EnemyFormation> getFormations() {
        return formations;
    }


    /**
     * Clears the groups first, then creates one group per entry. minDifficulty is not copied and
     * stays 0 on each rebuilt formation.
     */
    public void setFromUnitFormations(UnitFormations unitFormations) {
        this.formationByGroupId.clear();

        for (ObjectMap.Entry<String, UnitFormations> entry : unitFormations.unitFormationsByGroupId) {
            Array<EnemyFormation> newGroup = new Array<>();
            this.formationByGroupId.put(entry.key, newGroup);

            for (int i = 0;  i < entry.value.getFormations().size; ++i) {
                UnitFormation formation = entry.value.getFormations().get(i);

                EnemyFormation newFormation = new EnemyFormation();
                newFormation.id = formation.id;

                // count how often each unit id appears in the formation
                for (String unitId : formation.unitIds) {
                    // A unit id seen for the first time starts at 1 and later sightings add 1, so
                    // unitIds a, b, a gives a to 2 and b to 1.
                    if (!newFormation.units.containsKey(unitId)) {
                        newFormation.units.put(unitId, 1);
                    }
                    else {
                        newFormation.units.put(unitId, newFormation.units.get(unitId) + 1);
                    }
                }

                newGroup.add(newFormation);
            }
        }
    }

    public static EnemyFormations readAll(FileHandle folder) {

        EnemyFormations newUnitFormations = new EnemyFormations();

        for (FileHandle file : folder.list(".json")) {

            if (file.extension().equals("json")) {

                EnemyFormations formation = null;
                try {
                    formation = AnnotatedJson.read(file, EnemyFormations.class, (json) -> {
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading enemy formations definitions from {}", file.path());
                }

                // The file's own formations array is stored directly. A second file with the same
                // groupId replaces the earlier group.
                newUnitFormations.formationByGroupId.put(formation.groupId, formation.formations);
                for (int i = 0; i < formation.formations.size; ++i) {
                    EnemyFormation enemyFormation = formation.formations.get(i);
                    UnitFormation newFormation = new UnitFormation();
                    newFormation.id = enemyFormation.id;
                    newFormation.unitIds = new Array<>();

                    // expand the unit counts back into a flat list of unit ids
                    for ( ObjectMap.Entry<String, Integer> entry : enemyFormation.units) {
                        // A count of 0 or less adds no id, and the ids come out in the map's
                        // iteration order, not the order in the file.
                        for (int j = 0; j < entry.value; ++j) {
                            newFormation.unitIds.add(entry.key);
                        }
                    }

                    newFormation.init();

                    newUnitFormations.unitFormationsById.put(formation.formations.get(i).id, newFormation);
                }
            }
        }

        return newUnitFormations;
    }

    public static void writeAll(EnemyFormations enemyFormations, FileHandle folder) {
        for (ObjectMap.Entry<String, Array<EnemyFormation>> entry : enemyFormations.formationByGroupId) {


            // Each group is written to its own file named groupId.json inside the given folder.
            FileHandle fileName = folder.child(entry.key + ".json");
            EnemyFormations newFormations = new EnemyFormations();
            newFormations.groupId = entry.key;
            newFormations.formations.addAll(entry.value);

            try {
                AnnotatedJson.write(fileName, newFormations, EnemyFormations.class, (json) -> {});
            } catch (IOException e) {
                e.printStackTrace();
                throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing enemy formations definitions to {}", fileName.path());
            }
        }
    }
}
