package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * A texture atlas loaded into {@link Pixmap}s instead of textures, for reading and changing the pixels on the CPU. Reads the
 * .atlas files that {@link TextureAtlas} reads, through {@link TextureAtlasData}.
 */
public class PixmapAtlas implements Disposable {

    /**
     * Loads the image of an atlas page; width and height are the page size given in the .atlas file.
     */
    @FunctionalInterface
    public interface PageLoader {
        Pixmap load( FileHandle file, int width, int height );
    }

    public static class AtlasPage {
        public final FileHandle fileHandle;
        public final Pixmap pixmap;
        /**
         * Position of the page in the atlas, counting from 0 in file order.
         */
        public final int pageIndex;

        AtlasPage( FileHandle fileHandle, Pixmap pixmap, int pageIndex ) {
            this.fileHandle = fileHandle;
            this.pixmap = pixmap;
            this.pageIndex = pageIndex;
        }
    }

    public static class AtlasRegion extends PixmapRegion {
        public final AtlasPage page;
        public final String name;
        /**
         * Whitespace stripped from the source image's left and top edges, in pixels.
         */
        public int offsetX, offsetY;

        AtlasRegion( AtlasPage page, String name, int x, int y, int width, int height ) {
            super( page.pixmap, x, y, width, height );
            this.page = page;
            this.name = name;
        }
    }

    private final Array<AtlasPage> pages = new Array<>();
    private final Array<AtlasRegion> regions = new Array<>();
    private final FileHandle folder;

    /**
     * Page images are read from the folder of the .atlas file.
     */
    public PixmapAtlas( FileHandle packFile ) {
        this( packFile, packFile.parent(), false );
    }

    public PixmapAtlas( FileHandle packFile, PageLoader pageLoader ) {
        this( new TextureAtlasData( packFile, packFile.parent(), false ), packFile.parent(), pageLoader );
    }

    public PixmapAtlas( FileHandle packFile, FileHandle imagesDir, boolean flip ) {
        this( new TextureAtlasData( packFile, imagesDir, flip ), imagesDir, ( file, width, height ) -> new Pixmap( file ) );
    }

    private PixmapAtlas( TextureAtlasData data, FileHandle folder, PageLoader pageLoader ) {
        this.folder = folder;
        ObjectMap<TextureAtlasData.Page, AtlasPage> pageMap = new ObjectMap<>();
        try {
            for ( TextureAtlasData.Page page : data.getPages() ) {
                AtlasPage atlasPage = new AtlasPage( page.textureFile, pageLoader.load( page.textureFile, (int) page.width, (int) page.height ),
                        pages.size );
                pages.add( atlasPage );
                pageMap.put( page, atlasPage );
            }
        } catch ( RuntimeException e ) {
            for ( int i = 0; i < pages.size; i++ )
                pages.get( i ).pixmap.dispose();
            throw e;
        }
        for ( TextureAtlasData.Region region : data.getRegions() ) {
            // As in TextureAtlas, a rotated region is stored with its unrotated size, so the packed
            // rectangle has width and height swapped.
            int width = region.rotate ? region.height : region.width;
            int height = region.rotate ? region.width : region.height;
            AtlasRegion atlasRegion = new AtlasRegion( pageMap.get( region.page ), region.name, region.left, region.top, width, height );
            // The atlas counts the offset up from the bottom of the source image.
            atlasRegion.offsetX = (int) region.offsetX;
            atlasRegion.offsetY = region.originalHeight - region.height - (int) region.offsetY;
            regions.add( atlasRegion );
        }
    }

    private PixmapAtlas( AtlasPage page, String regionName ) {
        folder = page.fileHandle.parent();
        pages.add( page );
        regions.add( new AtlasRegion( page, regionName, 0, 0, page.pixmap.getWidth(), page.pixmap.getHeight() ) );
    }

    /**
     * An atlas of one page, read from the image file, with one region named {@code regionName} covering the whole image.
     */
    public static PixmapAtlas createFromPixmap( FileHandle file, String regionName ) {
        return new PixmapAtlas( new AtlasPage( file, new Pixmap( file ), 0 ), regionName );
    }

    /**
     * The first region with this name, or null.
     */
    public AtlasRegion findRegion( String name ) {
        for ( int i = 0; i < regions.size; i++ ) {
            if ( regions.get( i ).name.equals( name ) )
                return regions.get( i );
        }
        return null;
    }

    public Array<AtlasPage> getPages() {
        return pages;
    }

    /**
     * The folder the page images were read from.
     */
    public FileHandle getFolder() {
        return folder;
    }

    /**
     * Disposes the page pixmaps.
     */
    @Override
    public void dispose() {
        for ( AtlasPage page : pages )
            page.pixmap.dispose();
    }
}
