package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

/**
 * A {@link BitmapFont} whose line breaking can be told, per character, where a line may break (e.g. by the current language).
 */
public class BitmapFontExt extends BitmapFont {

    @FunctionalInterface
    public interface BreakCharFunction {
        boolean isBreakChar( char c );
    }

    public static class BitmapFontDataExt extends BitmapFont.BitmapFontData {

        private BreakCharFunction breakCharFunction;

        public BitmapFontDataExt( FileHandle fontFile, boolean flip ) {
            super( fontFile, flip );
        }

        /**
         * Replaces the test of {@link #breakChars}; null goes back to it.
         */
        public void setBreakCharFunction( BreakCharFunction breakCharFunction ) {
            this.breakCharFunction = breakCharFunction;
        }

        @Override
        public boolean isBreakChar( char c ) {
            return breakCharFunction != null ? breakCharFunction.isBreakChar( c ) : super.isBreakChar( c );
        }
    }

    /**
     * @param region the page image; null loads the pages named in the font file
     */
    public BitmapFontExt( FileHandle fontFile, TextureRegion region, boolean flip ) {
        super( new BitmapFontDataExt( fontFile, flip ), region, true );
    }

    public BitmapFontDataExt getDataExt() {
        return (BitmapFontDataExt) getData();
    }
}
