/*
 * Runs as a short-lived LWJGL3 libGDX application that checks and repairs game data files, then
 * asks to quit. create loads the class cache, then runs the asset checks, the localization checks
 * and the layout patching in that order. An IOException from any step is printed, and the steps
 * after it are skipped. The asset checks walk the voxel object, anim and sprite folders and delete
 * each .bin file that no entry in the matching JSON list accounts for. The localization checks
 * only log their findings.
 */
package com.alrovel.pulp;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.ToBooleanFunction;
import com.badlogic.gdx.scenes.scene2d.ui.ActorLayout;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelSprite2DData;
import com.alrovel.game.graphics.voxel.VoxelSpriteData;
import com.alrovel.game.i18n.Language;
import com.alrovel.game.i18n.LanguageTable;
import com.alrovel.game.i18n.Translation;
import com.alrovel.game.i18n.TranslationGroup;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthCare extends ApplicationAdapter {
    private final static boolean FUSSY = false;
    private static final Logger LOG = LoggerFactory.getLogger("FixIt");

    @Override
    public void create() {
        ClassCache.read(new FileHandle("base/engine/classCache.txt"));
        try {
            checkAssets();
            checkLoca();
            patchActorLayouts();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render() {
        // render runs only after create has finished, so the exit is requested once all checks are
        // done.
        Gdx.app.exit();
    }

    private void checkAssets() {
        LOG.info("- validate assets");
        checkOrphanBinFiles();
    }

    private void checkOrphanBinFiles() {
        LOG.info("  - orphan .bin files");
        // Each lambda below does a linear search over the JSON entries. A file matches when it
        // equals folder/assetPath/name.bin for some entry, so an entry with assetPath "trees" and
        // name "oak" keeps base/gfx/objects/trees/oak.bin.
        Array<VoxelSpriteData> objects = VoxelSpriteData.readJson(Gdx.files.local("base/gfx/objects.json"));
        FileHandle files[] = Gdx.files.local("base/gfx/objects").list();
        checkOrphanBinFiles(files, path -> {
            for (VoxelSpriteData object : objects)
                if (path.equals(Gdx.files.local("base/gfx/objects").child(object.assetPath).child(object.name + ".bin"))) return true;
            return false;
        });

        Array<VoxelSprite2DData> anims = VoxelSprite2DData.readJson(Gdx.files.local("base/gfx/anims.json"));
        files = Gdx.files.local("base/gfx/anims").list();
        checkOrphanBinFiles(files, path -> {
            for (VoxelSprite2DData object : anims)
                if (path.equals(Gdx.files.local("base/gfx/anims").child(object.assetPath).child(object.name + ".bin"))) return true;
            return false;
        });

        Array<VoxelSprite2DData> sprites = VoxelSprite2DData.readJson(Gdx.files.local("base/gfx/sprites.json"));
        files = Gdx.files.local("base/gfx/sprites").list();
        checkOrphanBinFiles(files, path -> {
            for (VoxelSprite2DData sprite : sprites)
                if (path.equals(Gdx.files.local("base/gfx/sprites").child(sprite.assetPath).child(sprite.name + ".bin"))) return true;
            return false;
        });
    }

    /**
     * Recurses into subdirectories with the same filter. Unmatched .bin files are deleted from
     * disk, not just reported. The extension test is case-sensitive, so a file ending in ".BIN" is
     * only warned about and never deleted.
     */
    private void checkOrphanBinFiles(FileHandle files[], ToBooleanFunction<FileHandle> filter) {
        for (FileHandle file : files) {
            if (file.isDirectory()) {
                checkOrphanBinFiles(file.list(), filter);
            } else {
                if (file.extension().equals("bin")) {
                    boolean found = filter.applyAsBoolean(file);
                    if (!found) {
                        LOG.error("    no asset found for '{}', deleting ...", file.path());
                        file.delete();
                    }
                } else {
                    LOG.warn("    '{}' is no .bin file", file.path());
                }
            }
        }
    }

    //--- localization ---------------------------------------------------------------------------------------------//
    private void checkLoca() throws IOException {
        LOG.info("- validate localization");
        LanguageTable languages = LanguageTable.readJson(new FileHandle("base/i18n/i18n.json"));
        Language enUS = languages.getLanguage("en-US");

        // Every group of the en-US language is scanned for repeated IDs. Other languages are not
        // checked here.
        for (TranslationGroup group : enUS.serializeData) {
            checkDuplicateLocaIDs(group);
        }

        TranslationGroup events = enUS.getGroup("Events");
        checkMaleFemaleEventVariants(events);
    }

    private void checkDuplicateLocaIDs(TranslationGroup group) {
        LOG.info("  - ID table for '{}'", group.id);
        Set<String> ids = new HashSet<>();
        int errors = 0;
        // The first occurrence of an ID is kept and each later repeat counts as one error, so
        // three copies of the same ID give two errors.
        for (Translation translation : group.serializeData) {
            if (ids.contains(translation.id)) {
                LOG.error("    duplicate ID '{}'", translation.id);
                errors++;
            } else {
                ids.add(translation.id);
            }
        }
        LOG.info("    {} errors", errors);
    }

    private void checkMaleFemaleEventVariants(TranslationGroup events) {
        LOG.info("  - event male/female variants");
        int errors = 0;
        int warnings = 0;
        for (Translation translation : events.serializeData) {
            // The suffix test uses the lowercased ID, so it ignores case, but the stripped base
            // name keeps the original case. For example, "Meet_Female" has 11 characters; removing
            // the 7 of "_female" leaves "Meet", which is then looked up.
            String id = translation.id.toLowerCase();
            Array<Translation.Substitute> substitutes = translation.getSubstitutes();
            if (id.endsWith("female")) {
                int len = translation.id.length() - "_female".length();
                String matchingMaleId = translation.id.substring(0, len);
                if (!events.containsTranslation(matchingMaleId, false)) {
                    LOG.error("    no 'male' match for '{}'", translation.id);
                    ++errors;
                }
                boolean foundCharTag = false;
                for (Translation.Substitute substitute : substitutes) {
                    // Only the first argument of each substitute is inspected. A female variant
                    // needs at least one substitute whose first argument starts with "char", or it
                    // gets a warning.
                    if (substitute.arguments[0].startsWith("char")) {
                        foundCharTag = true;
                        break;
                    }
                }
                if (!foundCharTag) {
                    LOG.warn("    no '[char?]' reference in '{}'", translation.id);
                    ++warnings;
                }
            }
        }
        LOG.info("    {} errors, {} warnings", errors, warnings);
    }

    private static final String[] EVENT_TEXT_MALE_KEYWORDS = {" his ", " him ", " he "};

    private void patchActorLayouts() throws IOException {
        // Layout rewriting is gated by the static ActorLayout.PATCH_LAYOUT flag. When it is off,
        // this step does nothing.
        if (!ActorLayout.PATCH_LAYOUT)
            return;

        for (String path : LAYOUTS_TO_PATCH) {
            // Each path is resolved through PathResolver and handed to StageLayout.loadAndRewrite,
            // one file at a time in list order. An IOException here stops the files after it.
            FileHandle f = PathResolver.resolveFile(path);
            StageLayout.loadAndRewrite(f);
        }
    }

    private static final String[] LAYOUTS_TO_PATCH = {
            "base/ui/gameuiWidgets.json",
            "base/ui/gameuiMenuWidgets.json",
            "base/ui/gameuiSceneWidgets.json",
            "base/ui/explorationWidgets.json",
            "base/ui/explorationSceneWidgets.json",
            "base/ui/mainMenuWidgets.json",
            "base/ui/optionsMenuWidgets.json",
            "base/ui/codexWidgets.json"
    };

    public static void main(String args[]) {
        Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
        // Uses a default configuration. Constructing the application starts libGDX, which calls
        // create and then render on this instance.
        new Lwjgl3Application(new HealthCare(), cfg);
    }
}
