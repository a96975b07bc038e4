/*
 * Loads the named module groups and turns them into lookups for the level code and editor.
 * readJson runs fixed steps: register each group by name, read the module data cache into
 * hash-keyed maps and the "*" group, expand placeholder entries, link each module's data back to
 * its groups, and publish the event-location lists to editor drop-downs. Lookups by name hash the
 * module path with XXHash seed 0, the same key the cache parse writes. Editing calls keep an
 * immutable group's preserved list in step, so writeJson saves the raw form.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.lang.MaybeCloseable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.codedisaster.rt.lib.algorithm.XXHash;
import com.alrovel.game.assets.PakFileReader;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;
import java.util.Arrays;

@JsonSerializable()
public class RoomModuleGroups {

    /**
     * Groups as read from JSON; after readJson, placeholder entries in their modules lists are
     * replaced by module paths.
     */
    @JsonSerialize(array = @JsonArray(RoomModuleGroup.class))
    public Array<RoomModuleGroup> groups;
    /**
     * The "*" group, refilled from the module cache on each parse. It sits in the name lookup but
     * not in groups, so forEachGroup and addGroupsToModules skip it.
     */
    private final RoomModuleGroup allModulesGroup;

    // runtime
    public static final String ALL = "*";
    public static final String DEFAULT_EVENTLOCATION_GROUP = "Random";
    /**
     * Group name to group, including "*"; a later JSON group with the same name replaces an
     * earlier one.
     */
    private ObjectMap<String, RoomModuleGroup> groupNameLookup;

    /**
     * modulePaths and moduleData share keys; modulePathLookup maps each resolved file back to its
     * module path.
     */
    private IntMap<FileHandle> modulePaths;
    private ObjectMap<FileHandle, String> modulePathLookup;
    private IntMap<RoomModuleData> moduleData;

    public RoomModuleGroups() {
        groupNameLookup = new ObjectMap<>(0);
        modulePaths = new IntMap<>(0);
        modulePathLookup = new ObjectMap<>(0);
        moduleData = new IntMap<>(0);

        allModulesGroup = new RoomModuleGroup();
        allModulesGroup.name = ALL;
        allModulesGroup.modules = new Array<>(0);
        groupNameLookup.put(ALL, allModulesGroup);
    }

    /**
     * Clears and refills all module tables and the "*" group from the cache, so a second parse
     * replaces rather than adds.
     */
    private void parseModuleDataCache(String folder, FileHandle cache) {
        Array<RoomModuleDataCache> modules = RoomModuleDataCache.readJson(cache);
        int size = modules.size;

        // make sure we have enough space in our tables
        modulePaths.clear();
        // After clear the size is 0, so this reserves room for every cached module.
        modulePaths.ensureCapacity(Math.max(0, size - modulePaths.size));
        modulePathLookup.clear();
        modulePathLookup.ensureCapacity(Math.max(0, size - modulePathLookup.size));
        moduleData.clear();
        moduleData.ensureCapacity(Math.max(0, size - moduleData.size));
        allModulesGroup.modules.clear();
        allModulesGroup.modules.ensureCapacity(Math.max(0, size - allModulesGroup.modules.size));

        // re-calculate lookups
        for (RoomModuleDataCache module : modules) {
            String key = module.modulePath;
            // For example, folder "scenes/modules" and key "crypt/hall01" resolve
            // "scenes/modules/crypt/hall01.json".
            FileHandle file = PathResolver.resolveAssetFile(folder + "/" + key + ".json");
            int hash = XXHash.digest32(key, 0);
            modulePaths.put(hash, file);
            modulePathLookup.put(file, key);
            moduleData.put(hash, module.moduleData);
            allModulesGroup.modules.add(key);
        }
    }

    public void forAllModulesGroup(Consumer<RoomModuleGroup> consumer) {
        consumer.accept(allModulesGroup);
    }

    /**
     * A group with filter 0 is visited for every filter; a group with filter 2 is visited only
     * when filter is 2.
     */
    public void forEachGroup(int filter, Consumer<RoomModuleGroup> consumer) {
        for (RoomModuleGroup group : groups) {
            if (group.filter == 0 || group.filter == filter) {
                consumer.accept(group);
            }
        }
    }

    public void forEachGroup(RoomModuleCategory category, Consumer<RoomModuleGroup> consumer) {
        for (RoomModuleGroup group : groups) {
            if (group.category == category) {
                consumer.accept(group);
            }
        }
    }

    /**
     * Checks the group's current, expanded list; an unknown group logs a warning and yields false.
     */
    public boolean containsModule(String groupName, String moduleName) {
        RoomModuleGroup group = groupNameLookup.get(groupName);
        if (group != null) {
            return group.modules.contains(moduleName, false);
        } else {
            PulpHero.log.warn("No module group {} found", groupName);
        }
        return false;
    }

    public RoomModuleGroup getGroup(String groupName) {
        return groupNameLookup.get(groupName);
    }

    /**
     * Duplicates are ignored. An immutable group also records the module in its preserved list,
     * since writeJson saves that list for immutable groups and the addition would otherwise be
     * lost.
     */
    public void addToGroup(String groupName, String moduleName) {
        RoomModuleGroup group = groupNameLookup.get(groupName);
        if (group != null) {
            if (!group.modules.contains(moduleName, false)) {
                group.modules.add(moduleName);
                if (group.immutable && !group.preservedModules.contains(moduleName, false)) {
                    group.preservedModules.add(moduleName);
                }
            }
        } else {
            PulpHero.log.warn("No module group {} found", groupName);
        }
    }

    /**
     * The preserved list of an immutable group is touched only when the module was in the expanded
     * list. The warning fires when the module was there only through a placeholder such as "*".
     */
    public void removeFromGroup(String groupName, String moduleName, boolean showWarnings) {
        RoomModuleGroup group = groupNameLookup.get(groupName);
        if (group != null) {
            boolean removed = group.modules.removeValue(moduleName, false);
            if (removed && group.immutable && !group.preservedModules.removeValue(moduleName, false)) {
                if (showWarnings) {
                    PulpHero.log.warn("Could not remove {} from group {}. (Probably not an issue if immutable)", moduleName, groupName);
                }
            }
        } else {
            PulpHero.log.warn("No module group {} found", groupName);
        }
    }

    /**
     * Drops group entries whose path or data is absent from the cache, walking each list backwards
     * so removeIndex does not shift entries not yet visited. Placeholder entries are kept, and
     * preserved lists are left as they are.
     */
    public void cleanNonExistingModules() {
        int removed = 0;
        for (RoomModuleGroup group : groups) {
            for (int i = group.modules.size - 1; i >= 0; i--) {
                String moduleName = group.modules.get(i);
                if (!hasPlaceHolders(moduleName)) {
                    int hash = XXHash.digest32(moduleName, 0);
                    FileHandle path = modulePaths.get(hash);
                    RoomModuleData moduleData = this.moduleData.get(hash);
                    if (path == null || moduleData == null) {
                        group.modules.removeIndex(i);
                        removed++;
                        PulpHero.log.info("Removing module {}", moduleName);
                    }
                }
            }
        }
        PulpHero.log.info("{} modules removed", removed);
    }

    public void forEachModule(String groupName, BiConsumer<FileHandle, RoomModuleData> consumer) {
        RoomModuleGroup group = groupNameLookup.get(groupName);
        if (group != null) {
            forEachModule(group, consumer);
        } else {
            PulpHero.log.warn("No module group {} found", groupName);
        }
    }

    /**
     * Resolves each entry by hash and passes its file and data. Entries lacking either, including
     * any unexpanded placeholder, are logged and skipped.
     */
    public void forEachModule(RoomModuleGroup group, BiConsumer<FileHandle, RoomModuleData> consumer) {
        for (int i = 0; i < group.modules.size; i++) {
            String moduleName = group.modules.get(i);
            int hash = XXHash.digest32(moduleName, 0);
            FileHandle path = modulePaths.get(hash);
            RoomModuleData moduleData = this.moduleData.get(hash);
            if (path != null && moduleData != null) {
                consumer.accept(path, moduleData);
            } else {
                PulpHero.log.warn("No module data {} found", moduleName);
            }
        }
    }

    public RoomModuleData getModuleByName(String moduleName) {
        int hash = XXHash.digest32(moduleName, 0);
        return moduleData.get(hash);
    }

    /**
     * Reverse lookup keyed by the resolved FileHandle, as built in parseModuleDataCache.
     */
    public String getModuleNameByPath(FileHandle path) {
        return modulePathLookup.get(path);
    }

    public RoomModuleData getModuleByPath(FileHandle path) {
        String moduleName = modulePathLookup.get(path);
        if (moduleName != null) {
            int hash = XXHash.digest32(moduleName, 0);
            return moduleData.get(hash);
        } else {
            PulpHero.log.warn("No module found for path {}", path.path());
        }
        return null;
    }

    public FileHandle getModulePathByName(String moduleName) {
        int hash = XXHash.digest32(moduleName, 0);
        return modulePaths.get(hash);
    }

    /**
     * Returns the path of the first entry in group order that ends with shortName, matching raw
     * text, so "hall01" also matches "crypt/bighall01". Returns null when shortName or the group
     * is missing, and logs an error when nothing matches.
     */
    public FileHandle getModulePathByShortName(String groupName, String shortName) {
        if (shortName == null) {
            return null;
        }
        RoomModuleGroup group = groupNameLookup.get(groupName);
        if (group == null) {
            return null;
        }
        for (String module : group.modules) {
            if (module.endsWith(shortName)) {
                int hash = XXHash.digest32(module, 0);
                return modulePaths.get(hash);
            }
        }
        PulpHero.log.error("No path found for module '{}', probably not added to group '{}' yet", shortName, groupName);
        return null;
    }

    private void expandGroups() {
        for (int i = 0; i < groups.size; i++) {
            expandGroup(groups.get(i));
        }
    }

    /**
     * Returns false when there is nothing to expand, which also makes a second call on an already
     * expanded group do nothing. Entries are applied left to right, so "-" removes only what
     * earlier entries added: ["*", "-Boss"] gives all modules without Boss's, while ["-Boss", "*"]
     * removes nothing.
     */
    private boolean expandGroup(RoomModuleGroup group) {
        // nothing to expand without placeholders
        if (!hasPlaceHolders(group)) {
            return false;
        }

        Array<String> expand = new Array<>();
        for (int i = 0; i < group.modules.size; i++) {
            String module = group.modules.get(i);
            if (module.equals(ALL)) {
                expand.addAll(allModulesGroup.modules);
            } else if (module.startsWith("-")) {
                // remove sub group
                String subGroup = module.substring(1);
                RoomModuleGroup g = getGroup(subGroup);
                // Expands the referenced group first so its own placeholders become paths before
                // they are removed.
                expandGroup(g);
                expand.removeAll(g.modules, false);
            } else if (module.startsWith("+")) {
                // add modules from another group
                String addGroup = module.substring(1);
                RoomModuleGroup g = getGroup(addGroup);
                expandGroup(g);
                expand.addAll(g.modules);
            } else if (module.startsWith("/")) {
                // add modules from path
                String subPath = module.substring(1);
                for (String m : allModulesGroup.modules) {
                    // The separator check keeps whole folder names: "/crypt" takes "crypt/hall01"
                    // but not "cryptic/hall01" or "crypt" itself.
                    if (m.startsWith(subPath) && m.length() > subPath.length() && m.charAt(subPath.length()) == '/') {
                        expand.add(m);
                    }
                }
            } else {
                expand.add(module);
            }
        }

        // Only the modules list changes; preservedModules still holds the raw entries read from
        // JSON.
        group.modules = expand;
        return true;
    }

    private boolean hasPlaceHolders(RoomModuleGroup group) {
        for (String module : group.modules) {
            if (hasPlaceHolders(module)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasPlaceHolders(String moduleName) {
        if (moduleName.equalsIgnoreCase(ALL)
            || moduleName.startsWith("-")
            || moduleName.startsWith("+")
            || moduleName.startsWith("/"))
        {
            return true;
        }
        return false;
    }

    /**
     * Must run after expandGroups so each group links only modules it actually names; unexpanded
     * placeholders would be logged as missing.
     */
    private void addGroupsToModules() {
        for (RoomModuleGroup group : groups) {
            forEachModule(group, (path, moduleData) -> {
                moduleData.addToGroup(group);
            });
        }
    }

    /**
     * Write errors are only printed, not thrown. Immutable groups write their unexpanded list and
     * get their expanded list back afterwards.
     */
    public static void writeJson(FileHandle path, RoomModuleGroups groups) {
        // The lists are put back by index, so the group order must stay the same across the write.
        // Mutable groups are saved in their expanded form and keep no placeholders.
        Array<Array<String>> expanded = new Array<>(groups.groups.size);
        for (RoomModuleGroup group : groups.groups) {
            expanded.add(group.modules);
        }
        try {
            AnnotatedJson.write(path, groups, RoomModuleGroups.class, json -> {});
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < expanded.size; i++) {
            groups.groups.get(i).modules = expanded.get(i);
        }
    }

    /**
     * The steps run in this order because expansion needs the name lookup for "+" and "-" and the
     * cache for "*" and "/", and linking groups to modules needs the expanded lists.
     */
    public static RoomModuleGroups readJson(FileHandle path) {
        RoomModuleGroups jsonData = readJson0(path);

        // 1) build lookup map for module groups
        Iterables.forEach(jsonData.groups, group -> {
            RoomModuleGroup replaced = jsonData.groupNameLookup.put(group.name, group);
        });

        // 2) parse module data cache
        jsonData.parseModuleDataCache("scenes/modules", PathResolver.resolveFile("base/game/moduleData.json"));

        // 3) expand module groups
        jsonData.expandGroups();

        // 4) add groups where modules belong to (inverted lookup)
        jsonData.addGroupsToModules();

        // fill dropdown property-lists
        collectEventLocations(jsonData);

        return jsonData;
    }

    private static RoomModuleGroups readJson0(FileHandle path) {
        // The handle from PakFileReader.mapInScenes is held only while the JSON is read and is
        // then closed by try-with-resources.
        try (MaybeCloseable ignored = PakFileReader.mapInScenes(path)) {
            return AnnotatedJson.read(path, RoomModuleGroups.class, json -> {});
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is printed and replaced by an exception logged through the game log
            // that names the path.
            throw new GdxRuntimeExceptionWithLog(PulpHero.log, "Error loading module groups from {}", path.path());
        }
    }

    /**
     * Needs a group named after the ExplorationEvent slot type. Its module paths are cut to the
     * last segment and sorted, then offered as the EventLocations list: "events/crypt/altar"
     * becomes "altar", and a path without "/" stays whole because lastIndexOf gives -1.
     */
    private static void collectEventLocations(RoomModuleGroups jsonData) {
        String groupName = RoomModuleSlotType.ExplorationEvent.serializeName();
        RoomModuleGroup group = jsonData.groupNameLookup.get(groupName);
        int count = group.modules.size;
        String[] eventLocations = new String[count];
        for (int i = 0; i < group.modules.size; i++) {
            String modulePath = group.modules.get(i);
            int separator = modulePath.lastIndexOf('/');
            eventLocations[i] = modulePath.substring(separator + 1);
        }
        Arrays.sort(eventLocations);

        // Each supplier returns this one array, built once per load.
        DropDownListPropertyFactory.DropDownSuppliers.addSupplier(
            DropDownListPropertyFactory.DropDownSuppliers.ListType.EventLocations, () -> eventLocations);

        // Counted first to size the array exactly, then filled in the same order.
        int groupsCount = 0;
        for (RoomModuleGroup g : jsonData.groups) {
            if (g.category == RoomModuleCategory.ExplorationGroup) {
                groupsCount++;
            }
        }
        int groupsIndex = 0;
        String[] eventLocationGroups = new String[groupsCount];
        for (RoomModuleGroup g : jsonData.groups) {
            if (g.category == RoomModuleCategory.ExplorationGroup) {
                eventLocationGroups[groupsIndex++] = g.name;
            }
        }
        // Puts "Random" first and sorts the rest by name, so [Crypt, Random, Abyss] becomes
        // [Random, Abyss, Crypt].
        Arrays.sort(eventLocationGroups, (s1, s2) -> {
            if (s1.equals(DEFAULT_EVENTLOCATION_GROUP)) {
                return -1;
            } else if (s2.equals(DEFAULT_EVENTLOCATION_GROUP)) {
                return 1;
            }
            return s1.compareTo(s2);
        });
        DropDownListPropertyFactory.DropDownSuppliers.addSupplier(
            DropDownListPropertyFactory.DropDownSuppliers.ListType.EventLocationGroups, () -> eventLocationGroups);
    }

}
