/*
 * Holds one AI instance's own copies of the job and consideration-set templates. The constructor
 * clones them from the global PulpHero maps, so each instance can change its copies without
 * touching the templates. The static loaders fill such maps by walking an asset folder recursively
 * and parsing each JSON file with a shared reader that knows the AIOption and AIConsideration
 * subclasses. Lookups by name return null when the name is absent.
 */
package com.alrovel.pulp.gameplay.ai;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.ai.debug.AIJobSnapshotArchive;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

public class AI {
    public Array<Entity> aiInitialExecutionList;
    public Array<Entity> aiSuspendedExecutionList;

    public ObjectMap<String, AIConsiderationSet> considerationSets = new ObjectMap<>();
    public ObjectMap<String, AIJob> jobs = new ObjectMap<>();
    public AIJobSnapshotArchive aiJobSnapshotArchive = new AIJobSnapshotArchive();

    public Memory globalMemory = new Memory();

    public static boolean recordDebugInfo = true;
    /**
     * Static, so it is shared by every AI and is reassigned to a fresh clone of the "empty" weapon
     * each time an AI is constructed.
     */
    public static Weapon fallbackWeapon = null;
    public boolean pauseAI = false;
    public static float thinkTime = 0.35f;

    /**
     * Built once when the class loads. setupJson registers the subclasses so that dynamic JSON
     * entries resolve to concrete action and consideration types.
     */
    private static final Json reader = AnnotatedJson.newReader(AIJob.class, AI::setupJson);

    public AI() {
        aiInitialExecutionList = new Array<>();
        aiSuspendedExecutionList = new Array<>();

        fallbackWeapon = PulpHero.weapons.getWeaponCloned("empty");
        Iterables.forEach(PulpHero.aiConsiderationSets, set -> {
            AIConsiderationSet clone = set.value.getClone();
            considerationSets.put(set.key, clone);
        });
        Iterables.forEach(PulpHero.aiJobs, job -> {
            AIJob clone = job.value.getClone();
            jobs.put(job.key, clone);
        });
    }

    public void setPauseAI(boolean pauseAI) {
        this.pauseAI = pauseAI;
    }

    public boolean isAIPaused() {
        return pauseAI;
    }

    /**
     * Subclasses are registered only for entries that pass the string filters "ai.actions" and
     * "considerations", so a new type must match the relevant filter to be readable.
     */
    private static void setupJson(Json json) {
        AnnotatedJson.registerSubclasses(json, AIOption.class,
                ClassCache.get(), filter -> filter.contains("ai.actions") );
        AnnotatedJson.registerSubclasses(json, AIConsideration.class,
                ClassCache.get(), filter -> filter.contains("considerations"));
    }

    /**
     * Subfolders are loaded into the same map before the folder's own files continue. Each JSON
     * file is keyed by its lowercased base name, so "Patrol.json" and "sub/patrol.json" share the
     * key "patrol" and whichever is read later wins. A file that fails with IOException is logged
     * and skipped, and loading continues.
     */
    public static void loadAIJobs(ObjectMap<String, AIJob> jobs, String path) {
        FileHandle main = PathResolver.resolveAssetFile(path);
        FileHandle[] folder = main.list();
        for (FileHandle file : folder) {
            if (file.isDirectory()) {
                loadAIJobs(jobs, file.path());
            }
            if (file.extension().equals("json")) {
                try {
                    AIJob job = AnnotatedJson.read(file, AIJob.class, reader);
                    jobs.put(file.nameWithoutExtension().toLowerCase(), job);

                } catch (IOException e) {
                    PulpHero.log.error("error loading AI job", e);
                }
            }
        }
    }

    /**
     * Uses the same walk and keying as loadAIJobs, but for consideration sets.
     */
    public static void loadConsiderationSets(ObjectMap<String, AIConsiderationSet> sets, String path) {
        FileHandle main = PathResolver.resolveAssetFile(path);
        FileHandle[] folder = main.list();
        for (FileHandle file : folder) {
            if (file.isDirectory()) {
                loadConsiderationSets(sets, file.path());
            }
            if (file.extension().equals("json")) {
                try {
                    AIConsiderationSet set = AnnotatedJson.read(file, AIConsiderationSet.class, reader);
                    sets.put(file.nameWithoutExtension().toLowerCase(), set);

                } catch (IOException e) {
                    PulpHero.log.error("error loading AI consideration set", e);
                }
            }
        }
    }

    public AIJob getAIJob(String name) {
        return jobs.get(name, null);
    }

    public AIConsiderationSet getConsiderationSet(String name) {
        return considerationSets.get(name, null);
    }
}
