package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Pixmap;

import java.nio.ByteBuffer;

/**
 * A rectangular area of a {@link Pixmap}, the pixmap counterpart of {@link TextureRegion}. Coordinates are in pixels, with y
 * pointing down as in the pixmap. Pixel access is relative to the region's top-left corner.
 */
public class PixmapRegion {

    private Pixmap pixmap;
    private int regionX;
    private int regionY;
    private int regionWidth;
    private int regionHeight;

    public PixmapRegion() {
    }

    /**
     * Region covering the whole pixmap.
     */
    public PixmapRegion( Pixmap pixmap ) {
        setRegion( pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight() );
    }

    public PixmapRegion( Pixmap pixmap, int x, int y, int width, int height ) {
        setRegion( pixmap, x, y, width, height );
    }

    /**
     * The same rectangle as {@code region}, on another pixmap of the same layout (e.g. the normal map of an atlas page).
     */
    public PixmapRegion( Pixmap pixmap, PixmapRegion region ) {
        setRegion( pixmap, region.regionX, region.regionY, region.regionWidth, region.regionHeight );
    }

    public PixmapRegion( PixmapRegion region ) {
        setRegion( region );
    }

    /**
     * A part of {@code region}; x and y are relative to the region's corner.
     */
    public PixmapRegion( PixmapRegion region, int x, int y, int width, int height ) {
        setRegion( region.pixmap, region.regionX + x, region.regionY + y, width, height );
    }

    public void setRegion( Pixmap pixmap, int x, int y, int width, int height ) {
        this.pixmap = pixmap;
        regionX = x;
        regionY = y;
        regionWidth = width;
        regionHeight = height;
    }

    public void setRegion( PixmapRegion region ) {
        setRegion( region.pixmap, region.regionX, region.regionY, region.regionWidth, region.regionHeight );
    }

    /**
     * Sets {@code out} to the same rectangle, in texture coordinates of a texture made from this region's pixmap. The texture
     * of {@code out} is left as it is, so this also works on a region without a texture.
     */
    public void getRegion( TextureRegion out ) {
        final float invWidth = 1f / pixmap.getWidth();
        final float invHeight = 1f / pixmap.getHeight();
        out.u = regionX * invWidth;
        out.v = regionY * invHeight;
        out.u2 = ( regionX + regionWidth ) * invWidth;
        out.v2 = ( regionY + regionHeight ) * invHeight;
        out.regionWidth = regionWidth;
        out.regionHeight = regionHeight;
    }

    /**
     * The whole pixmap this region is part of.
     */
    public Pixmap getPixmap() {
        return pixmap;
    }

    public Pixmap.Format getFormat() {
        return pixmap.getFormat();
    }

    public int getRegionX() {
        return regionX;
    }

    public int getRegionY() {
        return regionY;
    }

    public int getRegionWidth() {
        return regionWidth;
    }

    public int getRegionHeight() {
        return regionHeight;
    }

    /**
     * The RGBA8888 color at (x, y) of the region. RGBA8888 pixmaps are read straight from their pixel buffer, others through
     * {@link #getPixelSlow(int, int)}.
     */
    public int getPixel( int x, int y ) {
        if ( pixmap.getFormat() != Pixmap.Format.RGBA8888 )
            return getPixelSlow( x, y );
        final ByteBuffer pixels = pixmap.getPixels();
        final int i = ( ( regionY + y ) * pixmap.getWidth() + regionX + x ) * 4;
        return ( pixels.get( i ) & 0xff ) << 24 | ( pixels.get( i + 1 ) & 0xff ) << 16 | ( pixels.get( i + 2 ) & 0xff ) << 8
                | ( pixels.get( i + 3 ) & 0xff );
    }

    /**
     * @see #getPixel(int, int)
     * @param flipX read the region mirrored horizontally
     * @param flipY read the region mirrored vertically
     */
    public int getPixel( int x, int y, boolean flipX, boolean flipY ) {
        return getPixel( flipX ? regionWidth - 1 - x : x, flipY ? regionHeight - 1 - y : y );
    }

    /**
     * The RGBA8888 color at (x, y) of the region, read through {@link Pixmap#getPixel(int, int)}, for any pixmap format.
     */
    public int getPixelSlow( int x, int y ) {
        return pixmap.getPixel( regionX + x, regionY + y );
    }

    /**
     * Sets the pixel at (x, y) of the region to the RGBA8888 color, with the pixmap's blending.
     */
    public void drawPixel( int x, int y, int color ) {
        pixmap.drawPixel( regionX + x, regionY + y, color );
    }

    /**
     * Equal when on the same pixmap (the same object) with the same rectangle.
     */
    @Override
    public boolean equals( Object other ) {
        if ( !( other instanceof PixmapRegion ) )
            return false;
        final PixmapRegion region = (PixmapRegion) other;
        return pixmap == region.pixmap && regionX == region.regionX && regionY == region.regionY
                && regionWidth == region.regionWidth && regionHeight == region.regionHeight;
    }

    @Override
    public int hashCode() {
        return ( ( ( System.identityHashCode( pixmap ) * 31 + regionX ) * 31 + regionY ) * 31 + regionWidth ) * 31 + regionHeight;
    }
}
