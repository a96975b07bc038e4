/*
 * Packs mapped source images into a texture atlas and can then write normal and depth pages that
 * share its layout. processAsAtlas reads the target's "atlas.cfg" JSON and copies its values over
 * shared default packer settings. It then runs one TexturePacker pass over the source folders and,
 * if enabled, one pass per map kind. Each map pass reopens the atlas just written and repaints its
 * regions from the "#normal" or "#depth" image beside each source. Both pass kinds accept only the
 * files named in the source map, plus any directory so recursion can reach them.
 */
package com.alrovel.pulp.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.tools.FileProcessor;
import com.badlogic.gdx.tools.texturepacker.TexturePacker;
import com.badlogic.gdx.tools.texturepacker.TexturePackerFileProcessor;
import com.badlogic.gdx.utils.ObjectSet;
import com.codedisaster.rt.build.FileMapperSource;
import com.codedisaster.rt.lib.file.PathTools;
import com.alrovel.game.adapter.GameStatics;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;

class PixmapAtlasPacker {

    /**
     * Set by ensureHeadlessAWT so the system property is written at most once.
     */
    private static boolean headlessAWT = false;

    private static final TexturePacker.Settings defaultPackerSettings;

    /**
     * One listener shared by every diffuse packer; it discards progress reports.
     */
    private static final TexturePacker.ProgressListener defaultProgressListener = new TexturePacker.ProgressListener() {
        @Override
        public void progress(float progress) {
            // no-op
        }
    };

    static {
        // These are base values copied into each run. The config then overwrites the padding and
        // whitespace fields, so only fast, limitMemory, combineSubdirectories, flattenPaths and
        // the Nearest filters survive from here.
        defaultPackerSettings = new TexturePacker.Settings();
        defaultPackerSettings.fast = true;
        defaultPackerSettings.limitMemory = true;
        defaultPackerSettings.combineSubdirectories = true;
        defaultPackerSettings.flattenPaths = true;
        defaultPackerSettings.stripWhitespaceX = false;
        defaultPackerSettings.stripWhitespaceY = false;
        defaultPackerSettings.filterMin = Texture.TextureFilter.Nearest;
        defaultPackerSettings.filterMag = Texture.TextureFilter.Nearest;
        defaultPackerSettings.paddingX = 2;
        defaultPackerSettings.paddingY = 2;
        defaultPackerSettings.edgePadding = true;
        defaultPackerSettings.duplicatePadding = false;
    }

    static void processAsAtlas(Path targetRoot, Path target, Map<Path, FileMapperSource> sources) throws IOException {
        // Called before any packing, because TexturePacker works on images through AWT.
        ensureHeadlessAWT();

        // read config
        Path configPath = PathTools.replaceExtension(target, "atlas.cfg");
        // The config path is the target with its extension replaced by "atlas.cfg", resolved under
        // targetRoot.
        FileHandle configFile = new FileHandle(targetRoot.resolve(configPath).toFile());
        PixmapAtlasPackerConfig config = AnnotatedJson.read(configFile, PixmapAtlasPackerConfig.class, json -> {});

        // fill texture packer settings
        TexturePacker.Settings settings = new TexturePacker.Settings(defaultPackerSettings);
        // Writing into a copy keeps one target's config from changing the shared defaults used by
        // later targets.
        settings.maxWidth = config.atlasWidth;
        settings.maxHeight = config.atlasHeight;
        settings.alias = config.alias;
        settings.paddingX = config.paddingX;
        settings.paddingY = config.paddingY;
        settings.edgePadding = config.edgePadding;
        settings.duplicatePadding = config.duplicatePadding;
        settings.stripWhitespaceX = config.stripWhitespaceX;
        settings.stripWhitespaceY = config.stripWhitespaceY;
        // These three stay fixed whatever the config says. Blank images still get regions, and a
        // trailing number stays part of a region's name. Together these keep every source findable
        // by its plain file name in the map passes.
        settings.ignoreBlankImages = false;
        settings.useIndexes = false;
        settings.silent = config.silent;

        // The diffuse pass must run first, because both map passes load the atlas file it writes.
        processDiffuseMaps(targetRoot, target, sources, settings);
        // The normal and depth passes are independent; each reloads the atlas on its own.
        if (config.separateNormalMaps) {
            processNormalMaps(targetRoot, target, sources);
        }
        if (config.separateDepthMaps) {
            processDepthMaps(targetRoot, target, sources);
        }
    }

    private static void processDiffuseMaps(Path targetRoot, Path target, Map<Path, FileMapperSource> sources,
                                         TexturePacker.Settings settings) throws IOException {
        try {
            // The atlas output name is the target's file name without its extension.
            DiffuseMapFileProcessor processor = new DiffuseMapFileProcessor(settings,
                PathTools.getFileNameWithoutExtension(target),
                sources);
            // make atlas
            processor.process(targetRoot.toFile());
        } catch (Exception e) {
            // Any packer failure is rethrown as an IOException, so processAsAtlas declares just
            // one checked exception.
            throw new IOException(e);
        }
    }

    private static void processNormalMaps(Path targetRoot, Path target, Map<Path, FileMapperSource> sources) throws IOException {
        try {
            ShadowedMapFileProcessor processor = new ShadowedMapFileProcessor(targetRoot, target, sources, "#normal");
            processor.process(targetRoot.toFile());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void processDepthMaps(Path targetRoot, Path target, Map<Path, FileMapperSource> sources) throws IOException {
        try {
            ShadowedMapFileProcessor processor = new ShadowedMapFileProcessor(targetRoot, target, sources, "#depth");
            processor.process(targetRoot.toFile());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Runs TexturePacker once per distinct source folder and packs only the files named in the
     * source map.
     */
    private static class DiffuseMapFileProcessor extends TexturePackerFileProcessor {

        private Map<Path, FileMapperSource> sources;

        DiffuseMapFileProcessor(TexturePacker.Settings settings, String fileName, Map<Path, FileMapperSource> sources) {
            super(settings, fileName, PixmapAtlasPacker.defaultProgressListener);
            this.sources = sources;
            setInputFilter(this::filter);
            // Sorting inputs with File::compareTo fixes the order in which files reach the packer.
            setComparator(File::compareTo);
        }

        private boolean filter(File folder, String file) {
            Path fullSourcePath = Paths.get(folder.getPath(), file);

            // Directories always pass so recursion can descend into them. A file passes only if
            // the source map holds its full path.
            if (fullSourcePath.toFile().isDirectory()) {
                return true;
            } else {
                return FileMapperSource.containsFullPath(sources, fullSourcePath);
            }
        }

        void process(File outputRoot) throws Exception {
            // A set drops repeated folders, so several sources under one folder cause just one
            // packer run there.
            ObjectSet<File> inputFolders = new ObjectSet<>();
            for (FileMapperSource source : sources.values()) {
                inputFolders.add(source.relativePath().toFile());
            }
            for (File input : inputFolders) {
                process(input, outputRoot);
            }
        }
    }

    /**
     * Reopens the packed atlas and rewrites each region's pixels from a same-named map image, then
     * saves every page beside the original under the suffix.
     */
    private static class ShadowedMapFileProcessor extends ImageFileProcessor {

        private final Map<Path, FileMapperSource> sources;
        private final PixmapAtlas atlas;
        private final String fileNameSuffix;

        ShadowedMapFileProcessor(Path targetRoot, Path target, Map<Path, FileMapperSource> sources, String fileNameSuffix) {
            this.sources = sources;
            setInputFilter(this::filter);

            Path atlasPath = targetRoot.resolve(target);
            FileHandle atlasFile = new FileHandle(atlasPath.toFile());
            FileHandle atlasFolder = atlasFile.parent();

            // The page pixmaps stay in memory and are edited in place until process disposes the
            // atlas.
            atlas = new PixmapAtlas(atlasFile, atlasFolder, false);
            for (PixmapAtlas.AtlasPage page : atlas.getPages()) {
                for (int y = 0; y < page.pixmap.getHeight(); y++) {
                    for (int x = 0; x < page.pixmap.getWidth(); x++) {
                        int p = page.pixmap.getPixel(x, y);
                        // The low byte is alpha in RGBA8888. Transparent pixels are left alone,
                        // and every visible one is overwritten, so a region whose map file is
                        // missing shows the marker rather than diffuse color.
                        if ((p & 0xff) != 0) {
                            // mark non-transparent pixels with a placeholder color
                            page.pixmap.drawPixel(x, y, 0xffff00ff);
                        }
                    }
                }
            }

            this.fileNameSuffix = fileNameSuffix;
        }

        private boolean filter(File folder, String file) {
            Path fullSourcePath = Paths.get(folder.getPath(), file);

            if (fullSourcePath.toFile().isDirectory()) {
                return true;
            } else {
                return FileMapperSource.containsFullPath(sources, fullSourcePath);
            }
        }

        /**
         * Folders are collected the same way as in the diffuse pass, so both passes visit the same
         * files.
         */
        void process(File outputRoot) throws Exception {
            ObjectSet<File> inputFolders = new ObjectSet<>();
            for (FileMapperSource source : sources.values()) {
                inputFolders.add(source.relativePath().toFile());
            }
            try {
                for (File input : inputFolders) {
                    process(input, outputRoot);
                }

                // write pages back to target
                for (PixmapAtlas.AtlasPage page : atlas.getPages()) {
                    // The output name is the page path without its extension plus the suffix, so a
                    // page "ui.png" with "#normal" becomes "ui#normal.png" in the same folder.
                    FileHandle output = new FileHandle(page.fileHandle.pathWithoutExtension() + fileNameSuffix + ".png");
                    PixmapIO.writePNG(output, page.pixmap);
                }
            } finally {
                // Disposal runs even when a file or write throws, freeing every page pixmap.
                atlas.dispose();
            }
        }

        @Override
        protected void processFile(Entry entry) throws Exception {
            FileHandle inputFile = new FileHandle(entry.inputFile);
            String inputName = inputFile.nameWithoutExtension();
            // Regions are looked up by base file name, which matches the flattened names the
            // diffuse pass gives them.
            PixmapAtlas.AtlasRegion region = atlas.findRegion(inputName);
            if (region == null) {
                GameStatics.log.error("No color region found for: {}", inputFile.path());
            } else {
                // load map image and apply alpha channel from color atlas
                FileHandle shadowFile = new FileHandle(inputFile.pathWithoutExtension() + fileNameSuffix + ".png");
                // When no map file exists, the region keeps the marker color from the constructor.
                if (shadowFile.exists()) {
                    Pixmap pixmap = new Pixmap(shadowFile);
                    // Map pixels are read at the region-local coordinates plus the whitespace
                    // stripped from the source image, so the map must share its size and layout.
                    for (int y = 0; y < region.getRegionHeight(); y++) {
                        for (int x = 0; x < region.getRegionWidth(); x++) {
                            int rgba = region.getPixel(x, y);
                            // Alpha is tested on the marked page, where any visible pixel has
                            // alpha 0xff. Transparent pixels become fully zero, and visible ones
                            // take the map pixel whole, including its alpha.
                            if ((rgba & 0xff) == 0) {
                                rgba = 0;
                            } else {
                                // For example, with offsetX 3 and offsetY 0, region pixel (0, 0)
                                // reads map pixel (3, 0).
                                rgba = pixmap.getPixel(x + region.offsetX, y + region.offsetY);
                            }
                            region.drawPixel(x, y, rgba);
                        }
                    }
                    // The map pixmap is disposed only on the success path; an exception while
                    // reading pixels skips this call.
                    pixmap.dispose();
                }
            }
        }
    }

    private static class ImageFileProcessor extends FileProcessor {
        ImageFileProcessor() {
            // Flat output, recursive input, .png and .jpg only, and sorted order are settings
            // shared by both map passes.
            setFlattenOutput(true);
            setRecursive(true);
            addInputSuffix(".png", ".jpg");
            setComparator(File::compareTo);
        }
    }

    private static synchronized void ensureHeadlessAWT() {
        if (headlessAWT) {
            return;
        }
        // Headless mode lets AWT image code run without a display.
        System.setProperty("java.awt.headless", "true");
        headlessAWT = true;
    }
}
