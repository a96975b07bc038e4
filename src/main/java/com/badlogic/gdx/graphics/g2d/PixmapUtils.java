package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.function.IntPredicate;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;

import java.nio.ByteBuffer;

/**
 * Helpers for creating, flipping, masking and cropping pixmaps.
 */
public class PixmapUtils {

    /**
     * Receives a crop rectangle as its inclusive corners.
     */
    @FunctionalInterface
    public interface CropConsumer {
        void accept( int x0, int y0, int x1, int y1 );
    }

    /**
     * A new pixmap, cleared to transparent, with blending turned off so that drawing copies pixels as they are, alpha included.
     */
    public static Pixmap create( int width, int height, Pixmap.Format format ) {
        Pixmap pixmap = new Pixmap( width, height, format );
        pixmap.setBlending( Pixmap.Blending.None );
        return pixmap;
    }

    /**
     * Mirrors the rows in place, so the top row becomes the bottom row.
     */
    public static void flipY( Pixmap pixmap ) {
        final ByteBuffer pixels = pixmap.getPixels();
        final int height = pixmap.getHeight();
        final int rowBytes = pixels.capacity() / height;
        final byte[] top = new byte[rowBytes];
        final byte[] bottom = new byte[rowBytes];
        for ( int y = 0; y < height / 2; y++ ) {
            final int topOffset = y * rowBytes;
            final int bottomOffset = ( height - 1 - y ) * rowBytes;
            for ( int i = 0; i < rowBytes; i++ ) {
                top[i] = pixels.get( topOffset + i );
                bottom[i] = pixels.get( bottomOffset + i );
            }
            for ( int i = 0; i < rowBytes; i++ ) {
                pixels.put( topOffset + i, bottom[i] );
                pixels.put( bottomOffset + i, top[i] );
            }
        }
    }

    /**
     * Replaces each pixel whose RGBA8888 color passes {@code predicate} with the RGBA8888 color {@code replacement}.
     */
    public static void mask( Pixmap pixmap, int replacement, IntPredicate predicate ) {
        final Pixmap.Blending blending = pixmap.getBlending();
        pixmap.setBlending( Pixmap.Blending.None );
        for ( int y = 0; y < pixmap.getHeight(); y++ ) {
            for ( int x = 0; x < pixmap.getWidth(); x++ ) {
                if ( predicate.test( pixmap.getPixel( x, y ) ) )
                    pixmap.drawPixel( x, y, replacement );
            }
        }
        pixmap.setBlending( blending );
    }

    /**
     * Replaces each pixel within {@code tolerance} of {@code color} on every channel (0 to 1) with {@code replacement}.
     */
    public static void mask( Pixmap pixmap, float tolerance, Color color, Color replacement ) {
        // Rounded to 8 bits per channel the way GL stores colors, so a color read back from a render
        // target matches the float color it was cleared with.
        final int reference = MathUtils.round( color.r * 255 ) << 24 | MathUtils.round( color.g * 255 ) << 16
                | MathUtils.round( color.b * 255 ) << 8 | MathUtils.round( color.a * 255 );
        mask( pixmap, Color.rgba8888( replacement ), rgba -> matches( rgba, reference, tolerance ) );
    }

    /**
     * Finds the rectangle left after trimming, on the chosen sides, the rows and columns that hold only the background color.
     * The background color is the top-left pixel's; pixels within {@code tolerance} of it on every channel (0 to 1) count as
     * background. A pixmap of background only is reported whole.
     */
    public static void crop( Pixmap pixmap, boolean left, boolean right, boolean top, boolean bottom, float tolerance,
            CropConsumer out ) {
        final int background = pixmap.getPixel( 0, 0 );
        final int width = pixmap.getWidth();
        final int height = pixmap.getHeight();
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for ( int y = 0; y < height; y++ ) {
            for ( int x = 0; x < width; x++ ) {
                if ( !matches( pixmap.getPixel( x, y ), background, tolerance ) ) {
                    minX = Math.min( minX, x );
                    minY = Math.min( minY, y );
                    maxX = Math.max( maxX, x );
                    maxY = Math.max( maxY, y );
                }
            }
        }
        if ( maxX < 0 ) {
            out.accept( 0, 0, width - 1, height - 1 );
            return;
        }
        out.accept( left ? minX : 0, top ? minY : 0, right ? maxX : width - 1, bottom ? maxY : height - 1 );
    }

    /**
     * A new pixmap holding a copy of the given rectangle.
     */
    public static Pixmap crop( Pixmap pixmap, int x, int y, int width, int height ) {
        Pixmap result = create( width, height, pixmap.getFormat() );
        result.drawPixmap( pixmap, 0, 0, x, y, width, height );
        return result;
    }

    private static boolean matches( int rgba, int reference, float tolerance ) {
        final float maxDifference = tolerance * 255;
        for ( int shift = 0; shift < 32; shift += 8 ) {
            if ( Math.abs( ( rgba >>> shift & 0xff ) - ( reference >>> shift & 0xff ) ) > maxDifference )
                return false;
        }
        return true;
    }
}
