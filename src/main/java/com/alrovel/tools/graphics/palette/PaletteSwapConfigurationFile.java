/*
 * Holds the palette-swap settings read from JSON: a list of jobs, each naming an input folder, an
 * output folder, a palette image, and whether .pyxel archives are processed as well.
 */
package com.alrovel.tools.graphics.palette;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class PaletteSwapConfigurationFile {

    @JsonSerialize(array = @JsonArray(PaletteSwapConfiguration.class))
    public Array<PaletteSwapConfiguration> configurations = new Array<>();

    @JsonSerializable
    public static class PaletteSwapConfiguration {
        @JsonSerialize
        String inputFolder;

        @JsonSerialize
        String outputFolder;

        @JsonSerialize
        String paletteFile;

        @JsonSerialize
        boolean processPyxelEdit;
    }
}
