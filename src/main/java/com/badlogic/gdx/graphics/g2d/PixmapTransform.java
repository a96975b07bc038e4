package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Mirroring and rotation of whole pixmaps in steps of 90 degrees.
 */
public class PixmapTransform {

    public enum Mirror {
        None, X, Y, XY
    }

    /**
     * Counter-clockwise rotation.
     */
    public enum Rotate {
        None, _90, _180, _270
    }

    /**
     * Returns a new pixmap holding {@code pixmap} mirrored first and rotated second. A width x height image turned by 90 or 270
     * degrees becomes height x width; with _90 the pixel (x, y) lands on (y, width - 1 - x).
     */
    public static Pixmap getRotatedMirroredCopy( Pixmap pixmap, Mirror mirror, Rotate rotate ) {
        final int width = pixmap.getWidth();
        final int height = pixmap.getHeight();
        final boolean swap = rotate == Rotate._90 || rotate == Rotate._270;
        Pixmap result = PixmapUtils.create( swap ? height : width, swap ? width : height, pixmap.getFormat() );
        for ( int y = 0; y < height; y++ ) {
            for ( int x = 0; x < width; x++ ) {
                int mx = mirror == Mirror.X || mirror == Mirror.XY ? width - 1 - x : x;
                int my = mirror == Mirror.Y || mirror == Mirror.XY ? height - 1 - y : y;
                int px, py;
                switch ( rotate ) {
                    case _90:
                        px = my;
                        py = width - 1 - mx;
                        break;
                    case _180:
                        px = width - 1 - mx;
                        py = height - 1 - my;
                        break;
                    case _270:
                        px = height - 1 - my;
                        py = mx;
                        break;
                    default:
                        px = mx;
                        py = my;
                }
                result.drawPixel( px, py, pixmap.getPixel( x, y ) );
            }
        }
        return result;
    }
}
