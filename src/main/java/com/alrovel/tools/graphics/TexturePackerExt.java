/*
 * Builds libGDX texture atlases from a JSON configuration, and skips a rebuild when a stored SHA-1
 * table shows that the config, the source images and their dependencies are unchanged. The public
 * process reads the config and creates one instance for the palette atlas and one for each texture
 * atlas. The constructor runs the hash check that sets requirePack and prepares the packer
 * settings, and the matching private process then packs. Palette images are first rendered to PNGs
 * in a temporary folder and packed from there. Texture images are packed directly, and normal and
 * depth maps can then be painted into copies of the color pages at the same region positions. Each
 * run fills a fresh SHA-1 table while packing and saves it beside the pack file.
 */
package com.alrovel.tools.graphics;

import com.badlogic.gdx.checksum.SHA1FileTable;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.tools.FileProcessor;
import com.badlogic.gdx.tools.texturepacker.TexturePacker;
import com.badlogic.gdx.tools.texturepacker.TexturePackerFileProcessor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.graphics.ColorRampPalette;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Comparator;
import java.util.function.BiFunction;
import java.util.function.Predicate;

public class TexturePackerExt
{
    /**
     * Read by the constructor; when true, every atlas is repacked without reading its stored hash
     * table.
     */
    public static boolean forceRebuild  = false;

    /**
     * Base settings that each packing run copies before overriding size, alias, padding, path and
     * silent options from the config. The fields not overridden (fast, limitMemory,
     * combineSubdirectories, nearest filtering, no whitespace stripping) apply to every atlas.
     */
    private static final TexturePacker.Settings defaultSettings;
    /**
     * Static flag, so the headless property is set at most once while the class stays loaded.
     */
    private static boolean                      headlessAWT = false;

    /**
     * Case-insensitive name order, given to every processor here so that the input order does not
     * depend on the order of the directory listing.
     */
    private static final Comparator<File> defaultFileComparator;
    /**
     * Both map filters match on the marker plus a dot: "tree#normal.png" matches, but
     * "tree#normal2.png" does not.
     */
    private static final Predicate<FileProcessor.Entry> normalMapFileFilter;
    private static final Predicate<FileProcessor.Entry> depthMapFileFilter;
    /**
     * Excludes both kinds of special map. It is the default main-pack filter and the default for
     * the hash check.
     */
    private static final FilenameFilter ignoreSpecialMapsFileFilter;
    private static final TexturePacker.ProgressListener defaultProgressListener;

    static
    {
        defaultSettings = new TexturePacker.Settings();
        defaultSettings.fast = true;
        defaultSettings.limitMemory = true;
        defaultSettings.combineSubdirectories = true;
        defaultSettings.flattenPaths = true;
        defaultSettings.stripWhitespaceX = false;
        defaultSettings.stripWhitespaceY = false;
        defaultSettings.filterMin = Texture.TextureFilter.Nearest;
        defaultSettings.filterMag = Texture.TextureFilter.Nearest;
        defaultSettings.paddingX = 2;
        defaultSettings.paddingY = 2;
        defaultSettings.edgePadding = true;
        defaultSettings.duplicatePadding = false;

        defaultFileComparator = (file1, file2) -> file1.getName().compareToIgnoreCase(file2.getName());
        normalMapFileFilter = entry -> entry.inputFile.getName().contains("#normal.");
        depthMapFileFilter = entry -> entry.inputFile.getName().contains("#depth.");
        ignoreSpecialMapsFileFilter = (path, file) -> !file.contains("#normal.") && !file.contains("#depth.");
        // Progress reports are discarded.
        defaultProgressListener = new TexturePacker.ProgressListener()
        {
            @Override public void progress(float progress) { }
        };
    }

    /**
     * Convenience overload: leaves special maps out of the main pack, collects no dependencies and
     * ignores processed files.
     */
    public static void process(FileHandle configJson) throws Exception
	{
        process(configJson, ignoreSpecialMapsFileFilter, (id, entry) -> null, (id, path, entry) -> {});
	}

    /**
     * An exception from any atlas stops the remaining atlases. The palette atlas is handled as a
     * single entry, while textures come as a list, each with its own hash check and packing.
     */
    public static void process(FileHandle configJson,
                               FilenameFilter filenameFilter,
                               BiFunction<String, FileProcessor.Entry, File[]> collectDependencies,
                               ProcessFileConsumer onProcessFile) throws Exception
    {
        TexturePackerConfiguration config = AnnotatedJson.read(configJson, TexturePackerConfiguration.class, json -> { });
        // The caller's collectDependencies only reaches the hash check here; the palette packer
        // looks up its own extension files.
        if (config.palettes != null)
            new TexturePackerExt(configJson, config.palettes, collectDependencies).process(config.palettes);
        if (config.textures != null)
        {
            for (TexturePackerConfiguration.TextureAtlas textureAtlasConfig : config.textures)
                new TexturePackerExt(configJson, textureAtlasConfig, collectDependencies).process(textureAtlasConfig, filenameFilter, collectDependencies, onProcessFile);
        }
    }

    private final FileHandle               configJson;
    private final FileHandle               input;
    private final FileHandle               output;
    private final FileHandle               atlasFile;
    /**
     * For example, packFilePath "out/ui" gives "out/ui.atlas" and "out/ui.sha1sum" next to the
     * pages.
     */
    private final FileHandle               sha1sumFile;

    /**
     * settings is only assigned when requirePack is true, and both private process methods read it
     * only inside their requirePack branch.
     */
    private boolean                        requirePack;
    private TexturePacker.Settings         settings;

    private TexturePackerExt(FileHandle configJson,
                             TexturePackerConfiguration.AbstractAtlas config,
                             BiFunction<String, FileProcessor.Entry, File[]> collectDependencies) throws Exception
    {
        this.configJson = configJson;
        input = new FileHandle(config.sourceAssetPath);
        output = new FileHandle(config.packFilePath);
        atlasFile = new FileHandle(config.packFilePath + ".atlas");
        sha1sumFile = new FileHandle(config.packFilePath + ".sha1sum");

        // A forced rebuild, skipHashCheck, or a missing atlas or sha1sum file means a repack
        // without reading the stored table.
        requirePack = forceRebuild || config.skipHashCheck || !atlasFile.exists() || !sha1sumFile.exists();
        if (!requirePack)
        {
            SHA1FileProcessor processor = new SHA1FileProcessor(sha1sumFile, configJson, config.id, collectDependencies);
            if (config instanceof TexturePackerConfiguration.TextureAtlas)
            {
                // Maps packed into their own pages are registered in the table, so they are checked too.
                boolean checkNormalMaps = ((TexturePackerConfiguration.TextureAtlas) config).separateNormalMaps;
                boolean checkDepthMaps = ((TexturePackerConfiguration.TextureAtlas) config).separateDepthMaps;
                // With separateNormalMaps true and separateDepthMaps false, "a#normal.png" is
                // hashed and "a#depth.png" is filtered out. This matches the maps that the packing
                // run registers.
                processor.setInputFilter((path, file) -> (checkNormalMaps || !file.contains("#normal.")) && (checkDepthMaps || !file.contains("#depth.")));
            }
            GameStatics.log.info("Checking {} ...", input);
            // Walks the input tree and hashes each accepted image. It stops comparing after the
            // first mismatch.
            processor.process(input.file(), output.file());
            // A mismatch is also reported when the table still holds files that this walk did not
            // check.
            requirePack = processor.mismatchFound();
        }
        if (requirePack)
        {
            GameStatics.log.info("Modification found!");
            // Headless mode is set before packing, which draws through AWT images.
            ensureHeadlessAWT();

            // Copies the defaults so that per-atlas values never leak into defaultSettings.
            settings = new TexturePacker.Settings(defaultSettings);
            settings.maxWidth = config.atlasWidth;
            settings.maxHeight = config.atlasHeight;
            settings.alias = config.alias;
            settings.paddingX = config.paddingX;
            settings.paddingY = config.paddingY;
            settings.edgePadding = config.edgePadding;
            settings.duplicatePadding = config.duplicatePadding;
            settings.flattenPaths = config.flattenPaths;
            settings.silent = config.silent;
        }
    }

    private void process(TexturePackerConfiguration.PaletteAtlas config) throws Exception
    {
        if (requirePack)
        {
            // With skipHashCheck the table is null and no sha1sum file is written. The constructor
            // already forces a repack in that case.
            PalettePackerFileProcessor processor = new PalettePackerFileProcessor(configJson, config.id, !config.skipHashCheck);
            GameStatics.log.info("Processing {} to {} ...", input, processor.tmpFolder);
            // Each base palette becomes one PNG in the temporary folder. Nothing is written to the
            // output yet.
            processor.process(input.file(), processor.tmpFolder.file());
            TexturePackerFileProcessor exportProcessor = new TexturePackerFileProcessor(settings, output.nameWithoutExtension(), defaultProgressListener);
            exportProcessor.setComparator(defaultFileComparator);
            // Packs the rendered PNGs into the output's parent folder, under the output's name.
            exportProcessor.process(processor.tmpFolder.file(), output.parent().file());
            GameStatics.log.info("Cleaning up {} ...", processor.tmpFolder);
            // A failed cleanup throws before the table is saved.
            processor.cleanupTempFolder();
            if (processor.sha1Table != null) processor.sha1Table.save(sha1sumFile);
        }
    }

    private void process(TexturePackerConfiguration.TextureAtlas config,
                         FilenameFilter filenameFilter,
                         BiFunction<String, FileProcessor.Entry, File[]> collectDependencies,
                         ProcessFileConsumer onProcessFile) throws Exception
    {
        if (requirePack)
        {
            TexturePackerFileProcessorExt processor = new TexturePackerFileProcessorExt(settings, output.nameWithoutExtension(), configJson, config.id, config.sourceAssetPath, filenameFilter, collectDependencies, onProcessFile, !config.skipHashCheck);
            GameStatics.log.info("Packing {} to {} ...", input, output);
            processor.process(input.file(), output.parent().file());
            // This same table also receives the registrations from the normal and depth map runs,
            // and it is saved once at the end.
            SHA1FileTable sha1Table = processor.sha1Table;
            if (config.separateNormalMaps)
            {
                // Reads the atlas that was just written, so it must run after the main pack.
                ShadowedMapsTexturePackerProcessor normalMapsProcessor = new ShadowedMapsTexturePackerProcessor(normalMapFileFilter, "#normal", output, sha1Table);
                GameStatics.log.info("Packing normal maps for {} ...", output);
                normalMapsProcessor.process(input.file(), output.file());
                normalMapsProcessor.writePixmaps();
                // Frees the page pixmaps once the map pages are written.
                normalMapsProcessor.dispose();
            }
            if (config.separateDepthMaps)
            {
                ShadowedMapsTexturePackerProcessor depthMapsProcessor = new ShadowedMapsTexturePackerProcessor(depthMapFileFilter, "#depth", output, sha1Table);
                GameStatics.log.info("Packing depth maps for {} ...", output);
                depthMapsProcessor.process(input.file(), output.file());
                depthMapsProcessor.writePixmaps();
                depthMapsProcessor.dispose();
            }
            if (sha1Table != null) sha1Table.save(sha1sumFile);
        }
    }

    /**
     * Later calls return early, so the property is set once.
     */
    private synchronized void ensureHeadlessAWT()
    {
        if (headlessAWT) return;
        System.setProperty("java.awt.headless", "true");
        headlessAWT = true;
    }

    /**
     * Compares the config file, each accepted image and each image's dependencies against the
     * stored table, and records whether any of them changed.
     */
    private static class SHA1FileProcessor extends ImageFileProcessor
    {
        private final SHA1FileTable sha1Table;
        private final String processId;
        private final BiFunction<String, FileProcessor.Entry, File[]> collectDependencies;
        private boolean mismatchFound = false;

        public SHA1FileProcessor(FileHandle sha1sumFile, FileHandle configFile, String processId, BiFunction<String, FileProcessor.Entry, File[]> collectDependencies) throws Exception
        {
            // By default normal and depth maps are left out of the check, matching the default main pack
            // filter.
            setInputFilter(ignoreSpecialMapsFileFilter);
            sha1Table = new SHA1FileTable(sha1sumFile);
            this.processId = processId;
            this.collectDependencies = collectDependencies;
            // The config file is checked first, so a config edit counts as a mismatch before any
            // image is read.
            processFile(configFile.file());
        }

        @Override protected void processFile(FileProcessor.Entry entry) throws Exception
        {
            // Once a mismatch is known, the remaining entries are skipped, with no hashing and no
            // dependency lookup.
            if (mismatchFound) return;

            super.processFile(entry);

            // Calls the File overload below, not this method.
            processFile(entry.inputFile);

            if (collectDependencies != null)
            {
                // Dependencies are hashed too, so a change in a dependency alone triggers a
                // repack.
                File[] deps = collectDependencies.apply(processId, entry);
                if (deps != null)
                    for (File dep : deps)
                        processFile(dep);
            }
        }

        private void processFile(File file) throws Exception
        {
            SHA1FileTable.CheckFileResult result = sha1Table.checkFile(file);
            switch (result)
            {
                case Modified:
                // A changed file, or one with no stored sum, marks a mismatch without throwing.
                case NoSHA1SumFound:
                    mismatchFound = true;
                    break;
                case Unchecked:
                case FileNotFound:
                    // Thrown without a message; it aborts the whole process call instead of
                    // reporting a mismatch.
                    throw new IOException();
                // Any other result leaves the state unchanged.
                default:
            }
        }

        boolean mismatchFound()
        {
            if (mismatchFound) return true;
            return sha1Table.hasUncheckedFiles();
        }
    }

    /**
     * Renders each base palette, merged with its numbered extension files, into a PNG in a
     * temporary folder and registers every file it reads in a new table.
     */
    private static class PalettePackerFileProcessor extends ImageFileProcessor
    {
        private final SHA1FileTable sha1Table;
        private final String processId;
        private final BiFunction<String, FileProcessor.Entry, File[]> collectDependencies;

        private final FileHandle tmpFolder;
        /**
         * The loop below uses i from 1 to 9, so at most nine extensions are collected.
         */
        private final static int MAX_EXTENSIONS = 10;

        PalettePackerFileProcessor(FileHandle configFile, String processId, boolean hashFiles) throws Exception
        {
            if (hashFiles)
            {
                sha1Table = new SHA1FileTable();
                sha1Table.registerFile(configFile.file());
            }
            else sha1Table = null;
            this.processId = processId;
            // Points at the extension lookup below rather than at a function supplied by the
            // caller.
            this.collectDependencies = this::collectDependencies;

            tmpFolder = FileHandle.tempDirectory("pack-palettes");
        }

        @Override protected void processFile(FileProcessor.Entry entry) throws Exception
        {
            // skip extension files, their names contain #
            String entryFileName = entry.inputFile.getName();
            // For example, "fire#1.png" and "#2.png" are not processed as entries. They are only
            // reached through the extension lookup.
            if (entryFileName.contains("#")) return;

            super.processFile(entry);

            File[] deps = null;
            if (collectDependencies != null)
            {
                deps = collectDependencies.apply(processId, entry);
                if (sha1Table != null && deps != null)
                    for (File dep : deps)
                        sha1Table.registerFile(dep);
            }

            // Lets the merge loop run on an empty array when there are no dependencies.
            if (deps == null) deps = new File[0];

            if (sha1Table != null) sha1Table.registerFile(entry.inputFile);

            ColorRampPalette palette = new ColorRampPalette(new FileHandle(entry.inputFile));
            for (File dep : deps)
            {
                ColorRampPalette depPalette = new ColorRampPalette(new FileHandle(dep));
                // Extensions are appended in lookup order, #1 then #2 and so on.
                palette.append(depPalette);
            }

            Pixmap palettePixmap = palette.generatePixmap();
            // The temporary file keeps the palette's file name, so the packed region takes the
            // same name.
            FileHandle tmpFile = new FileHandle(tmpFolder + File.separator + entry.inputFile.getName());
            PixmapIO.writePNG(tmpFile, palettePixmap);
            palettePixmap.dispose();
        }

        /**
         * For each i it prefers "<name>#i.png" and otherwise the shared "#i.png" in the same
         * folder, and it stops at the first i with neither. Example: "fire.png" beside
         * "fire#1.png" and "#2.png", with no "#3" file, gives [fire#1.png, #2.png]. Without any #1
         * file it gives nothing, even if #2 exists.
         */
        private File[] collectDependencies(String id, FileProcessor.Entry entry)
        {
            Array<File> deps = new Array<>();
            String folder = entry.inputFile.getParent();
            String name = new FileHandle(entry.inputFile).nameWithoutExtension();
            for (int i = 1; i < MAX_EXTENSIONS; ++i)
            {
                FileHandle namedExt = new FileHandle(folder).child(name + "#" + i + ".png");
                if (namedExt.exists())
                {
                    deps.add(namedExt.file());
                    continue;
                }
                FileHandle globalExt = new FileHandle(folder).child("#" + i + ".png");
                if (globalExt.exists())
                {
                    deps.add(globalExt.file());
                    continue;
                }
                break;
            }
            // Copies the libGDX Array into a plain array of exactly the found size.
            File[] result = new File[deps.size];
            for (int i = 0; i < deps.size; ++i)
                result[i] = deps.get(i);
            return result;
        }

        /**
         * Deletes the PNGs, then the folder only if every PNG was removed. Any failure ends in an
         * IOException.
         */
        private void cleanupTempFolder() throws IOException
        {
            boolean success = true;
            File[] tmps = tmpFolder.file().listFiles();
            if (tmps != null)
            {
                for (File tmp : tmps)
                {
                    // The delete comes before "&& success", so it still runs after an earlier
                    // failure.
                    if (tmp.getName().endsWith(".png")) success = tmp.delete() && success;
                }
            }
            if (success) success = tmpFolder.delete();
            if (!success) throw new IOException();
        }
    }

    /**
     * Packs like the base processor, and also registers each entry and its dependencies in a new
     * table and reports every entry to the callback.
     */
    private static class TexturePackerFileProcessorExt extends TexturePackerFileProcessor
    {
        private final SHA1FileTable sha1Table;
        private final String processId;
        private final String sourceAssetPath;
        private final BiFunction<String, FileProcessor.Entry, File[]> collectDependencies;
        private final ProcessFileConsumer onProcessFile;

        TexturePackerFileProcessorExt(TexturePacker.Settings settings, String packFileName, FileHandle configFile, String processId, String sourceAssetPath, FilenameFilter filenameFilter, BiFunction<String, FileProcessor.Entry, File[]> collectDependencies, ProcessFileConsumer onProcessFile, boolean hashFiles) throws Exception
        {
            super(settings, packFileName, defaultProgressListener);
            setInputFilter(filenameFilter);
            setComparator(defaultFileComparator);
            if (hashFiles)
            {
                sha1Table = new SHA1FileTable();
                sha1Table.registerFile(configFile.file());
            }
            else sha1Table = null;

            this.processId = processId;
            this.sourceAssetPath = sourceAssetPath;
            this.collectDependencies = collectDependencies;
            this.onProcessFile = onProcessFile;
        }

        @Override protected void processFile(FileProcessor.Entry entry) throws Exception
        {
            // The base class handles the entry first; the hashing and the callback follow.
            super.processFile(entry);

            if (collectDependencies != null)
            {
                File[] deps = collectDependencies.apply(processId, entry);
                if (sha1Table != null && deps != null)
                    for (File dep : deps)
                        sha1Table.registerFile(dep);
            }

            if (sha1Table != null) sha1Table.registerFile(entry.inputFile);
            // Runs after the entry and its dependencies are registered, once for each entry that
            // passed the input filter.
            if (onProcessFile != null) onProcessFile.accept(processId, sourceAssetPath, entry);
        }
    }

    /**
     * Loads the freshly packed color atlas and paints each matching map image over its color
     * region, producing map pages that share the color atlas's layout.
     */
    private static class ShadowedMapsTexturePackerProcessor extends ImageFileProcessor implements Disposable
    {
        private final SHA1FileTable sha1Table;

        private final PixmapAtlas atlas;
        private final Predicate<FileProcessor.Entry> filter;
        private final String appendFileName;

        ShadowedMapsTexturePackerProcessor(Predicate<FileProcessor.Entry> filter, String appendFileName, FileHandle packFilePath, SHA1FileTable sha1Table)
        {
            this.sha1Table = sha1Table;

            this.filter = filter;
            this.appendFileName = appendFileName;
            atlas = new PixmapAtlas(new FileHandle(packFilePath + ".atlas"), packFilePath.parent(), false);

            // mark every non-transparent pixel so regions without a map stand out
            for (PixmapAtlas.AtlasPage page : atlas.getPages())
            {
                for (int y = 0; y < page.pixmap.getHeight(); ++y)
                {
                    for (int x = 0; x < page.pixmap.getWidth(); ++x)
                    {
                        int p = page.pixmap.getPixel(x, y);
                        // In RGBA8888 the low byte is alpha, so every pixel that is not fully
                        // transparent becomes opaque magenta. Regions that receive a map are
                        // overwritten, and those that do not keep the marker.
                        if ((p & 0xFF) != 0) page.pixmap.drawPixel(x, y, 0xFFFF00FF);
                    }
                }
            }
        }

        @Override public void dispose()
        {
            atlas.dispose();
        }

        @Override protected void processFile(FileProcessor.Entry entry) throws Exception
        {
            // Only files with the map marker are handled; all other images are ignored.
            if (!filter.test(entry)) return;

            super.processFile(entry);
            FileHandle inputFile = new FileHandle(entry.inputFile);

            // Example: "tree#normal.png" gives "tree#normal", then "tree", which is the color
            // region's name. replace removes every occurrence of the marker.
            String inputName = inputFile.nameWithoutExtension().replace(appendFileName, "");
            PixmapAtlas.AtlasRegion region = atlas.findRegion(inputName);
            if (region == null)
            {
                // The map is logged, left unhashed and not drawn.
                GameStatics.log.error("No color region found for: {}", inputFile.path());
                return;
            }

            // Only maps that found a region are registered in the table.
            if (sha1Table != null) sha1Table.registerFile(entry.inputFile);

            Pixmap pixmap = new Pixmap(inputFile);
            // Drawn unscaled at the region's top-left corner on that region's page.
            region.page.pixmap.drawPixmap(pixmap, region.getRegionX(), region.getRegionY());
            pixmap.dispose();
        }

        private void writePixmaps()
        {
            for (PixmapAtlas.AtlasPage page : atlas.getPages())
            {
                // Example: the page "ui.png" is written as "ui#normal.png" in the same folder.
                FileHandle output = new FileHandle(page.fileHandle.pathWithoutExtension() + appendFileName + ".png");
                PixmapIO.writePNG(output, page.pixmap);
            }
        }
    }

    /**
     * Shared setup for the processors here: recursive, flattened output, PNG and JPG inputs,
     * sorted by name.
     */
    private static class ImageFileProcessor extends FileProcessor
    {
        protected ImageFileProcessor()
        {
            setFlattenOutput(true);
            setRecursive(true);
            addInputSuffix(".png", ".jpg");
            setComparator(defaultFileComparator);
        }
    }

    /**
     * Receives the atlas id, its source asset path and each entry packed into that atlas.
     */
    @FunctionalInterface
    public interface ProcessFileConsumer
    {
        void accept(String id, String path, FileProcessor.Entry entry);
    }
}
